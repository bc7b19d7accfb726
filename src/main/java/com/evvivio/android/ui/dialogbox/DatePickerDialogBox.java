/*
 * Dialog that lets the user pick either a calendar date on a Persian date picker or a week-and-day
 * pair on two number pickers. On save it fills a PeriodDate, posts it on the default EventBus and
 * closes. The two subtitle links switch which input panel is visible and set PeriodDate.isDate,
 * which the save handler reads to decide how to fill date and serverDate. In week mode, index 0 of
 * each picker is a placeholder that save refuses: it shows a toast and the dialog stays open.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.classes.PeriodDate;

import ir.smartlab.persindatepicker.PersianDatePicker;

import org.greenrobot.eventbus.EventBus;

public class DatePickerDialogBox extends Dialog {
    Context context;
    PersianDatePicker persianDatePicker;
    /**
     * Created fresh in each onCreate and posted to subscribers on save; isDate keeps PeriodDate's
     * default until a subtitle link is tapped.
     */
    PeriodDate periodDate;

    public DatePickerDialogBox(Context context) {
        super(context);
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_date_picker);
        TextView title = (TextView) findViewById(R.id.title_tv);
        TextView subtitle1 = (TextView) findViewById(R.id.subtitle_tv);
        TextView title2 = (TextView) findViewById(R.id.title2_tv);
        TextView subtitle2 = (TextView) findViewById(R.id.subtitle2_tv);
        persianDatePicker = (PersianDatePicker) findViewById(R.id.persian_date_picker);
        periodDate = new PeriodDate();
        Button save = (Button) findViewById(R.id.save_date);
        final NumberPicker np_day = (NumberPicker) findViewById(R.id.day_np);
        final NumberPicker np_week = (NumberPicker) findViewById(R.id.week_np);
        final LinearLayout date_ll = (LinearLayout) findViewById(R.id.date_ll);
        final LinearLayout week_ll = (LinearLayout) findViewById(R.id.week_ll);

        subtitle1.setPaintFlags(subtitle1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subtitle2.setPaintFlags(subtitle2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Index 0 shows a placeholder label and indices 1 to 6 show days, so the displayed array
        // must hold exactly max minus min plus one entries, seven here.
        np_day.setMinValue(0);
        np_day.setMaxValue(6);
        np_day.setDisplayedValues(new String[]{"روز", "روز ۱", "روز ۲", "روز ۳", "روز ۴", "روز ۵", "روز ۶"});
        setDividerColor(np_day, R.color.register_item);

        np_week.setMinValue(0);
        // Values 0 to 40 match the 41 labels below: a placeholder sits at 0, and index i labels
        // week i + 2, so index 40 shows week 42.
        np_week.setMaxValue(40);
        np_week.setDisplayedValues(new String[]{"هفته", "هفته ۳", "هفته ۴", "هفته ۵", "هفته ۶", "هفته ۷", "هفته ۸", "هفته ۹", "هفته ۱۰",
                "هفته ۱۱", "هفته ۱۲", "هفته ۱۳", "هفته ۱۴", "هفته ۱۵", "هفته ۱۶", "هفته۱۷ ", "هفته ۱۸", "هفته ۱۹", "هفته ۲۰",
                "هفته ۲۱", "هفته ۲۲", "هفته ۲۳", "هفته ۲۴", "هفته ۲۵", "هفته ۲۶", "هفته ۲۷", "هفته ۲۸", "هفته ۲۹",
                "هفته ۳۰", "هفته ۳۱", "هفته ۳۲", "هفته ۳۳", "هفته ۳۴", "هفته ۳۵", "هفته ۳۶", "هفته ۳۷", "هفته ۳۸", "هفته ۳۹", "هفته ۴۰",
                "هفته ۴۱", "هفته ۴۲"});
        setDividerColor(np_week, R.color.register_item);
        // Switches to week mode by hiding the calendar panel and showing the pickers; the flag
        // chooses the save branch below.
        subtitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_ll.setVisibility(View.GONE);
                week_ll.setVisibility(View.VISIBLE);
                periodDate.isDate = false;
            }
        });

        subtitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                week_ll.setVisibility(View.GONE);
                date_ll.setVisibility(View.VISIBLE);
                periodDate.isDate = true;
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (periodDate.isDate) {
                    periodDate.date = Utilities.convertNumbersToPersian(persianDatePicker.getDisplayPersianDate().getPersianLongDate());
                    // Divides the picker's time value by 1000, which truncates it to whole
                    // seconds, and sends the result as a string.
                    periodDate.serverDate = persianDatePicker.getDisplayDate().getTime() / 1000 + "";
                    EventBus.getDefault().post(periodDate);
                    dismiss();
                } else {
                    // Week is checked before day, so with both pickers at the placeholder only the
                    // week toast appears; nothing is posted and the dialog stays open.
                    if (np_week.getValue() == 0) {
                        Toast.makeText(context, "هفته خود را انتخاب کنید!", Toast.LENGTH_SHORT).show();

                    } else if (np_day.getValue() == 0) {
                        Toast.makeText(context, "روز خود را انتخاب کنید!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The label joins the two displayed strings with a fixed separator, so it
                        // reads exactly as the pickers show it.
                        periodDate.date = np_week.getDisplayedValues()[np_week.getValue()] + " و " + np_day.getDisplayedValues()[np_day.getValue()];
                        // the first picker entry after the placeholder is week 3
                        periodDate.serverDate = ((np_week.getValue() + 2) * 7 + np_day.getValue()) + "";
                        EventBus.getDefault().post(periodDate);
                        dismiss();
                    }

                }
            }
        });
    }


    // recolors the picker's private selection divider through reflection
    private void setDividerColor(NumberPicker picker, int color) {

        // Scans only the fields declared on NumberPicker itself; if no field has that name, the
        // loop ends without changing anything.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class
                .getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // Resolves the color through the application context rather than the dialog's;
                    // a missing resource or a refused set is caught and only printed, which leaves
                    // the default divider.
                    ColorDrawable colorDrawable = new ColorDrawable(MyApplication.context.getResources().getColor(color));
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first match, since field names are unique within one class.
                break;
            }
        }
    }
}
