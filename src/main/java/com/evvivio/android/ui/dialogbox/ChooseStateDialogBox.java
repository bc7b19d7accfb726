/*
 * Lets the user pick one of three pregnancy states and sends the choice as a PeriodDate on the
 * default EventBus. The three check boxes behave like radio buttons through check for row clicks
 * and checkForCheckBox for box listeners. Checking the third option opens DatePickerDialogBox.
 * While registered, the dialog receives PeriodDate events in onDateReceive, keeps the latest one
 * and shows its text in the info block. Save fills status and date from the checked option, posts
 * the PeriodDate and closes the dialog.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.classes.PeriodDate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseStateDialogBox extends Dialog{

    Context context;

    TextView notPregnantTextView , decideToPregnantTextView , pregnantRightKnowTextView
            ,dateTitleTextView , dateDetailTextView ,weekTitleTextView , weekDetailTextView;

    CheckBox notPregnantCheckBox , decideToPregnantCheckBox , pregnantRightKnowCheckBox;
    LinearLayout notPregnantLinearLayout , decideToPregnantLinearLayout ,pregnantRightKnowLinearLayout
            ,weekInfoLinearLayout;

    View lineView;

    Button saveButton;

    /**
     * Every option box and label, walked by the exclusivity loops to uncheck and grey all but the
     * chosen pair.
     */
    CheckBox[] checkBoxes;
    TextView[] textViews;

    /**
     * Replaced by each PeriodDate received in onDateReceive, so save posts whichever object
     * arrived last, with its status overwritten.
     */
    PeriodDate periodDate;

    public ChooseStateDialogBox(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_choose_state);

        // Pairs with the unregister in onDetachedFromWindow; while registered, any PeriodDate
        // posted on the default bus reaches onDateReceive.
        EventBus.getDefault().register(this);

        notPregnantCheckBox = findViewById(R.id.not_pregnant_cb);
        decideToPregnantCheckBox = findViewById(R.id.decide_to_pregnant_cb);
        pregnantRightKnowCheckBox = findViewById(R.id.pregnant_right_know_cb);
        notPregnantTextView = findViewById(R.id.not_pregnant_tv);
        decideToPregnantTextView = findViewById(R.id.decide_to_pregnant_tv);
        pregnantRightKnowTextView = findViewById(R.id.pregnant_right_know_tv);
        notPregnantLinearLayout = findViewById(R.id.not_pregnant_ll);
        decideToPregnantLinearLayout = findViewById(R.id.decide_to_pregnant_ll);
        pregnantRightKnowLinearLayout = findViewById(R.id.pregnant_right_know_ll);
        lineView = findViewById(R.id.week_info_line_view);
        weekInfoLinearLayout = findViewById(R.id.week_info_ll);
        dateTitleTextView = findViewById(R.id.week_info_date_title_tv);
        dateDetailTextView = findViewById(R.id.week_info_date_detail_tv);
        weekTitleTextView = findViewById(R.id.week_info_week_title_tv);
        weekDetailTextView = findViewById(R.id.week_info_week_detail_tv);
        saveButton = findViewById(R.id.save_date);

        checkBoxes = new CheckBox[3];
        textViews = new TextView[3];

        checkBoxes[0] = notPregnantCheckBox;
        checkBoxes[1] = decideToPregnantCheckBox;
        checkBoxes[2] = pregnantRightKnowCheckBox;


        textViews[0] = notPregnantTextView;
        textViews[1] = decideToPregnantTextView;
        textViews[2] = pregnantRightKnowTextView;

        // Starts as a fresh object so save works even if no event arrives; in that case, for the
        // pregnant option, date and isDate stay as the PeriodDate constructor left them.
        periodDate = new PeriodDate();

        notPregnantLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(notPregnantCheckBox,notPregnantTextView);
            }
        });


        decideToPregnantLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(decideToPregnantCheckBox,decideToPregnantTextView);
            }
        });


        pregnantRightKnowLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(pregnantRightKnowCheckBox , pregnantRightKnowTextView);
            }
        });



        notPregnantCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForCheckBox(notPregnantCheckBox,notPregnantTextView);
            }
        });


        decideToPregnantCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForCheckBox(decideToPregnantCheckBox,decideToPregnantTextView);
            }
        });


        // Besides the shared colouring, a change to checked opens the date picker. Unchecks made
        // by the exclusivity loops pass isChecked false and open nothing. A row click that checks
        // this box also arrives here through check's setChecked, so both paths show the picker.
        pregnantRightKnowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForCheckBox(pregnantRightKnowCheckBox , pregnantRightKnowTextView);

                if (isChecked){
                    DatePickerDialogBox datePickerDialog = new DatePickerDialogBox(context);
                    // Clears the default window background so only the picker's own layout is
                    // drawn.
                    datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    datePickerDialog.show();
                }
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boxes are tested in display order, and the exclusivity rules keep at most one
                // checked. For the first two options, date holds a localized label rather than a
                // date. For pregnant, date and isDate come from the last PeriodDate held.
                if (notPregnantCheckBox.isChecked()){
                    periodDate.status = "not pregnant";
                    periodDate.date = MyApplication.context.getString(R.string.not_pregnant);
                }else if (decideToPregnantCheckBox.isChecked()){
                    periodDate.status = "implantation";
                    periodDate.date = MyApplication.context.getString(R.string.decide_to_pregnant);
                }else if (pregnantRightKnowCheckBox.isChecked()){
                    periodDate.status = "pregnant";
                }else {
                    // No option checked: warn and return before posting, leaving the dialog open.
                    Toast.makeText(context, MyApplication.context.getString(R.string.please_choose_one_item), Toast.LENGTH_LONG).show();
                    return;
                }

                // Subscribers receive the same object this dialog holds in periodDate.
                EventBus.getDefault().post(periodDate);
                dismiss();
            }
        });
    }


    /**
     * Handles colouring and exclusivity after the box has already changed state. When checked,
     * unchecking the other boxes fires their listeners, which grey their labels again.
     */
    private void checkForCheckBox(CheckBox checkBox , TextView textView){

        if (!checkBox.isChecked()){
            textView.setTextColor(ContextCompat.getColor(context,R.color.register_gray_item));
        }else {
            textView.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));

            for (CheckBox c : checkBoxes){
                if (!c.equals(checkBox)){
                    c.setChecked(false);
                }
            }

            for (TextView t : textViews){
                if (!t.equals(textView)){
                    t.setTextColor(ContextCompat.getColor(context,R.color.register_gray_item));
                }
            }

        }

    }


    /**
     * Row click handler: toggles the box, colours its label, then clears the others. For example,
     * with not pregnant checked, clicking the decide row checks decide, unchecks not pregnant and
     * greys its label. Clicking decide again unchecks it, leaving nothing chosen.
     */
    private void check(CheckBox checkBox , TextView textView){
        if (checkBox.isChecked()){
            checkBox.setChecked(false);
            textView.setTextColor(ContextCompat.getColor(context,R.color.register_gray_item));
        }else {
            checkBox.setChecked(true);
            textView.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));

            for (CheckBox c : checkBoxes){
                if (!c.equals(checkBox)){
                    c.setChecked(false);
                }
            }

            for (TextView t : textViews){
                if (!t.equals(textView)){
                    t.setTextColor(ContextCompat.getColor(context,R.color.register_gray_item));
                }
            }

        }
    }


    /**
     * Reveals the divider and info block, then shows exactly one title/detail pair. isDate true
     * selects the date pair and false the week pair; either way the detail text is
     * periodDate.date.
     */
    private void showInfoBox(PeriodDate periodDate){
        lineView.setVisibility(View.VISIBLE);
        weekInfoLinearLayout.setVisibility(View.VISIBLE);

        if (periodDate.isDate){
            dateTitleTextView.setVisibility(View.VISIBLE);
            dateDetailTextView.setVisibility(View.VISIBLE);

            weekTitleTextView.setVisibility(View.GONE);
            weekDetailTextView.setVisibility(View.GONE);

            dateDetailTextView.setText(periodDate.date);
        }else {
            dateTitleTextView.setVisibility(View.GONE);
            dateDetailTextView.setVisibility(View.GONE);

            weekTitleTextView.setVisibility(View.VISIBLE);
            weekDetailTextView.setVisibility(View.VISIBLE);

            weekDetailTextView.setText(periodDate.date);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps the received object for the save button and refreshes the info block. With no
     * ThreadMode given, it runs on whatever thread posted the event.
     */
    @Subscribe
    public void onDateReceive(PeriodDate date){
        this.periodDate = date;
        showInfoBox(date);
    }
}
