/*
 * Builds the profile and settings tab: a fixed menu list, a header fed by profile data, buttons
 * for the more-options dialog and profile editing, and a two-step tutorial overlay. The menu items
 * and their adapter are created once in onCreate. onCreateView binds them to the RecyclerView. A
 * GetProfile request is sent when the socket is connected, when it reconnects, and on resume if
 * comments_count is missing. The profile comes back as a MyProfileEvent, which fills the two
 * leading rows. The tutorial runs only when one preference flag is set and the other is not.
 * onClick moves it forward one step per press, using showCaseCount, and the final step records
 * that it is done.
 */
package com.evvivio.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetProfile;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.activities.EditProfileActivity;
import com.evvivio.android.activities.MainActivity;
import com.evvivio.android.adapter.OtherRecyclerAdapter;
import com.evvivio.android.classes.MyProfileEvent;
import com.evvivio.android.classes.OtherItem;
import com.evvivio.android.classes.PrefsKey;
import com.evvivio.android.classes.ProgressState;
import com.evvivio.android.classes.User;
import com.evvivio.android.ui.BoldSansButton;
import com.evvivio.android.ui.dialogbox.OtherMoreDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OtherFragment extends Fragment implements GetProfile.Listener, View.OnClickListener {

    ImageButton moreImageButton;
    RecyclerView listView;
    TextView editTextView;
    FrameLayout moreFrameLayout;
    public LinearLayoutManager mLayoutManager;
    OtherRecyclerAdapter otherRecyclerAdapter;
    User user;
    LinearLayout connectionStateLinearLayout, toolbarLinearLayout;
    ProgressBar progressBar;
    ArrayList<OtherItem> otherItems;
    ShowcaseView showcaseView;
    /**
     * First tutorial target, the profile area in MainActivity's view holder.
     */
    ViewTarget t1;
    /**
     * Second tutorial target, the friends_ll view inside the list's second row.
     */
    ViewTarget t2;
    /**
     * Counts presses on the tutorial button; 0 moves to the second target, 1 hides the overlay,
     * and later values fall through the switch unchanged.
     */
    int showCaseCount = 0;

    public static OtherFragment newInstance() {
        OtherFragment fragment = new OtherFragment();
        return fragment;
    }

    @Subscribe
    public void onNewStateEvent(AppSocket.NewStateEvent event) {
        // Exceptions are swallowed without logging, for example when a state event arrives before
        // onCreateView has bound the views.
        try {
            if (event.connectionState.toString().equals("connect")) {
                // A reconnect always asks for the profile again, so the header rows refresh after
                // the socket comes back.
                new GetProfile();
                connectionStateLinearLayout.setVisibility(View.GONE);
                toolbarLinearLayout.setVisibility(View.VISIBLE);
            } else {
                connectionStateLinearLayout.setVisibility(View.VISIBLE);
                toolbarLinearLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so profile and progress events are received even
        // while the view is gone.
        EventBus.getDefault().register(this);

        // Ten rows are built in this order. Indexes 0 and 1 start empty and are replaced by the
        // profile in onGetProfileEvent. Indexes 2 to 8 hold a name and icon each. Index 9 is
        // another empty item.
        otherItems = new ArrayList<>();

        OtherItem otherItem0 = new OtherItem();
        otherItems.add(otherItem0);

        OtherItem otherItem1 = new OtherItem();
        otherItems.add(otherItem1);

        OtherItem otherItem2 = new OtherItem();
        otherItem2.itemName = getString(R.string.increase_credit);
        otherItem2.itemIcon = R.drawable.ic_pro;
        otherItems.add(otherItem2);

        OtherItem otherItem3 = new OtherItem();
        otherItem3.itemName = getString(R.string.conversation);
        otherItem3.itemIcon = R.drawable.ic_conversation;
        otherItems.add(otherItem3);

        OtherItem otherItem5 = new OtherItem();
        otherItem5.itemName = getString(R.string.notifications);
        otherItem5.itemIcon = R.drawable.ic_notif_2;
        otherItems.add(otherItem5);

        OtherItem otherItem6 = new OtherItem();
        otherItem6.itemName = getString(R.string.invite);
        otherItem6.itemIcon = R.drawable.ic_invite;
        otherItems.add(otherItem6);

        OtherItem otherItem7 = new OtherItem();
        otherItem7.itemName = getString(R.string.contact_from_telegram);
        otherItem7.itemIcon = R.drawable.ic_contact_us;
        otherItems.add(otherItem7);

        OtherItem otherItem8 = new OtherItem();
        otherItem8.itemName = getString(R.string.about_us);
        otherItem8.itemIcon = R.drawable.ic_about;
        otherItems.add(otherItem8);

        OtherItem otherItem9 = new OtherItem();
        otherItem9.itemName = getString(R.string.licence_and_conditions);
        otherItem9.itemIcon = R.drawable.ic_terms;
        otherItems.add(otherItem9);

        OtherItem otherItem10 = new OtherItem();
        otherItems.add(otherItem10);

        // The adapter is built here and not in onCreateView, so it and its list outlive view
        // recreation and keep loaded profile rows.
        otherRecyclerAdapter = new OtherRecyclerAdapter(getActivity(), otherItems);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_other, container, false);
        listView = (RecyclerView) view.findViewById(R.id.other_lv);
        mLayoutManager = new LinearLayoutManager(getActivity());
        editTextView = (TextView) view.findViewById(R.id.edit_tv);
        moreImageButton = (ImageButton) view.findViewById(R.id.other_more_iv);
        moreFrameLayout = (FrameLayout) view.findViewById(R.id.other_more_fl);
        connectionStateLinearLayout = (LinearLayout) view.findViewById(R.id.connection_state_ll);
        toolbarLinearLayout = (LinearLayout) view.findViewById(R.id.toolbar_ll);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        // The first profile fetch happens only if already connected; otherwise onNewStateEvent
        // fetches it on connect.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {
            new GetProfile();
        }
        moreImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OtherMoreDialogBox cdd = new OtherMoreDialogBox(getActivity());
                // The dialog window gets a transparent background so only the dialog's own layout
                // is drawn. The frame layout below opens the same dialog.
                cdd.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                cdd.show();
            }
        });
        moreFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OtherMoreDialogBox cdd = new OtherMoreDialogBox(getActivity());
                cdd.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                cdd.show();
            }
        });

        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                // Passes whatever user is loaded so far, which is null until a successful
                // MyProfileEvent has arrived.
                intent.putExtra("User", user);
                startActivity(intent);
            }
        });

        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(otherRecyclerAdapter);

        // The tutorial shows once the first tutorial flag is stored and until TUTORIAL_2 is saved
        // in onClick. The work goes through MyApplication.runOnUIThread, and showCaseView then
        // reads listView.getChildAt(1), which exists only after the list has laid out its second
        // row.
        if (Prefs.getBoolean(PrefsKey.TUTORIAL_1, false) && !Prefs.getBoolean(PrefsKey.TUTORIAL_2, false)) {

            MyApplication.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showCaseView(getActivity());
                }
            });

        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGetProfile(AppSocket.Status status, User mUser) {
    }

    @Subscribe
    public void onGetProfileEvent(MyProfileEvent profile) {
        // On success, one shared OtherItem carrying the user replaces both placeholder rows, so
        // rows 0 and 1 render from the same user object. A failed status leaves the list
        // unchanged.
        if (profile.status.success) {
            user = profile.user;
            OtherItem otherItem = new OtherItem();
            otherItem.user = user;
            otherItems.set(0, otherItem);
            otherItems.set(1, otherItem);
            otherRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onGetProgress(final ProgressState progressState) {
        // Shows the bar and sets its value from progressCount; nothing in this class hides it
        // again.
        MyApplication.runOnUIThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progressState.progressCount);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches only when a profile is loaded but lacks comments_count. Before any profile
        // arrives, item 1 has a null user and no request is made here.
        if (otherItems.get(1) != null && otherItems.get(1).user != null && otherItems.get(1).user.comments_count == null) {

            new GetProfile();
        }
    }

    /**
     * Sets up the first tutorial step. It highlights t1 with a title and a multi-line body and
     * replaces the end button with a styled "next" button. Presses go to this fragment's onClick.
     */
    public void showCaseView(Activity context) {
        t1 = new ViewTarget(MainActivity.ViewHolder.profileRelativeLayout);

        t2 = new ViewTarget(listView.getChildAt(1).findViewById(R.id.friends_ll));

        // Converts 18dp to pixels for the title text; at a density of 2.0 this gives 36px. The
        // body below uses 16dp, which gives 32px at the same density.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        TextPaint mTextPaint1 = new TextPaint();
        mTextPaint1.setTextSize(pixel);
        mTextPaint1.setColor(ContextCompat.getColor(context, R.color.white));
        // Both paints load the same bold font from the app assets.
        mTextPaint1.setTypeface(Typeface.createFromAsset(MyApplication.context.getAssets(), "fonts/IRANSansMobile_Bold.ttf"));

        int pixel2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextPaint mTextPaint2 = new TextPaint();
        mTextPaint2.setTextSize(pixel2);
        mTextPaint2.setColor(ContextCompat.getColor(context, R.color.white));
        mTextPaint2.setTypeface(Typeface.createFromAsset(MyApplication.context.getAssets(), "fonts/IRANSansMobile_Bold.ttf"));

        Button button = new BoldSansButton(context);
        button.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_button_white));
        button.setText(context.getString(R.string.next));
        button.setTextColor(ContextCompat.getColor(context, R.color.purple_1));

        showcaseView = new ShowcaseView.Builder(context)
                .withMaterialShowcase()
                .setTarget(t1).setStyle(R.style.CustomShowcaseTheme).
                        setContentTitlePaint(mTextPaint1).
                        setContentTextPaint(mTextPaint2).
                        setContentTitle(getString(R.string.tutorial_5) + "\n\n").
                        setContentText(
                                getString(R.string.tutorial_7) + "\n" + getString(R.string.tutorial_8)
                                        + "\n" + getString(R.string.tutorial_9) + "\n"
                                        + getString(R.string.tutorial_10) + "\n"+
                                        getString(R.string.tutorial_11)+"\n"+
                                        getString(R.string.tutorial_13)
                        )
                .replaceEndButton(button).setOnClickListener(this).build();

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // A 16dp margin computed from density; at a density of 3.0 it is 48px.
        int margin = ((Number) (getResources().getDisplayMetrics().density * 16)).intValue();
        lps.setMargins(margin, margin, margin, margin);

        showcaseView.setButtonText(getString(R.string.next));
        showcaseView.setButtonPosition(lps);
        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
        showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
        // Forces the text above the highlighted area no matter where the target sits on screen.
        showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
    }

    @Override
    public void onClick(View v) {
        switch (showCaseCount) {
            case 0:
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                int margin = ((Number) (getResources().getDisplayMetrics().density * 16)).intValue();
                lps.setMargins(margin, margin, margin, margin);
                showcaseView.setShowcase(t2, true);
                showcaseView.setButtonText(getString(R.string.ok));
                showcaseView.setButtonPosition(lps);
                showcaseView.setContentTitle("\n\n");
                showcaseView.setContentText(getString(R.string.tutorial_19));
                break;

            case 1:
                showcaseView.hide();
                Prefs.putBoolean(PrefsKey.TUTORIAL_2, true);
                break;
        }
        showCaseCount++;
    }
}
