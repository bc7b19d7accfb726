/*
 * Prompts the user to update the app and starts the update when the button is tapped. The title
 * and body come from stored preferences, with string resources as defaults. If a downloaded
 * package path was given, the button opens the system installer on that file. Without a path, a
 * preference string decides what the button does: "false" opens the store through the Utilities
 * link helper; "true" reaches an install branch that, with no file, also falls back to the store.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;

public class UpdateDialogBox extends Dialog {
    /**
     * Local path of the downloaded package. A null path means there is no file, and the button
     * then goes by the preference instead.
     */
    String path;

    public UpdateDialogBox(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_update);

        TextView titleTextView = findViewById(R.id.title_tv);
        TextView subtitleTextView = findViewById(R.id.subtitle_tv);
        // Although the view id is contact_support_btn, its text is set to the update label below.
        Button updateButton = findViewById(R.id.contact_support_btn);


        titleTextView.setText(Prefs.getString("new_update_modal_dialog_title", MyApplication.context.getString(R.string.dear_user_happy)));
        subtitleTextView.setText(Prefs.getString("new_update_modal_dialog_body", MyApplication.context.getString(R.string.update_dialog)));
        updateButton.setText(MyApplication.context.getString(R.string.update_from_here));

        // The listener is chosen once, here. Nothing in this class assigns path after the
        // constructor, so the choice holds for the life of the dialog.
        if (path != null) {
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setDataAndType(FileProvider.getUriForFile(MyApplication.context, MyApplication.context.getApplicationContext().getPackageName() + ".provider", new File(path)), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // setFlags replaces all existing flags, so the read grant has to be added
                        // after it with addFlags, not before.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // Below N, a plain file Uri is accepted.
                        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    MyApplication.activityContext.startActivity(intent);
                }
            });
        } else {
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the stored value is neither "false" nor "true", a missing key with its
                    // empty default included, the tap does nothing.
                    if (Prefs.getString("direct_force_update_from_evvivio_server", "").equals("false")) {
                        Utilities.linkToBazaar(MyApplication.activityContext);
                    } else if (Prefs.getString("direct_force_update_from_evvivio_server", "").equals("true")) {
                        if (path == null) {
                            // this dialog has no downloaded apk to install: the store has the update
                            Utilities.linkToBazaar(MyApplication.activityContext);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setDataAndType(FileProvider.getUriForFile(MyApplication.context, MyApplication.context.getApplicationContext().getPackageName() + ".provider", new File(path)), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        MyApplication.activityContext.startActivity(intent);
                    }
                }
            });
        }
    }

}
