/*
 * Asks the user to confirm a report before it is sent. The dialog shows the reason held in the
 * Report that ReportDialogBox built with the target's id and reason already filled in. Yes picks
 * the request type from the target's runtime type, sends it and closes; No only closes.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvivio.android.AppSocket.Routes.SetCommentReport;
import com.evvivio.android.AppSocket.Routes.SetPostReport;
import com.evvivio.android.AppSocket.Routes.SetUsersReport;
import com.evvivio.android.R;
import com.evvivio.android.classes.Comment;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.Report;
import com.evvivio.android.classes.User;

public class VerifyReportDialogBox extends Dialog {
    Context context;
    Object object;
    Report report;

    public VerifyReportDialogBox(Context context, Object object, Report report) {
        super(context);
        this.context = context;
        this.object = object;
        this.report = report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_verify_report);

        TextView questionTitleTextView = (TextView) findViewById(R.id.question_context_tv);
        TextView reportReasonTextView = (TextView) findViewById(R.id.report_reason_tv);
        Button yesButton = (Button) findViewById(R.id.yes_btn);
        Button noButton = (Button) findViewById(R.id.no_btn);

        questionTitleTextView.setText(context.getString(R.string.verify_report));
        // report must be non-null here, or onCreate throws.
        reportReasonTextView.setText(report.reason);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the route object is all that happens here; the instance is not kept.
                // For a target of any other type nothing is sent, but the dialog still closes.
                if (object instanceof Post) {
                    new SetPostReport(report);
                } else if (object instanceof Comment) {
                    new SetCommentReport(report);
                } else if (object instanceof User) {
                    new SetUsersReport(report);
                }

                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
