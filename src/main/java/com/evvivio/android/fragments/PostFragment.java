/*
 * Shows a scrolling feed of posts that can switch between a general feed and a friends feed, and
 * keeps it current from socket responses. Request objects such as GetPosts and GetRecommendations
 * are constructed and discarded, and their results come back through the EventBus @Subscribe
 * handlers. Those handlers merge posts into postList, which is the same list the adapter displays,
 * so every change is followed by notifyDataSetChanged. onCreate must run before onCreateView,
 * because it registers with EventBus and creates the Timer that onCreateView cancels and replaces.
 * While the friends feed is shown, a 30-second timer asks for newer posts, and a two-step tutorial
 * overlay can appear after the first page of posts has loaded.
 */
package com.evvivio.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetPosts;
import com.evvivio.android.AppSocket.Routes.GetRecommendations;
import com.evvivio.android.AppSocket.Routes.OffNewPost;
import com.evvivio.android.AppSocket.Routes.OffPostsUpdate;
import com.evvivio.android.AppSocket.Routes.OnNewPost;
import com.evvivio.android.AppSocket.Routes.OnPostsUpdate;
import com.evvivio.android.AppSocket.Routes.SetProfile;
import com.evvivio.android.BottomEndlessRecyclerOnScrollListener;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.activities.ChoosePostTypeActivity;
import com.evvivio.android.adapter.PostRecyclerAdapter;
import com.evvivio.android.classes.MyProfileEvent;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.PrefsKey;
import com.evvivio.android.classes.Recommend;
import com.evvivio.android.ui.BoldSansButton;
import com.pixplicity.easyprefs.library.Prefs;

import ir.adad.client.AdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives feed data in two ways: through direct listener callbacks (onGetPosts, onNewPost) and
 * through EventBus events. Both paths mutate postList and then refresh the adapter.
 */
public class PostFragment extends Fragment implements OnNewPost.Listener, GetPosts.Listener, View.OnClickListener {

    public static final String ITEMS_COUNT_KEY = "PostFragment$ItemsCount";
    private final String TAG = "PostFragment";
    /**
     * Page size for every GetPosts request. onGetPostsEvent also uses it as the threshold for
     * inserting advertisement items.
     */
    private final int perPage = 30;
    private final int perPageForRecom = 20;
    private WeakReference<Callbacks> mCallbacks;

    /**
     * Index where the card grouping user recommendations is inserted when the feed already has
     * more items than this.
     */
    final int RECOMMEND_ITEM_POSITION = 3;
    final int ADVERTISEMENT_ITEM_POSITION = 5;

    ViewHolder vh;
    PostRecyclerAdapter postRecyclerAdapter;

    public LinearLayoutManager mLayoutManager;

    /**
     * Shared by reference with postRecyclerAdapter, so in-place edits show up after a notify call.
     * Items are real posts or synthetic cards built here, whose type or recommends marks them.
     */
    List<Post> postList;
    List<Recommend> recommends;


    String friendsCount;
    boolean isFriends = false;
    /**
     * Blocks a second category switch until the first posts event after the previous switch has
     * arrived and set this back to true.
     */
    boolean isFinish = true;
    /**
     * Read when the instance is constructed, before onCreateView sets the preference to false. On
     * the very first run this stays true, and the tutorial is not shown.
     */
    boolean isFirstRun = Prefs.getBoolean(PrefsKey.IS_FIRST_RUN, true);
    ShowcaseView showcaseView;
    ViewTarget t1, t2;
    Timer timer;
    /**
     * Polling period in milliseconds: 30000 means one check for newer friends-feed posts every 30
     * seconds.
     */
    long timerCount = 30000;
    /**
     * Counts clicks on the tutorial overlay. A count of 0 moves the highlight to the second
     * target, and 1 hides the overlay and records completion.
     */
    int showCaseCount = 0;
    /**
     * Child index in the RecyclerView of the post whose profile area the tutorial highlights.
     */
    int item;
    boolean isShowCaseOnScreen = false;

