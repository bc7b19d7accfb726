/*
 * Lets the user edit a profile passed in as the "User" intent extra, then validates the form and
 * submits it with SetProfile. The pregnancy state lives in periodDate: it is seeded from the User,
 * then replaced whenever ChooseStateDialogBox's choice arrives through onDateReceive. A submission
 * locks the form, and it stays locked until onEvent gets a MyProfileEvent, which either closes the
 * screen or unlocks the form again. EventBus registration spans onCreate to onDestroy, so both
 * subscribers also fire while the activity is paused.
 */
package com.evvivio.android.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivio.android.AppSocket.Routes.SetProfile;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.classes.Client;
import com.evvivio.android.classes.MyProfileEvent;
import com.evvivio.android.classes.PeriodDate;
import com.evvivio.android.classes.User;
import com.evvivio.android.ui.dialogbox.ChooseStateDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditProfileActivity extends SecondPageActivity {

    /**
     * The state and date attached to client on submit; onDateReceive swaps in a whole new object
     * rather than editing this one.
     */
    PeriodDate periodDate = new PeriodDate();
    ViewHolder vh;
    /**
     * Outgoing payload, reused across submissions; readAndSendInfo overwrites its fields each
     * time.
     */
    Client client = new Client();
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setCustomToolbar(R.layout.activity_edit_profile, getString(R.string.edit_personal_info), R.drawable.ic_edit);
        initViewHolder();

        // Without the extra, every field stays empty and periodDate keeps its default values, so
        // submission depends on the user choosing a state first.
        if (this.getIntent().getSerializableExtra("User") != null) {
            user = (User) getIntent().getSerializableExtra("User");
            client.firstname = user.firstname;
            client.lastname = user.lastname;

            vh.firstnameEditText.setText(client.firstname);
            vh.lastnameEditText.setText(client.lastname);
            // pregnancy_status must be non-null, since equals is called on it; a status other than
            // the three handled ones leaves periodDate.date as new PeriodDate() set it.
            periodDate.status = user.pregnancy_status;
            if (user.pregnancy_status.equals("pregnant")) {
                // For "pregnant" the field shows elapsed time formatted by Utilities, while
                // periodDate keeps the raw last_period; for the other two states the shown text
                // and the stored date are the same localized string.
                vh.weekEditText.setText(Utilities.getWeekAndDayAgo(user.last_period));
                periodDate.date = user.last_period;
            } else if (user.pregnancy_status.equals("implantation")) {
                vh.weekEditText.setText(MyApplication.context.getString(R.string.decide_to_pregnant));
                periodDate.date = MyApplication.context.getString(R.string.decide_to_pregnant);
            } else if (user.pregnancy_status.equals("not pregnant")) {
                vh.weekEditText.setText(MyApplication.context.getString(R.string.not_pregnant));
                periodDate.date = MyApplication.context.getString(R.string.not_pregnant);
            }
            // The length check guards charAt(0), which would throw on an empty first name.
            if (vh.firstnameEditText.getText().toString().length() > 0) {
                vh.nameRoundedLetterTextView.setText(vh.firstnameEditText.getText().charAt(0) + "");
            }
            if (user.description != null && !user.description.equals("")) {
                vh.descriptionEditText.setText(user.description);
            }
            // Reads the number saved under "phone_number" in Prefs and converts its digits to
            // Persian; a missing entry yields only the label.
            vh.phoneNumberTextView.setText("شماره موبایل : " + Utilities.convertNumbersToPersian(Prefs.getString("phone_number", "")));
        }
    }
    /**
     * Copies the form into client, then runs the checks in order; only the first failure sets an
     * error, so a one-letter first name flags just that field and the last name is not checked
     * until it is fixed.
     */
    private void readAndSendInfo() {
        client.firstname = vh.firstnameEditText.getText().toString();
        client.lastname = vh.lastnameEditText.getText().toString();
        client.description = vh.descriptionEditText.getText().toString();
        client.periodDate = periodDate;

        //checking
        if (client.firstname.length() < 2 || !Utilities.isValidFirstName(client.firstname))
            vh.firstnameEditText.setError(getString(R.string.invalid_firstname));
        else if (client.lastname.length() < 2 || !Utilities.isValidLastName(client.lastname))
            vh.lastnameEditText.setError(getString(R.string.invalid_lastname));
        else if (client.periodDate == null || client.periodDate.date == null || client.periodDate.date.length() == 0)
            vh.weekEditText.setError(getString(R.string.invalid_week));
        else if (!Utilities.isFarsi(client.firstname))
            vh.firstnameEditText.setError(getString(R.string.use_persian_char));
        else if (!Utilities.isFarsi(client.lastname))
            vh.lastnameEditText.setError(getString(R.string.use_persian_char));
        else {
            // Locking the inputs and button before sending prevents a second submission; only a
            // failed MyProfileEvent re-enables them.
            checkingLayout(false, vh.registerInfoButton, vh.firstnameEditText, vh.lastnameEditText, vh.weekEditText, vh.descriptionEditText);
            new SetProfile(client);
        }
    }

    /**
     * Posts to the UI thread so it can be called from an EventBus delivery thread; the button
     * reads the login label when enabled and the checking label when disabled.
     */
    private void checkingLayout(final boolean enable, final Button button, final EditText... editTexts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String buttonText = getString(R.string.login);
                if (!enable)
                    buttonText = getString(R.string.checking);
                for (EditText editText : editTexts) {
                    editText.setEnabled(enable);
                }
                button.setText(buttonText);
                button.setEnabled(enable);
            }
        });

    }


    public void initViewHolder() {
        vh = new ViewHolder();
        vh.nameRoundedLetterTextView = findViewById(R.id.rounded_name_tv);
        vh.registerInfoButton = findViewById(R.id.register_info_btn);
        vh.firstnameEditText = findViewById(R.id.first_name_et);
        vh.lastnameEditText = findViewById(R.id.last_name_et);
        vh.weekEditText = findViewById(R.id.week_et);
        vh.descriptionEditText = findViewById(R.id.description_et);
        vh.phoneNumberTextView = findViewById(R.id.phone_tv);

        setListeners();
    }


    private void setListeners() {
        vh.registerInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readAndSendInfo();
            }
        });

        // Both a focus listener and a click listener open the dialog: the first tap on an
        // unfocused EditText only gives focus, and later taps on a focused field arrive as clicks.
        vh.weekEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    ChooseStateDialogBox chooseStateDialogBox = new ChooseStateDialogBox(EditProfileActivity.this);
                    // Making the window background transparent leaves only the dialog's own layout
                    // visible.
                    chooseStateDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    chooseStateDialogBox.show();
                }
            }
        });

        vh.weekEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseStateDialogBox chooseStateDialogBox = new ChooseStateDialogBox(EditProfileActivity.this);
                chooseStateDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                chooseStateDialogBox.show();
            }
        });
    }

    /**
     * Touches views directly without runOnUiThread, so it relies on the PeriodDate being posted
     * from the main thread.
     */
    @Subscribe
    public void onDateReceive(final PeriodDate date) {
        periodDate = date;
        vh.weekEditText.setText(date.date);
    }

    /**
     * On success, onBackPressed leaves the screen; on failure the form is unlocked so the user can
     * correct it and resubmit.
     */
    @Subscribe
    public void onEvent(final MyProfileEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.status.success)
                    onBackPressed();
                else
                    checkingLayout(true, vh.registerInfoButton, vh.firstnameEditText, vh.lastnameEditText, vh.weekEditText, vh.descriptionEditText);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Caches the views looked up once in initViewHolder.
     */
    public class ViewHolder {
        TextView nameRoundedLetterTextView, phoneNumberTextView;
        EditText firstnameEditText, lastnameEditText, weekEditText, descriptionEditText;
        Button registerInfoButton;
    }
}
