/*
 * Shows the licence and conditions screen inside the shared second-page toolbar layout, with agree
 * and disagree buttons. Agreeing sets the INTRO preference to true, opens RegisterActivity and
 * finishes this screen. Disagreeing only shows a long toast and leaves the user on this screen.
 */
package com.evvivio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.android.R;
import com.pixplicity.easyprefs.library.Prefs;

public class TermsActivity extends SecondPageActivity {
    Button agreeButton, disagreeButton;
    ProgressBar progressBar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back frame, title, buttons and toolbar looked up below all come from the layout
        // passed to this call, so it has to run before those lookups.
        setCustomToolbar(R.layout.activity_terms, getString(R.string.licence_and_conditions), R.drawable.ic_terms);

        FrameLayout backFrameLayout = (FrameLayout) findViewById(R.id.back_fl);
        // Hides the back frame in the toolbar on this screen only.
        backFrameLayout.setVisibility(View.GONE);
        TextView titleTextView = (TextView) findViewById(R.id.title_tv);
        titleTextView.setTextColor(ContextCompat.getColor(TermsActivity.this, R.color.purple_1));

        agreeButton = (Button) findViewById(R.id.agree_btn);
        disagreeButton = (Button) findViewById(R.id.disagree_btn);


        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setBackgroundColor(ContextCompat.getColor(TermsActivity.this, R.color.post_background));

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before registration starts, and finish() drops this screen
                // from the back stack, so pressing Back in registration does not return here.
                Prefs.putBoolean("INTRO", true);
                Intent i = new Intent(TermsActivity.this, RegisterActivity.class);
                startActivity(i);
                finish();
            }
        });

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored on disagree and no screen change happens, so the user can only
                // move on by agreeing.
                Toast.makeText(TermsActivity.this, "درصورت نپذیرفتن قوانین، نمی‌توانید وارد برنامه شوید!", Toast.LENGTH_LONG).show();
            }
        });
    }

}
