/*
 * Shows a title and a single button in an untitled dialog. Tapping the button opens the given url
 * with an ACTION_VIEW intent and leaves the dialog open.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvivio.android.R;

public class ButtonLinkDialogBox extends Dialog{
    Context context;

    String title , buttonText , url;

    public ButtonLinkDialogBox(Context context, String title, String buttonText, String url) {
        super(context);
        this.context = context;
        this.title = title;
        this.buttonText = buttonText;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the dialogbox_block layout: its subtitle is hidden and its contact_support_btn
        // acts as a generic link button labelled with buttonText.
        setContentView(R.layout.dialogbox_block);

        TextView titleTextView = findViewById(R.id.title_tv);
        TextView subTitleTextView = findViewById(R.id.subtitle_tv);
        Button linkButton = findViewById(R.id.contact_support_btn);

        titleTextView.setText(title);
        subTitleTextView.setVisibility(View.GONE);
        linkButton.setText(buttonText);

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(url);
                Intent browseIntent = new Intent(Intent.ACTION_VIEW , uri);
                // Started through the Context passed to the constructor; the dialog is not
                // dismissed, so it is still there when the user comes back.
                context.startActivity(browseIntent);


            }
        });
    }
}
