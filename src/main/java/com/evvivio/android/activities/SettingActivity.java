/*
 * Notification settings screen with three on/off options: show-top, vibrate and sound. They are
 * stored in Prefs under MessageHandler's keys. onCreate builds the toolbar through
 * SecondPageActivity, loads each checkbox with true as the default, and then wires row clicks and
 * checkbox changes. Both paths write the option, so the stored value follows the box however it is
 * toggled.
 */
package com.evvivio.android.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.evvivio.android.R;
import com.evvivio.android.classes.MessageHandler;
import com.pixplicity.easyprefs.library.Prefs;

public class SettingActivity extends SecondPageActivity
{
    RelativeLayout showTopRelativeLayout;
    RelativeLayout vibrateRelativeLayout;
    RelativeLayout soundRelativeLayout;
    CheckBox showTopCheckBox;
    CheckBox vibrateCheckBox;
    CheckBox soundCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls because it sets the content view. -1 hides the
        // toolbar icon.
        setCustomToolbar(R.layout.activity_setting, getString(R.string.notif_setting), -1);
        showTopRelativeLayout = (RelativeLayout) findViewById(R.id.show_top_rl);
        vibrateRelativeLayout = (RelativeLayout) findViewById(R.id.vibrate_rl);
        soundRelativeLayout = (RelativeLayout) findViewById(R.id.sound_rl);
        showTopCheckBox = (CheckBox) findViewById(R.id.show_top_cb);
        vibrateCheckBox = (CheckBox) findViewById(R.id.vibrate_cb);
        soundCheckBox = (CheckBox) findViewById(R.id.sound_cb);

        // Missing keys read as true, so all three options start on when nothing is stored.
        if (!Prefs.getBoolean(MessageHandler.SHOW_TOP, true))
        {
            showTopCheckBox.setChecked(false);
        }
        else
        {
            showTopCheckBox.setChecked(true);
        }

        if (!Prefs.getBoolean(MessageHandler.VIBRATE, true))
        {
            vibrateCheckBox.setChecked(false);
        }
        else
        {
            vibrateCheckBox.setChecked(true);
        }

        if (!Prefs.getBoolean(MessageHandler.SOUND, true))
        {
            soundCheckBox.setChecked(false);
        }
        else
        {
            soundCheckBox.setChecked(true);
        }

        // Listeners are attached only after the initial setChecked calls, so loading saved state
        // triggers no writes.
        showTopRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                check(showTopCheckBox, MessageHandler.SHOW_TOP);
            }
        });

        vibrateRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                check(vibrateCheckBox, MessageHandler.VIBRATE);
            }
        });

        soundRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                check(soundCheckBox, MessageHandler.SOUND);
            }
        });

        showTopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                checkForCheckBox(isChecked, MessageHandler.SHOW_TOP);
            }
        });

        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                checkForCheckBox(isChecked, MessageHandler.VIBRATE);
            }
        });

        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                checkForCheckBox(isChecked, MessageHandler.SOUND);
            }
        });

    }

    /**
     * Toggles the box and stores the new value with commit, which writes synchronously. Because
     * setChecked also fires the checkbox listener, checkForCheckBox stores the same value again.
     * For example, tapping the row of a checked vibrate box unchecks it and writes VIBRATE as
     * false twice.
     */
    private void check(CheckBox checkBox, String option)
    {
        if (checkBox.isChecked())
        {
            checkBox.setChecked(false);
            SharedPreferences.Editor editor = Prefs.edit();
            editor.putBoolean(option, false);
            editor.commit();
        }
        else
        {
            checkBox.setChecked(true);
            SharedPreferences.Editor editor = Prefs.edit();
            editor.putBoolean(option, true);
            editor.commit();
        }
    }

    /**
     * Stores the box state as given. It runs on direct taps of a checkbox and after each row click
     * through check.
     */
    private void checkForCheckBox(boolean isChecked, String option)
    {
        if (!isChecked)
        {
            SharedPreferences.Editor editor = Prefs.edit();
            editor.putBoolean(option, false);
            editor.commit();
        }
        else
        {
            SharedPreferences.Editor editor = Prefs.edit();
            editor.putBoolean(option, true);
            editor.commit();
        }
    }
}