    /**
     * On load, inserts a synthetic post of type "advertisement". Only the type is set, and
     * contain() never treats such a post as a duplicate.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Log.e("Adad", "onAdLoaded");
            Post advPost = new Post();
            advPost.type = "advertisement";
            // Example: with 8 items, the post goes in at index 5, giving 9 items, and the same
            // object then goes in at index 8, just before the last item. With 5 or fewer items it
            // is simply appended.
            if (postList.size() > ADVERTISEMENT_ITEM_POSITION) {
                postList.add(ADVERTISEMENT_ITEM_POSITION, advPost);
                postList.add(postList.size() - 1, advPost);
            } else {
                postList.add(advPost);
            }
        }

        @Override
        public void onAdFailedToLoad() {
            Log.e("Adad", "onAdFailedToLoad");
        }

        @Override
        public void onMessageReceive(JSONObject message) {
            Log.e("Adad", "onMessageReceive");
        }

        @Override
        public void onRemoveAdsRequested() {
            Log.e("Adad", "onRemoveAdsRequested");
        }
    };

    public PostFragment() {

    }

    public static PostFragment createInstance() {
        PostFragment postFragment = new PostFragment();
        return postFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the @Subscribe methods receive events. onDestroy unregisters before
        // the fragment goes away.
        EventBus.getDefault().register(this);
        // Created here so that onCreateView can always cancel an existing timer before scheduling
        // a fresh one.
        timer = new Timer();
        Log.e(TAG, "onCreate");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        OffNewPost offNewPost = new OffNewPost();
        OffPostsUpdate offPostsUpdate = new OffPostsUpdate();
        EventBus.getDefault().unregister(this);
        // Stops polling. A cancelled Timer cannot schedule again, which is why later code always
        // builds a new one.
        timer.cancel();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post, container, false);
        initViewHolder(view);

        Log.e(TAG, "onCreateView");
        // Clears the first-run flag, so fragments constructed later read false and may show the
        // tutorial.
        Prefs.putBoolean(PrefsKey.IS_FIRST_RUN, false);

        // mLayoutManager is created inside initViewHolder, so that call must come before this
        // line.
        vh.postRecyclerView.setLayoutManager(mLayoutManager);

        // Fresh lists on every view creation. The adapter keeps this exact list, so it must not be
        // reassigned later, only mutated.
        postList = new ArrayList<>();
        recommends = new ArrayList<>();
        postRecyclerAdapter = new PostRecyclerAdapter(getActivity(), getActivity(), postList, isFriends, friendsCount);
        vh.postRecyclerView.setAdapter(postRecyclerAdapter);


        // Replaces the timer because a Timer can be scheduled only before it is cancelled. A delay
        // of 0 runs GetNextPosts at once, but it does nothing unless the friends feed is active.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new GetNextPosts(), 0, timerCount);

        // Requests go out here only when the socket is already connected. Otherwise onConnectEvent
        // sends the same requests once the connection comes up.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect) {

            JSONArray types = new JSONArray();
            types.put("question");
            types.put("content");
            types.put("medical-question");

            // The friends feed also asks for "conversation" posts and passes an extra argument of
            // 1. The general feed instead creates OnNewPost alongside its request.
            if (isFriends) {
                types.put("conversation");
                new GetPosts(perPage, "latest", types, 1);
            } else {
                OnNewPost onNewPost = new OnNewPost();
                new GetPosts(perPage, "latest", types);
            }

            new GetRecommendations(perPageForRecom, "explore.posts");

            OnPostsUpdate onPostsUpdate = new OnPostsUpdate();

        }

        return view;

    }


    @Override
    public void onGetPosts(AppSocket.Status status, List<Post> postList, String keyword) {
        addPostsToList(postList, keyword);
        postRecyclerAdapter.notifyDataSetChanged(isFriends);
        progressState(View.GONE);
    }

    @Subscribe
    public void onGetPostsEvent(GetPosts.GetPostsEvent getPostsEvent) {
        // Advertisements are added only when the stored preference is the string "true", and only
        // for a full page. Example: 0 items before and a page of 30 after gives an ad at index 18,
        // then another at index 28 of the now 31-item list.
        if (Prefs.getString("adad_ads", "false").equals("true")) {
            int beforeAdvPostSize = postList.size();
            addPostsToList(getPostsEvent.postList, getPostsEvent.method);
            int afterAdvPostSize = postList.size();
            if ((afterAdvPostSize - beforeAdvPostSize) >= perPage) {
                Post advPost = new Post();
                advPost.type = "advertisement";
                postList.add(afterAdvPostSize - 12, advPost);
                postList.add(afterAdvPostSize - 2, advPost);
            }
        } else {
            addPostsToList(getPostsEvent.postList, getPostsEvent.method);
        }

        postRecyclerAdapter.notifyDataSetChanged(isFriends);
        progressState(View.GONE);
        // Marks the pending page as arrived, which lets onCategoryReceived accept the next switch.
        isFinish = true;


        // The tutorial needs all of the following: none is on screen, the WELCOME preference is
        // set, TUTORIAL_1 is not yet recorded, and this is not the first run.
        if (!isShowCaseOnScreen
                && (Prefs.getBoolean("WELCOME", false))
                && (!Prefs.getBoolean(PrefsKey.TUTORIAL_1, false))) {
            if (!isFirstRun) {
                isShowCaseOnScreen = true;
                Handler h = new Handler();
                // The 100 ms delay gives the RecyclerView time to lay out children after the
                // notify above, so that getChildAt can find them.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (postList.size() > 2) {
                            // Targets the second visible child. If the first item is a
                            // recommendation card, it targets the third child instead, so that a
                            // real post's profile area is highlighted.
                            item = 1;
                            if (postList.get(0).recommends != null) {
                                item = 2;
                            }
                            if (vh.postRecyclerView.getChildAt(item) != null
                                    && vh.postRecyclerView.getChildAt(item).findViewById(R.id.profile_ll) != null) {

                                t1 = new ViewTarget(vh.postRecyclerView.getChildAt(item).findViewById(R.id.profile_ll));
                                // The second target is the category switch inside the first
                                // visible child. onClick shows it after the first tap.
                                t2 = new ViewTarget(vh.postRecyclerView.getChildAt(0).findViewById(R.id.category_switch));

                                showCaseView(getActivity());
                            }
                        }
                    }
                }, 100);
            }
        }
    }

    @Subscribe
    public void onGetRecommendationsEvent(GetRecommendations.GetRecommendationsEvent getRecommendationsEvent) {
        // addRecommendToList acts only on the first non-empty batch, so repeated events leave the
        // feed unchanged until a category switch clears recommends.
        addRecommendToList(getRecommendationsEvent.recommends);
        postRecyclerAdapter.notifyDataSetChanged(isFriends);
        progressState(View.GONE);
    }

    @Override
    public void onNewPostResponse(AppSocket.Status status) {

    }

    @Subscribe
    public void onNewPostResponseEvent(OnNewPost.NewPostResponseEvent newPostResponseEvent) {
    }

    @Override
    public void onNewPost(Post post) {
        // Only these three post types are shown. Anything else, including conversations, is
        // ignored here. A post whose id is already present is not added again, but the list is
        // still refreshed.
        if (post.type.equals("question") || post.type.equals("content") || post.type.equals("medical-question")) {
            if (!contain(post)) {
                postList.add(0, post);
            }
            postRecyclerAdapter.notifyDataSetChanged(isFriends);
        }

    }

    @Subscribe
    public void onNewPostEvent(OnNewPost.NewPostEvent newPostEvent) {
        if (newPostEvent.post.type.equals("question") || newPostEvent.post.type.equals("content") || newPostEvent.post.type.equals("medical-question")) {
            if (!contain(newPostEvent.post)) {
                // Keeps an advertisement card pinned at index 0 by inserting new posts just after
                // it.
                if (isAdvertiseInFirstItem())
                    postList.add(1, newPostEvent.post);
                else
                    postList.add(0, newPostEvent.post);
            }
            // The list changes on the thread that delivers the event, while the adapter refresh is
            // handed to the UI thread.
            MyApplication.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    postRecyclerAdapter.notifyDataSetChanged(isFriends);
                }
            });

        }
    }

    @Subscribe
    public void onPostUpdateEvent(OnPostsUpdate.UpdatePostEvent updatePostEvent) {
        if (updatePostEvent.post.type.equals("question") || updatePostEvent.post.type.equals("content") || updatePostEvent.post.type.equals("medical-question")) {
            // update() merges changed fields into the existing post, or removes it when it is
            // marked deleted.
            update(updatePostEvent.post);
            MyApplication.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    postRecyclerAdapter.notifyDataSetChanged(isFriends);
                }
            }, 100);
        }
    }


    @Subscribe
    public void onNewStateEvent(AppSocket.NewStateEvent newStateEvent) {
        try {
            // A connected state hides the connection banner and shows the toolbar, and any other
            // state does the reverse. Exceptions are dropped, which includes an event that arrives
            // before onCreateView has created vh.
            if (newStateEvent.connectionState.toString().equals("connect")) {
                vh.connectionStateLinearLayout.setVisibility(View.GONE);
                vh.toolbarLinearLayout.setVisibility(View.VISIBLE);
            } else {
                vh.connectionStateLinearLayout.setVisibility(View.VISIBLE);
                vh.toolbarLinearLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent connectEvent) {

        // Each reconnection repeats the initial requests for the current category. The ids already
        // in the list stop duplicates from piling up.
        JSONArray types = new JSONArray();
        types.put("question");
        types.put("content");
        types.put("medical-question");

        if (!isFriends) {
            OnNewPost onNewPost = new OnNewPost();
            new GetPosts(perPage, "latest", types);
        } else {
            types.put("conversation");
            new GetPosts(perPage, "latest", types, 1);
        }

        new GetRecommendations(perPageForRecom, "explore.posts");

        OnPostsUpdate onPostsUpdate = new OnPostsUpdate();

        // Profile version sync happens only on connect events, not on the initial request path in
        // onCreateView.
        sendAppVersionToServer();

    }

    /**
     * Merges a server page into the feed, skipping posts whose id is already present. A method
     * other than "latest", "prev" or "next" adds nothing.
     */
    public void addPostsToList(List<Post> postList, String method) {
        if (method.equals("latest")) {

            // Walks backwards while inserting at the front, so the page keeps its order. Example:
            // [A,B,C] is inserted as C, then B, then A, leaving [A,B,C] at the top.
            for (int i = postList.size() - 1; i >= 0; i--) {
                if (!contain(postList.get(i))) {
                    if (isAdvertiseInFirstItem())
                        this.postList.add(1, postList.get(i));
                    else
                        this.postList.add(0, postList.get(i));
                }
            }
        } else if (method.equals("prev")) {
            // Older posts from infinite scroll are appended at the bottom in the order received.
            for (int i = 0; i < postList.size(); i++) {
                if (!contain(postList.get(i))) {
                    this.postList.add(postList.get(i));
                }
            }
        } else if (method.equals("next")) {
            // Walks forwards while inserting at the front. Example: [A,B,C] ends up at the top as
            // [C,B,A].
            for (int i = 0; i < postList.size(); i++) {
                if (!contain(postList.get(i))) {
                    if (isAdvertiseInFirstItem())
                        this.postList.add(1, postList.get(i));
                    else
                        this.postList.add(0, postList.get(i));
                }
            }
        }
    }

