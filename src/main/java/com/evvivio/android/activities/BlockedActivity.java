/*
 * Full-screen notice that the account is blocked. It reuses the block dialog layout, hides the
 * subtitle, and turns the button into a link to the support address in the support_telegram_link
 * string.
 */
package com.evvivio.android.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvivio.android.R;

public class BlockedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogbox_block);

        TextView titleTextView = findViewById(R.id.title_tv);
        TextView subTitleTextView = findViewById(R.id.subtitle_tv);
        Button linkButton = findViewById(R.id.contact_support_btn);

        titleTextView.setText(getString(R.string.account_blocked));
        subTitleTextView.setVisibility(View.GONE);
        linkButton.setText(getString(R.string.contact_from_telegram));
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Started directly from this activity, so no new-task flag is needed. If no
                    // app can open the link, the exception is logged and the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_telegram_link))));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
