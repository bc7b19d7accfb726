/*
 * Shows the two subscription purchase buttons and opens a purchase confirmation dialog for the
 * chosen one. Opening the screen logs an Answers custom event tagged with the stored
 * "phone_number" preference, or with "" when that preference is unset.
 */
package com.evvivio.android.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.R;
import com.evvivio.android.ui.dialogbox.PurchaseDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

public class PurchaseActivity extends SecondPageActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomToolbar(R.layout.activity_purchase, getString(R.string.buy_professional_packages), -1);
        Answers.getInstance().logCustom(new CustomEvent("Purchase Activity").putCustomAttribute("mobile", Prefs.getString("phone_number", "")));

        Button purchaseOneMonthButton,purchaseThreeMonthButton;

        purchaseOneMonthButton = (Button) findViewById(R.id.purchase_for_one_month_btn);
        purchaseThreeMonthButton = (Button) findViewById(R.id.purchase_for_three_month_btn);


        // Both buttons build a PurchaseDialogBox with the same verify-purchase title and a product
        // label that differs only in its trailing number; a new dialog is created on every click.
        purchaseOneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               //open purchase dialog

                PurchaseDialogBox purchaseDialogBox=    new PurchaseDialogBox(PurchaseActivity.this,getString(R.string.verify_purchase),"Lucky Lak 1");
                // A transparent window background lets the dialog's own layout define its visible
                // shape instead of the default dialog frame.
                purchaseDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                purchaseDialogBox.show();
            }
        });

        purchaseThreeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open purchase dialog
                PurchaseDialogBox purchaseDialogBox=    new PurchaseDialogBox(PurchaseActivity.this,getString(R.string.verify_purchase),"Lucky Lak 3");
                purchaseDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                purchaseDialogBox.show();
            }
        });
    }
}