    /**
     * Returns true only when index 0 holds a card whose first recommendation carries advertisement
     * data. An empty feed returns false.
     */
    private boolean isAdvertiseInFirstItem() {
        boolean isAdvertise = false;
        if (postList.size() > 0) {
            Post adsPost = postList.get(0);
            if (adsPost.recommends != null && adsPost.recommends.size() > 0) {
                if (adsPost.recommends.get(0).advertisement != null)
                    isAdvertise = true;
            }
        }
        return isAdvertise;
    }

    public void addRecommendToList(List<Recommend> recommendList) {
        // Runs only when no recommendations are held yet and the incoming list is not empty. Every
        // recommendation is recorded in recommends before the cards are built.
        if (recommends.size() == 0 && recommendList.size() != 0) {
            recommends.addAll(recommendList);

            // Groups all recommendations of type "user" into one card. The card is placed at index
            // 3, or appended when the feed has 3 or fewer items.
            Post userRecomPost = new Post();
            userRecomPost.recommends = new ArrayList<Recommend>();
            for (Recommend userRecommand : recommendList) {
                if (userRecommand.type.equals("user")) {
                    userRecomPost.recommends.add(userRecommand);
                }
            }
            if (userRecomPost.recommends.size() > 0) {
                if (postList.size() > RECOMMEND_ITEM_POSITION)
                    postList.add(RECOMMEND_ITEM_POSITION, userRecomPost);
                else
                    postList.add(userRecomPost);
            }


            // each advertisement recommendation gets its own post at the position it asks for, or last in a shorter feed
            Post adsRecomPost = new Post();
            adsRecomPost.recommends = new ArrayList<Recommend>();
            for (Recommend adsRecommand : recommendList) {
                if (adsRecommand.type.equals("advertisement")) {
                    adsRecomPost.recommends.add(adsRecommand);
                    // Example: an advertisement asking for position 2 in a 10-item feed goes in at
                    // index 2. One asking for 40 in the same feed goes in at index 10, at the end.
                    postList.add(Math.min(adsRecommand.advertisement.position, postList.size()), adsRecomPost);
                    // A new card object follows each insertion, so no card instance is placed in
                    // the list twice.
                    adsRecomPost = new Post();
                    adsRecomPost.recommends = new ArrayList<Recommend>();
                }
            }

        }
    }

