/*
 * Handles sign-in in two steps, or skips it entirely when a non-empty token is already stored in
 * Prefs. Step one sends the entered name through HttpRequest.reg, and a 200 reply reveals the code
 * field and the login button. Step two sends the code through HttpRequest.login; on 200 it reads
 * the Firebase token, hands it to SetProfile on its own thread and opens MainActivity. Network
 * calls run on new threads, and UI changes are posted back with runOnUiThread.
 */
package com.evvivio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evvivio.android.AppSocket.Routes.SetProfile;
import com.evvivio.android.R;
import com.evvivio.android.classes.Client;
import com.evvivio.android.classes.HttpRequest;
import com.pixplicity.easyprefs.library.Prefs;

public class LoginActivity extends AppCompatActivity {
    ViewHolder vh;
    /**
     * Last status returned by login, written on the worker thread.
     */
    int resCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skip the login screen when a token is already stored
        if(!Prefs.getString("token","").equals("")) {
            Intent mIntent = new Intent(this, MainActivity.class);
            startActivity(mIntent);
            // In this branch no layout is set and vh stays null; finish keeps Back from returning
            // to this screen.
            finish();
        }else {
            setContentView(R.layout.activity_login);
            initViewHolder();
            vh.nameEditText.setHint("989120000000");
        }

    }

    /**
     * Called from inside a runOnUiThread block, so the SetProfile work is moved onto a separate
     * thread.
     */
    private void sendRegistrationToServer(final String fcmToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new SetProfile(fcmToken);
            }
        }).start();
    }
    public void initViewHolder() {
        vh = new ViewHolder();
        vh.nameEditText = (EditText) findViewById(R.id.name);
        vh.usernameEditText = (EditText) findViewById(R.id.username);
        vh.registerButton = (Button) findViewById(R.id.register_mobile_btn);
        vh.loginButton = (Button) findViewById(R.id.login_btn);
        setListeners();
    }

    public void setListeners() {
        vh.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is captured on the UI thread, so the worker thread never reads the
                // views.
                final Client client = new Client();
                client.name = vh.nameEditText.getText().toString();
                client.username = vh.usernameEditText.getText().toString();

                Thread t1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only an exact 200 reveals step two; any other status leaves the screen
                        // unchanged and shows no message.
                        if (HttpRequest.getInstance(LoginActivity.this).reg(client.name) == 200)
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vh.registerButton.setVisibility(View.GONE);
                                    vh.loginButton.setVisibility(View.VISIBLE);
                                    vh.usernameEditText.setVisibility(View.VISIBLE);
                                }
                            });
                    }
                });
                t1.start();
            }
        });

        vh.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String code = vh.usernameEditText.getText().toString();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        resCode = HttpRequest.getInstance(LoginActivity.this).login(code);
                        if (resCode == 200)
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The token is read on the UI thread and passed on exactly as
                                    // returned.
                                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                    Log.e("Login", "Refreshed token received");

                                    // MainActivity opens right away, and this activity finishes
                                    // without waiting for the token upload thread.
                                    sendRegistrationToServer(refreshedToken);
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    }
                });
                t.start();

            }
        });
    }



    /**
     * Caches the views that initViewHolder looks up once after setContentView.
     */
    public class ViewHolder {
        EditText nameEditText, usernameEditText;
        Button registerButton, loginButton;
    }
}
