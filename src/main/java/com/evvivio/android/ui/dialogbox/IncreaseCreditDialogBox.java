/*
 * Dialog prompting the user to add credit: it shows a title, an optional subtitle and an optional
 * button that opens CreditActivity. Showing the dialog and tapping its button each log a separate
 * custom Answers event. Each event is tagged with the phone_number preference, or with an empty
 * string when none is stored.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.R;
import com.evvivio.android.activities.CreditActivity;
import com.pixplicity.easyprefs.library.Prefs;

public class IncreaseCreditDialogBox extends Dialog {
    Context context;
    String title, subTitle;
    boolean isButtonExist;

    public IncreaseCreditDialogBox(Context context, String title, String subTitle, boolean isButtonExist) {
        super(context);
        this.context = context;
        this.title = title;
        this.subTitle = subTitle;
        this.isButtonExist = isButtonExist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_increase_credit);
        // Logged on every creation, before any view is bound.
        Answers.getInstance().logCustom(new CustomEvent("Increase Credit DialogBox")
                .putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
        TextView title_tv = (TextView) findViewById(R.id.increase_title_tv);
        TextView subtitle_tv = (TextView) findViewById(R.id.increase_subtitle_tv);
        Button btn = (Button) findViewById(R.id.increase_btn);
        title_tv.setText(title);
        // An empty subtitle hides its view instead of leaving blank space; subTitle must not be
        // null, because equals is called on it.
        if (!subTitle.equals("")) {
            subtitle_tv.setText(subTitle);
        } else {
            subtitle_tv.setVisibility(View.GONE);
        }

        // When the button is hidden, the click listener below is still attached but cannot be
        // reached by taps.
        if (!isButtonExist) {
            btn.setVisibility(View.GONE);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent("Increase Credit Button In DialogBox")
                        .putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
                // Opens the credit screen first, then closes this dialog.
                Intent intent = new Intent(context, CreditActivity.class);
                context.startActivity(intent);
                dismiss();
            }
        });
    }
}