    /**
     * Duplicate check. Posts are compared by id with ==, and advertisement posts never count as
     * present. Recommend items are compared by their user's id against recommends, and any other
     * object counts as present.
     */
    private boolean contain(Object object) {
        if (object instanceof Post) {
            Post post = (Post) object;
            if (post.type.equals("advertisement"))
                return false;
            for (Post post1 : postList) {
                if (post1.id == post.id)
                    return true;
            }
        } else if (object instanceof Recommend) {
            Recommend recommend = (Recommend) object;
            for (Recommend recommend1 : recommends) {
                if (recommend1.user.id == recommend.user.id)
                    return true;
            }
        } else
            return true;
        return false;
    }

    /**
     * Removes the first post with a matching id. The break stops the for-each right after the
     * removal, before the iterator is used again.
     */
    private void remove(Post post) {
        for (Post post1 : postList) {
            if (post1.id == post.id) {
                postList.remove(post1);
                break;
            }
        }
    }

    /**
     * Applies a partial update to the first post with the same id. Posts not in the feed are
     * ignored.
     */
    private void update(Post updatePost) {
        for (int i = 0; i < postList.size(); i++) {

            Post oldPost = postList.get(i);

            if (oldPost.id == updatePost.id) {

                // A non-empty deleted_at removes the post instead of merging it.
                if (updatePost.deleted_at != null && !updatePost.deleted_at.equals("")) {
                    postList.remove(oldPost);
                    break;
                }

                // Zero and null values mean "not sent", so a merge can never set the comment count
                // back to 0 or clear the text, the user or the last period.
                if (updatePost.comment_count != 0)
                    oldPost.comment_count = updatePost.comment_count;
                if (updatePost.text != null)
                    oldPost.text = updatePost.text;
                if (updatePost.user != null)
                    oldPost.user = updatePost.user;
                if (updatePost.user_last_period != null)
                    oldPost.user_last_period = updatePost.user_last_period;

                postList.set(i, oldPost);
                break;
            }
        }
    }

