/*
 * Confirmation dialog for a purchase request that shows a question. On yes it logs an Answers
 * purchase event, opens a WelcomeDialogBox with a fixed confirmation text, and closes itself; no
 * only dismisses. The event's item name comes from the constructor, while price and currency are
 * constants.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.pixplicity.easyprefs.library.Prefs;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseDialogBox extends Dialog {
    String questionTitle;
    Context context;
    String eventName;

    public PurchaseDialogBox(Context context, String questionTitle, String eventName) {
        super(context);
        this.questionTitle = questionTitle;
        this.eventName = eventName;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_verify_purchase);
        TextView titleTv = (TextView) findViewById(R.id.question_context_tv);
        Button yesBtn = (Button) findViewById(R.id.yes_btn);
        Button noBtn = (Button) findViewById(R.id.no_btn);
        titleTv.setText(questionTitle);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price is fixed at 99000 in the IRR currency, and success is reported as true on
                // every yes tap. The mobile attribute reads the phone_number preference and falls
                // back to an empty string.
                Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putItemPrice(BigDecimal.valueOf(99000))
                        .putCurrency(Currency.getInstance("IRR"))
                        .putItemName(eventName)
                        .putCustomAttribute("mobile", Prefs.getString("phone_number", ""))
                        .putSuccess(true));

                // Texts are resolved through the application context, while the new dialog is
                // attached to the caller's context.
                WelcomeDialogBox welcomeDialogBox = new WelcomeDialogBox(context, MyApplication.context.getString(R.string.submit_purchase_request_description), MyApplication.context.getString(R.string.ok), false);
                welcomeDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                welcomeDialogBox.show();
                // The follow-up dialog is shown before this one is dismissed; both belong to the
                // caller's context, so the new one outlives this one.
                dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
