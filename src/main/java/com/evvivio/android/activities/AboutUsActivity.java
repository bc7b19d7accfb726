/*
 * Shows the About Us screen inside the shared toolbar layout and, on every creation, logs an
 * analytics event tagged with the stored phone number.
 */
package com.evvivio.android.activities;

import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.R;
import com.pixplicity.easyprefs.library.Prefs;

public class AboutUsActivity extends SecondPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomToolbar(R.layout.activity_about_us,getString(R.string.about_us),R.drawable.ic_about);

        // The phone number falls back to an empty string when none is stored, so the event is
        // still logged.
        Answers.getInstance().logCustom(new CustomEvent("About Us")
                .putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
    }
}
