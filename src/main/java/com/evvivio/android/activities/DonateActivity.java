/*
 * Shows a support screen, logs an analytics event on open, and sends the user to the support page
 * when its button is tapped.
 */
package com.evvivio.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.pixplicity.easyprefs.library.Prefs;

public class DonateActivity extends SecondPageActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCustomToolbar(R.layout.activity_support, getString(R.string.support), R.drawable.ic_support);
		Answers.getInstance().logCustom(new CustomEvent("Donate Activity").putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
		Button supportButton = (Button) findViewById(R.id.donate_btn);
		supportButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Passes the activity as the context, so the support page is opened from this
				// screen.
				Utilities.linkToSupportPage(DonateActivity.this);
			}
		});
	}
}
