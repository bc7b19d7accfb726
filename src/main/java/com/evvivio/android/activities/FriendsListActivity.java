/*
 * Shows the user's pending relationship requests and accepted friends in a single RecyclerView.
 * Each list is requested with GetRelationships, either at once when the socket is connected or
 * later on ConnectEvent. Replies come back as GetRelationshipsEvent and are merged into
 * friendshipList: entries with a user id already in the list are skipped, pending ones go to the
 * front and friends go to the end. Scrolling to the bottom asks for the next page of friends,
 * anchored at the last record. EventBus delivery happens only between onResume and onPause.
 */
package com.evvivio.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetRelationships;
import com.evvivio.android.AppSocket.Routes.SetRelationship;
import com.evvivio.android.BottomEndlessRecyclerOnScrollListener;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.adapter.FriendsListRecyclerAdapter;
import com.evvivio.android.classes.Friendship;
import com.evvivio.android.classes.User;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FriendsListActivity extends SecondPageActivity {
    ProgressBar loadingProgressBar;
    List<Friendship> friendshipList;
    RecyclerView friendsRecyclerView;
    FriendsListRecyclerAdapter friendsListRecyclerAdapter;
    public LinearLayoutManager mLayoutManager;
    /**
     * Pending requests are fetched in one large batch, while friends are paged 100 at a time
     * through onLoadMore.
     */
    private final int perPagePending = 1000;
    private final int perPage = 100;
    String friendsCount;
    User user;
    /**
     * Size of the most recent pending batch received, counting entries skipped as duplicates.
     */
    int pendingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomToolbar(R.layout.activity_friends_list, getString(R.string.my_friends_list), -1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#6047e8"));
        TextView title = toolbar.findViewById(R.id.title_tv);
        title.setTextColor(Color.parseColor("#ffffff"));
        ImageButton backButton = toolbar.findViewById(R.id.back_ib);
        backButton.setBackgroundDrawable(ContextCompat.getDrawable(FriendsListActivity.this, R.drawable.ic_back_white));


        mLayoutManager = new LinearLayoutManager(this);
        friendsRecyclerView = findViewById(R.id.friends_rv);
        loadingProgressBar = findViewById(R.id.progress);

        TextView friendshipListTitle = findViewById(R.id.friends_list_title_tv);

        // Without extras, the title keeps its layout text and friendsCount and user stay null.
        if (this.getIntent().getExtras() != null) {
            friendsCount = getIntent().getExtras().getString("FriendsCount");
            user = (User) getIntent().getSerializableExtra("User");
            friendshipListTitle.setText("شما هم‌اکنون " + Utilities.convertNumbersToPersian(friendsCount) + " دوست در برنامه لک‌لک دارید");
        }
        friendshipList = new ArrayList<>();
        progressState(View.VISIBLE);


        // When the socket is not connected yet, onConnectEvent sends the same two requests once a
        // connection is made.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {
            new GetRelationships(perPagePending, "latest", -1L, "pending");
            new GetRelationships(perPage, "latest", -1L, "friends");
        }

        friendsListRecyclerAdapter = new FriendsListRecyclerAdapter(this, friendshipList);
        friendsRecyclerView.setLayoutManager(mLayoutManager);
        friendsRecyclerView.setAdapter(friendsListRecyclerAdapter);
        friendsRecyclerView.addOnScrollListener(new BottomEndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Only page further while the last loaded entry is an accepted friend
                if (friendshipList.size() > 0 && friendshipList.get(friendshipList.size() - 1).status.equals("accepted")) {
                    // The last record's id anchors the "prev" page; with [pending A, friend B] the
                    // request starts from B's relationshipRecordId, since pending entries always
                    // sit at the front.
                    new GetRelationships(friendshipList.get(friendshipList.size() - 1).relationshipRecordId, perPage, "prev", -1L, "friends");
                }
            }
        });
    }

    @Subscribe
    public void onGetRelationshipsEvent(final GetRelationships.GetRelationshipsEvent event) {
        // new Handler() binds to the calling thread's Looper, so this assumes delivery on a thread
        // that has one; the 100 ms delay defers the refresh and the spinner hide.
        addFriendshipsToList(event.friendships, event.method, event.relationshipType);


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                friendsListRecyclerAdapter.notifyDataSetChanged();
                // The spinner hides after whichever response arrives first, pending or friends.
                progressState(View.GONE);
            }
        }, 100);
    }

    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent event) {
        new GetRelationships(perPagePending, "latest", -1L, "pending");
        new GetRelationships(perPage, "latest", -1L, "friends");
    }

    @Subscribe
    public void onSetRelationshipEvent(SetRelationship.SetRelationshipEvent event) {
        // Only successful relationship changes are passed on to update.
        if (event.status.success) {
            update(event);
        }
    }

    /**
     * Pending entries are inserted one by one at index 0, which reverses a batch: [P1, P2] ends up
     * as [P2, P1, ...]. Any relationship type other than "friends" or "pending" is ignored.
     */
    public void addFriendshipsToList(List<Friendship> rcvFriendshipList, String method, String relationShipType) {
        if (relationShipType.equals("friends")) {
            for (int i = 0; i < rcvFriendshipList.size(); i++) {
                if (!contain(rcvFriendshipList.get(i))) {
                    friendshipList.add(rcvFriendshipList.get(i));
                }
            }
        } else if (relationShipType.equals("pending")) {
            for (int i = 0; i < rcvFriendshipList.size(); i++) {
                if (!contain(rcvFriendshipList.get(i))) {
                    friendshipList.add(0, rcvFriendshipList.get(i));
                }
            }
            pendingCount = rcvFriendshipList.size();
        }
    }

    /**
     * A linear scan matching on user id, so each user appears at most once whether pending or
     * accepted; whichever entry arrived first is kept.
     */
    private boolean contain(Friendship f) {
        for (Friendship friendship : friendshipList) {
            if (friendship.user.id == f.user.id) return true;
        }
        return false;
    }

    public void update(SetRelationship.SetRelationshipEvent event) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here rather than in onCreate means replies that arrive while the activity is
        // paused are not delivered to it.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Goes through MyApplication.runOnUIThread so it is safe to call from the event handler and
     * from onCreate alike.
     */
    private void progressState(final int visibility) {
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadingProgressBar.setVisibility(visibility);
            }
        });
    }

}