    // Polls for newer posts while the friends feed is shown.
    class GetNextPosts extends TimerTask {


        @Override
        public void run() {
            // Runs on the Timer's background thread. Work happens only in the friends feed, which
            // also includes conversations.
            if (isFriends) {
                JSONArray types = new JSONArray();
                types.put("question");
                types.put("content");
                types.put("conversation");
                types.put("medical-question");
                // Requires a real post to exist: more than one item when index 0 is an
                // advertisement card, otherwise at least one. The id of the newest real post
                // anchors the "next" request.
                if (postList.size() > (isAdvertiseInFirstItem() ? 1 : 0)) {
                    if (isAdvertiseInFirstItem())
                        new GetPosts(postList.get(1).id, perPage, "next", types, 1);
                    else
                        new GetPosts(postList.get(0).id, perPage, "next", types, 1);
                }
            }

        }
    }

    /**
     * Must run before the adapter is set, because it creates mLayoutManager and the scroll
     * listener that uses it.
     */
    public void initViewHolder(View view) {
        vh = new ViewHolder();
        mLayoutManager = new LinearLayoutManager(getActivity());

        vh.mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        vh.mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        vh.postRecyclerView = (RecyclerView) view.findViewById(R.id.s_recyclerView);
        vh.connectionStateLinearLayout = (LinearLayout) view.findViewById(R.id.connection_state_ll);
        vh.toolbarLinearLayout = (LinearLayout) view.findViewById(R.id.toolbar_ll);
        vh.loadingProgressBar = (ProgressBar) view.findViewById(R.id.post_loading_pb);
        vh.askLinearLayout = (LinearLayout) view.findViewById(R.id.ask_ll);

        setListeners();
    }

