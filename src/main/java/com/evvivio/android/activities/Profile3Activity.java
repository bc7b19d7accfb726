/*
 * Shows another user's profile screen and lets the viewer follow, accept, cancel, unfollow, block,
 * unblock or report that user. onCreate fills the header from the User passed in the intent,
 * builds a three-page ViewPager and, when the socket is connected, sends a GetProfile request. The
 * reply arrives on the EventBus as a ProfileEvent, which refreshes counts and text and works out
 * the relationshipState field. The follow button and the options dialog both read that field when
 * clicked and send SetRelationship requests. The SetRelationship listeners rewrite the field and
 * restyle the button when a request succeeds. A one-time tutorial overlay points at the follow
 * button until its OK button stores a preference flag.
 */
package com.evvivio.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetProfile;
import com.evvivio.android.AppSocket.Routes.SetRelationship;
import com.evvivio.android.AppSocket.Routes.SetUsersReport;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.classes.PrefsKey;
import com.evvivio.android.classes.ProfileEvent;
import com.evvivio.android.classes.RelationshipState;
import com.evvivio.android.classes.User;
import com.evvivio.android.fragments.FriendsFragment;
import com.evvivio.android.fragments.ParticipantPostFragment;
import com.evvivio.android.ui.BoldSansButton;
import com.evvivio.android.ui.dialogbox.QuestionDialogBox;
import com.evvivio.android.ui.dialogbox.ReportDialogBox;
import com.evvivio.android.ui.dialogbox.WelcomeDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Profile3Activity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Filled by initViewHolder; it must run after setContentView, because every lookup goes
     * through findViewById.
     */
    ViewHolder vh;
    Toolbar toolbar;
    User user;
    /**
     * Passed along with every GetProfile and SetRelationship request; it comes from the
     * "SourceType" intent extra and is null when that extra is absent.
     */
    String sourceType;
    /**
     * Read from the "SourceId" intent extra, falling back to -1 when it is missing.
     */
    long sourceId;
    /**
     * Drives the follow button's click action and the items offered in the options dialog; it
     * starts as DO_FOLLOW until a profile reply or a relationship listener changes it.
     */
    RelationshipState relationshipState = RelationshipState.DO_FOLLOW;
    /**
     * Kept as a field so the confirm click handler inside the dialog can dismiss the same dialog
     * after sending the cancel request.
     */
    QuestionDialogBox questionDialogBox;

    /**
     * The showcase targets, built in showCaseView; only t1 is handed to the builder.
     */
    ViewTarget t1, t2;
    ShowcaseView showcaseView;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so profile and report events reach this
        // instance only while it exists.
        EventBus.getDefault().register(this);

        // Everything that touches user or the layout sits inside this check: setContentView,
        // initViewHolder and the header text.
        if (getIntent().getExtras() != null && getIntent().getSerializableExtra("User") != null) {
            user = (User) getIntent().getSerializableExtra("User");
            sourceType = getIntent().getStringExtra("SourceType");
            sourceId = getIntent().getLongExtra("SourceId", -1);
            // The theme has to be chosen before setContentView, because inflation reads styles
            // from the current theme.
            if (user.type.equals("medic"))
                setTheme(R.style.MedicTheme);
            setContentView(R.layout.activity_profile3);
            overridePendingTransition(R.anim.animation_enter, R.anim.animation_enter);

            toolbar = (Toolbar) findViewById(R.id.toolbar);

            initViewHolder();

            // Medic profiles get a red toolbar and a medic icon in place of the normal "more"
            // icon.
            if (user.type.equals("medic")) {
                toolbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.name_red)));
                vh.profileMoreImageButton.setImageResource(R.drawable.ic_medic_sign);
            }

            vh.profileToolbarNameTextView.setText(user.firstname + " " + user.lastname);
            vh.profileNameTextView.setText(user.firstname + " " + user.lastname);
            // Only "pregnant" produces a week/day label, computed from last_period; the other two
            // known statuses clear it, and any other value leaves the layout's text as it is.
            if (user.pregnancy_status != null) {
                if (user.pregnancy_status.equals("pregnant"))
                    vh.weekTextView.setText(Utilities.getWeekAndDayAgo(user.last_period));
                else if (user.pregnancy_status.equals("implantation"))
                    vh.weekTextView.setText("");
                else if (user.pregnancy_status.equals("not pregnant"))
                    vh.weekTextView.setText("");
            }
            // The avatar letter is the first character of the shown full name, so an empty first
            // name gives the separating space.
            vh.nameRoundedLetterTextView.setText("" + vh.profileNameTextView.getText().charAt(0));
        }

        initViewPagerAndTabs();

        // The profile is only requested while the socket reports a connected state; otherwise the
        // screen keeps the intent's data and no relationship buttons are wired up.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect)
            new GetProfile(user.id, sourceType, sourceId);
    }

    @Subscribe
    public void onGetProfileEvent(final ProfileEvent profile) {
        if (profile.status.success) {
            // Every subscriber on the bus gets every ProfileEvent, so replies for a different user
            // id are ignored.
            if (user.id == profile.user.id) {
                // The fresh server copy replaces the intent's user, so later clicks and dialogs
                // use the refreshed relationship and counts.
                user = profile.user;
                MyApplication.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (user != null) {
                            if (user.pregnancy_status != null) {
                                if (user.pregnancy_status.equals("pregnant"))
                                    vh.weekTextView.setText(Utilities.getWeekAndDayAgo(user.last_period));
                                else if (user.pregnancy_status.equals("implantation"))
                                    vh.weekTextView.setText("");
                                else if (user.pregnancy_status.equals("not pregnant"))
                                    vh.weekTextView.setText("");
                            }
                            vh.descriptionTextView.setText(user.description);
                            // The three counters go through Utilities.convertNumbersToPersian
                            // before display.
                            vh.friendsCountTextView.setText(Utilities.convertNumbersToPersian(user.friends_count));
                            vh.activitiesCountTextView.setText(Utilities.convertNumbersToPersian(user.posts_count));
                            vh.postCountTextView.setText(Utilities.convertNumbersToPersian(user.comments_count));

                            // The button is only made visible when the stored login id differs
                            // from this profile, so the viewer never sees a follow button on their
                            // own page.
                            if (Prefs.getLong("id", -1) != user.id)
                                vh.followButton.setVisibility(View.VISIBLE);

                            // user_one_id tells who started the relationship. If it equals the
                            // profile user's id, that user acted first: a pending request from
                            // them becomes HER_FOLLOW, and a block by them becomes HER_BLOCKED.
                            if (user.relationship != null) {
                                if (user.relationship.status.equals("pending")) {
                                    // For example, profile user 7 with pending user_one_id 7 means
                                    // user 7 asked to follow the viewer, so the button offers
                                    // "accept" in outline style.
                                    if (user.relationship.user_one_id == user.id) {
                                        relationshipState = RelationshipState.HER_FOLLOW;
                                        vh.followButton.setText(getString(R.string.accept));
                                        blankButton();
                                    } else {
                                        relationshipState = RelationshipState.ME_FOLLOW;
                                        vh.followButton.setText(getString(R.string.pending));
                                        fillButton();
                                    }
                                } else if (user.relationship.status.equals("accepted")) {
                                    relationshipState = RelationshipState.FOLLOWING;
                                    vh.followButton.setText(getString(R.string.following));
                                    fillButton();
                                } else if (user.relationship.status.equals("blocked")) {
                                    if (user.relationship.user_one_id == user.id) {
                                        relationshipState = RelationshipState.HER_BLOCKED;
                                    } else {
                                        relationshipState = RelationshipState.ME_BLOCKED;
                                    }
                                    vh.followButton.setVisibility(View.GONE);
                                }
                            } else {
                                // With no relationship object, comparing the stored login id with
                                // the profile id separates the viewer's own profile (FOR_ME) from
                                // a stranger (DO_FOLLOW).
                                if (Prefs.getLong("id", -1) == user.id)
                                    relationshipState = RelationshipState.FOR_ME;
                                else relationshipState = RelationshipState.DO_FOLLOW;
                                vh.followButton.setText(getString(R.string.do_follow));
                                blankButton();
                            }

                            // The switch reads relationshipState when the button is clicked, not
                            // when the listener is attached, so a successful listener callback
                            // changes what the next click does. States not listed, such as
                            // FOLLOWING, make the click do nothing.
                            vh.followButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (relationshipState) {
                                        case DO_FOLLOW:
                                            new SetRelationship(user.id, "follow", sourceType, sourceId, followListener);
                                            break;
                                        case ME_FOLLOW:

                                            // Cancelling a pending request asks for confirmation
                                            // first; the request is only sent from the dialog's
                                            // confirm handler.
                                            questionDialogBox = new QuestionDialogBox(Profile3Activity.this, "آیا از لغو درخواست دوستی با " + user.firstname + " " + user.lastname + " اطمینان دارید؟", null, null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    new SetRelationship(user.id, "cancel", sourceType, sourceId,
                                                            cancelListener);
                                                    questionDialogBox.dismiss();
                                                }
                                            }, null);
                                            // The transparent window background lets the dialog
                                            // layout's own shape show instead of the default
                                            // dialog frame.
                                            questionDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            questionDialogBox.show();
                                            break;
                                        case HER_FOLLOW:
                                            new SetRelationship(user.id, "accept", sourceType, sourceId, acceptListener);
                                            break;
                                    }
                                }
                            });

                            vh.profileLinearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog gets a copy of the current relationshipState, so
                                    // its item list reflects the state at the moment it opens.
                                    ProfileOptionsDialogBox profileOptionsDialogBox = new ProfileOptionsDialogBox(Profile3Activity.this, relationshipState, user);
                                    profileOptionsDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    profileOptionsDialogBox.show();
                                }
                            });

                            vh.profileMoreImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ProfileOptionsDialogBox profileOptionsDialogBox = new ProfileOptionsDialogBox(Profile3Activity.this, relationshipState, user);
                                    profileOptionsDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    profileOptionsDialogBox.show();
                                }
                            });

                            // The tutorial appears only on other users' profiles and only until
                            // TUTORIAL_3 has been stored by onClick.
                            if (!Prefs.getBoolean(PrefsKey.TUTORIAL_3, false) && Prefs.getLong("id", -1) != user.id)
                                MyApplication.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCaseView(Profile3Activity.this);
                                    }
                                });
                        }
                    }
                });
            }
        }
    }

    /**
     * Each SetRelationship listener below returns without changes when the request fails, so the
     * button and state stay as they were. On success it sets relationshipState and the button's
     * text and style to match the new server state.
     */
    public SetRelationship.Listener followListener = new SetRelationship.Listener() {
        @Override
        public void onNewSetRelationship(AppSocket.Status status) {
            if (!status.success)
                return;
            vh.followButton.setVisibility(View.VISIBLE);
            // A new follow request is pending until the other user accepts it, so the button shows
            // "pending" in the filled style.
            relationshipState = RelationshipState.ME_FOLLOW;
            vh.followButton.setText(getString(R.string.pending));
            fillButton();
        }
    };

    public SetRelationship.Listener acceptListener = new SetRelationship.Listener() {
        @Override
        public void onNewSetRelationship(AppSocket.Status status) {
            if (!status.success)
                return;
            vh.followButton.setVisibility(View.VISIBLE);
            relationshipState = RelationshipState.FOLLOWING;
            vh.followButton.setText(getString(R.string.following));
            fillButton();
        }
    };

    /**
     * Declining, cancelling, unfollowing and unblocking all lead back to DO_FOLLOW with the
     * outline style.
     */
    public SetRelationship.Listener declineListener = new SetRelationship.Listener() {
        @Override
        public void onNewSetRelationship(AppSocket.Status status) {
            if (!status.success)
                return;
            vh.followButton.setVisibility(View.VISIBLE);
            relationshipState = RelationshipState.DO_FOLLOW;
            vh.followButton.setText(getString(R.string.do_follow));
            blankButton();
        }
    };

    public SetRelationship.Listener cancelListener = new SetRelationship.Listener() {
        @Override
        public void onNewSetRelationship(AppSocket.Status status) {
            if (!status.success)
                return;
            vh.followButton.setVisibility(View.VISIBLE);
            relationshipState = RelationshipState.DO_FOLLOW;
            vh.followButton.setText(getString(R.string.do_follow));
            blankButton();
        }
    };

    public SetRelationship.Listener unFollowListener = new SetRelationship.Listener() {
        @Override
        public void onNewSetRelationship(AppSocket.Status status) {
            if (!status.success)
                return;
            vh.followButton.setVisibility(View.VISIBLE);
            relationshipState = RelationshipState.DO_FOLLOW;
            vh.followButton.setText(getString(R.string.do_follow));
            blankButton();
        }
    };

    /**
     * A successful block hides the follow button; ME_BLOCKED leaves "unblock" as the second item
     * in the options dialog.
     */
    public SetRelationship.Listener blockListener = new SetRelationship.Listener() {
        @Override
        public void onNewSetRelationship(AppSocket.Status status) {
            if (!status.success)
                return;
            vh.followButton.setVisibility(View.GONE);
            relationshipState = RelationshipState.ME_BLOCKED;
        }
    };

    public SetRelationship.Listener unBlockListener = new SetRelationship.Listener() {
        @Override
        public void onNewSetRelationship(AppSocket.Status status) {
            if (!status.success)
                return;
            vh.followButton.setVisibility(View.VISIBLE);
            relationshipState = RelationshipState.DO_FOLLOW;
            vh.followButton.setText(getString(R.string.do_follow));
            blankButton();
        }
    };

    /**
     * The filled look means a request exists (pending or following): white text on a red
     * background for medic profiles, purple otherwise.
     */
    private void fillButton() {
        if (user.type.equals("medic")) {
            vh.followButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            vh.followButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_button_red_r24));
        } else {
            vh.followButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            vh.followButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_button_purple_r24));
        }
    }

    /**
     * The outline look is for actions still to take (follow or accept): a red or purple border
     * with matching text, chosen by user.type in the same way as fillButton.
     */
    private void blankButton() {
        if (user.type.equals("medic")) {
            vh.followButton.setBackgroundDrawable(ContextCompat.getDrawable(Profile3Activity.this, R.drawable.border_red));
            vh.followButton.setTextColor(ContextCompat.getColor(Profile3Activity.this, R.color.name_red));
        } else {
            vh.followButton.setBackgroundDrawable(ContextCompat.getDrawable(Profile3Activity.this, R.drawable.border_purple));
            vh.followButton.setTextColor(ContextCompat.getColor(Profile3Activity.this, R.color.purple_1));
        }
    }

    /**
     * Page order is fixed by the addFragment calls: 0 friends, 1 posts with Participant true, 2
     * posts with Participant false. Every tab click handler and onPageSelected depends on these
     * indices.
     */
    private void initViewPagerAndTabs() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 5 is above the three pages, so the pager keeps every fragment alive instead
        // of recreating pages on swipes.
        viewPager.setOffscreenPageLimit(5);

        // The friends fragment and the first post fragment share this one Bundle; the last page
        // gets its own Bundle with Participant false.
        Bundle args = new Bundle();
        args.putSerializable("User", user);
        args.putBoolean("Participant", true);
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        FriendsFragment friendsFragment = FriendsFragment.newInstance();
        friendsFragment.setArguments(args);
        pagerAdapter.addFragment(friendsFragment, "");

        ParticipantPostFragment participantPostFragment = new ParticipantPostFragment().createInstance();
        participantPostFragment.setArguments(args);
        pagerAdapter.addFragment(participantPostFragment, "");

        Bundle args2 = new Bundle();
        args2.putSerializable("User", user);
        args2.putBoolean("Participant", false);
        ParticipantPostFragment participantPostFragment2 = new ParticipantPostFragment().createInstance();
        participantPostFragment2.setArguments(args2);
        pagerAdapter.addFragment(participantPostFragment2, "");

        viewPager.setAdapter(pagerAdapter);
        // The page listener is added further down, so this first selection does not fire
        // onPageSelected; the indicator lines are therefore set by hand to match page 2.
        viewPager.setCurrentItem(2, true);
        vh.friendsLineView.setVisibility(View.GONE);
        vh.postsLineView.setVisibility(View.GONE);
        vh.activitiesLineView.setVisibility(View.VISIBLE);

        // The back area and the back icon both finish the activity with the leave animation, the
        // same as onBackPressed.
        vh.backFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        });

        vh.backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        });

        // Each tab has two tap targets, its layout and a text view, and both jump to the same page
        // index.
        vh.friendsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0, true);
            }
        });

        vh.postRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, true);
            }
        });

        vh.activitiesRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2, true);
            }
        });

        vh.friendsCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0, true);
            }
        });

        vh.postTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, true);
            }
        });

        vh.activitiesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2, true);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one underline is visible at a time, matching the selected page index;
                // any position outside 0 to 2 leaves the lines unchanged.
                if (position == 0) {
                    vh.friendsLineView.setVisibility(View.VISIBLE);
                    vh.postsLineView.setVisibility(View.GONE);
                    vh.activitiesLineView.setVisibility(View.GONE);
                } else if (position == 1) {
                    vh.friendsLineView.setVisibility(View.GONE);
                    vh.postsLineView.setVisibility(View.VISIBLE);
                    vh.activitiesLineView.setVisibility(View.GONE);
                } else if (position == 2) {
                    vh.friendsLineView.setVisibility(View.GONE);
                    vh.postsLineView.setVisibility(View.GONE);
                    vh.activitiesLineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Called once from onCreate right after setContentView; the casts assume the view types
     * declared in activity_profile3.
     */
    public void initViewHolder() {
        vh = new ViewHolder();
        vh.profileLinearLayout = (LinearLayout) findViewById(R.id.profile_more_ll);
        vh.backFrameLayout = (FrameLayout) findViewById(R.id.back_fl);
        vh.backImageButton = (ImageButton) findViewById(R.id.back_ib);
        vh.profileToolbarNameTextView = (TextView) findViewById(R.id.profile_name_tv);
        vh.profileMoreImageButton = (ImageButton) findViewById(R.id.profile_more_ib);
        vh.profileNameTextView = (TextView) findViewById(R.id.name_tv);
        vh.weekTextView = (TextView) findViewById(R.id.week_tv);
        vh.descriptionTextView = (TextView) findViewById(R.id.description_tv);
        vh.nameRoundedLetterTextView = (TextView) findViewById(R.id.rounded_name_tv);
        vh.followButton = (Button) findViewById(R.id.follow_btn);
        vh.friendsRelativeLayout = (RelativeLayout) findViewById(R.id.friends_rl);
        vh.postRelativeLayout = (RelativeLayout) findViewById(R.id.post_rl);
        vh.activitiesRelativeLayout = (RelativeLayout) findViewById(R.id.activities_rl);
        vh.postTextView = (TextView) findViewById(R.id.post_tv);
        vh.activitiesTextView = (TextView) findViewById(R.id.activities_tv);
        vh.friendsCountTextView = (TextView) findViewById(R.id.friends_count_tv);
        vh.postCountTextView = (TextView) findViewById(R.id.posts_count_tv);
        vh.activitiesCountTextView = (TextView) findViewById(R.id.activities_count_tv);
        vh.friendsLineView = (View) findViewById(R.id.friends_line_v);
        vh.postsLineView = (View) findViewById(R.id.posts_line_v);
        vh.activitiesLineView = (View) findViewById(R.id.activities_line_v);
    }

    /**
     * Holds the looked-up views so the handlers reach them through vh instead of repeated
     * findViewById calls.
     */
    public class ViewHolder {
        LinearLayout profileLinearLayout;
        FrameLayout backFrameLayout;
        ImageButton backImageButton;
        TextView profileToolbarNameTextView;
        ImageButton profileMoreImageButton;
        TextView profileNameTextView;
        TextView weekTextView;
        TextView descriptionTextView;
        TextView nameRoundedLetterTextView;
        ImageView tabImage;
        Button followButton;
        RelativeLayout friendsRelativeLayout, postRelativeLayout, activitiesRelativeLayout;
        TextView postTextView, activitiesTextView;
        TextView friendsCountTextView, postCountTextView, activitiesCountTextView;
        View friendsLineView, postsLineView, activitiesLineView;
    }

    /**
     * Serves fragments in the order they were added; getItem and getCount read only fragmentList.
     */
    static class PagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int index) {
            return fragmentList.get(index);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * An inner class, so its click handler can use the activity's sourceType, sourceId and
     * relationship listeners. Item 0 opens the report dialog, item 1 runs the state-specific
     * relationship action, and item 2 sends a block.
     */
    public class ProfileOptionsDialogBox extends Dialog {
        Context context;
        ListView listView;
        /**
         * This field hides the activity field of the same name and keeps the value passed in when
         * the dialog was built.
         */
        RelationshipState relationshipState;
        User user;

        public ProfileOptionsDialogBox(Context context, RelationshipState relationshipState, User user) {
            super(context);
            this.context = context;
            this.relationshipState = relationshipState;
            this.user = user;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialogbox_profile_options);
            listView = (ListView) findViewById(R.id.dialog_lv);
            ArrayList<String> dataArrayList = new ArrayList<String>();
            dataArrayList.add(context.getString(R.string.profile_option_1));

            // The list always starts with the report entry. Most states add their action entry and
            // then the block entry at position 2. ME_BLOCKED adds only the unblock entry. FOR_ME
            // removes the report entry, which leaves an empty list. HER_BLOCKED is not handled, so
            // only report is offered.
            switch (relationshipState) {
                case DO_FOLLOW:
                    dataArrayList.add(context.getString(R.string.profile_option_2));
                    dataArrayList.add(context.getString(R.string.profile_option_3));
                    break;
                case ME_FOLLOW:
                    dataArrayList.add(context.getString(R.string.profile_option_5));
                    dataArrayList.add(context.getString(R.string.profile_option_3));
                    break;
                case HER_FOLLOW:
                    dataArrayList.add(context.getString(R.string.profile_option_4));
                    dataArrayList.add(context.getString(R.string.profile_option_3));
                    break;
                case FOLLOWING:
                    dataArrayList.add(context.getString(R.string.profile_option_6));
                    dataArrayList.add(context.getString(R.string.profile_option_3));
                    break;
                case ME_BLOCKED:
                    dataArrayList.add(context.getString(R.string.profile_option_7));
                    break;
                case FOR_ME:
                    dataArrayList.remove(0);
                    break;
            }

            listView.setAdapter(new ArrayAdapter<String>(context, R.layout.listview_report_items, R.id.item_tv, dataArrayList));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions match the order built above; for example, in FOLLOWING, position 1
                    // sends "unfollow" and position 2 sends "block".
                    switch (position) {
                        case 0:
                            ReportDialogBox reportDialogBox = new ReportDialogBox(context, user);
                            reportDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            reportDialogBox.show();
                            break;
                        case 1:
                            switch (relationshipState) {
                                case DO_FOLLOW:
                                    new SetRelationship(user.id, "follow", sourceType, sourceId, followListener);
                                    break;
                                case ME_FOLLOW:
                                    new SetRelationship(user.id, "cancel", sourceType, sourceId, cancelListener);
                                    break;
                                case HER_FOLLOW:
                                    new SetRelationship(user.id, "decline", sourceType, sourceId, declineListener);
                                    break;
                                case FOLLOWING:
                                    new SetRelationship(user.id, "unfollow", sourceType, sourceId, unFollowListener);
                                    break;
                                case ME_BLOCKED:
                                    new SetRelationship(user.id, "unblock", sourceType, sourceId, unBlockListener);
                                    break;
                            }
                            break;
                        case 2:
                            new SetRelationship(user.id, "block", sourceType, sourceId, blockListener);
                            break;
                    }
                    // The dialog closes after any item tap; the relationship listeners update the
                    // activity's button later.
                    dismiss();
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
    }

    /**
     * Posts its result on the UI thread because the event may arrive on the posting thread. A
     * success shows a thank-you dialog. A failure with a Farsi message shows that message, and
     * anything else, including a null event, shows the generic report error.
     */
    @Subscribe
    public void onReport(final SetUsersReport.SetUsersReportEvent event) {
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.status.success) {
                    WelcomeDialogBox welcomeDialogBox = new WelcomeDialogBox(Profile3Activity.this, getString(R.string.report_thanks_text), getString(R.string.ok), false);
                    welcomeDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    welcomeDialogBox.show();
                } else if (event != null && Utilities.isFarsi(event.message))
                    Toast.makeText(Profile3Activity.this, event.message, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(Profile3Activity.this, getString(R.string.report_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the tutorial overlay on the follow button. The activity itself is the click listener,
     * so the replaced end button leads to onClick below.
     */
    public void showCaseView(Activity context) {
        t1 = new ViewTarget(vh.followButton);
        t2 = new ViewTarget(vh.friendsRelativeLayout);

        // The title and text sizes are given in dp and converted to pixels for this screen; at
        // density 2.0, 18dp becomes 36px and the 16dp below becomes 32px.
        int sizePixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, getResources().getDisplayMetrics());
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(sizePixel);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        // The typeface is loaded from assets on each call, for both paints.
        mTextPaint.setTypeface(Typeface.createFromAsset(MyApplication.context.getAssets(), "fonts/IRANSansMobile_Bold.ttf"));

        sizePixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
        TextPaint mTextPaint2 = new TextPaint();
        mTextPaint2.setTextSize(sizePixel);
        mTextPaint2.setColor(ContextCompat.getColor(context, R.color.white));
        mTextPaint2.setTypeface(Typeface.createFromAsset(MyApplication.context.getAssets(), "fonts/IRANSansMobile_Bold.ttf"));

        button = new BoldSansButton(context);
        button.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_button_white));
        button.setText(context.getString(R.string.ok));
        button.setTextColor(ContextCompat.getColor(context, R.color.purple_1));
        showcaseView = new ShowcaseView.Builder(context)
                .withMaterialShowcase()
                .setTarget(t1)
                .setStyle(R.style.CustomShowcaseTheme)
                .setContentTitlePaint(mTextPaint)
                .setContentTextPaint(mTextPaint2)
                .setContentTitle("\n\n")
                .setContentText(getString(R.string.tutorial_17))
                .replaceEndButton(button)
                .setOnClickListener(this)
                .build();
        showcaseView.setButtonText(getString(R.string.ok));
        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
        showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
        // Forces the content text above the highlighted button instead of letting the library pick
        // a side.
        showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
    }

    /**
     * Only the showcase end button uses this listener. Storing TUTORIAL_3 stops the check in
     * onGetProfileEvent from showing the tutorial again.
     */
    @Override
    public void onClick(View view) {
        showcaseView.hide();
        Prefs.putBoolean(PrefsKey.TUTORIAL_3, true);
    }
}
