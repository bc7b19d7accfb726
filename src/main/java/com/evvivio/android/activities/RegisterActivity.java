/*
 * Drives a phone-number sign-up flow as a three-step screen: enter a mobile number, enter the SMS
 * code, then enter first name, last name and a period date. The integer `state` records which step
 * is showing (0, 1 or 2), and the `showMobileLayout`, `showCodeLayout` and `showInfoLayout`
 * methods switch both the visible views and `state` together. Each step's network call runs on a
 * worker thread and reports back through `runOnUiThread`. Progress is kept in `Prefs` under the
 * keys `phone_number`, `token`, `first_name` and `last_name`, so `onCreate` can resume at the
 * right step or skip straight to `MainActivity`. Profile results, chosen dates and other notices
 * arrive as EventBus events, which requires `onCreate` to register and `onDestroy` to unregister.
 */
package com.evvivio.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.AppSocket.Routes.SetProfile;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.SmsReceiver;
import com.evvivio.android.Utilities;
import com.evvivio.android.classes.Client;
import com.evvivio.android.classes.HttpRequest;
import com.evvivio.android.classes.MyProfileEvent;
import com.evvivio.android.classes.PeriodDate;
import com.evvivio.android.classes.User;
import com.evvivio.android.ui.dialogbox.ChooseStateDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Holds every view reference for the three layouts; it is filled by `initViewHolder`, which
     * only runs when `onCreate` takes the non-intro branch.
     */
    ViewHolder vh;
    /**
     * Two-minute code-resend countdown; it stays null when `onCreate` redirects to the intro,
     * which is why `onDestroy` null-checks it.
     */
    CountDownTimer countDownTimer;
    /**
     * Collects the sign-up data step by step: the phone number from the first step, then the names
     * and period date in `readAndSendInfo`, before the whole object is handed to `SetProfile`.
     */
    Client client = new Client();
    /**
     * `code` holds the normalized SMS code so the login worker thread can read it;
     * `refreshedToken` is written by a helper thread in `readAndSendCode` and read by the delayed
     * send that follows it.
     */
    String code, refreshedToken;
    /**
     * The period date chosen for the info step; it is replaced whenever a `PeriodDate` event
     * arrives and reset when the number is changed.
     */
    PeriodDate periodDate;

    // 0: mobile layout, 1: code layout, 2: info layout
    private int state = 0;

    /**
     * Receives the code broadcast under `SmsReceiver.SMS_RECEIVER` and copies it into the code
     * field, which can in turn trigger automatic submission through the code field's text watcher.
     */
    BroadcastReceiver smsCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle data = intent.getExtras();
            // The intent must carry extras, because `data` is dereferenced without a null check.
            String code = data.getString("evvivio_sms_code");
            // Ignores codes that arrive outside the code step, so a late SMS cannot overwrite the
            // field while the mobile or info layout is showing.
            if (state == 1) {
                vh.codeEditText.setText(code);
            }

        }
    };

    BroadcastReceiver smsReceiver = new SmsReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus and the receiver are registered before the intro check, so even the branch that
        // finishes at once is balanced by the unregister calls in `onDestroy`.
        EventBus.getDefault().register(this);
        registerReceiver(smsCodeReceiver, new IntentFilter(SmsReceiver.SMS_RECEIVER));

        // Until the `INTRO` flag has been set, this screen only forwards to `IntroActivity` and
        // closes, skipping all layout setup below.
        if (!Prefs.getBoolean("INTRO", false)) {
            Intent intent = new Intent(RegisterActivity.this, IntroActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_register);
            // Publishes this activity as the application's context before any `Utilities` or
            // `HttpRequest` calls made from this screen.
            MyApplication.setContext(this);

            initViewHolder();

            periodDate = new PeriodDate();

            // Counts down 120000 ms in 1000 ms ticks; each tick shows the remaining time, and
            // finishing swaps the timer for a tappable resend link.
            countDownTimer = new CountDownTimer(120000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    vh.resendProgressBar.setVisibility(View.GONE);
                    vh.resendTextView.setVisibility(View.GONE);
                    vh.timerTextView.setVisibility(View.VISIBLE);

                    // Formats minutes and seconds, then converts the digits to Persian; for 95000
                    // ms left, 95000 / 60000 = 1 and 35000 / 1000 = 35, giving "1:35". Seconds are
                    // not zero-padded, so 65000 ms gives "1:5".
                    vh.timerTextView.setText(Utilities.convertNumbersToPersian((
                            millisUntilFinished / 60000 + ":" +
                                    millisUntilFinished % 60000 / 1000)));
                }

                @Override
                public void onFinish() {
                    vh.resendProgressBar.setVisibility(View.GONE);
                    vh.timerTextView.setVisibility(View.GONE);
                    vh.resendTextView.setVisibility(View.VISIBLE);
                    // The listener is attached in `onFinish`, so the resend link can only be used
                    // after the full countdown has run out.
                    vh.resendTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vh.resendProgressBar.setVisibility(View.VISIBLE);
                            vh.resendTextView.setVisibility(View.GONE);
                            vh.timerTextView.setVisibility(View.GONE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The resend request uses the number saved in prefs rather
                                    // than `client`, so it works after a restart that resumed at
                                    // the code step; the call runs off the UI thread and its
                                    // result is handled on the UI thread.
                                    final int resCode = HttpRequest.getInstance(RegisterActivity.this).resendSms(Prefs.getString("phone_number", ""));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (resCode == 200) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.repeated_code_send), Toast.LENGTH_SHORT).show();
                                                // On success, the countdown restarts from two
                                                // minutes and the timer replaces the progress bar
                                                // again.
                                                countDownTimer.start();
                                                vh.resendProgressBar.setVisibility(View.GONE);
                                                vh.resendTextView.setVisibility(View.GONE);
                                                vh.timerTextView.setVisibility(View.VISIBLE);
                                            } else if (resCode == 2) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.expired_code), Toast.LENGTH_LONG).show();
                                                // A result of 2 wipes every stored preference and
                                                // returns to the mobile step with empty fields, so
                                                // the user must enter the number again.
                                                Prefs.clear().commit();
                                                countDownTimer.cancel();
                                                vh.phoneEditText.setText("");
                                                vh.phoneEditText.setError(null);
                                                vh.codeEditText.setText("");
                                                vh.codeEditText.setError(null);
                                                showMobileLayout();

                                            } else {
                                                // For any other result code, the resend link is
                                                // restored so the user can retry.
                                                vh.resendProgressBar.setVisibility(View.GONE);
                                                vh.resendTextView.setVisibility(View.VISIBLE);
                                                vh.timerTextView.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            };

            // MobileNumber
            client.phoneNumber = Prefs.getString("phone_number", "");
            // Picks the resume point from prefs: no stored number leads to the mobile step, a
            // number without a token leads to the code step, a token without both names leads to
            // the info step, and otherwise the user goes straight to `MainActivity`.
            if (client.phoneNumber.equals("")) {
                showMobileLayout();
            } else {
                if (Prefs.getString("token", "").equals("")) {
                    showCodeLayout();
                } else {
                    if (Prefs.getString("first_name", "").equals("") || Prefs.getString("last_name", "").equals("")) {
                        // Connects the socket before the info step, just as `readAndSendCode` does
                        // after a successful login, so both paths into that step start from the
                        // same socket state.
                        AppSocket.getInstance().forceConnect();
                        showInfoLayout();
                    } else {
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                // Scroll to the bottom
                vh.registerScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This scroll is only scheduled on the resume paths; the path with no
                        // stored number gets its scroll from `showMobileLayout` itself.
                        vh.registerScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
            }
        }
    }

    /**
     * Handles the profile-save result. Storing both names on success means the next `onCreate`
     * passes the name check and goes straight to `MainActivity`; on failure, the info fields and
     * button are re-enabled for another attempt.
     */
    @Subscribe
    public void onSetProfileevent(final MyProfileEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.status.success) {
                    // Both names are written before starting `MainActivity`, so a crash after this
                    // point still resumes past the info step.
                    Prefs.putString("first_name", event.user.firstname);
                    Prefs.putString("last_name", event.user.lastname);
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, getString(R.string.incorrect_information), Toast.LENGTH_LONG).show();
                    // Undoes the disabled "checking" state that `readAndSendInfo` set before
                    // sending.
                    checkingLayout(true, vh.registerInfoButton, vh.firstnameEditText, vh.lastnameEditText, vh.weekEditText);
                }
            }
        });

    }

    /**
     * Shows any `String` posted on the default bus as a short toast, switching to the UI thread
     * because bus delivery may come from another thread.
     */
    @Subscribe
    public void onEvent(String event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RegisterActivity.this, event, Toast.LENGTH_SHORT).show();
            }
        });

    }

    ;

    /**
     * Any `User` event posted on the bus ends this screen and opens `MainActivity`, whatever step
     * is showing.
     */
    @Subscribe
    public void onEvent(User u) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Must run after `setContentView`, since every `findViewById` here looks up views in
     * `activity_register`; it ends by binding the listeners, so listeners are attached once per
     * creation.
     */
    public void initViewHolder() {
        vh = new ViewHolder();

        vh.mobileLinearLayout = (LinearLayout) findViewById(R.id.register_mobile_ll);
        vh.conditionsTextView = (TextView) findViewById(R.id.conditions_tv);
        vh.conditions1TextView = (TextView) findViewById(R.id.conditions1_tv);
        vh.codeLinearLayout = (LinearLayout) findViewById(R.id.register_code_ll);
        vh.infoLinearLayout = (LinearLayout) findViewById(R.id.register_info_ll);

        vh.registerMobileButton = (Button) findViewById(R.id.register_mobile_btn);
        vh.registerCodeButton = (Button) findViewById(R.id.register_code_btn);
        vh.registerInfoButton = (Button) findViewById(R.id.register_info_btn);

        vh.changeLinearLayout = (LinearLayout) findViewById(R.id.change_number_ll);
        vh.phoneEditText = (EditText) findViewById(R.id.phone_et);
        vh.ipEditText = (EditText) findViewById(R.id.ip_et);
        vh.socketPortEditText = (EditText) findViewById(R.id.port_socket_et);
        vh.resPortEditText = (EditText) findViewById(R.id.port_res_et);
        vh.codeEditText = (EditText) findViewById(R.id.code_et);
        vh.timerTextView = (TextView) findViewById(R.id.timer_tv);
        vh.resendTextView = (TextView) findViewById(R.id.resend_tv);
        vh.resendProgressBar = (ProgressBar) findViewById(R.id.resend_pb);
        vh.firstnameEditText = (EditText) findViewById(R.id.first_name_et);
        vh.lastnameEditText = (EditText) findViewById(R.id.last_name_et);
        vh.weekEditText = (EditText) findViewById(R.id.week_et);
        vh.phoneTextView = (TextView) findViewById(R.id.phone_number_tv);

        vh.registerScrollView = (ScrollView) findViewById(R.id.register_sv);
        vh.supportLinearLayout = (LinearLayout) findViewById(R.id.support_ll);

        // Listeners are bound only after every `vh` field is set, because several of them read
        // other views when they fire.
        setListeners();
    }

    /**
     * Wires the step buttons, the terms links, the change-number link, automatic code submission,
     * the date picker triggers and the support link. All network work is reached through these
     * listeners or through the SMS receiver.
     */
    public void setListeners() {

        vh.registerMobileButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A non-empty IP field overrides the server address: the IP and both ports are
                // stored in prefs and copied into `Router`'s static fields before registering. The
                // ports are taken as typed, even when they are empty.
                if (vh.ipEditText.getText().toString().length() > 0) {
                    String ip = vh.ipEditText.getText().toString();
                    String socketPort = vh.socketPortEditText.getText().toString();
                    String resPort = vh.resPortEditText.getText().toString();
                    Prefs.putString("IP", ip);
                    Prefs.putString("PORT_SOCKET", socketPort);
                    Prefs.putString("PORT_RES", resPort);
                    Router.SERVER_URL = ip;
                    Router.PORT_RES = resPort;
                    Router.PORT_SOCKET = socketPort;
                }
                // Only a result of 0 from `validPhoneNumber` is accepted; any other value marks
                // the field as invalid.
                if (Utilities.validPhoneNumber(vh.phoneEditText) == 0) {
                    // Removes spaces and U+200C and converts the digits to English before slicing,
                    // so the length counts digits only.
                    String phoneNumber = Utilities.convertNumbersToEnglish(vh.phoneEditText.getText().toString().replaceAll(" ", "").replace("\u200c", ""));
                    // Keeps the last ten characters, so "0912 345 6789" becomes "09123456789" and
                    // then "9123456789". Input shorter than ten characters would make `substring`
                    // throw.
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());
                    phoneNumber = Utilities.convertNumbersToEnglish(phoneNumber);
                    // The stored number is the "98" prefix plus those ten digits, for example
                    // "989123456789"; this is the form later shown with a leading "+" and reused
                    // for resend.
                    client.phoneNumber = "98" + phoneNumber;

                    // Disables the phone field and button while the request runs, which blocks a
                    // second tap from sending a duplicate registration.
                    checkingLayout(false, vh.registerMobileButton, vh.phoneEditText);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs the registration request on a worker thread; 200 means success,
                            // 0 a connection problem and 403 a blocked user, while any other code
                            // just re-enables the form.
                            final int resCode = HttpRequest.getInstance(RegisterActivity.this).reg(client.phoneNumber);
                            if (resCode == 200) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Saving the number before switching steps lets a restart
                                        // resume at the code step, because `onCreate` sees a
                                        // number but no token.
                                        Prefs.putString("phone_number", client.phoneNumber);
                                        showCodeLayout();
                                        checkingLayout(true, vh.registerMobileButton, vh.phoneEditText);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Codes other than 0 and 403 show no message; the form is
                                        // simply re-enabled.
                                        if (resCode == 0) {
                                            showConnectionProblem();
                                        } else if (resCode == 403) {
                                            Utilities.blockDialog(RegisterActivity.this);
                                        }
                                        checkingLayout(true, vh.registerMobileButton, vh.phoneEditText);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    vh.phoneEditText.setError(getString(R.string.invalid_phone));
                }

            }
        });

        // Both terms links open the same `TermsActivity`.
        vh.conditionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, TermsActivity.class);
                startActivity(intent);
            }
        });

        vh.conditions1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, TermsActivity.class);
                startActivity(intent);

            }
        });

        // The code button and the text watcher share `readAndSendCode`, so manual and automatic
        // submission follow one path.
        vh.registerCodeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                readAndSendCode();
            }
        });

        vh.registerInfoButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                readAndSendInfo();
            }
        });

        // Restarts the sign-up from the mobile step: it disconnects the socket, wipes the prefs,
        // cancels the countdown, empties every field and makes a fresh `PeriodDate`.
        vh.changeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSocket.getInstance().disconnect();
                Prefs.clear().commit();
                // Restores the intro flag right after clearing prefs; otherwise the next launch
                // would send the user back through `IntroActivity`.
                Prefs.putBoolean("INTRO", true);
                countDownTimer.cancel();
                vh.phoneEditText.setText("");
                vh.phoneEditText.setError(null);
                vh.codeEditText.setText("");
                vh.codeEditText.setError(null);
                vh.firstnameEditText.setText("");
                vh.firstnameEditText.setError(null);
                vh.lastnameEditText.setText("");
                vh.lastnameEditText.setError(null);
                vh.weekEditText.setText("");
                vh.weekEditText.setError(null);
                periodDate = new PeriodDate();
                showMobileLayout();
            }
        });


        // Submits the code automatically as soon as the field reaches exactly 6 characters during
        // the code step. The count is taken before the spaces and U+200C are stripped.
        TextWatcher confirmNumberTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (state == 1) {
                    // Equality rather than "at least" means typing a seventh character does not
                    // resend; a code set by the SMS receiver triggers this too when it is 6
                    // characters long.
                    if (charSequence.length() == 6) {
                        readAndSendCode();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        vh.codeEditText.addTextChangedListener(confirmNumberTextWatcher);

        // Focusing or tapping the week field opens the date chooser. The field's text is then set
        // by `onDateReceive` when a `PeriodDate` event arrives.
        vh.weekEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ChooseStateDialogBox chooseStateDialogBox = new ChooseStateDialogBox(RegisterActivity.this);
                    // The transparent window background lets the dialog's own layout define its
                    // visible shape.
                    chooseStateDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    chooseStateDialogBox.show();
                }

            }
        });

        vh.weekEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseStateDialogBox chooseStateDialogBox = new ChooseStateDialogBox(RegisterActivity.this);
                chooseStateDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                chooseStateDialogBox.show();
            }
        });

        // The keyboard's Done action on the last field submits the info step; returning true
        // consumes the action, and other actions fall through to default handling.
        vh.weekEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    readAndSendInfo();
                    handled = true;
                }
                return handled;
            }
        });

        // Opens the support link through `Utilities.linkToTelegram`.
        vh.supportLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.linkToTelegram(RegisterActivity.this);
            }
        });
    }

    /**
     * Normalizes the typed code, rejects codes shorter than 4 characters, then logs in on a worker
     * thread. Success leads to the info step, or to `MainActivity` when a first name is already
     * stored.
     */
    private void readAndSendCode() {
        code = Utilities.convertNumbersToEnglish(vh.codeEditText.getText().toString().trim());
        code = code.replaceAll(" ", "");
        code = code.replace("\u200c", "");
        // After normalization, " 12 3" becomes "123", which has length 3 and is rejected without a
        // network call.
        if (code.length() < 4) {
            vh.codeEditText.setError(getString(R.string.invalid_code));
        } else {
            // Disables the code field and button until the result arrives, so the watcher and the
            // button cannot send overlapping logins.
            checkingLayout(false, vh.registerCodeButton, vh.codeEditText);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker thread reads the `code` field, which is why the normalized value
                    // is kept in a field rather than a local.
                    final int resCode = HttpRequest.getInstance(RegisterActivity.this).login(code);
                    if (resCode == 200) {
                        // Connects the socket from the worker thread before any UI change, so the
                        // info step or `MainActivity` starts with the connection already
                        // requested.
                        AppSocket.getInstance().forceConnect();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the stored first name is checked here, unlike `onCreate`,
                                // which requires both names.
                                if (Prefs.getString("first_name", "").equals("")) {
                                    showInfoLayout();
                                } else {
                                    // if refreshedToken has not been sent yet, send it to the server
                                    if (!Prefs.getBoolean("fcm_state", false)) {
                                        // Fetches the FCM token on a separate thread; `join` then
                                        // waits for it, so `refreshedToken` is set before the
                                        // delayed send reads it.
                                        Thread sendTokenThread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                                Log.e("Login", "Refreshed token received");
                                            }
                                        });
                                        sendTokenThread.start();
                                        try {
                                            sendTokenThread.join();

                                            // The token is sent one second later through
                                            // `sendRegistrationToServer`, while `MainActivity` is
                                            // opened right away. The send is posted on this
                                            // activity's main looper even though the activity is
                                            // finishing.
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendRegistrationToServer(refreshedToken);
                                                }
                                            }, 1000);

                                            MyApplication.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });

                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        });
                    } else {
                        // `checkingLayout` posts its own UI work, so calling it here from the
                        // worker thread is allowed; it re-enables the form for every failure code.
                        checkingLayout(true, vh.registerCodeButton, vh.codeEditText);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resCode == 0) {
                                    showConnectionProblem();
                                } else if (resCode == 403) {
                                    Utilities.blockDialog(RegisterActivity.this);
                                } else if (resCode == 2) {
                                    // A result of 2 resets the whole flow in the same way as the
                                    // resend path: prefs are cleared, the timer is cancelled, the
                                    // fields are emptied and the mobile step is shown.
                                    Toast.makeText(RegisterActivity.this, getString(R.string.expired_code), Toast.LENGTH_LONG).show();
                                    Prefs.clear().commit();
                                    countDownTimer.cancel();
                                    vh.phoneEditText.setText("");
                                    vh.phoneEditText.setError(null);
                                    vh.codeEditText.setText("");
                                    vh.codeEditText.setError(null);
                                    showMobileLayout();
                                } else {
                                    // Any other non-200 code is treated as a wrong code and shown
                                    // as a field error.
                                    vh.codeEditText.setError(getString(R.string.invalid_code));
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Validates the info step in a fixed order and stops at the first failure: first-name length
     * and validity, last-name length and validity, a non-empty date, then Persian script for the
     * first name and for the last name. Only one error is shown per attempt.
     */
    private void readAndSendInfo() {

        client.firstname = vh.firstnameEditText.getText().toString();
        client.lastname = vh.lastnameEditText.getText().toString();
        client.periodDate = periodDate;

        // The length check comes first, so a one-letter name gets the "invalid" message even if it
        // is also non-Persian.
        if ((client.firstname.length() < 2) || (!Utilities.isValidFirstName(client.firstname))) {
            vh.firstnameEditText.setError(getString(R.string.invalid_firstname));
        } else if ((client.lastname.length() < 2) || (!Utilities.isValidLastName(client.lastname))) {
            vh.lastnameEditText.setError(getString(R.string.invalid_lastname));
        } else if (client.periodDate.date == null || client.periodDate.date.length() == 0) {
            vh.weekEditText.setError(getString(R.string.invalid_week));
        } else if (!Utilities.isFarsi(client.firstname)) {
            vh.firstnameEditText.setError(getString(R.string.use_persian_char));
        } else {
            if (!Utilities.isFarsi(client.lastname)) {
                vh.lastnameEditText.setError(getString(R.string.use_persian_char));
            } else {
                checkingLayout(false, vh.registerInfoButton, vh.firstnameEditText, vh.lastnameEditText, vh.weekEditText);

                // Constructing `SetProfile` with the filled `client` is the send step; the
                // resulting object is discarded, and the outcome is handled by
                // `onSetProfileevent`.
                new SetProfile(client);

                // if refreshedToken has not been sent yet, send it to the server
                if (!Prefs.getBoolean("fcm_state", false)) {
                    SendFcmTokenTask sendFcmTokenTask = new SendFcmTokenTask();
                    // From Honeycomb onward, `execute` uses a serial executor, so the thread pool
                    // executor is chosen explicitly to run the token fetch without waiting behind
                    // other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        sendFcmTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        sendFcmTokenTask.execute();
                    }
                }
            }

        }
    }

    /**
     * Replaces the current period date and shows its `date` text in the week field, which
     * `readAndSendInfo` later requires to be non-empty.
     */
    @Subscribe
    public void onDateReceive(PeriodDate date) {
        periodDate = date;
        vh.weekEditText.setText(date.date);
    }

    /**
     * Safe to call from a worker thread, because the toast is posted to the UI thread.
     */
    private void showConnectionProblem() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RegisterActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Toggles one step's busy state: false disables the given fields and button and sets the label
     * to "checking", while true re-enables them and restores the "login" label. The work is posted
     * to the UI thread, so worker threads may call it.
     */
    private void checkingLayout(final boolean enable, final Button button, final EditText... editTexts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String buttonText = getString(R.string.login);
                if (!enable) {
                    buttonText = getString(R.string.checking);
                }
                for (EditText editText : editTexts) {
                    editText.setEnabled(enable);
                }
                button.setText(buttonText);
                button.setEnabled(enable);
            }
        });
    }

    /**
     * Shows only the phone entry and its button, re-enables them, and scrolls to the bottom.
     */
    private void showMobileLayout() {
        // `state` is set synchronously, before the posted UI work, so the SMS receiver and text
        // watcher see the new step at once.
        state = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE, rather than GONE, keeps the change-number row's space in the layout
                // while hiding it.
                vh.changeLinearLayout.setVisibility(View.INVISIBLE);
                vh.codeLinearLayout.setVisibility(View.GONE);
                vh.registerCodeButton.setVisibility(View.GONE);
                vh.infoLinearLayout.setVisibility(View.GONE);
                vh.registerInfoButton.setVisibility(View.GONE);
                vh.registerMobileButton.setVisibility(View.VISIBLE);
                vh.mobileLinearLayout.setVisibility(View.VISIBLE);
                SpannableString spanString = new SpannableString(getString(R.string.accept_condition));
                // Underlines characters 29 through 41 of the `accept_condition` text. If the
                // translated string is shorter than 42 characters, `setSpan` will throw.
                spanString.setSpan(new UnderlineSpan(), 29, 42, 0);
                vh.conditionsTextView.setText(spanString);
                checkingLayout(true, vh.registerMobileButton, vh.phoneEditText);
            }
        });

        // Scroll to the bottom
        vh.registerScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                vh.registerScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);

    }

    /**
     * Shows the code entry with the number in Persian digits, starts the countdown, warns about
     * airplane mode and scrolls down. Entering this step always restarts the two-minute timer.
     */
    private void showCodeLayout() {
        // Setting `state` to 1 enables both auto-fill from the SMS receiver and automatic
        // submission from the text watcher.
        state = 1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vh.mobileLinearLayout.setVisibility(View.GONE);
                vh.registerMobileButton.setVisibility(View.GONE);
                vh.infoLinearLayout.setVisibility(View.GONE);
                vh.registerInfoButton.setVisibility(View.GONE);
                vh.changeLinearLayout.setVisibility(View.VISIBLE);
                vh.phoneTextView.setText(Utilities.convertNumbersToPersian("+" + client.phoneNumber));
                vh.codeLinearLayout.setVisibility(View.VISIBLE);
                vh.registerCodeButton.setVisibility(View.VISIBLE);
                checkingLayout(true, vh.registerCodeButton, vh.codeEditText);
                vh.resendProgressBar.setVisibility(View.GONE);
                vh.resendTextView.setVisibility(View.GONE);
                vh.timerTextView.setVisibility(View.VISIBLE);
                // Starts the countdown that eventually exposes the resend link.
                countDownTimer.start();
            }
        });

        // Warn if airplane mode is on
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utilities.isAirplaneModeOn()) {
                    // Queues the same toast twice, so the airplane-mode warning is shown twice in
                    // a row.
                    for (int i = 0; i < 2; i++) {
                        Toast.makeText(RegisterActivity.this, getString(R.string.airplane_mode_is_on), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Scroll to the bottom
        vh.registerScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                vh.registerScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);

    }

    /**
     * Shows the name and date fields with the number as a header and re-enables them; the
     * first-name field is focused 200 ms later through `MyApplication.runOnUIThread` with a delay.
     */
    private void showInfoLayout() {
        state = 2;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vh.mobileLinearLayout.setVisibility(View.GONE);
                vh.registerMobileButton.setVisibility(View.GONE);
                vh.codeLinearLayout.setVisibility(View.GONE);
                vh.registerCodeButton.setVisibility(View.GONE);
                vh.changeLinearLayout.setVisibility(View.VISIBLE);
                vh.phoneTextView.setText(Utilities.convertNumbersToPersian("+" + client.phoneNumber));
                vh.infoLinearLayout.setVisibility(View.VISIBLE);
                vh.registerInfoButton.setVisibility(View.VISIBLE);
                checkingLayout(true, vh.registerInfoButton, vh.firstnameEditText, vh.lastnameEditText, vh.weekEditText);
            }
        });

        // Focus is requested after a delay rather than at once, so it applies after the visibility
        // changes posted above.
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                vh.firstnameEditText.requestFocus();
            }
        }, 200);

    };

    /**
     * Sends the FCM token by constructing `SetProfile` with it. Both token paths, the joined
     * thread in `readAndSendCode` and `SendFcmTokenTask`, end here after a one-second delay.
     */
    private void sendRegistrationToServer(String token) {
        new SetProfile(token);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes the registrations made at the start of `onCreate` and stops the countdown so its
     * callbacks no longer touch this activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(smsCodeReceiver);
        // The null check covers the intro branch of `onCreate`, where the timer is never created.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Fetches the FCM token off the UI thread, then schedules the send one second later on the UI
     * thread. It keeps its own `refreshedToken`, separate from the activity field.
     */
    private class SendFcmTokenTask extends AsyncTask<Void, Void, Void> {
        String refreshedToken;

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the executor chosen in `readAndSendInfo`, so a blocking token lookup does
            // not stall the UI.
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.e("Login", "Refreshed token received");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // `onPostExecute` runs on the UI thread, so this `Handler` binds to the main looper
            // and the delayed send runs there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRegistrationToServer(refreshedToken);
                }
            }, 1000);
        }
    }

    /**
     * Plain holder for the views of all three steps plus the shared header, scroll view and
     * support row; every field is assigned in `initViewHolder`.
     */
    public class ViewHolder {
        LinearLayout changeLinearLayout, infoLinearLayout, mobileLinearLayout, codeLinearLayout, supportLinearLayout;
        EditText phoneEditText, ipEditText, socketPortEditText, resPortEditText, codeEditText, firstnameEditText, lastnameEditText, weekEditText;
        Button registerCodeButton, registerInfoButton, registerMobileButton;
        TextView timerTextView, resendTextView, phoneTextView, conditionsTextView, conditions1TextView;
        ProgressBar resendProgressBar;
        ScrollView registerScrollView;
    }

}