    public void setListeners() {
        vh.postRecyclerView.addOnScrollListener(new BottomEndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads older posts once scrolling reaches the bottom, anchored on the last item's
                // id. An empty feed sends nothing.
                if (postList.size() > 0) {
                    JSONArray types = new JSONArray();
                    types.put("question");
                    types.put("content");
                    types.put("medical-question");

                    Post lastPost = postList.get(postList.size() - 1);

                    // An item with an id below 1 at the end is skipped in favour of the one before
                    // it, if that exists, so the anchor is a post with a usable id.
                    if (lastPost.id < 1) {
                        if ((postList.size() - 2) >= 0) {
                            lastPost = postList.get(postList.size() - 2);
                        }
                    }

                    if (isFriends) {
                        types.put("conversation");
                        new GetPosts(lastPost.id, perPage, "prev", types, 1);
                    } else {
                        new GetPosts(lastPost.id, perPage, "prev", types);
                    }
                    progressState(View.VISIBLE);
                }
            }
        });

        vh.askLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event with the stored phone number, then opens the screen for
                // choosing a post type.
                Answers.getInstance().logCustom(new CustomEvent("Question Button")
                        .putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
                Intent intent = new Intent(getActivity(), ChoosePostTypeActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Callers include socket handlers and timer code, so the visibility change is posted to the UI
     * thread.
     */
    private void progressState(final int visibility) {
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                vh.loadingProgressBar.setVisibility(visibility);
            }
        });
    }

    private void sendAppVersionToServer() {
        // Sends nothing unless a non-empty token is stored.
        if (!Prefs.getString("token", "").equals("")) {

            if (Prefs.getString(MyApplication.APP_VERSION,"").equals("")) {
                SetProfile setProfile = new SetProfile();
            } else {
                String oldVersion = Prefs.getString(MyApplication.APP_VERSION,"");
                String newVersion = "1.0.2";
                // Compares the strings character by character. Example: a stored "1.0.1" sorts
                // before "1.0.2", so SetProfile is created, while a stored "1.0.2" gives 0 and
                // nothing is sent.
                if (newVersion.compareTo(oldVersion) > 0) {
                    SetProfile setProfile = new SetProfile();
                }
            }
        }
    }


    @Subscribe
    public void onCategoryReceived(PostRecyclerAdapter.Friend friend) {

        // Ignores events that keep the current category, and events that arrive while the previous
        // switch's first page is still pending.
        if (isFriends != friend.isFriends && isFinish) {

            isFinish = false;
            isFriends = friend.isFriends;
            // Clearing both lists empties the feed and also lets addRecommendToList accept the
            // next recommendations.
            postList.clear();
            recommends.clear();


            postRecyclerAdapter.notifyDataSetChanged(isFriends);

            setListeners();

            JSONArray types = new JSONArray();
            types.put("question");
            types.put("content");
            types.put("medical-question");

            progressState(View.VISIBLE);

            // The friends feed restarts polling with a fresh Timer, because the old one may
            // already be cancelled. The general feed stops polling and creates OnNewPost instead.
            if (isFriends) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(new GetNextPosts(), 0, timerCount);

                types.put("conversation");

                OffNewPost offNewPost = new OffNewPost();

                new GetPosts(perPage, "latest", types, 1);
            } else {
                timer.cancel();

                new GetPosts(perPage, "latest", types);
                OnNewPost onNewPost = new OnNewPost();

            }


            new GetRecommendations(perPageForRecom, "explore.posts");
        }
    }


    /**
     * Builds the first tutorial step on target t1. The title paint is 18dp and the text paint
     * 16dp, and the custom button sits bottom-left with 16dp margins. Example: at density 2.0 the
     * margin is 32 px.
     */
    public void showCaseView(Activity activity) {
        vh.postRecyclerView.smoothScrollToPosition(0);

        int title_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        TextPaint mTextPaint1 = new TextPaint();
        mTextPaint1.setTextSize(title_size);
        mTextPaint1.setColor(ContextCompat.getColor(activity, R.color.white));
        mTextPaint1.setTypeface(Typeface.createFromAsset(MyApplication.context.getAssets(), "fonts/IRANSansMobile_Bold.ttf"));

        int text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextPaint mTextPaint2 = new TextPaint();
        mTextPaint2.setTextSize(text_size);
        mTextPaint2.setColor(ContextCompat.getColor(activity, R.color.white));
        mTextPaint2.setTypeface(Typeface.createFromAsset(MyApplication.context.getAssets(), "fonts/IRANSansMobile_Bold.ttf"));

        RelativeLayout.LayoutParams lps
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int margin = Float.valueOf(16 * getResources().getDisplayMetrics().density).intValue();
        lps.setMargins(margin, margin, margin, margin);

        Button button = new BoldSansButton(activity);
        button.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.rounded_button_white));
        button.setText(activity.getString(R.string.next));
        button.setTextColor(ContextCompat.getColor(activity, R.color.purple_1));

        // The title is only two line breaks, so the title paint sets spacing rather than words.
        // The fragment itself handles the overlay's clicks.
        showcaseView = new ShowcaseView.Builder(activity)
                .withMaterialShowcase()
                .setTarget(t1)
                .setStyle(R.style.CustomShowcaseTheme)
                .setContentTitlePaint(mTextPaint1)
                .setContentTextPaint(mTextPaint2)
                .setContentTitle("\n\n")
                .setContentText(getString(R.string.tutorial_21))
                .replaceEndButton(button)
                .setOnClickListener(this)
                .build();

        showcaseView.setButtonPosition(lps);
        showcaseView.setButtonText(getString(R.string.next));
        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
        showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
        // When the highlighted post is the second child, the text goes below it, and otherwise
        // above it.
        if (item == 1)
            showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
        else
            showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
    }


    @Override
    public void onClick(View view) {
        // The first tap moves the highlight to the category switch, and the second hides the
        // overlay and records TUTORIAL_1. Later taps only increase the count.
        switch (showCaseCount) {
            case 0:
                if (t2 != null) {
                    try {
                        RelativeLayout.LayoutParams lps
                                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        int margin = Float.valueOf(16 * getResources().getDisplayMetrics().density).intValue();
                        lps.setMargins(margin, margin, margin, margin);
                        // The overlay moves only when the target reports a point. A
                        // NullPointerException while building this step is printed and otherwise
                        // ignored.
                        if (t2.getPoint() != null) {

                            showcaseView.setShowcase(t2, true);
                            showcaseView.setButtonText(getString(R.string.ok));
                            showcaseView.setButtonPosition(lps);
                            showcaseView.setContentTitle("\n\n");
                            showcaseView.setContentText(getString(R.string.tutorial_15));
                            showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);

                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:
                showcaseView.hide();
                Prefs.putBoolean(PrefsKey.TUTORIAL_1, true);
                break;
        }
        showCaseCount++;
    }

    /**
     * Holds the views found in initViewHolder. vh is null until onCreateView runs.
     */
    public class ViewHolder {
        AppBarLayout mAppBarLayout;
        Toolbar mToolbar;
        LinearLayout askLinearLayout;
        RecyclerView postRecyclerView;
        LinearLayout connectionStateLinearLayout, toolbarLinearLayout;
        ProgressBar loadingProgressBar;
    }

    @Subscribe
    public void onGetProfileEvent(MyProfileEvent profile) {
        // Stores the friends count and passes it to the adapter, which was built with the earlier
        // value, possibly still null.
        if (profile.user != null) {
            friendsCount = profile.user.friends_count;
            postRecyclerAdapter.notifyDataSetChanged(isFriends, friendsCount);
        }
    }

}
