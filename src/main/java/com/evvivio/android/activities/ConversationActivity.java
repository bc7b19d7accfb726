/*
 * Shows a scrolling feed of "conversation" posts that arrive over the app socket as EventBus
 * events. On create, or on a later socket connect, it requests the latest page and subscribes to
 * new posts. Each page response is merged into one shared list that backs the adapter. When ads
 * are enabled in preferences, advertisement placeholders are inserted among a full page. Scrolling
 * to the bottom requests the previous page, using the last entry's id as the cursor. New posts are
 * pushed to the top unless a post with the same id is already listed.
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

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetPosts;
import com.evvivio.android.AppSocket.Routes.OnNewPost;
import com.evvivio.android.BottomEndlessRecyclerOnScrollListener;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.adapter.ConversationRecyclerAdapter;
import com.evvivio.android.classes.Post;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class ConversationActivity extends SecondPageActivity
{
    private final String TAG = "ConversationActivity";
    /**
     * Page size sent with every request, and the minimum number of newly added posts before
     * advertisement slots are inserted.
     */
    private final int perPage = 20;
    List<Post> postList;
    public LinearLayoutManager mLayoutManager;
    ConversationRecyclerAdapter conversationRecyclerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent, so response events posted by the socket routes
        // reach this activity's subscribers.
        EventBus.getDefault().register(this);
        // Runs before initViewHolder, because the findViewById lookups there need this layout in
        // place.
        setCustomToolbar(R.layout.activity_conversation, getString(R.string.conversation), -1);
        Log.e(TAG, "onCreate");
        initViewHolder();
        Answers.getInstance().logCustom(new CustomEvent("Conversation Activity").putCustomAttribute("mobile", Prefs.getString("phone_number", "")));

        // mLayoutManager is only created inside initViewHolder, so that call has to come before
        // this line.
        vh.postRecyclerView.setLayoutManager(mLayoutManager);
        postList = new ArrayList<>();
        // The adapter is given this same list instance, so later adds and inserts show up after
        // notifyDataSetChanged without passing a new list.
        conversationRecyclerAdapter = new ConversationRecyclerAdapter(this, this, postList);
        vh.postRecyclerView.setAdapter(conversationRecyclerAdapter);
        // If the socket is not connected yet, nothing is requested here; onConnectEvent sends the
        // same two requests once a connection is made.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect)
        {
            new GetPosts(perPage, "latest", new JSONArray().put("conversation"), true);
            new OnNewPost();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGetPostsEvent(GetPosts.GetConversationPostsEvent event)
    {
        if (Prefs.getString("adad_ads", "false").equals("true"))
        {
            // Sizes are taken before and after the merge, so only posts that were actually added
            // count; filtered-out and duplicate posts do not.
            int startSize = postList.size();
            addPostsToList(event.postList, event.method);
            int finalSize =  postList.size();
            // A full page was added: place ad items among the added posts (a "latest" page goes to the front)
            if((finalSize - startSize) >= perPage)
            {
                // For a "latest" page the new posts sit at the front. Example: 20 added to an
                // empty list gives finalSize 20, so ads go to indices 5, 10 and 15. A "prev" page
                // appends, so with startSize 20 and 20 added, finalSize is 40 and ads land at 25,
                // 30 and 35.
                if (event.method.equals("latest"))
                    finalSize -= startSize;
                Post adPost = new Post();
                adPost.type = "advertisement";
                postList.add(finalSize - 15, adPost);
                postList.add(finalSize - 10, adPost);
                postList.add(finalSize - 5, adPost);
            }
        }
        else
            addPostsToList(event.postList, event.method);

        // Called on every page response, ads or not, followed by hiding the bottom loading spinner
        // that onLoadMore shows.
        conversationRecyclerAdapter.notifyDataSetChanged();
        progressState(View.GONE);
    }

    @Subscribe
    public void onNewPostResponseEvent(OnNewPost.NewPostResponseEvent event)
    {
    }

    @Subscribe
    public void onNewPostEvent(OnNewPost.NewPostEvent event)
    {
        // Posts of other types are ignored entirely, and no refresh happens for them.
        if(event.post.type.equals("conversation"))
        {
            if (!contain(event.post))
                postList.add(0, event.post);
            conversationRecyclerAdapter.notifyDataSetChanged();
        }
    }
    @Subscribe
    public void onNewStateEvent(final AppSocket.NewStateEvent event)
    {
    }
    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent event)
    {
        // Same requests as in onCreate, so a connection made after the screen opened still loads
        // the first page and starts listening for new posts.
        new GetPosts(perPage, "latest", new JSONArray().put("conversation"), true);
        new OnNewPost();
    }

    /**
     * Merges a received page into the shared list, keeping only "conversation" posts whose id is
     * not listed yet. Methods other than "latest" and "prev" add nothing.
     */
    public void addPostsToList(List<Post> postList, String method)
    {
        if(method.equals("latest"))
        {
            // Walks backwards and inserts each post at index 0, so the page keeps its received
            // order at the top. For A, B, C, C goes in first, then B, then A, giving A, B, C.
            for(int i = postList.size() - 1 ; i >= 0 ; i--)
                if(postList.get(i).type.equals("conversation") && !contain(postList.get(i)))
                    this.postList.add(0, postList.get(i));
        }
        else if (method.equals("prev"))
        {
            // Older posts are appended in received order after everything already listed.
            for(int i = 0 ; i < postList.size() ; i++)
                if(postList.get(i).type.equals("conversation") && !contain(postList.get(i)))
                    this.postList.add(postList.get(i));

        }
    }

    /**
     * Duplicate check used by every insert path. It is a linear scan matching on id.
     */
    public boolean contain(Post post)
    {
        // Advertisement placeholders are never reported as present, so they never block an insert.
        if (post.type.equals("advertisement"))
            return false;
        for(Post loopPost : postList)
        {
            if(loopPost.id == post.id)
                return true;
        }
        return false;
    }
    ViewHolder vh;
    public void initViewHolder()
    {
        vh = new ViewHolder();
        mLayoutManager = new LinearLayoutManager(this);
        vh.postRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        vh.loadingProgressBar = (ProgressBar) findViewById(R.id.post_loading_pb);
        vh.noQuestionTextView = (TextView) findViewById(R.id.no_question_tv);
        setListeners();
    }
    private class ViewHolder
    {
        RecyclerView postRecyclerView;
        ProgressBar loadingProgressBar;
        TextView noQuestionTextView;
    }
    public void setListeners()
    {
        vh.postRecyclerView.addOnScrollListener(new BottomEndlessRecyclerOnScrollListener(mLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                if (postList.size() > 0)
                {
                    // The cursor is the id of the last entry in the list. The spinner stays
                    // visible until onGetPostsEvent hides it.
                    new GetPosts(postList.get(postList.size() - 1).id, perPage, "prev", new JSONArray().put("conversation"), true);
                    progressState(View.VISIBLE);
                }
            }
        });
    }
    private void progressState(final int visibility)
    {
        // Posted to the UI thread because subscribers without a thread mode run on whichever
        // thread posted the event.
        MyApplication.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                vh.loadingProgressBar.setVisibility(visibility);
            }
        });
    }
}
