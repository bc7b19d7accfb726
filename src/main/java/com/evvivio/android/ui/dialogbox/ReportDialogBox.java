/*
 * Shows a list of report reasons for a post, comment or user and passes the picked reason on to a
 * confirmation dialog. The constructor stores the target. onCreate sets the title and the reason
 * list from the target's runtime type. A tap on a row builds a Report with the target's id and the
 * row's text, opens VerifyReportDialogBox with both, and closes this dialog. The same instanceof
 * chain picks both the list and the id, so the two chains must stay in step.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.classes.Comment;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.Report;
import com.evvivio.android.classes.User;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

public class ReportDialogBox extends Dialog {
    Context context;
    /**
     * Held as Object and told apart with instanceof. For any type other than Post, Comment or
     * User, the title is not set and the list stays empty, so no row can be tapped and no report
     * is built.
     */
    Object object;
    ListView listView;
    Button cancelButton;

    public ReportDialogBox(Context context, Object object) {
        super(context);
        this.context = context;
        this.object = object;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_report);
        // Logs a custom analytics event each time the dialog is built, tagged with the stored
        // phone number, or with the empty default when none is stored.
        Answers.getInstance().logCustom(new CustomEvent("Report DialogBox")
                .putCustomAttribute("mobile", Prefs.getString("phone_number", "")));

        TextView reportTitleTextView = (TextView) findViewById(R.id.report_title_tv);
        // Declared final so the click listener can read it. The tapped row's position indexes
        // straight into this list, so the reason that is sent is exactly the text the user saw.
        final ArrayList<String> dataArrayList = new ArrayList<>();
        if (object instanceof Post) {
            reportTitleTextView.setText(MyApplication.context.getString(R.string.report_post_cause));
            dataArrayList.add(context.getString(R.string.report_1));
            dataArrayList.add(context.getString(R.string.report_10));
            dataArrayList.add(context.getString(R.string.report_6));
            dataArrayList.add(context.getString(R.string.report_7));
            dataArrayList.add(context.getString(R.string.report_8));
        } else if (object instanceof Comment) {
            reportTitleTextView.setText(MyApplication.context.getString(R.string.report_comment_cause));
            dataArrayList.add(context.getString(R.string.report_1));
            dataArrayList.add(context.getString(R.string.report_10));
            dataArrayList.add(context.getString(R.string.report_6));
            dataArrayList.add(context.getString(R.string.report_7));
            dataArrayList.add(context.getString(R.string.report_8));
        } else if (object instanceof User) {
            reportTitleTextView.setText(MyApplication.context.getString(R.string.report_user_cause));
            dataArrayList.add(context.getString(R.string.report_11));
            dataArrayList.add(context.getString(R.string.report_12));
            dataArrayList.add(context.getString(R.string.report_13));
            dataArrayList.add(context.getString(R.string.report_14));
        }

        listView = (ListView) findViewById(R.id.dialog_lv);
        cancelButton = (Button) findViewById(R.id.cancel_btn);


        // Each reason string is shown in the item_tv view of the listview_report_items row layout.
        final ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.listview_report_items, R.id.item_tv, dataArrayList);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Report report = new Report();
                if (object instanceof Post) {
                    report.id = ((Post) object).id;
                } else if (object instanceof Comment) {
                    report.id = ((Comment) object).id;
                } else if (object instanceof User) {
                    report.id = ((User) object).id;
                }
                // For example, tapping the second row of a post report stores the report_10 text
                // as the reason.
                report.reason = dataArrayList.get(position);

                VerifyReportDialogBox verifyReportDialogBox = new VerifyReportDialogBox(context, object, report);
                // The transparent window background drops the default dialog frame, so only the
                // layout's own shape shows.
                verifyReportDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                verifyReportDialogBox.show();
                // This dialog is dismissed only after the confirmation dialog is shown, so the
                // second dialog replaces it. Cancel closes it without building a Report.
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
