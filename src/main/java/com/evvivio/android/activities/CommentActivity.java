/*
 * Shows one post's comment thread and lets the user send new comments, driven by socket routes
 * whose replies arrive both as listener callbacks and as EventBus events. onCreate reads the post
 * from the intent, or only its id and then fetches the post with GetPosts, and builds the comment
 * list and the adapter. onResume registers on EventBus, subscribes to new-comment and
 * comment-update pushes and asks for the latest page; onPause undoes each of these. Fetched,
 * pushed and sent comments all go into the single commentList, skipped when their id is already
 * present, and each change is followed by notifyData so the adapter redraws with the current post
 * and recommend.
 */
package com.evvivio.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetComments;
import com.evvivio.android.AppSocket.Routes.GetPosts;
import com.evvivio.android.AppSocket.Routes.GetRecommendations;
import com.evvivio.android.AppSocket.Routes.OffCommentsUpdate;
import com.evvivio.android.AppSocket.Routes.OffNewComment;
import com.evvivio.android.AppSocket.Routes.OnCommentsUpdate;
import com.evvivio.android.AppSocket.Routes.OnNewComment;
import com.evvivio.android.AppSocket.Routes.OnPostsUpdate;
import com.evvivio.android.AppSocket.Routes.SetNewComment;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.adapter.CommentRecyclerAdapter;
import com.evvivio.android.classes.Comment;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.PrefsKey;
import com.evvivio.android.classes.Recommend;
import com.evvivio.android.ui.dialogbox.PQuestionDialogBox;
import com.evvivio.android.ui.dialogbox.PostMoreDialogBox;
import com.evvivio.android.ui.dialogbox.SatisfactoryDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommentActivity extends AppCompatActivity implements GetComments.Listener, OnNewComment.Listener, SetNewComment.Listener {

    ViewHolder vh;

    /**
     * Page size sent with every "latest" GetComments request.
     */
    private final int perPage = 2;
    /**
     * Kept oldest first by addCommentsToList and handed to the adapter at construction; updates
     * work by changing this list and then calling notifyData.
     */
    List<Comment> commentList;
    CommentRecyclerAdapter commentRecyclerAdapter;
    Post post;
    LinearLayoutManager mLayoutManager;
    /**
     * Stays null until a GetRecommendations event supplies one, and is passed to the adapter on
     * every refresh.
     */
    Recommend recommend;
    /**
     * Read from the intent and forwarded with the first "latest" request; it is set to "" once
     * comments are loaded, so later refreshes send an empty source type.
     */
    String sourceType = "";
    long sourceId;
    long lastId;

    /**
     * When true, onCreate ends by showing a SatisfactoryDialogBox for this post.
     */
    boolean isResponder=false;
    /**
     * Set after the one advertisement placeholder is inserted, so later pages add no more.
     */
    boolean isAddAdv = false;
    PQuestionDialogBox questionDialogBox;
    boolean isCheckedUnread = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The socket connect is started here, and onResume checks its state to decide whether to
        // send requests now or wait for onConnectEvent.
        MyApplication.setContext(this);
        AppSocket.getInstance().connect();
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_enter);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);
        initViewHolder();

        final View activityRootView = findViewById(R.id.activity_comment);
        // Treats a height gap above 200dp between the root view and this layout as an open
        // keyboard; below that, focus is cleared from the input, so the focus listener fires again
        // the next time the user taps it.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > Utilities.dpToPx(CommentActivity.this, 200)) {
                } else {
                    vh.sendEditText.clearFocus();
                }
            }
        });
        // A full Post extra takes priority; otherwise a "Post_id" extra gives a stub that is
        // filled in by GetPosts. The default -1 means the extra is absent.
        if (getIntent().getExtras() != null && getIntent().getSerializableExtra("Post") != null) {
            sourceType = getIntent().getStringExtra("SourceType");
            sourceId = getIntent().getLongExtra("SourceId", -1);
            isResponder= getIntent().getBooleanExtra("Responder",false);

            post = new Post();
            post = (Post) getIntent().getSerializableExtra("Post");

            // Posts of type "content" hide the send bar, so they cannot be commented on here.
            if (post.type.equals("content")) {
                vh.sendLinearLayout.setVisibility(View.GONE);
            }

            if (post.user != null) {
                vh.postOwnerNameTextView.setText(post.user.firstname + " " + post.user.lastname);
                // The name text always has at least the separating space, so charAt(0) has a
                // character to read.
                vh.roundedLetterTextView.setText("" + vh.postOwnerNameTextView.getText().charAt(0));
            } else {
                // Without a user the header can't be filled, so the post is fetched again;
                // onGetPostsEvent accepts the reply only if it holds exactly this post.
                new GetPosts(post.id + 1, 1, "prev");
            }

            if (post.user_last_period != null) {
                vh.weekTextView.setText(Utilities.getWeekAgo(post.user_last_period));
            }
        } else if (getIntent().getLongExtra("Post_id", -1) != -1) {
            post = new Post(getIntent().getLongExtra("Post_id", -1));
            new GetPosts(post.id + 1, 1, "prev");
        }


        commentList = new ArrayList<>();
        commentRecyclerAdapter = new CommentRecyclerAdapter(this, post, commentList, recommend);
        // Older pages are asked for with method "prev", using the lastId and page size the adapter
        // supplies; they are prepended in addCommentsToList.
        commentRecyclerAdapter.setOnLoadMoreListener(new CommentRecyclerAdapter.LoadMore() {
            @Override
            public void onLoadMore(long lastId, int perPage) {
                new GetComments(post.id, lastId, perPage, "prev");
            }
        });

        // mLayoutManager is created in initViewHolder, so that call must come before this line.
        vh.recyclerView.setLayoutManager(mLayoutManager);
        vh.recyclerView.setAdapter(commentRecyclerAdapter);

        if(isResponder) {
            SatisfactoryDialogBox satisfactoryDialogBox = new SatisfactoryDialogBox(this,post.id);
            satisfactoryDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            satisfactoryDialogBox.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Subscribe
    public void onGetPostsEvent(final GetPosts.GetPostsEvent event) {
        if (event.postList.size() == 1 && event.postList.get(0).id == post.id) {
            post = event.postList.get(0);
            if (post.user != null) {
                if (recommend == null && (post.type != null && (post.type.equals("medical-question")))) {
                    new GetRecommendations("post.inside", post.id);
                }

                MyApplication.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyData(1);
                        vh.postOwnerNameTextView.setText(post.user.firstname + " " + post.user.lastname);
                        vh.roundedLetterTextView.setText("" + vh.postOwnerNameTextView.getText().charAt(0));
                        if (post.user_last_period != null) {
                            vh.weekTextView.setText(Utilities.getWeekAgo(post.user_last_period));
                        }
                    }
                }, 500);

            }
        }
    }

    @Override
    protected void onResume() {
        // Registered before the requests below are sent so their events reach this instance;
        // events that arrive while paused are not received because onPause unregisters.
        EventBus.getDefault().register(this);
        if (post != null) {
            // Records which post's thread is on screen; onPause resets it to -1.
            MyApplication.setRunningCommentActivityId(post.id);
        }
        super.onResume();

        // Runs only if the socket is already connected; otherwise onConnectEvent sends the same
        // subscriptions and requests when the connection is made.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect && post != null) {
            new OnNewComment(post.id);
            new OnCommentsUpdate(post.id);
            if (commentList.size() > 0) {
                sourceType = "";
            }
            new GetComments(post.id, perPage, "latest", sourceType, sourceId);

            if (post.type != null && (post.type.equals("medical-question"))) {
                new GetRecommendations("post.inside", post.id);
            }

        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: clears the running id, stops both pushes for this post and unregisters
        // from EventBus.
        MyApplication.setRunningCommentActivityId(-1);
        super.onPause();
        new OffNewComment(post.id);
        new OffCommentsUpdate(post.id);
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGetComments(AppSocket.Status status, final List<Comment> commentList, final String method) {
        addCommentsToList(commentList, method);
        notifyData(commentList.size());

        if (method.equals("latest")) {
            // After 500 ms, when the list holds at least two items, scrolls to size + 4, which is
            // past the last position, so the list ends at its newest comment; any exception from
            // the scroll is ignored.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (CommentActivity.this.commentList != null &&
                                CommentActivity.this.commentList.size() - 1 > 0) {
                            vh.recyclerView.smoothScrollToPosition(CommentActivity.this.commentList.size() + 4);
                        }
                    } catch (Exception e) {

                    }
                }
            }, 500);
        }
    }

    @Subscribe
    public void onGetCommentsEvent(GetComments.GetCommentsEvent event) {
        // EventBus form of the same reply. Unlike onGetComments, it may also insert an
        // advertisement placeholder.
        addCommentsToList(event.commentList, event.method);

        // Inserts one placeholder comment flagged isAdvertise when the "adad_ads" preference is
        // the string "true" and the list has more than two items. For example, with 5 items it
        // goes at index 3, just before the two newest.
        if (Prefs.getString("adad_ads", "false").equals("true") && !isAddAdv) {    //-- add adv
            if(commentList.size() > 2){
                Comment advComment = new Comment();
                advComment.isAdvertise=true;
                commentList.add(commentList.size()-2 , advComment);
                isAddAdv = true;
            }
        }

        // Passes the batch size even when some of its comments were skipped as duplicates.
        notifyData(event.commentList.size());

        if (event.method.equals("latest")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (CommentActivity.this.commentList != null &&
                                CommentActivity.this.commentList.size() - 1 > 0) {
                            vh.recyclerView.smoothScrollToPosition(CommentActivity.this.commentList.size() + 4);
                        }
                    } catch (Exception e) {

                    }
                }
            }, 500);
        }
    }

    @Override
    public void onNewCommentResponse(AppSocket.Status status) {

    }


    @Subscribe
    public void onNewCommentResponseEvent(OnNewComment.NewCommentResponseEvent event) {

    }

    @Override
    public void onNewComment(Comment comment) {
        if (comment.post != null && comment.post.id == post.id) {
            if (!contain(comment)) {
                commentList.add(comment);
            }

            notifyData(1);
            vh.recyclerView.smoothScrollToPosition(CommentActivity.this.commentList.size() + 4);
        }
    }

    @Subscribe
    public void onGetRecommendationsEvent(final GetRecommendations.GetRecommendationsInsideEvent event) {
        if (event.recommends != null && event.recommends.size() > 0) {
            recommend = event.recommends.get(0);
            notifyData();
        }

    }

    @Subscribe
    public void onNewCommentEvent(final OnNewComment.NewCommentEvent event) {
        if (event.comment.post != null && event.comment.post.id == post.id) {
            if (!contain(event.comment)) {
                commentList.add(event.comment);
            }

            notifyData(1);

            if (mLayoutManager.getItemCount() - mLayoutManager.findFirstVisibleItemPosition() < 10) {
                vh.recyclerView.smoothScrollToPosition(CommentActivity.this.commentList.size() + 4);
            }
        }

    }

    @Subscribe
    public void onPostUpdateEvent(final OnPostsUpdate.UpdatePostEvent event) {
        if (event.post.id == post.id) {
            updatePost(event.post);
        }
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                commentRecyclerAdapter.notifyAdapterDataSetChanged(1, post, recommend);
            }
        }, 100);
    }

    @Subscribe
    public void onCommentUpdateEvent(final OnCommentsUpdate.CommentsUpdateEvent event) {
        updateComment(event.comment);
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                commentRecyclerAdapter.notifyAdapterDataSetChanged(1, post, recommend);
            }
        }, 100);
    }

    @Override
    public void onSetNewComment(AppSocket.Status status, final Comment comment) {
        vh.recyclerView.smoothScrollToPosition(CommentActivity.this.commentList.size() + 4);
    }

    @Subscribe
    public void onSetNewCommentEvent(final SetNewComment.SetNewCommentEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.status.success) {
                    vh.sendEditText.setText("");
                    setSendProgress(false);
                } else if (event.message != null && Utilities.textIsPersian(event.message)) {
                    setSendProgress(false);
                    Toast toast = Toast.makeText(CommentActivity.this, event.message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // The sent comment is appended here unless the new-comment push already added it;
                // both paths check the id with contain.
                if (event.comment != null && event.comment.post != null && event.comment.post.id == post.id) {
                    if (!contain(event.comment)) {
                        commentList.add(event.comment);
                        notifyData(1);
                    }
                }

                vh.recyclerView.smoothScrollToPosition(CommentActivity.this.commentList.size() + 4);
            }
        });

    }

    @Subscribe
    public void onConnectEvent(AppSocket.ConnectEvent event) {
        if (post != null) {
            new OnNewComment(post.id);
            new OnCommentsUpdate(post.id);

            if (commentList.size() > 0) {
                sourceType = "";
            }

            new GetComments(post.id, perPage, "latest", sourceType, sourceId);
            new GetPosts(post.id + 1, 1, "prev");

            if (recommend == null && (post.type != null && (post.type.equals("medical-question")))) {
                new GetRecommendations("post.inside", post.id);
            }
        }
    }


    /**
     * Both branches assume the batch is newest first and keep the list oldest first. "prev" with
     * [c3, c2, c1] prepends c3, then c2, then c1, giving [c1, c2, c3, ...]; "latest" walks the
     * same batch backwards and appends c1, c2, c3. Any other method adds nothing, and ids already
     * present are skipped.
     */
    public void addCommentsToList(List<Comment> commentList, String method) {
        if (method.equals("prev")) {
            for (int i = 0; i < commentList.size(); i++) {
                if (!contain(commentList.get(i))) {
                    this.commentList.add(0, commentList.get(i));
                }
            }
        } else if (method.equals("latest")) {
            for (int i = commentList.size() - 1; i >= 0; i--) {
                if (!contain(commentList.get(i))) {
                    this.commentList.add(commentList.get(i));
                }
            }
        }
    }

    /**
     * A linear scan that matches by id only, so a pushed copy of a comment counts as present even
     * if it is a different object.
     */
    public boolean contain(Comment comment) {
        for (Comment comment1 : commentList) {
            if (comment.id == comment1.id) {
                return true;
            }
        }

        return false;
    }

    /**
     * The break right after remove stops the for-each loop before it can step on the changed list
     * and throw ConcurrentModificationException.
     */
    private void remove(Comment comment) {
        for (Comment comment1 : commentList) {
            if (comment.id == comment1.id) {
                commentList.remove(comment1);
                break;
            }
        }
    }

    /**
     * Only a non-empty deleted_at has an effect and removes the matching comment; edits to other
     * fields of a comment are not applied to the list.
     */
    private void updateComment(Comment updatedComment) {
        for (int i = 0; i < commentList.size(); i++) {
            Comment comment = commentList.get(i);
            if (comment.id == updatedComment.id && updatedComment.deleted_at != null && !updatedComment.deleted_at.equals("")){
                commentList.remove(comment);
                break;
            }
        }
    }

    /**
     * Merges only the fields that carry a value into the shown post, and only when the update
     * isn't a deletion. A comment_count of 0 counts as missing, so a count of 7 stays 7 when an
     * update reports 0.
     */
    private void updatePost(Post updatedPost) {
        if (updatedPost.deleted_at == null || updatedPost.deleted_at.equals("")) {
            if (updatedPost.comment_count != 0) {
                post.comment_count = updatedPost.comment_count;
            }
            if (updatedPost.text != null) {
                post.text = updatedPost.text;
            }
            if (updatedPost.user != null) {
                post.user = updatedPost.user;
            }
            if (updatedPost.user_last_period != null) {
                post.user_last_period = updatedPost.user_last_period;
            }
        }
    }

    /**
     * Holds the view references found once in initViewHolder.
     */
    public class ViewHolder {
        FrameLayout backFrameLayout, progressFrameLayout, sendFrameLayout;
        ImageButton backImageButton, postMoreImageButton, sendImageButton;
        LinearLayout profileLinearLayout;
        TextView roundedLetterTextView, postOwnerNameTextView, weekTextView;
        LinearLayout postMoreLinearLayout, sendLinearLayout;
        RecyclerView recyclerView;
        EditText sendEditText;
        ProgressBar sendProgressBar;
    }

    /**
     * Must run after setContentView; it also creates the layout manager and wires every listener.
     */
    public void initViewHolder() {
        vh = new ViewHolder();
        mLayoutManager = new LinearLayoutManager(this);
        vh.profileLinearLayout = (LinearLayout) findViewById(R.id.profile_ll);
        vh.roundedLetterTextView = (TextView) findViewById(R.id.rounded_name_tv);
        vh.postOwnerNameTextView = (TextView) findViewById(R.id.question_owner_name_tv);
        vh.weekTextView = (TextView) findViewById(R.id.week_tv);
        vh.backImageButton = (ImageButton) findViewById(R.id.back_ib);
        vh.backFrameLayout = (FrameLayout) findViewById(R.id.back_fl);
        vh.postMoreLinearLayout = (LinearLayout) findViewById(R.id.post_more_ll);
        vh.postMoreImageButton = (ImageButton) findViewById(R.id.post_more_ib);
        vh.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        vh.sendImageButton = (ImageButton) findViewById(R.id.send_ib);
        vh.sendProgressBar = (ProgressBar) findViewById(R.id.send_pb);
        vh.sendFrameLayout = (FrameLayout) findViewById(R.id.send_fl);
        vh.progressFrameLayout = (FrameLayout) findViewById(R.id.progress_fl);
        vh.sendEditText = (EditText) findViewById(R.id.send_et);
        vh.sendLinearLayout = (LinearLayout) findViewById(R.id.send_ll);
        setListeners();
    }

    public void setListeners() {
        // The profile row and the letter avatar both open Profile3Activity with the post's user,
        // the source type "comment" and the post id.
        vh.profileLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null) {
                    Intent intent = new Intent(CommentActivity.this, Profile3Activity.class);
                    intent.putExtra("User", post.user);
                    intent.putExtra("SourceType", "comment");
                    intent.putExtra("SourceId", post.id);
                    startActivity(intent);
                }
            }
        });

        vh.roundedLetterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null) {
                    Intent intent = new Intent(CommentActivity.this, Profile3Activity.class);
                    intent.putExtra("User", post.user);
                    intent.putExtra("SourceType", "comment");
                    intent.putExtra("SourceId", post.id);
                    startActivity(intent);
                }
            }
        });

        // The on-screen back controls finish directly, so they skip the rating prompt in
        // onBackPressed.
        vh.backFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        });

        vh.backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        });

        vh.postMoreLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostMoreDialogBox cdd = new PostMoreDialogBox(CommentActivity.this, post);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.show();
            }
        });

        vh.postMoreImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostMoreDialogBox cdd = new PostMoreDialogBox(CommentActivity.this, post);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.show();
            }
        });

        // Blank or whitespace-only text is ignored; otherwise the progress shows until
        // onSetNewCommentEvent handles the reply.
        vh.sendImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentBody = vh.sendEditText.getText().toString().trim();
                if (commentBody.length() > 0) {
                    setSendProgress(true);
                    new SetNewComment(commentBody, post.id);
                }
            }
        });

        vh.sendFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentBody = vh.sendEditText.getText().toString().trim();
                if (commentBody.length() > 0) {
                    setSendProgress(true);
                    new SetNewComment(commentBody, post.id);
                }
            }
        });

        // Dims the send icon to 0.2 alpha while the trimmed text is empty, matching the check in
        // the send handlers.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (vh.sendEditText.getText().toString().trim().length() == 0) {
                    vh.sendImageButton.setAlpha(0.2f);
                } else {
                    vh.sendImageButton.setAlpha(1.0f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        vh.sendEditText.addTextChangedListener(textWatcher);

        // Waits 500 ms for the keyboard to open before scrolling to the newest comment.
        vh.sendEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            vh.recyclerView.smoothScrollToPosition(CommentActivity.this.commentList.size() + 4);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Swaps the progress frame and the send frame, so only one of them is visible at a time.
     */
    public void setSendProgress(boolean isVisible) {
        if (isVisible) {
            vh.progressFrameLayout.setVisibility(View.VISIBLE);
            vh.sendFrameLayout.setVisibility(View.GONE);
        } else {
            vh.progressFrameLayout.setVisibility(View.GONE);
            vh.sendFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (Prefs.getBoolean(PrefsKey.IS_BAZAAR_EXIST, false)) {
            if (!Prefs.getBoolean(PrefsKey.STAR_IN_BAZAAR, false) && post != null && post.type != null && post.type.equals("medical-question")) {
                questionDialogBox = new PQuestionDialogBox(this, getString(R.string.rate_us),
                        getString(R.string.rate_now), getString(R.string.rate_later),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "Rate" logs a custom Answers event, opens the store details page
                                // for this app's package, sets STAR_IN_BAZAAR so the prompt won't
                                // return, and keeps the user on this screen.
                                Answers.getInstance().logCustom(new CustomEvent("Bazaar Stars Dialog Show")
                                        .putCustomAttribute("mobile", Prefs.getString("phone_number", ""))
                                        .putCustomAttribute("Answer", "Rate"));
                                Intent i = new Intent(Intent.ACTION_EDIT);
                                i.setData(Uri.parse("bazaar://details?id="
                                        + getApplicationContext().getPackageName()));
                                i.setPackage("com.farsitel.bazaar");
                                startActivity(i);
                                Prefs.putBoolean(PrefsKey.STAR_IN_BAZAAR, true);
                                questionDialogBox.dismiss();
                            }
                        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Later" logs the answer and then performs the normal back navigation;
                        // the flag stays unset, so the prompt appears again next time.
                        Answers.getInstance().logCustom(new CustomEvent("Bazaar Stars Dialog Show")
                                .putCustomAttribute("mobile", Prefs.getString("phone_number", ""))
                                .putCustomAttribute("Answer", "Later"));
                        questionDialogBox.dismiss();
                        CommentActivity.super.onBackPressed();
                        overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
                    }
                });

                questionDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Made non-cancelable so it closes only through one of its two buttons.
                questionDialogBox.setCancelable(false);
                if (!questionDialogBox.isShowing())
                    questionDialogBox.show();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
        }
    }


    /**
     * Every refresh passes the current post and recommend, so later changes to either reach the
     * adapter.
     */
    private void notifyData(int remainComment) {
        commentRecyclerAdapter.notifyAdapterDataSetChanged(remainComment, post, recommend);
    }

    private void notifyData() {
        commentRecyclerAdapter.notifyAdapterDataSetChanged(recommend);
    }
}
