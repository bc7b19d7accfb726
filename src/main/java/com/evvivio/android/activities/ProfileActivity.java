/*
 * Shows a user's profile header from the User passed in the intent, then refreshes it from the
 * server. onCreate fills the name, the first-letter avatar and the pregnancy week line from that
 * User. If connected, it sends GetProfile with the user's id and the optional source type and id.
 * A successful ProfileEvent for the same user id replaces the stored user and updates the
 * description and counts. Only then do the posts and participation rows become clickable, both
 * opening MyPostsActivity for this user, the second with "Participant" set. EventBus registration
 * spans onCreate to onDestroy.
 */
package com.evvivio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetProfile;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.adapter.ProfileListViewAdapter;
import com.evvivio.android.classes.ProfileEvent;
import com.evvivio.android.classes.ProfileItem;
import com.evvivio.android.classes.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileActivity extends SecondPageActivity {


    User user;
    ArrayList<ProfileItem> profileItems;
    ProfileListViewAdapter profileListViewAdapter;
    LinearLayout participantsLinearLayout, postsLinearLayout;
    /**
     * sourceType and sourceId come from the intent and are only forwarded to GetProfile; sourceId
     * is -1 when the extra is missing.
     */
    private String sourceType;
    private long sourceId;
    TextView postsCountTextView, participantCountTextView, profileNameTextView, weekTextView, descriptionTextView;
    TextView nameRoundedLetterTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomToolbar(R.layout.activity_profile, getString(R.string.profile), -1);


        EventBus.getDefault().register(this);
        profileItems = new ArrayList<>();

        profileNameTextView = (TextView) findViewById(R.id.name_tv);
        weekTextView = (TextView) findViewById(R.id.week_tv);
        descriptionTextView = (TextView) findViewById(R.id.description_tv);
        nameRoundedLetterTextView = (TextView) findViewById(R.id.rounded_name_tv);

        if (getIntent().getSerializableExtra("User") != null) {
            user = (User) getIntent().getSerializableExtra("User");
            profileNameTextView.setText(user.firstname + " " + user.lastname);
            sourceType = getIntent().getStringExtra("SourceType");
            sourceId = getIntent().getLongExtra("SourceId", -1);

            // Only "pregnant" shows text, computed by Utilities.getWeekAndDayAgo from last_period;
            // "implantation" and "not pregnant" clear it, and a null or any other value leaves the
            // layout's text as it is.
            if (user.pregnancy_status != null) {
                if (user.pregnancy_status.equals("pregnant")) {
                    weekTextView.setText(Utilities.getWeekAndDayAgo(user.last_period));
                } else if (user.pregnancy_status.equals("implantation")) {
                    weekTextView.setText("");
                } else if (user.pregnancy_status.equals("not pregnant")) {
                    weekTextView.setText("");
                }
            }

            // The avatar letter is the first character of the full-name text set above.
            nameRoundedLetterTextView.setText(profileNameTextView.getText().charAt(0) + "");
        }

        // With no User extra or no connection nothing is requested, and the two rows below stay
        // without click handlers, since those are set only when a profile reply is handled.
        if (user != null && AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {
            new GetProfile(user.id, sourceType, sourceId);
        }

        postsCountTextView = (TextView) findViewById(R.id.posts_count_tv);
        participantCountTextView = (TextView) findViewById(R.id.participant_count_tv);

        postsLinearLayout = (LinearLayout) findViewById(R.id.posts_ll);
        participantsLinearLayout = (LinearLayout) findViewById(R.id.participant_ll);


    }

    @Subscribe
    public void onGetProfileEvent(final ProfileEvent profile) {
        // The id check ignores profile replies for another user; a failed status leaves the
        // intent's data on screen and the rows without click handlers.
        if (profile.status.success && user.id == profile.user.id) {
            user = profile.user;
            // Subscribers run on the posting thread by default, so all view work, including
            // attaching the click listeners, goes through MyApplication.runOnUIThread.
            MyApplication.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (user != null) {

                        if (user.pregnancy_status != null) {
                            if (user.pregnancy_status.equals("pregnant")) {
                                weekTextView.setText(Utilities.getWeekAndDayAgo(user.last_period));
                            } else if (user.pregnancy_status.equals("implantation")) {
                                weekTextView.setText("");
                            } else if (user.pregnancy_status.equals("not pregnant")) {
                                weekTextView.setText("");
                            }

                        }

                        descriptionTextView.setText(user.description);
                        // Both counts pass through Utilities.convertNumbersToPersian before
                        // display; the participation count shows comments_count.
                        postsCountTextView.setText(Utilities.convertNumbersToPersian(user.posts_count));
                        participantCountTextView.setText(Utilities.convertNumbersToPersian(user.comments_count));
                    }

                    postsLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (user != null) {
                                Intent intent = new Intent(ProfileActivity.this, MyPostsActivity.class);
                                intent.putExtra("User", user);
                                startActivity(intent);
                            } else {
                                Toast.makeText(ProfileActivity.this, getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    participantsLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (user != null) {
                                Intent intent = new Intent(ProfileActivity.this, MyPostsActivity.class);
                                intent.putExtra("User", user);
                                // With "Participant" set and "MY" absent, MyPostsActivity requests
                                // participation posts and titles the screen with the guidances
                                // wording and this user's name.
                                intent.putExtra("Participant", true);
                                startActivity(intent);
                            } else {
                                Toast.makeText(ProfileActivity.this, getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(ProfileActivity.this);
    }
}
