/*
 * Lists recommended users from the "explore.users" recommendation request in a RecyclerView.
 * onCreate shows the spinner and, if the socket is connected, requests perPage items; otherwise
 * onConnectEvent sends the same request later. Each GetRecommendationsEvent appends unseen
 * entries, then refreshes the adapter and hides the spinner on the UI thread. There is no paging:
 * every request asks for the same first batch, and duplicates are dropped by user id.
 */
package com.evvivio.android.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetRecommendations;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.adapter.RecommendRecyclerAdapter;
import com.evvivio.android.classes.Recommend;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecommendationActivity extends SecondPageActivity {


    RecommendRecyclerAdapter recommendRecyclerAdapter;
    List<Recommend> recommends;
    /**
     * Number of recommendations asked for in each request, from onCreate and from every reconnect.
     */
    int perPage = 15;
    ProgressBar loadingProgressBar;
    RecyclerView recyclerView;
    public LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomToolbar(R.layout.activity_recommendation, getString(R.string.recommendation), -1);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);

        loadingProgressBar = (ProgressBar) findViewById(R.id.progress);

        recommends = new ArrayList<>();
        recyclerView.setLayoutManager(mLayoutManager);
        recommendRecyclerAdapter = new RecommendRecyclerAdapter(this, recommends, false);
        recyclerView.setAdapter(recommendRecyclerAdapter);

        progressState(View.VISIBLE);
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {
            new GetRecommendations(perPage, "explore.users");
        }

    }

    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent event) {
        new GetRecommendations(perPage, "explore.users");
    }

    @Subscribe
    public void onGetRecommendationsEvent(GetRecommendations.GetRecommendationsEvent event) {
        addRecommendToList(event.recommends);

        // Only the adapter refresh and spinner change are posted through
        // MyApplication.runOnUIThread; EventBus calls this subscriber on the posting thread by
        // default.
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                recommendRecyclerAdapter.notifyDataSetChanged();
                progressState(View.GONE);
            }
        });

    }

    public void addRecommendToList(List<Recommend> recommendList) {

        // Appends in received order, so earlier batches stay on top and a repeated batch after a
        // reconnect adds only entries with new user ids.
        for (int i = 0; i < recommendList.size(); i++) {
            if (!contain(recommendList.get(i))) {
                recommends.add(recommendList.get(i));
            }
        }
    }

    /**
     * Two entries match when both have a user with the same id; an entry whose user is null never
     * counts as listed, so such entries are always appended.
     */
    private boolean contain(Recommend recommend) {

        boolean isIn = false;
        if (recommend.user != null) {
            for (Recommend r : recommends) {
                if (r.user != null && r.user.id == recommend.user.id) {
                    isIn = true;
                    break;
                }
            }
        }
        return isIn;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed; a reply or connect event posted while the activity is
        // paused is not delivered to it.
        EventBus.getDefault().register(RecommendationActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(RecommendationActivity.this);

    }

    private void progressState(final int visibility) {
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadingProgressBar.setVisibility(visibility);
            }
        });
    }
}
