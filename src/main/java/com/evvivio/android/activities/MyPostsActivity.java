/*
 * Shows a paged list of one user's posts, or of the posts they took part in, depending on the
 * "Participant" extra; the "MY" extra only chooses the toolbar title. onCreate reads the user,
 * builds the RecyclerView over postList and, if the socket is connected, asks for the newest page
 * with GetPosts. Replies reach the EventBus subscribers while the activity is resumed. "latest"
 * pages are prepended, and "prev" pages loaded by scrolling to the bottom are appended. New posts
 * pushed for the same user go to the top. An insert is skipped when a post with the same id is
 * already listed.
 */
package com.evvivio.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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

public class MyPostsActivity extends SecondPageActivity {

    private final String TAG = "MyPostsActivity";
    ViewHolder vh;
    public LinearLayoutManager mLayoutManager;
    List<Post> postList;
    /**
     * Page size sent with every GetPosts request, both the first "latest" load and each "prev"
     * page.
     */
    private final int perPage = 20;
    User user;
    MyPostRecyclerAdapter myPostRecyclerAdapter;
    /**
     * participant is forwarded to every GetPosts call and picks the title wording; my only picks
     * the title.
     */
    boolean participant = false, my = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // user is needed below: its id goes to the adapter and to every request, and its name
        // builds the title when "MY" is false.
        if (getIntent().getSerializableExtra("User") != null) {
            user = (User) getIntent().getSerializableExtra("User");
        }

        if (getIntent().getBooleanExtra("Participant", false)) {
            participant = true;
        }
        if (getIntent().getBooleanExtra("MY", false)) {
            my = true;
            if (participant) {
                setCustomToolbar(R.layout.activity_my_posts, getString(R.string.my_guidances), -1);
            } else {
                setCustomToolbar(R.layout.activity_my_posts, getString(R.string.my_activities), -1);
            }
        } else {
            if (participant) {
                setCustomToolbar(R.layout.activity_my_posts, getString(R.string.guidances_of) + " " + user.firstname + " " + user.lastname, -1);
            } else {
                setCustomToolbar(R.layout.activity_my_posts, getString(R.string.activities_of) + " " + user.firstname + " " + user.lastname, -1);
            }
        }

        Log.e(TAG, "onCreate");
        initViewHolder();

        vh.postRecyclerView.setLayoutManager(mLayoutManager);
        postList = new ArrayList<>();

        myPostRecyclerAdapter = new MyPostRecyclerAdapter(this, this, postList, user.id);
        vh.postRecyclerView.setAdapter(myPostRecyclerAdapter);

        // A request is sent here only when already connected; otherwise onConnectEvent sends the
        // same first request once the socket connects.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {
            new GetPosts(perPage, "latest", user.id, participant);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events posted while the activity is
        // not in front are not delivered to it.
        EventBus.getDefault().register(MyPostsActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(MyPostsActivity.this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Subscribe
    public void onGetPostsEvent(GetPosts.GetOthersPostsEvent event) {
        // The empty-state text is shown only for a "latest" reply with no posts, so an empty older
        // page at the end of scrolling does not show it over posts already listed.
        if (event.method.equals("latest")) {
            if (event.postList.size() == 0)
                vh.noQuestionTextView.setVisibility(View.VISIBLE);
        }

        addPostsToList(event.postList, event.method);
        myPostRecyclerAdapter.notifyDataSetChanged();

        progressState(View.GONE);
    }

    @Subscribe
    public void onNewPostResponseEvent(OnNewPost.NewPostResponseEvent event) {

    }

    @Subscribe
    public void onNewPostEvent(OnNewPost.NewPostEvent event) {

        // Only posts whose author id equals the shown user's id are inserted; the adapter is
        // notified either way.
        if (!contain(event.post) && event.post.user.id == user.id) {

            postList.add(0, event.post);
        }
        myPostRecyclerAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent event) {
        new GetPosts(perPage, "latest", user.id, participant);
    }

    public void addPostsToList(List<Post> postList, String method) {
        // For "latest", the page is walked from its end and each post is inserted at index 0, so
        // it keeps its order above existing items: with [X] listed and [A, B, C] received,
        // inserting C, then B, then A gives [A, B, C, X].
        if (method.equals("latest")) {
            for (int i = postList.size() - 1; i >= 0; i--) {
                if (!contain(postList.get(i))) {
                    this.postList.add(0, postList.get(i));
                }
            }
        } else if (method.equals("prev")) {
            for (int i = 0; i < postList.size(); i++) {
                if (!contain(postList.get(i))) {
                    this.postList.add(postList.get(i));
                }
            }
        }
    }

    /**
     * Matches by id with a linear scan, so merging a page costs the page size times the list
     * length.
     */
    public boolean contain(Post post) {
        boolean isIn = false;
        for (Post p : postList) {
            if (p.id == post.id) {
                isIn = true;
                break;
            }
        }
        return isIn;
    }

    public void initViewHolder() {
        vh = new ViewHolder();

        mLayoutManager = new LinearLayoutManager(this);

        vh.postRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        vh.loadingProgressBar = (ProgressBar) findViewById(R.id.post_loading_pb);
        vh.noQuestionTextView = (TextView) findViewById(R.id.no_question_tv);

        setListeners();
    }

    public void setListeners() {

        vh.postRecyclerView.addOnScrollListener(new BottomEndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The id of the last listed post is the cursor for the next older page; with an
                // empty list there is no cursor, so no request is sent and the spinner stays
                // hidden.
                if (postList.size() > 0) {
                    new GetPosts(postList.get(postList.size() - 1).id, perPage, "prev", user.id, participant);
                    progressState(View.VISIBLE);
                }
            }
        });
    }

    private class ViewHolder {

        RecyclerView postRecyclerView;
        ProgressBar loadingProgressBar;
        TextView noQuestionTextView;
    }

    /**
     * EventBus calls subscribers on the posting thread by default, so visibility changes are
     * handed to MyApplication.runOnUIThread instead of touching the view directly.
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
