/*
 * Runs the app's main screen, a two-page ViewPager with a custom tab strip, and forwards
 * notification intents to the comment or friends-list screens. onCreate registers with EventBus,
 * builds the view holder and then the pager, and shows the welcome or stored admin-broadcast
 * dialogs. onResume connects the shared AppSocket, and the first ConnectEvent triggers a profile
 * sync and an FCM token upload once per activity instance. Server replies arrive as EventBus
 * events handled by the @Subscribe methods, which store sync values in Prefs, show report results
 * or log the user out. Events reach this activity only between register in onCreate and unregister
 * in onDestroy.
 */
package com.evvivio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.amlcurran.showcaseview.targets.Target;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.OffNewPost;
import com.evvivio.android.AppSocket.Routes.OffServerMessage;
import com.evvivio.android.AppSocket.Routes.OnServerMessage;
import com.evvivio.android.AppSocket.Routes.SetCommentReport;
import com.evvivio.android.AppSocket.Routes.SetLogout;
import com.evvivio.android.AppSocket.Routes.SetPostReport;
import com.evvivio.android.AppSocket.Routes.SetProfile;
import com.evvivio.android.AppSocket.Routes.SetProfileSync;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.classes.AdminNotification;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.PrefsKey;
import com.evvivio.android.classes.SyncItem;
import com.evvivio.android.force_update.VersionControl;
import com.evvivio.android.fragments.OtherFragment;
import com.evvivio.android.fragments.PostFragment;
import com.evvivio.android.ui.RegularSansButton;
import com.evvivio.android.ui.dialogbox.AdminNotificationDialogBox;
import com.evvivio.android.ui.dialogbox.OtherMoreDialogBox;
import com.evvivio.android.ui.dialogbox.WelcomeDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. Nothing here resets it, so after onDestroy it still refers
     * to the last created instance.
     */
    public static Activity instance;
    /**
     * Caches the tab-strip views once, in initViewHolder. profileRelativeLayout is static, so
     * every instance shares it and it can be reached as
     * MainActivity.ViewHolder.profileRelativeLayout without a holder object.
     */
    public static class ViewHolder{

        View postImageButton, profileImageButton;
        ImageView tabImage;
        TextView postTextView, profileTextView;
        public static RelativeLayout profileRelativeLayout;
        RelativeLayout postRelativeLayout;
        LinearLayout tabLinearLayout;
        View tabLineView;
    }

    /**
     * Null until initViewHolder runs. initViewPagerAndTabs and the elevation branch in onCreate
     * dereference it, so initViewHolder must be called first.
     */
    ViewHolder vh;

    ViewPager viewPager;
    int width, height;
    RegularSansButton button;

    Target t1, t2;
    /**
     * Guards onConnectEvent so the sync and token upload run only on the first connect event of
     * this instance. Later reconnects, such as those forced from onNetworkChanged, skip them.
     */
    boolean firstConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;

        // Registration happens here, before onResume calls connect, so the first
        // AppSocket.ConnectEvent can reach onConnectEvent.
        EventBus.getDefault().register(this);

        MyApplication.setMainActivityExist(true);
        MyApplication.setContext(this);

        //todo: Get device slide size
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size in pixels, read once at creation.
        this.width = metrics.widthPixels;
        this.height = metrics.heightPixels;

        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the named package is not installed,
            // so the outcome of this call decides which boolean is stored under IS_BAZAAR_EXIST.
            pm.getPackageInfo("com.farsitel.bazaar", android.content.pm.PackageManager.GET_ACTIVITIES).applicationInfo.loadLabel(pm);
            Prefs.putBoolean(PrefsKey.IS_BAZAAR_EXIST,true);

        }
        catch (PackageManager.NameNotFoundException e) {
            Prefs.putBoolean(PrefsKey.IS_BAZAAR_EXIST,false);
            // When the package is missing, logs a custom Answers event carrying the saved phone
            // number, or an empty string if none is saved.
            Answers.getInstance().logCustom(new CustomEvent("Users from other sources than Cafe bazaar")
                    .putCustomAttribute("mobile",  Prefs.getString("phone_number", "")));
        }

        //todo: check if this activity was opened as "target=post"
        if(getIntent().getSerializableExtra("Post") != null)
        {
            // A launch carrying a serialized Post opens CommentActivity on top of this screen with
            // SourceType "fcm". The Responder flag is copied only when it is true.
            Post nPost = (Post) getIntent().getSerializableExtra("Post");
            Intent intent = new Intent(MainActivity.this, CommentActivity.class);
            if (getIntent().getBooleanExtra("Responder", false)) {
                intent.putExtra("Responder", true);
            }
            intent.putExtra("Post", nPost);
            intent.putExtra("SourceType","fcm");

            startActivity(intent);
        }else if(getIntent().getBooleanExtra("RelationshipNotification",false)){
            // Without a Post extra, a true RelationshipNotification flag opens the friends list
            // instead. If neither is present, only the tabs are shown.
            Intent intent =  new Intent(MainActivity.this, FriendsListActivity.class);
            startActivity(intent);
        }

        //todo: initiate view holder layout
        initViewHolder();

        //todo: initiate view pager and tabs
        initViewPagerAndTabs();

        //todo: add elevation New API For Lollipop Elevation
        //todo: else for black-red line with view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and later draw the tab strip's shadow through elevation. Older versions
            // instead make the separate tab_line_v view visible as a divider.
            vh.tabLinearLayout.setElevation(10);
        }else {
            vh.tabLineView.setVisibility(View.VISIBLE);
        }

        //TODO:: some one need to say welcome > showing welcome messages to new comer
        if(!Prefs.getBoolean("WELCOME", false)) {
            // Shown on every launch while the WELCOME pref is false. setCancelable(false) stops
            // back presses and outside taps from closing it, and the transparent window background
            // removes the default dialog frame.
            WelcomeDialogBox welcomeDialogBox = new WelcomeDialogBox(MainActivity.this, getString(R.string.welcome_message), getString(R.string.login), true);
            welcomeDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            welcomeDialogBox.setCancelable(false);
            welcomeDialogBox.show();
        }



        // Replays a stored admin broadcast on each launch while ADMIN_BROADCAST is true. Any
        // missing title, text or image field defaults to "".
        if(Prefs.getBoolean(PrefsKey.ADMIN_BROADCAST,false)){
            AdminNotification adminNotification = new AdminNotification();
            adminNotification.title = Prefs.getString(PrefsKey.ADMIN_BROADCAST_TITLE,"");
            adminNotification.text = Prefs.getString(PrefsKey.ADMIN_BROADCAST_TEXT, "");
            adminNotification.image = Prefs.getString(PrefsKey.ADMIN_BROADCAST_IMAGE, "");

            AdminNotificationDialogBox adminNotificationDialogBox = new AdminNotificationDialogBox(MainActivity.this,adminNotification);
            adminNotificationDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            adminNotificationDialogBox.setCancelable(false);
            adminNotificationDialogBox.show();
        }
    }

    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent connectEvent){
        // For example, connect, disconnect and reconnect: the first event syncs and sends the
        // token, and the second event does nothing because firstConnect is already true.
        if(!firstConnect) {
            syncWithServer();

            sendFCMToken();
            firstConnect = true;

        }
    }

    @Override
    protected void onResume() {

        // Connects each time the screen returns to the foreground. The OnServerMessage object
        // below is not stored; only its construction with this activity matters here.
        AppSocket.getInstance().connect();

        OnServerMessage onServerMessage = new OnServerMessage(MainActivity.this);

        // The running flag is read by onNetworkChanged. The comment-activity id is reset to -1
        // while the main screen is in front.
        MyApplication.setMainActivityRunning(true);
        MyApplication.setRunningCommentActivityId(-1);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clearing the flag stops onNetworkChanged from forcing a reconnect while another activity
        // covers this one.
        MyApplication.setMainActivityRunning(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Like OnServerMessage, these objects are built only for their construction and are
        // created before the socket is disconnected.
        OffNewPost offNewPost = new OffNewPost();
        OffServerMessage offServerMessage = new OffServerMessage();

        AppSocket.getInstance().disconnect();

        // Pairs with the register call in onCreate. After this, no @Subscribe method of this
        // instance receives events.
        EventBus.getDefault().unregister(this);


        MyApplication.setMainActivityExist(false);
    }

    private void initViewPagerAndTabs() {

            viewPager = (ViewPager) findViewById(R.id.viewPager);
            // With only two pages, a limit of 5 keeps both fragments alive instead of recreating
            // them when the user swipes.
            viewPager.setOffscreenPageLimit(5);
            // Page order is fixed by the insertion order: position 0 is PostFragment and position
            // 1 is OtherFragment. The click listeners and onPageSelected hard-code these indices.
            PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(PostFragment.createInstance(), "");
            pagerAdapter.addFragment(OtherFragment.newInstance(), "");
            viewPager.setAdapter(pagerAdapter);

            // Sets the initial tab state to match page 0, because onPageSelected does not fire for
            // the starting page.
            vh.postImageButton.setSelected(true);
            vh.postTextView.setSelected(true);

            vh.profileImageButton.setSelected(false);
            vh.profileTextView.setSelected(false);

            vh.postImageButton.setVisibility(View.VISIBLE);
            vh.profileImageButton.setVisibility(View.GONE);



            // The whole tab layout and the icon inside it both switch pages, so a tap on either
            // lands on the same page.
            vh.postRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(0, true);
                }
            });

            vh.profileRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(1, true);
                }
            });

            vh.postImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(0, true);
                }
            });

            vh.profileImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(1, true);
                }
            });


            // Mirrors the selected page in the tab strip. Only the active tab's icon is visible,
            // the other is GONE, and the selected state drives both icon and text.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        vh.postImageButton.setSelected(true);
                        vh.postImageButton.setVisibility(View.VISIBLE);
                        vh.postTextView.setSelected(true);

                        vh.profileImageButton.setSelected(false);
                        vh.profileImageButton.setVisibility(View.GONE);
                        vh.profileTextView.setSelected(false);
                    } else if (position == 1) {
                        vh.postImageButton.setSelected(false);
                        vh.postImageButton.setVisibility(View.GONE);
                        vh.postTextView.setSelected(false);

                        vh.profileImageButton.setSelected(true);
                        vh.profileImageButton.setVisibility(View.VISIBLE);
                        vh.profileTextView.setSelected(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            // For example, with TUTORIAL_1 true and TUTORIAL_2 false, the screen opens on page 1.
            // With both prefs false or both true, it stays on page 0.
            if (Prefs.getBoolean(PrefsKey.TUTORIAL_1,false) && !Prefs.getBoolean(PrefsKey.TUTORIAL_2,false)){
                viewPager.setCurrentItem(1, true);
            }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles an intent that the system delivers to this running instance instead of creating
        // a new one. It uses the same routing as onCreate, but reads the new intent rather than
        // getIntent().
        super.onNewIntent(intent);

        if(intent.getSerializableExtra("Post") != null)
        {
            Post nPost = (Post) intent.getSerializableExtra("Post");
            Intent i = new Intent(this, CommentActivity.class);
            if (intent.getBooleanExtra("Responder", false)) {
                i.putExtra("Responder", true);
            }
            i.putExtra("Post", nPost);
            i.putExtra("SourceType","fcm");

            startActivity(i);
        }else if(intent.getBooleanExtra("RelationshipNotification",false)){
            Intent i =  new Intent(MainActivity.this, FriendsListActivity.class);
            startActivity(i);
        }

    }

    public void initViewHolder(){

        // The profile tab's text is bound to profile_count_tv.
        vh = new ViewHolder();

        vh.tabLinearLayout = (LinearLayout) findViewById(R.id.tab_ll);
        vh.tabLineView = (View) findViewById(R.id.tab_line_v);

        vh.postRelativeLayout = (RelativeLayout) findViewById(R.id.post_rl);
        vh.profileRelativeLayout = (RelativeLayout) findViewById(R.id.profile_rl);

        vh.postImageButton = (View) findViewById(R.id.post_ib);
        vh.profileImageButton = (View) findViewById(R.id.profile_ib);

        vh.postTextView = (TextView) findViewById(R.id.post_tv);
        vh.profileTextView = (TextView) findViewById(R.id.profile_count_tv);


    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together. The class
     * is static, so it holds no reference to the enclosing activity.
     */
    static class PagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initViewPagerAndTabs. FragmentPagerAdapter calls this
            // only when no fragment exists yet for the position, and ViewPager asks only for
            // positions from 0 to getCount()-1.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Subscribe
    public void onSetNewReportEvent(SetPostReport.SetNewReportEvent setNewReportEvent){

        // On success, a thanks dialog appears. On failure with a Farsi server message, that
        // message is shown as a toast. Every other case, including a null event, shows the generic
        // report error.
        if (setNewReportEvent != null && setNewReportEvent.status.success) {
            WelcomeDialogBox welcomeDialogBox = new WelcomeDialogBox(MainActivity.this, getString(R.string.report_thanks_text), getString(R.string.ok),false);
            welcomeDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            welcomeDialogBox.show();
        }else if (setNewReportEvent != null && Utilities.isFarsi(setNewReportEvent.message)){
            Toast.makeText(MainActivity.this, setNewReportEvent.message, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(MainActivity.this, getString(R.string.report_error), Toast.LENGTH_SHORT).show();
        }

    }

    @Subscribe
    public void onSetNewReportEvent(SetCommentReport.SetNewReportEvent setNewReportEvent){

        if (setNewReportEvent != null && setNewReportEvent.status.success) {
            // The comment-report version builds its dialog on MyApplication.activityContext rather
            // than on this activity, so it appears on whichever activity that context belongs to.
            WelcomeDialogBox welcomeDialogBox = new WelcomeDialogBox(MyApplication.activityContext, getString(R.string.report_thanks_text), getString(R.string.ok),false);
            welcomeDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            welcomeDialogBox.show();
        }else if (setNewReportEvent != null && Utilities.isFarsi(setNewReportEvent.message)){
            Toast.makeText(MainActivity.this, setNewReportEvent.message, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(MainActivity.this, getString(R.string.report_error), Toast.LENGTH_SHORT).show();
        }

    }

    @Subscribe
    public void onSetProfileSyncEvent(SetProfileSync.SetProfileSyncEvent setProfileSyncEvent){

        // Compares each sync item's key against a fixed set of names. A matching item's raw value
        // is stored in Prefs under the same key, and items with a null key are ignored.
        if (setProfileSyncEvent != null && setProfileSyncEvent.status.success) {
            for (final SyncItem syncItem : setProfileSyncEvent.syncItems) {
                if (syncItem.key != null && syncItem.key.equals("android_app_version")) {

                    // The version check runs on a new background thread with the server-sent
                    // value. VersionControl receives this activity.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            VersionControl versionControl = new VersionControl();
                            versionControl.getAppVersion(MainActivity.this, syncItem.value);
                        }
                    });
                    thread.start();

                }

                if (syncItem.key != null && syncItem.key.equals("asking_medical_question_price")) {
                    Prefs.putString("asking_medical_question_price", syncItem.value);
                }

                if (syncItem.key != null && syncItem.key.equals("reading_medical_question_price")) {
                    Prefs.putString("reading_medical_question_price", syncItem.value);
                }

                if (syncItem.key != null && syncItem.key.equals("force_update_modal_dialog")) {
                    Prefs.putString("force_update_modal_dialog", syncItem.value);
                }

                if (syncItem.key != null && syncItem.key.equals("direct_force_update_from_evvivio_server")) {
                    Prefs.putString("direct_force_update_from_evvivio_server", syncItem.value);
                }

                if (syncItem.key != null && syncItem.key.equals("adad_ads")) {

                    Prefs.putString("adad_ads", syncItem.value);
                }
                if (syncItem.key != null && syncItem.key.equals("evvivio_ads")) {

                    Prefs.putString("evvivio_ads", syncItem.value);
                }
                if (syncItem.key != null && syncItem.key.equals("new_update_modal_dialog_title")) {

                    Prefs.putString("new_update_modal_dialog_title", syncItem.value);
                }
                if (syncItem.key != null && syncItem.key.equals("new_update_modal_dialog_body")) {

                    Prefs.putString("new_update_modal_dialog_body", syncItem.value);
                }
                if (syncItem.key != null && syncItem.key.equals("post_create")) {

                    try {
                        // For post_create, the value is parsed as JSON. For example,
                        // {"type":"medical-question","title_1":"A",...} stores "A" under
                        // post_create-mq1, and likewise for mq2 and mq3.
                        JSONObject valueJsonObject = new JSONObject(syncItem.value);
                        if (valueJsonObject.getString("type") != null && valueJsonObject.getString("type").equals("medical-question")){
                            Prefs.putString("post_create-mq1", valueJsonObject.getString("title_1"));
                            Prefs.putString("post_create-mq2", valueJsonObject.getString("title_2"));
                            Prefs.putString("post_create-mq3", valueJsonObject.getString("title_3"));
                        }
                    } catch (JSONException e) {
                        // getString throws JSONException when a key is missing, and malformed JSON
                        // also throws. The error is only printed, and the raw value is still
                        // stored by the line after the catch.
                        e.printStackTrace();
                    }

                    Prefs.putString("post_create", syncItem.value);
                }

            }
        }else {
            // EventBus delivers on the posting thread by default, so the toast is posted to the UI
            // thread.
            MyApplication.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Subscribe
    public void onSetLogoutEvent(SetLogout.SetLogoutEvent setLogoutEvent){

        if (setLogoutEvent != null && setLogoutEvent.status.success) {

            // A successful logout runs quit on the UI thread, because quit touches dialogs and
            // starts activities.
            MyApplication.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    quit();
                }
            });


            } else {

                MyApplication.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
                    }
                });

                }



    }

    @Subscribe
    public void onNetworkChanged(NetworkInfo ni)
    {
        // If network changed, force reconnect
        if(ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
        {

            Log.i("app", "Network " + ni.getTypeName() + " connected");
            // Reconnects only when the network reports CONNECTED, a login token is stored, and
            // this screen is in the foreground.
            if (!Prefs.getString("token", "").equals("") && MyApplication.isMainActivityRunning())
                AppSocket.getInstance().forceConnect();
        }
    }

    @Subscribe
    public void onAdminNotificationEvent(final AdminNotification adminNotification){
        // Server-pushed admin notifications use the same non-cancelable dialog as the stored
        // broadcast in onCreate. It is posted to the UI thread because the event may arrive on
        // another thread.
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AdminNotificationDialogBox adminNotificationDialogBox = new AdminNotificationDialogBox(MainActivity.this,adminNotification);
                adminNotificationDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                adminNotificationDialogBox.setCancelable(false);
                adminNotificationDialogBox.show();
            }
        });

    }

    private void quit(){
        // Clears every pref, including the token, WELCOME and fcm_state. As a result, the next
        // launch shows the welcome dialog again and sends the FCM token again.
        Prefs.clear().commit();
        if(OtherMoreDialogBox.questionDialogBox != null){
            OtherMoreDialogBox.questionDialogBox.dismiss();
        }
        // Disconnects before nulling the static mSocket field, so the close is done through the
        // current socket object.
        AppSocket.getInstance().disconnect();
        AppSocket.mSocket = null;
        // finishAffinity closes this activity and the ones below it with the same affinity, then
        // RegisterActivity is started as the only screen.
        ActivityCompat.finishAffinity(MainActivity.this);
        Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 1 triggers a sync once the first permission is granted. A cancelled
            // request returns empty arrays, which the length check handles.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    syncWithServer();
                }
                return;
            }
        }
    }

    public static void syncWithServer(){
        // Sends one sync item with a hard-coded app version string. The reply comes back as a
        // SetProfileSyncEvent, handled by onSetProfileSyncEvent.
        SyncItem syncItem = new SyncItem();
        syncItem.key = "android_app_version";
        syncItem.value = "1.0.2";

        new SetProfileSync(syncItem);
    }

    /**
     * Written by the worker thread in sendFCMToken and read by the delayed runnable after join.
     */
    String refreshedToken;

    private void sendFCMToken(){
        // Runs only for a logged-in user whose fcm_state pref is still false.
        if(!Prefs.getString("token", "").equals("") && !Prefs.getBoolean("fcm_state", false)) {

            Thread sendTokenThread = new Thread(new Runnable() {
                public void run() {
                    refreshedToken = FirebaseInstanceId.getInstance().getToken();

                    Log.e("Login", "Refreshed token received");
                }
            });

            sendTokenThread.start();
            try {
                // join blocks the calling thread until the token fetch finishes, so refreshedToken
                // is set before the upload. new Handler() binds to the calling thread's Looper,
                // and SetProfile runs about 1000 ms later. If the thread is interrupted, no upload
                // is scheduled.
                sendTokenThread.join();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new SetProfile(refreshedToken);
                    }
                }, 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // From page 1, back returns to page 0. From page 0, it performs the normal back action.
        if(viewPager.getCurrentItem() == 1){
            viewPager.setCurrentItem(0, true);
        }else {
            super.onBackPressed();
        }
    }
}
