/*
 * Shows the signed-in user's notifications as a list that grows both ways without duplicates.
 * onCreateView asks for the "latest" page if the socket is connected, and a reconnect asks again.
 * Scrolling to the bottom asks for older items with "prev". Pages can arrive through the
 * GetNotifications listener callback or through the EventBus event. Both paths run the same merge,
 * addNotificationsToList. That merge checks for duplicates with contain and puts newer items on
 * top and older ones at the bottom. Single pushed notifications are placed first. The EventBus
 * registration lasts from onCreate to onDestroy. Bus events can therefore arrive while no view
 * exists and vh is still null.
 */
package com.evvivio.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetNotifications;
import com.evvivio.android.AppSocket.Routes.OnNewNotification;
import com.evvivio.android.BottomEndlessRecyclerOnScrollListener;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.activities.SettingActivity;
import com.evvivio.android.adapter.NotificationRecyclerAdapter2;
import com.evvivio.android.classes.Notification;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotificationFragment2 extends Fragment implements OnNewNotification.Listener,
        GetNotifications.Listener {

    /**
     * Public key string; nothing in this class reads it.
     */
    public static final String ITEMS_COUNT_KEY = "QuestionFragment$ItemsCount";
    private final String TAG = "QuestionFragment";
    /**
     * Page size for both the "latest" and the "prev" requests.
     */
    private final int perPage = 10;
    ViewHolder vh;
    List<Notification> notificationList;
    NotificationRecyclerAdapter2 notificationRecyclerAdapter;
    public LinearLayoutManager mLayoutManager;

    public static NotificationFragment2 createInstance() {
        NotificationFragment2 notificationFragment2 = new NotificationFragment2();
        return notificationFragment2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Log.e(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNewStateEvent(AppSocket.NewStateEvent event) {

        // Any exception in this block is swallowed without logging. That includes vh being null
        // when a state event arrives before onCreateView.
        try {
            // Compares the enum's toString with "connect", so it depends on the constant's name
            // matching that literal.
            if (event.connectionState.toString().equals("connect")) {
                vh.connectionStateLinearLayout.setVisibility(View.GONE);
                vh.toolbarLinearLayout.setVisibility(View.VISIBLE);
            } else {
                vh.connectionStateLinearLayout.setVisibility(View.VISIBLE);
                vh.toolbarLinearLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        initViewHolder(view);
        Log.e(TAG, "onCreateView");
        vh.settingLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SettingActivity.class);
                startActivity(i);
            }
        });
        // mLayoutManager is created in initViewHolder above, so that call has to come before this
        // line.
        vh.notificationRecyclerView.setLayoutManager(mLayoutManager);
        notificationList = new ArrayList<>();
        notificationRecyclerAdapter = new NotificationRecyclerAdapter2(getActivity(), notificationList);
        vh.notificationRecyclerView.setAdapter(notificationRecyclerAdapter);

        // Only the first page is requested here when connected. If the socket connects later,
        // onConnectEvent sends the same request.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {
            new GetNotifications(perPage, "latest");
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach");
    }

    public void initViewHolder(View view) {
        vh = new ViewHolder();
        mLayoutManager = new LinearLayoutManager(getActivity());
        vh.notificationRecyclerView = (RecyclerView) view.findViewById(R.id.new_notif_rv);
        vh.settingLinearLayout = (LinearLayout) view.findViewById(R.id.setting_ll);
        vh.loadingProgressBar = (ProgressBar) view.findViewById(R.id.notification_loading_pb);
        vh.connectionStateLinearLayout = (LinearLayout) view.findViewById(R.id.connection_state_ll);
        vh.toolbarLinearLayout = (LinearLayout) view.findViewById(R.id.toolbar_ll);
        vh.noNotificationScrollView = (ScrollView) view.findViewById(R.id.no_notification_sv);

        setListeners();
    }

    public void setListeners() {
        vh.notificationRecyclerView.addOnScrollListener(new BottomEndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The cursor is the id of the last list item, which is the oldest one shown, sent
                // with "prev". It reads the last element, so the list must not be empty when this
                // fires.
                new GetNotifications(notificationList.get(notificationList.size() - 1).id, perPage, "prev");
                progressState(View.VISIBLE);
            }
        });
    }

    public class ViewHolder {
        RecyclerView notificationRecyclerView;
        LinearLayout settingLinearLayout;
        ProgressBar loadingProgressBar;
        LinearLayout connectionStateLinearLayout, toolbarLinearLayout;
        ScrollView noNotificationScrollView;
    }

    @Override
    public void onGetNotifications(AppSocket.Status status, List<Notification> notifications, String method) {
        // Only an empty "latest" page shows the placeholder; an empty "prev" page simply ends
        // paging. The placeholder is never hidden here.
        if (method.equals("latest") && notifications.size() == 0) {
            vh.noNotificationScrollView.setVisibility(View.VISIBLE);
        }
        addNotificationsToList(notifications, method);
        notificationRecyclerAdapter.notifyDataSetChanged();
        progressState(View.GONE);
    }

    /**
     * The parameter shadows the field, so this.notificationList is the stored list and the bare
     * name is the incoming batch. For "latest", it walks the batch backwards and inserts each item
     * at index 0, which keeps the batch order on top. For example, batch [A,B,C] merged into [X]
     * gives [C,X], then [B,C,X], then [A,B,C,X]. For "prev", items are appended in order. Any
     * other method string adds nothing. Items already present by id are skipped in both cases.
     */
    public void addNotificationsToList(List<Notification> notificationList, String method) {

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
     * Linear scan by id over the stored list. Merging a batch of m items into n stored ones costs
     * about n×m comparisons.
     */
    public boolean contain(Notification notification) {

        for (Notification n : this.notificationList) {

            if (n.id == notification.id) {
                return true;
            }
        }
        return false;
    }

    @Subscribe
    public void onGetNotifications(GetNotifications.GetNotificationsEvent event) {

        if (event.method.equals("latest") && event.notificationList.size() == 0) {
            vh.noNotificationScrollView.setVisibility(View.VISIBLE);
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
        // Pushed notifications go on top unless one with the same id is already shown. The adapter
        // is refreshed either way.
        if (!contain(notification)) {
            notificationList.add(0, notification);
        }
        notificationRecyclerAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent event) {
        new GetNotifications(perPage, "latest");
    }

    private void progressState(final int visibility) {
        // The spinner is changed through MyApplication.runOnUIThread because callers include
        // socket and bus handlers as well as the scroll listener.
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                vh.loadingProgressBar.setVisibility(visibility);
            }
        });
    }
}
