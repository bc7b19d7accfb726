/*
 * Yes-or-no dialog on the dialogbox_p_question layout, built from caller-supplied text and click
 * handlers. Null button texts leave the layout's default labels. The yes button runs the caller's
 * listener as given, so that listener must dismiss the dialog if that is wanted. A null negative
 * listener is replaced by one that only dismisses.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvivio.android.R;

public class PQuestionDialogBox extends Dialog {
    String questionTitle, positiveText, negativeText;
    Context context;
    View.OnClickListener listener, nListener;

    /**
     * Arguments are only stored here; no view exists until onCreate runs on the first show.
     */
    public PQuestionDialogBox(Context context, String questionTitle, String positiveText, String negativeText, View.OnClickListener listener, View.OnClickListener nListener) {
        super(context);
        this.questionTitle = questionTitle;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.context = context;
        this.listener = listener;
        this.listener = listener;
        this.nListener = nListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_p_question);
        TextView titleTv = (TextView) findViewById(R.id.question_context_tv);
        Button yesBtn = (Button) findViewById(R.id.yes_btn);
        Button noBtn = (Button) findViewById(R.id.no_btn);
        if (positiveText != null) {
            yesBtn.setText(positiveText);

        }
        if (negativeText != null) {
            noBtn.setText(negativeText);
        }
        titleTv.setText(questionTitle);
        // A null listener leaves the yes button with no handler, so taps run nothing.
        yesBtn.setOnClickListener(listener);
        if (nListener == null) {
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            noBtn.setOnClickListener(nListener);
        }
    }

}
