/*
 * Shows the user's notifications in a paged list and keeps it updated while the activity exists.
 * onCreate registers with EventBus, fills the RecyclerView and, if connected, requests the newest
 * page. It also subscribes to pushed notifications through OnNewNotification; onDestroy undoes
 * this with OffNewNotification and by unregistering. Page results can come through the
 * GetNotifications.Listener callback or as a GetNotificationsEvent, and both use the same merge.
 * "latest" pages are prepended, "prev" pages loaded by scrolling to the bottom are appended, and a
 * pushed notification goes to the top, skipping any id already listed.
 */
package com.evvivio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetNotifications;
import com.evvivio.android.AppSocket.Routes.OffNewNotification;
import com.evvivio.android.AppSocket.Routes.OnNewNotification;
import com.evvivio.android.BottomEndlessRecyclerOnScrollListener;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.adapter.NotificationRecyclerAdapter2;
import com.evvivio.android.classes.Notification;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotificationActivity extends SecondPageActivity implements OnNewNotification.Listener, GetNotifications.Listener {

    private final String TAG = "QuestionFragment";
    public LinearLayoutManager mLayoutManager;
    ViewHolder vh;
    List<Notification> notificationList;
    NotificationRecyclerAdapter2 notificationRecyclerAdapter;
    /**
     * Page size for both the first "latest" request and each "prev" page.
     */
    private final int perPage = 10;
    public static final String ITEMS_COUNT_KEY = "QuestionFragment$ItemsCount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomToolbar(R.layout.activity_notification, getString(R.string.notifications), -1);

        // Registration lasts from here until onDestroy, so page results and connect events are
        // also received while the activity is paused.
        EventBus.getDefault().register(this);
        initViewHolder();

        Log.e(TAG, "onCreateView");


        // The settings row opens SettingActivity.
        vh.settingLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NotificationActivity.this, SettingActivity.class);
                startActivity(i);
            }
        });

        vh.notificationRecyclerView.setLayoutManager(mLayoutManager);
        notificationList = new ArrayList<>();
        notificationRecyclerAdapter = new NotificationRecyclerAdapter2(this, notificationList);
        vh.notificationRecyclerView.setAdapter(notificationRecyclerAdapter);

        // Without a connection no request is made here; onConnectEvent sends the first "latest"
        // request once the socket connects.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {
            new GetNotifications(perPage, "latest");
        }
        // Passing this makes the activity the receiver of pushed notifications, which arrive in
        // onNewNotification; OffNewNotification in onDestroy is the matching teardown.
        new OnNewNotification(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        new OffNewNotification();
        EventBus.getDefault().unregister(NotificationActivity.this);
    }

    public void addNotificationsToList(List<Notification> notificationList, String method) {
        // "latest" walks the page from its end, inserting each item at index 0, so the page keeps
        // its order above older items: receiving [A, B] with [X] listed inserts B, then A, ending
        // as [A, B, X]. "prev" appends in received order; other method values add nothing.
        if (method.equals("latest")) {
            for (int i = notificationList.size() - 1; i >= 0; i--) {
                if (!contain(notificationList.get(i))) {
                    this.notificationList.add(0, notificationList.get(i));
                }
            }
        } else if (method.equals("prev")) {
            for (int i = 0; i < notificationList.size(); i++) {
                if (!contain(notificationList.get(i))) {
                    this.notificationList.add(notificationList.get(i));
                }
            }
        }
    }

    /**
     * Matches by id only and returns at the first hit, so a duplicate id anywhere in the list
     * blocks the insert.
     */
    public boolean contain(Notification notification) {
        for (Notification q : this.notificationList) {
            if (q.id == notification.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGetNotifications(AppSocket.Status status, List<Notification> notificationList, String method) {
        if (method.equals("latest")) {
            if (notificationList.size() == 0) {
                vh.noNotificationScrollView.setVisibility(View.VISIBLE);
            }
        }
        addNotificationsToList(notificationList, method);
        notificationRecyclerAdapter.notifyDataSetChanged();
        progressState(View.GONE);
    }

    @Subscribe
    public void onGetNotifications(GetNotifications.GetNotificationsEvent event) {
        if (event.method.equals("latest")) {
            if (event.notificationList.size() == 0) {
                vh.noNotificationScrollView.setVisibility(View.VISIBLE);
            }
        }
        addNotificationsToList(event.notificationList, event.method);
        notificationRecyclerAdapter.notifyDataSetChanged();
        progressState(View.GONE);
    }

    @Override
    public void onNewNotificationResponse(AppSocket.Status status) {

    }

    @Override
    public void onNewNotification(Notification notification) {
        // A pushed notification already present by id is not added again, but the adapter is still
        // notified.
        if (!contain(notification)) {
            notificationList.add(0, notification);
        }
        notificationRecyclerAdapter.notifyDataSetChanged();

    }

    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent event) {
        new GetNotifications(perPage, "latest");
    }


    public void initViewHolder() {
        vh = new ViewHolder();

        mLayoutManager = new LinearLayoutManager(this);

        vh.notificationRecyclerView = (RecyclerView) findViewById(R.id.new_notif_rv);
        vh.settingLinearLayout = (LinearLayout) findViewById(R.id.setting_ll);
        vh.loadingProgressBar = (ProgressBar) findViewById(R.id.notification_loading_pb);
        vh.connectionStateLinearLayout = (LinearLayout) findViewById(R.id.connection_state_ll);
        vh.toolbarLinearLayout = (LinearLayout) findViewById(R.id.toolbar_ll);
        vh.noNotificationScrollView = (ScrollView) findViewById(R.id.no_notification_sv);

        setListeners();
    }

    public void setListeners() {

        vh.notificationRecyclerView.addOnScrollListener(new BottomEndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                // The id of the last listed notification is the cursor that asks for the next
                // older page of perPage items; the spinner is shown until the reply hides it.
                new GetNotifications(notificationList.get(notificationList.size() - 1).id, perPage, "prev");
                progressState(View.VISIBLE);
            }
        });
    }

    public class ViewHolder {
        RecyclerView notificationRecyclerView;
        LinearLayout settingLinearLayout, connectionStateLinearLayout, toolbarLinearLayout;
        ProgressBar loadingProgressBar;
        ScrollView noNotificationScrollView;
    }

    /**
     * EventBus subscribers run on the posting thread by default, so the spinner change is routed
     * through MyApplication.runOnUIThread rather than set directly.
     */
    private void progressState(final int visibility) {
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                vh.loadingProgressBar.setVisibility(visibility);
            }
        });
    }
}
