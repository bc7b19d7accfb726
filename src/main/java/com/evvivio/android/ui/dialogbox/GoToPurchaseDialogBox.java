/*
 * Dialog that shows a caller-supplied title and button label with the layout's image hidden; its
 * single button opens PurchaseActivity and then closes the dialog. Both texts are fixed at
 * construction and applied in onCreate.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivio.android.R;
import com.evvivio.android.activities.PurchaseActivity;

public class GoToPurchaseDialogBox extends Dialog {
    Context context;
    String title;
    String buttonText;
    boolean imageVisibility;
    public GoToPurchaseDialogBox(Context context ,String title, String buttonText) {
        super(context);
        this.context = context;
        this.title = title;
        this.buttonText = buttonText;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_welocm);
        ImageView iv = (ImageView) findViewById(R.id.iv);
        Button btn = (Button) findViewById(R.id.welcome_btn);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);
        btn.setText(buttonText);
        // The image view is hidden in every case, whatever the constructor received.
        iv.setVisibility(View.GONE);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the context passed in, then dismisses so the dialog
                // does not remain over the new screen.
                Intent intent = new Intent(context, PurchaseActivity.class);
                context.startActivity(intent);
                dismiss();
            }
        });
    }

}
