/*
 * Shows a welcome message with a title and button text given by the caller, plus an optional
 * image. When the image is shown, tapping the button stores the WELCOME preference as true and
 * then closes the dialog; without the image, the tap only closes it.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivio.android.R;
import com.pixplicity.easyprefs.library.Prefs;

public class WelcomeDialogBox extends Dialog {
    String title;
    String buttonText;
    /**
     * Serves two purposes: when false it hides the image, and it decides whether the button tap
     * stores WELCOME.
     */
    boolean imageVisibility;


    public WelcomeDialogBox(Context context, String title, String buttonText, boolean imageVisibility) {
        super(context);
        this.title = title;
        this.buttonText = buttonText;
        this.imageVisibility = imageVisibility;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_welocm);

        ImageView imageView = (ImageView) findViewById(R.id.iv);
        Button button = (Button) findViewById(R.id.welcome_btn);
        TextView titleTextView = (TextView) findViewById(R.id.title_tv);
        titleTextView.setText(title);
        button.setText(buttonText);
        // The image is visible by default from the layout; it is only hidden here.
        if(!imageVisibility){
            imageView.setVisibility(View.GONE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageVisibility){
                    // Only the image variant writes the flag. Closing any other variant, as often
                    // as the user likes, leaves the preference unchanged.
                    Prefs.putBoolean("WELCOME", true);
                }
                dismiss();
            }
        });
    }

}
