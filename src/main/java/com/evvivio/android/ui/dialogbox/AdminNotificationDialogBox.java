/*
 * Shows an admin notification in an untitled dialog. It displays an optional Glide-loaded image
 * plus the title and body text from the given AdminNotification. A close button clears the
 * ADMIN_BROADCAST preference before dismissing.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evvivio.android.R;
import com.evvivio.android.RoundedCornersTransformation;
import com.evvivio.android.classes.AdminNotification;
import com.evvivio.android.classes.PrefsKey;
import com.pixplicity.easyprefs.library.Prefs;

public class AdminNotificationDialogBox extends Dialog{

    /**
     * Supplies the image, title and text; onCreate dereferences it without a null check, so it
     * must be set before the dialog is shown.
     */
    AdminNotification adminNotification ;
    Context context;



    public AdminNotificationDialogBox(Context context , AdminNotification adminNotification){
        super(context);
        this.context = context;
        this.adminNotification =adminNotification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, since Android rejects
        // window features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_admin_notification);



        ImageView imageView = findViewById(R.id.image_iv);
        TextView titleTextView = findViewById(R.id.title_tv);
        TextView textTextView = findViewById(R.id.text_tv);
        Button closeButton = findViewById(R.id.close_btn);

        // A null or empty image string sets the ImageView to GONE, so it takes no space instead of
        // leaving a blank image area.
        if (adminNotification.image != null && adminNotification.image.length() > 0) {
            Glide.with(context).load(adminNotification.image).bitmapTransform(new RoundedCornersTransformation(context, 16, 0), new FitCenter(context)).into(imageView);

        } else {
            imageView.setVisibility(View.GONE);
        }


        titleTextView.setText(adminNotification.title);
        textTextView.setText(adminNotification.text);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button clears the flag; closing the dialog by back press or an outside
                // touch leaves ADMIN_BROADCAST unchanged.
                Prefs.putBoolean(PrefsKey.ADMIN_BROADCAST,false);
                dismiss();
            }
        });

    }
}
