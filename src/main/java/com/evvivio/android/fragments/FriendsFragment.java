/*
 * Shows another user's friends as a paged list fed by socket requests. The user comes from the
 * "User" argument, and onCreateView sends a "latest" GetRelationships request if the socket is
 * connected. Scrolling to the bottom asks for the next page by the last loaded record id. Replies
 * arrive as GetRelationshipsEvent on the EventBus, which this fragment only listens to between
 * onResume and onPause. Each reply is appended to the list and the adapter is refreshed.
 */
package com.evvivio.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetRelationships;
import com.evvivio.android.BottomEndlessRecyclerOnScrollListener;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.adapter.OthersFriendsRecyclerAdapter;
import com.evvivio.android.classes.FriendsRelationship;
import com.evvivio.android.classes.User;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FriendsFragment extends Fragment {

    ViewHolder vh;
    /**
     * Page size sent with every GetRelationships request, both the first one and each later page.
     */
    private final int perPage = 40;
    /**
     * Accumulates every page received; it is recreated empty in onCreateView, and its last element
     * is the cursor for the next page.
     */
    List<FriendsRelationship> friendsRelationships;
    User user;
    OthersFriendsRecyclerAdapter othersFriendsRecyclerAdapter;
    public LinearLayoutManager mLayoutManager;


    public static FriendsFragment newInstance() {
        FriendsFragment fragment = new FriendsFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null if no "User" argument was passed, yet user.id is read whenever a request
            // is built.
            user = (User) getArguments().getSerializable("User");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_friends, container, false);
        initViewHolder(view);

        // mLayoutManager is assigned inside initViewHolder, so that call must come first or the
        // layout manager set here would be null.
        vh.friendsRecyclerView.setLayoutManager(mLayoutManager);
        friendsRelationships = new ArrayList<>();

        othersFriendsRecyclerAdapter = new OthersFriendsRecyclerAdapter(getActivity(), friendsRelationships, user);
        vh.friendsRecyclerView.setAdapter(othersFriendsRecyclerAdapter);

        // The first page is requested only while the socket is connected; otherwise the list stays
        // empty until a scroll triggers paging.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {
            new GetRelationships(perPage, "latest", user.id, "friends");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so replies that arrive while the
        // fragment is paused are dropped and not added.
        EventBus.getDefault().register(this);
    }

    private class ViewHolder {
        RecyclerView friendsRecyclerView;
        ProgressBar loadingProgressBar;
        TextView noFriendTextView;
    }

    public void initViewHolder(View view) {
        vh = new ViewHolder();
        // Created before setListeners runs because the endless-scroll listener is constructed with
        // this manager.
        mLayoutManager = new LinearLayoutManager(getActivity());
        vh.friendsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        vh.loadingProgressBar = (ProgressBar) view.findViewById(R.id.post_loading_pb);
        vh.noFriendTextView = (TextView) view.findViewById(R.id.no_friend_tv);
        setListeners();
    }

    public void setListeners() {
        vh.friendsRecyclerView.addOnScrollListener(new BottomEndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Paging needs a cursor, so nothing is requested until at least one relationship
                // is loaded. The cursor is the relationshipRecordId of the last item, sent with
                // "prev".
                if (friendsRelationships.size() > 0) {
                    new GetRelationships(friendsRelationships.get(friendsRelationships.size() - 1).relationshipRecordId, perPage,
                            "prev", user.id, "friends");
                    progressState(View.VISIBLE);
                }
            }
        });
    }

    private void progressState(final int visibility) {
        // Visibility changes go through MyApplication.runOnUIThread because this is called from
        // EventBus handlers as well as the scroll listener.
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                vh.loadingProgressBar.setVisibility(visibility);
            }
        });
    }

    @Subscribe
    public void onFriendsEvent(GetRelationships.GetRelationshipsEvent event) {
        // Casts through a raw List to treat event.friendships as FriendsRelationship elements; the
        // cast is unchecked, so a wrong element type would only fail later when an element is
        // read.
        List<FriendsRelationship> friends = (List<FriendsRelationship>) (List) event.friendships;
        friendsRelationships.addAll(friends);

        // The empty message checks the accumulated total, not the batch, so it appears only when
        // nothing has ever loaded. Nothing in this class hides it again.
        if (friendsRelationships.size() == 0) {
            vh.noFriendTextView.setVisibility(View.VISIBLE);
        }
        othersFriendsRecyclerAdapter.notifyDataSetChanged();
        // Hides the spinner after every reply, including the first page, which never showed it.
        progressState(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
