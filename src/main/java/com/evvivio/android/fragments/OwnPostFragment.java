/*
 * Shows one user's posts in a RecyclerView, loaded through socket requests whose replies come back
 * as EventBus events. onCreate reads the User and flag from the arguments and registers on the
 * bus. onCreateView builds the views, list and adapter, and asks for the latest page if the socket
 * is connected; a later connect asks again. Replies are merged into postList by id, newest at the
 * head for "latest" and appended for "prev", and scrolling to the bottom asks for the page older
 * than the last post. postList is shared with the adapter, so each change is followed by
 * notifyDataSetChanged.
 */
package com.evvivio.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetPosts;
import com.evvivio.android.AppSocket.Routes.OnNewPost;
import com.evvivio.android.BottomEndlessRecyclerOnScrollListener;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.adapter.MyPostRecyclerAdapter;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.User;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OwnPostFragment extends Fragment {
    private final String TAG = "MyPostsActivity";
    private final int perPage = 20;
    public LinearLayoutManager mLayoutManager;
    MyPostRecyclerAdapter myPostRecyclerAdapter;
    List<Post> postList;
    ViewHolder vh;
    User user;
    boolean participant = false;
    boolean my = false;

    /**
     * The returned fragment has no arguments, so the "User" and "Participant" entries that
     * onCreate reads must be supplied through setArguments.
     */
    public OwnPostFragment createInstance() {
        OwnPostFragment myPostFragment = new OwnPostFragment();
        return myPostFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens only inside this check, so a fragment without arguments receives no
        // socket events.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable("User");
            participant = getArguments().getBoolean("Participant");
            EventBus.getDefault().register(this);
            Log.e(TAG, "onCreate");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participant_post, container, false);
        initViewHolder(view);


        // Resetting participant here replaces the argument value, so the requests below and the
        // filter in onGetPostsEvent use false.
        participant = false;
        Log.e(TAG, "onCreate");
        initViewHolder(view);
        // The manager set here is the one made by the latest initViewHolder call, which is also
        // the manager that call's scroll listener reads positions from.
        vh.postRecyclerView.setLayoutManager(mLayoutManager);
        postList = new ArrayList<>();
        // The adapter gets postList itself, so later merges change it in place and only need a
        // notify; assigning a new list would leave the adapter on the old one.
        myPostRecyclerAdapter = new MyPostRecyclerAdapter(getActivity(), getActivity(), postList, user.id);
        vh.postRecyclerView.setAdapter(myPostRecyclerAdapter);
        // When not yet connected no request is sent here; onConnectEvent sends the same "latest"
        // request once the connection comes up.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect)
            new GetPosts(perPage, "latest", user.id, participant);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.e(TAG, "onDestroy");
    }

    @Subscribe
    public void onGetPostsEvent(GetPosts.GetOthersPostsEvent event) {
        // Replies for both flag values share this event type, so only the ones matching this
        // fragment's flag are merged.
        if (event.participant == participant) {
            addPostsToList(event.postList, event.method);
            // The empty hint appears only when a "latest" reply has no posts; an empty "prev"
            // reply leaves it hidden.
            if (event.method.equals("latest") && event.postList.size() == 0)
                vh.noQuestionTextView.setVisibility(View.VISIBLE);
            myPostRecyclerAdapter.notifyDataSetChanged();
            progressState(View.GONE);
        }
    }

    @Subscribe
    public void onNewPostResponseEvent(OnNewPost.NewPostResponseEvent event) {
    }

    @Subscribe
    public void onNewPostEvent(OnNewPost.NewPostEvent event) {
        // A pushed post goes to the top only if it belongs to the shown user and its id is not
        // already listed; the adapter is notified either way.
        if (!contain(event.post) && event.post.user.id == user.id)
            postList.add(0, event.post);
        myPostRecyclerAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent event) {
        new GetPosts(perPage, "latest", user.id, participant);
    }

    /**
     * Walking a "latest" batch from its end and inserting each post at index 0 keeps the batch
     * order at the head: [A,B,C] over [D] inserts C, B, then A, giving [A,B,C,D]. Any other method
     * string adds nothing.
     */
    public void addPostsToList(List<Post> postList, String method) {
        if (method.equals("latest")) {
            for (int i = postList.size() - 1; i >= 0; i--) {
                if (!contain(postList.get(i)))
                    this.postList.add(0, postList.get(i));
            }
        } else if (method.equals("prev")) {
            for (int i = 0; i < postList.size(); i++) {
                if (!contain(postList.get(i)))
                    this.postList.add(postList.get(i));
            }
        }
    }

    /**
     * Matches by id only, scanning the whole list, so a merge costs list size times batch size.
     */
    public boolean contain(Post post) {
        for (Post post1 : postList) {
            if (post1.id == post.id)
                return true;

        }
        return false;
    }

    /**
     * Each call makes a new layout manager before setListeners, which builds its listener around
     * mLayoutManager.
     */
    public void initViewHolder(View view) {
        vh = new ViewHolder();
        mLayoutManager = new LinearLayoutManager(getActivity());
        vh.postRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        vh.loadingProgressBar = (ProgressBar) view.findViewById(R.id.post_loading_pb);
        vh.noQuestionTextView = (TextView) view.findViewById(R.id.no_question_tv);
        setListeners();
    }

    public void setListeners() {
        BottomEndlessRecyclerOnScrollListener endlessRecyclerViewScrollListener = new BottomEndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The oldest loaded post's id is the cursor for the next "prev" page; an empty
                // list has no cursor, so nothing is asked for.
                if (postList.size() > 0) {
                    new GetPosts(postList.get(postList.size() - 1).id, perPage, "prev", user.id, participant);
                    progressState(View.VISIBLE);
                }
            }
        };

        vh.postRecyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
    }

    /**
     * Shows the spinner when a page is requested and hides it after each matching reply, by
     * handing the change to MyApplication.runOnUIThread.
     */
    private void progressState(final int visibility) {
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                vh.loadingProgressBar.setVisibility(visibility);
            }
        });
    }

    /**
     * Keeps the three views found in the layout so the handlers can reach them without looking
     * them up again.
     */
    private class ViewHolder {
        RecyclerView postRecyclerView;
        ProgressBar loadingProgressBar;
        TextView noQuestionTextView;

    }


}
