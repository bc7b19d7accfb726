/*
 * Drives a comment screen's RecyclerView: five fixed header rows (a recommended ad, the post
 * itself, a banner ad slot, a vote button and a load-more row) are followed by one row per entry
 * of the comments list. getItemViewType maps positions to view types. onCreateViewHolder builds
 * the matching holder and wires its clicks to dialogs, the profile screen or the LoadMore
 * listener, and onBindViewHolder fills it from post, recommend and comments. Comment holders
 * report their adapter position minus 5, so callbacks and binding both index comments with that
 * offset. Several holder constructors store views in static fields, which the adapter later reads
 * to toggle load-more progress and the guidance count; the notifyAdapterDataSetChanged overloads
 * swap in new data and rebind every row.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.Profile3Activity;
import com.evvivio.android.classes.Advertisement;
import com.evvivio.android.classes.Comment;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.Recommend;
import com.evvivio.android.classes.User;
import com.evvivio.android.ui.dialogbox.ButtonLinkDialogBox;
import com.evvivio.android.ui.dialogbox.CommentMoreDialogBox;
import com.evvivio.android.ui.dialogbox.ReportDialogBox;
import com.evvivio.android.ui.dialogbox.SatisfactoryDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import ir.adad.client.AdView;
import ir.adad.client.Banner;

import java.util.List;

public class CommentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType. COMMENT is the largest, so onCreateViewHolder
     * treats any type at or above it as a comment row.
     */
    final int RECOMMEND = 0;
    final int QUESTION = 1;
    final int ADVERTISEMENT = 2;
    final int VOTE_BUTTON = 3;
    final int LOAD_MORE = 4;
    final int COMMENT = 5;
    /**
     * Page size handed to LoadMore.onLoadMore each time the load-more row is tapped.
     */
    private final int perPage = 10;
    /**
     * Id of the signed-in user, read once per adapter from preferences, or -1 when absent.
     * onBindViewHolder compares it with the post owner to decide whether the vote button shows.
     */
    long myId = Prefs.getLong("id", -1);
    private Post post;
    private Recommend recommend;
    private List<Comment> comments;
    /**
     * These static views are assigned by the LoadMoreViewHolder and PostViewHolder constructors.
     * They point at whichever such holder was created last and are shared by every adapter
     * instance. The adapter reads them to switch between progress and text and to write the
     * guidance count.
     */
    public static LinearLayout moreLinearLayout;
    public static LinearLayout moreContentLinearLayout;
    public static TextView moreTextView;
    public static TextView guidanceCountTextView;
    public static ProgressBar loadCommentsProgressBar;
    /**
     * Set once in the constructor from preferences and read when binding the banner ad slot.
     */
    boolean isAdadEnable;
    Context context;
    /**
     * Receiver for load-more requests. It stays null until setOnLoadMoreListener is called, and
     * load-more taps are ignored while it is null.
     */
    private LoadMore loadMore;

    public interface LoadMore {
        /**
         * commentId is the id of the first comment currently held, used as the anchor for fetching
         * the next perPage comments.
         */
        void onLoadMore(long commentId, int perPage);
    }

    public void setOnLoadMoreListener(LoadMore loadMore) {
        this.loadMore = loadMore;
    }


    public CommentRecyclerAdapter(Context context, Post post, List<Comment> comments, Recommend recommend) {
        // Any stored value other than the exact string false enables banner ads. A missing key
        // falls back to false and leaves them off.
        isAdadEnable = !Prefs.getString("adad_ads", "false").equals("false");

        this.post = post;
        this.recommend = recommend;
        // The list is kept by reference, so comments the caller adds to it appear after one of the
        // notify methods rebinds.
        this.comments = comments;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder recyclerViewHolder;
        Context context = viewGroup.getContext();
        View view;
        // getItemViewType yields only types 0 to 5, so this branch handles every ordinary comment
        // row.
        if (i >= COMMENT) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_comment_items, viewGroup, false);
            recyclerViewHolder = new CommentViewHolder(view, new CommentViewHolder.IMyViewHolderClicks() {
                @Override
                public void onReport(View caller, int adapterPosition) {
                    // The holder has already subtracted the 5 header rows, so this is a comment
                    // index. An unbound holder's NO_POSITION (-1) arrives as -6 and is dropped
                    // here. For example, adapter position 7 opens the dialog for comments.get(2).
                    if (adapterPosition > -1) {

                        CommentMoreDialogBox dialogBoxCommentMore = new CommentMoreDialogBox(context, comments.get(adapterPosition));
                        dialogBoxCommentMore.getWindow().setBackgroundDrawable(new
                                ColorDrawable(Color.TRANSPARENT));
                        dialogBoxCommentMore.show();

                    }
                }

                @Override
                public void onProfile(View caller, int adapterPosition) {

                    if (adapterPosition > -1) {
                        // Passes the comment author together with the comment id, with a source
                        // type of comment, so the profile screen gets both the user and the
                        // comment the profile was opened from.
                        Comment currentComment = comments.get(adapterPosition);
                        //Start-Send user information to Profile Activity
                        Intent intent = new Intent(context, Profile3Activity.class);
                        intent.putExtra("User", currentComment.user);
                        intent.putExtra("SourceType", "comment");
                        intent.putExtra("SourceId", currentComment.id);
                        context.startActivity(intent);
                        //End of: Send user information to Profile Activity
                    }
                }
            });
        } else if (i == ADVERTISEMENT) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_adv_item, viewGroup, false);
            recyclerViewHolder = new CommentAdvertisementViewHolder(view, new CommentAdvertisementViewHolder.IMyViewHolderClicks() {
                @Override
                public void onAdvText(View caller) {
                    // Builds a link dialog from three string resources: a message, a button label
                    // and the link target.
                    ButtonLinkDialogBox buttonLinkDialogBox = new ButtonLinkDialogBox(context, context.getString(R.string.communicate_with_manager_by_telegram), context.getString(R.string.communicate_by_telegram), context.getString(R.string.support_telegram_link));
                    buttonLinkDialogBox.getWindow().setBackgroundDrawable(new
                            ColorDrawable(Color.TRANSPARENT));
                    buttonLinkDialogBox.show();
                }
            });
        } else if (i == VOTE_BUTTON) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_vote_item, viewGroup, false);
            recyclerViewHolder = new VoteViewHolder(view, new VoteViewHolder.IMyViewHolderClicks() {
                @Override
                public void onVote(View caller, int adapterPosition) {
                    // Opens the satisfaction dialog for this post's id. Binding shows the button
                    // only to the post owner on question posts.
                    SatisfactoryDialogBox satisfactoryDialogBox = new SatisfactoryDialogBox(context, post.id);
                    satisfactoryDialogBox.getWindow().setBackgroundDrawable(new
                            ColorDrawable(Color.TRANSPARENT));
                    satisfactoryDialogBox.show();
                }
            });
        } else if (i == LOAD_MORE) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_load_more_item, viewGroup, false);
            recyclerViewHolder = new LoadMoreViewHolder(view, new LoadMoreViewHolder.IMyViewHolderClicks() {
                @Override
                public void onLoadMore(View caller, int adapterPosition) {
                    Answers.getInstance().logCustom(new CustomEvent("See More In Comments"));
                    // Requires both a listener and at least one comment, because the first
                    // comment's id is the paging anchor. With an empty list, the tap only logs the
                    // event.
                    if (loadMore != null && comments.size() > 0) {
                        loadMore.onLoadMore(comments.get(0).id, perPage);
                        // Swaps the label for the spinner. The first notifyAdapterDataSetChanged
                        // overload restores them once the new page is delivered.
                        loadCommentsProgressBar.setVisibility(View.VISIBLE);
                        moreTextView.setVisibility(View.GONE);
                    }
                }
            });
        } else if (i == QUESTION) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_post_item, viewGroup, false);
            // The post row gets no callbacks here; its report click is attached during binding
            // instead.
            recyclerViewHolder = new PostViewHolder(view);
        } else if (i == RECOMMEND) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_ads_recommend_inside, viewGroup, false);
            recyclerViewHolder = new AdsRecommendViewHolder(view, new AdsRecommendViewHolder.IMyViewHolderClicks() {
                @Override
                public void onClickLayout(View caller, int adapterPosition) {
                    // The position check drops unbound holders. The null checks cover a recommend
                    // that is missing or arrives later through
                    // notifyAdapterDataSetChanged(Recommend).
                    if (adapterPosition >= 0 && recommend != null && recommend.advertisement != null) {
                        Utilities.linkToSite(context, recommend.advertisement);
                    }
                }
            });
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_comment_items, viewGroup, false);
            recyclerViewHolder = new CommentViewHolder(view, new CommentViewHolder.IMyViewHolderClicks() {
                @Override
                public void onReport(View caller, int adapterPosition) {
                    if (adapterPosition > -1) {

                        CommentMoreDialogBox dialogBoxCommentMore = new CommentMoreDialogBox(context, comments.get(adapterPosition));
                        dialogBoxCommentMore.getWindow().setBackgroundDrawable(new
                                ColorDrawable(Color.TRANSPARENT));
                        dialogBoxCommentMore.show();

                    }
                }

                @Override
                public void onProfile(View caller, int adapterPosition) {

                    if (adapterPosition > -1) {
                        Comment currentComment = comments.get(adapterPosition);
                        //Start-Send user information to Profile Activity
                        Intent intent = new Intent(context, Profile3Activity.class);
                        intent.putExtra("User", currentComment.user);
                        intent.putExtra("SourceType", "comment");
                        intent.putExtra("SourceId", currentComment.id);
                        context.startActivity(intent);
                        //End of: Send user information to Profile Activity
                    }
                }
            });
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof CommentViewHolder) {
            // Converts the adapter position to a comment index by skipping the five header rows;
            // for example, position 5 binds comments.get(0).
            i = i - 5;
            final CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
            commentViewHolder.commentTextView.setText(comments.get(i).text);
            commentViewHolder.timeTextView.setText(Utilities.getTimeAgo(comments.get(i).created_at));

            User cUser = comments.get(i).user;
            if (cUser != null) {
                // Comments by the post's author get the post background and a white divider. Every
                // other row resets both colours, which matters because a recycled holder keeps the
                // previous row's colours.
                if (post.user != null && cUser.id == post.user.id) {
                    commentViewHolder.commentLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.post_background));
                    commentViewHolder.lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    commentViewHolder.commentLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    commentViewHolder.lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.line));
                }
                // Medic authors show an icon in place of the initial letter and get a dark red
                // name. Other authors restore the letter and the normal name colour.
                if (comments.get(i).user.type.equals("medic")) {
                    commentViewHolder.roundedLetterTextView.setVisibility(View.GONE);
                    commentViewHolder.roundedMedicImageView.setVisibility(View.VISIBLE);
                    commentViewHolder.userTextView.setTextColor(ContextCompat.getColor(context, R.color.dark_red));
                } else {
                    commentViewHolder.roundedLetterTextView.setVisibility(View.VISIBLE);
                    commentViewHolder.roundedMedicImageView.setVisibility(View.GONE);
                    commentViewHolder.userTextView.setTextColor(ContextCompat.getColor(context, R.color.username));
                }
                // When commenter and post owner are friends, the bold name view is shown and the
                // regular one hidden. Only the visible view receives the name text.
                if (comments.get(i).commentatorAndPostOwnerAreFriend) {
                    commentViewHolder.boldUserTextView.setVisibility(View.VISIBLE);
                    commentViewHolder.userTextView.setVisibility(View.GONE);
                    commentViewHolder.boldUserTextView.setText(comments.get(i).user.firstname + " " + comments.get(i).user.lastname);
                    // The initial is the first character of the displayed name. Because the name
                    // is firstname plus a space plus lastname, that string is never empty here.
                    commentViewHolder.roundedLetterTextView.setText(commentViewHolder.boldUserTextView.getText().charAt(0) + "");
                } else {
                    commentViewHolder.boldUserTextView.setVisibility(View.GONE);
                    commentViewHolder.userTextView.setVisibility(View.VISIBLE);
                    commentViewHolder.userTextView.setText(comments.get(i).user.firstname + " " + comments.get(i).user.lastname);
                    commentViewHolder.roundedLetterTextView.setText(commentViewHolder.userTextView.getText().charAt(0) + "");
                }
            } else {
                // Without an author, the row shows the unknown label in the regular name view and
                // uses its first character as the initial.
                commentViewHolder.boldUserTextView.setVisibility(View.GONE);
                commentViewHolder.userTextView.setVisibility(View.VISIBLE);
                commentViewHolder.userTextView.setText(context.getString(R.string.unknown));
                commentViewHolder.roundedLetterTextView.setText(commentViewHolder.userTextView.getText().charAt(0) + "");
            }
        } else if (viewHolder instanceof VoteViewHolder) {
            final VoteViewHolder voteViewHolder = (VoteViewHolder) viewHolder;
            // The vote button shows only when the current user owns the post and the post type is
            // question or medical-question. Otherwise it is hidden, so a recycled holder does not
            // keep an old state.
            if (post.user != null && post.user.id == myId && (post.type.equals("question") || post.type.equals("medical-question"))) {
                voteViewHolder.voteButton.setVisibility(View.VISIBLE);
            } else {
                voteViewHolder.voteButton.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof LoadMoreViewHolder) {
            final LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) viewHolder;
            // Content posts hide the whole load-more row. Other post types get the no_comment
            // label only when the post reports zero comments and none are loaded; otherwise they
            // get show_more_comment.
            if (post != null && post.type != null){
                if(post.type.equals("content")){
                    moreLinearLayout.setVisibility(View.GONE);
                }else{
                    int remainComments = post.comment_count - comments.size();
                    if (post.comment_count == 0 && comments.size() == 0) {
                        moreTextView.setText(context.getString(R.string.no_comment));
                    } else {
                        moreTextView.setText(context.getString(R.string.show_more_comment));
                    }

                }
            }

        } else if (viewHolder instanceof PostViewHolder) {
            PostViewHolder postViewHolder = (PostViewHolder) viewHolder;
            // Fills the question text and its age, then writes the count into the static guidance
            // view assigned by this holder's constructor.
            postViewHolder.questionTitleTextView.setText(post.text);
            postViewHolder.timeTextView.setText(Utilities.getTimeAgo(post.created_at));
            if (post.comment_count == 0) {
                guidanceCountTextView.setText(context.getString(R.string.without_guidance));
            } else {
                // The count is joined to the label by a zero-width non-joiner and a space, and the
                // whole string goes through convertNumbersToPersian. A count of zero shows the
                // without_guidance label instead.
                guidanceCountTextView.setText(Utilities.convertNumbersToPersian(post.comment_count + "\u200C " + context.getString(R.string.guidance)));
            }

            // A new click listener is attached on every bind, replacing the previous one, so the
            // report dialog always receives the current post.
            postViewHolder.reportLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportDialogBox reportDialogBox = new ReportDialogBox(context, post);
                    reportDialogBox.getWindow().setBackgroundDrawable(new
                            ColorDrawable(Color.TRANSPARENT));
                    reportDialogBox.show();
                }
            });
        } else if (viewHolder instanceof CommentAdvertisementViewHolder) {
            CommentAdvertisementViewHolder commentAdvertisementViewHolder = (CommentAdvertisementViewHolder) viewHolder;
            RelativeLayout bannerRelativeLayout = (RelativeLayout) commentAdvertisementViewHolder.itemView.findViewById(R.id.banner_rl);
            // When banner ads are enabled, the container is emptied before a fresh Banner is
            // added, so a rebound holder does not stack banners. When disabled, the ad view, its
            // label and the container are all hidden.
            if (isAdadEnable) {
                bannerRelativeLayout.removeAllViews();
                Banner adadBanner = new Banner(context);
                bannerRelativeLayout.addView(adadBanner);
            } else {
                commentAdvertisementViewHolder.adView.setVisibility(View.GONE);
                commentAdvertisementViewHolder.textView.setVisibility(View.GONE);
                bannerRelativeLayout.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof AdsRecommendViewHolder) {
            final AdsRecommendViewHolder adsRecommendViewHolder = (AdsRecommendViewHolder) viewHolder;
            // The inner layout is hidden when there is no recommend or no advertisement. Otherwise
            // title and body are filled, each is hidden when null or empty, and the whole text
            // block is hidden when both are.
            if (recommend != null) {
                final Advertisement advertisement = recommend.advertisement;
                if (advertisement != null) {
                    adsRecommendViewHolder.adsInnerLinearLayout.setVisibility(View.VISIBLE);
                    boolean isTitleTextEmpty = false, isBodyTextEmpty = false;
                    if (advertisement.title != null && advertisement.title.length() > 0) {
                        adsRecommendViewHolder.titleTextView.setVisibility(View.VISIBLE);
                        adsRecommendViewHolder.titleTextView.setText(advertisement.title);
                    } else {
                        adsRecommendViewHolder.titleTextView.setVisibility(View.GONE);
                        isTitleTextEmpty = true;
                    }
                    if (advertisement.body != null && advertisement.body.length() > 0) {
                        adsRecommendViewHolder.bodyTextView.setVisibility(View.VISIBLE);
                        adsRecommendViewHolder.bodyTextView.setText(advertisement.body);
                    } else {
                        adsRecommendViewHolder.bodyTextView.setVisibility(View.GONE);
                        isBodyTextEmpty = true;
                    }
                    if (isBodyTextEmpty && isTitleTextEmpty) {
                        adsRecommendViewHolder.textLinearLayout.setVisibility(View.GONE);
                    } else {
                        adsRecommendViewHolder.textLinearLayout.setVisibility(View.VISIBLE);
                    }

                    // Only the first image is loaded, reading the url field of its JSON object.
                    // With no images, nothing is requested and the image view keeps what it had.
                    if (recommend.advertisement.images != null && recommend.advertisement.images.size() > 0
                            && recommend.advertisement.images.get(0) != null) {
                        Glide.with(context).load(recommend.advertisement.images.get(0).getAsJsonObject().get("url").getAsString())
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        // Returning false leaves failure handling to Glide; the
                                        // progress bar stays visible in that case.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                                            isFromMemoryCache, boolean isFirstResource) {
                                        // Hides the spinner once the image is ready. Returning
                                        // false lets Glide still place the drawable into the image
                                        // view.
                                        adsRecommendViewHolder.progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .fitCenter()
                                .into(adsRecommendViewHolder.adsImageView);
                    }
                } else {
                    adsRecommendViewHolder.adsInnerLinearLayout.setVisibility(View.GONE);
                }
            } else {
                adsRecommendViewHolder.adsInnerLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // There are always five header rows plus one per comment, so a null list yields only the
        // headers.
        return (comments == null) ? 5 : comments.size() + 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 4 map to RECOMMEND, QUESTION, ADVERTISEMENT, VOTE_BUTTON and LOAD_MORE.
        // From 5 on, a comment flagged isAdvertise becomes ADVERTISEMENT and any other becomes
        // COMMENT. The position > 4 test runs first, so header positions never index the list; for
        // example, position 6 with comments.get(1).isAdvertise true yields ADVERTISEMENT.
        return position > 4 && comments.get(position - 5).isAdvertise ? ADVERTISEMENT : (position >= 5) ?
                COMMENT : (position == 0) ? RECOMMEND : (position == 1 ? QUESTION : (position == 2 ?
                ADVERTISEMENT : (position == 3 ? VOTE_BUTTON : (position == 4) ? LOAD_MORE : COMMENT)));
    }

    /**
     * Called after a page of comments arrives: stores the new post and recommend, brings back the
     * load-more text in place of the spinner, and refreshes the guidance count. It writes
     * guidanceCountTextView directly, so a PostViewHolder must already have been created.
     */
    public void notifyAdapterDataSetChanged(int remainComments, Post post, Recommend recommend) {
        this.post = post;
        this.recommend = recommend;
        // The static load-more views exist only after a load-more holder has been created; until
        // then this step is skipped.
        if (loadCommentsProgressBar != null && moreTextView != null && moreLinearLayout != null) {
            loadCommentsProgressBar.setVisibility(View.GONE);
            moreTextView.setVisibility(View.VISIBLE);
            // The row hides when nothing remains and there is at least one comment. For example,
            // remainComments 0 with comment_count 4 hides it, while 0 with a count of 0 and an
            // empty list keeps it so the no_comment label stays visible.
            if (remainComments == 0 && (post.comment_count > 0 || comments.size() > 0)) {
                moreLinearLayout.setVisibility(View.GONE);
            }
        }
        if (post.comment_count == 0) {
            guidanceCountTextView.setText(context.getString(R.string.without_guidance));
        } else {
            guidanceCountTextView.setText(Utilities.convertNumbersToPersian(post.comment_count + "\u200C " +
                    context.getString(R.string.guidance)));
        }
        // A full rebind, so header rows pick up the new post and comment rows pick up the grown
        // list.
        notifyDataSetChanged();
    }

    /**
     * Used when only the recommended ad changes; the post and the load-more state are left
     * untouched.
     */
    public void notifyAdapterDataSetChanged(Recommend recommend) {
        this.recommend = recommend;
        notifyDataSetChanged();
    }


    /**
     * Holds the post row views. Its constructor also publishes the guidance count view into the
     * adapter's static field, which later binds and notifies write to.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        public TextView questionTitleTextView;
        public LinearLayout guidanceLayout;
        public TextView timeTextView;
        public LinearLayout reportLinearLayout;
        ImageView commentImageView;

        public PostViewHolder(View view) {
            super(view);
            questionTitleTextView = (TextView) view.findViewById(R.id.question_text_tv);
            guidanceLayout = (LinearLayout) view.findViewById(R.id.guidance_count_ll);
            timeTextView = (TextView) view.findViewById(R.id.question_time);
            reportLinearLayout = (LinearLayout) view.findViewById(R.id.report_ll);
            commentImageView = (ImageView) view.findViewById(R.id.guidance_iv);
            guidanceCountTextView = (TextView) view.findViewById(R.id.guidance_count_tv);
        }
    }

    /**
     * Vote row: a click on its button is forwarded, with the holder's adapter position, to the
     * callback built in onCreateViewHolder.
     */
    public static class VoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button voteButton;
        IMyViewHolderClicks listener;

        public interface IMyViewHolderClicks {
            void onVote(View caller, int adapterPosition);
        }

        public VoteViewHolder(View itemView, IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            listener = iMyViewHolderClicks;
            voteButton = (Button) itemView.findViewById(R.id.vote_btn);
            voteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view instanceof Button) {
                listener.onVote(view, getAdapterPosition());
            }
        }
    }

    /**
     * Load-more row: the constructor stores its views in the adapter's static fields, and clicks
     * on the content layout go to the callback that requests the next page.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        IMyViewHolderClicks listener;

        public interface IMyViewHolderClicks {
            void onLoadMore(View caller, int adapterPosition);
        }

        public LoadMoreViewHolder(View itemView, IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            listener = iMyViewHolderClicks;
            moreLinearLayout = (LinearLayout) itemView.findViewById(R.id.load_more_ll);
            moreContentLinearLayout = (LinearLayout)itemView.findViewById(R.id.load_more_content_ll);
            moreTextView = (TextView) itemView.findViewById(R.id.load_more_tv);
            loadCommentsProgressBar = (ProgressBar) itemView.findViewById(R.id.load_more_pb);
            moreContentLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is registered only on moreContentLinearLayout, so this type check
            // passes for those clicks.
            if (view instanceof LinearLayout) {
                listener.onLoadMore(view, getAdapterPosition());
            }
        }
    }

    /**
     * Comment row: the name views, initial, medic icon and comment text all share this holder as
     * click listener, and onClick routes each click by view id.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IMyViewHolderClicks listener;
        TextView commentTextView;
        TextView userTextView;
        TextView boldUserTextView;
        TextView timeTextView;
        TextView roundedLetterTextView;
        ImageView roundedMedicImageView;
        ImageButton loadMoreImageButton;
        ProgressBar loadMoreProgressBar;
        LinearLayout commentLinearLayout;
        View lineView;

        public CommentViewHolder(View itemView, IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            listener = iMyViewHolderClicks;
            lineView = itemView.findViewById(R.id.line_v);
            commentTextView = (TextView) itemView.findViewById(R.id.comment_text_tv);
            userTextView = (TextView) itemView.findViewById(R.id.profile_name_tv);
            boldUserTextView = (TextView) itemView.findViewById(R.id.bold_profile_name_tv);
            timeTextView = (TextView) itemView.findViewById(R.id.time_tv);
            roundedLetterTextView = (TextView) itemView.findViewById(R.id.rounded_name_tv);
            roundedMedicImageView = (ImageView) itemView.findViewById(R.id.rounded_medic_iv);
            loadMoreImageButton = (ImageButton) itemView.findViewById(R.id.load_more_tv);
            loadMoreProgressBar = (ProgressBar) itemView.findViewById(R.id.load_more_pb);
            commentLinearLayout = (LinearLayout) itemView.findViewById(R.id.participant_ll);

            commentTextView.setOnClickListener(this);
            boldUserTextView.setOnClickListener(this);
            userTextView.setOnClickListener(this);
            roundedLetterTextView.setOnClickListener(this);
            roundedMedicImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.profile_name_tv || v.getId() == R.id.bold_profile_name_tv || v.getId() == R.id
                    .rounded_name_tv || v.getId() == R.id.rounded_medic_iv) {
                // Clicks on the name, initial or medic icon open the profile, and taps on the
                // comment text open the comment dialog through onReport. Both pass a comment index
                // rather than an adapter position.
                listener.onProfile(v, getAdapterPosition() - 5);// Substract from getAdapterPosition is for skipping 5 first headers of recyclerView such as related post, question, etc
            } else if (v.getId() == R.id.comment_text_tv) {
                listener.onReport(v, getAdapterPosition() - 5); // Substract from getAdapterPosition is for skipping 5 first headers of recyclerView such as related post, question, etc
            }
        }

        public interface IMyViewHolderClicks {
            void onReport(View caller, int adapterPosition);

            void onProfile(View caller, int adapterPosition);
        }

    }

    /**
     * Banner ad slot row: it holds the ad view and its label, which binding hides when banner ads
     * are disabled.
     */
    public static class CommentAdvertisementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        AdView adView;
        public CommentAdvertisementViewHolder.IMyViewHolderClicks listener;

        public interface IMyViewHolderClicks {
            void onAdvText(View caller);
        }

        public CommentAdvertisementViewHolder(View view, CommentAdvertisementViewHolder.IMyViewHolderClicks iMyListener) {
            super(view);
            listener = iMyListener;
            textView = (TextView) view.findViewById(R.id.adv_tv);
            adView = (AdView) view.findViewById(R.id.banner_ad_view);
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Recommended ad row: a click on the outer ads layout reports the adapter position to the
     * callback, which opens the advertisement's link.
     */
    private static class AdsRecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView adsImageView;
        public ProgressBar progressBar;
        public LinearLayout adsLinearLayout;
        public LinearLayout adsInnerLinearLayout;
        public TextView clickTextView;
        public TextView titleTextView;
        public TextView bodyTextView;
        public LinearLayout textLinearLayout;
        public IMyViewHolderClicks listener;

        public interface IMyViewHolderClicks {
            void onClickLayout(View caller, int adapterPosition);
        }


        public AdsRecommendViewHolder(View itemView, IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            listener = iMyViewHolderClicks;
            adsLinearLayout = (LinearLayout) itemView.findViewById(R.id.ads_ll);
            adsInnerLinearLayout = (LinearLayout) itemView.findViewById(R.id.ads_inner_ll);
            textLinearLayout = (LinearLayout) itemView.findViewById(R.id.text_ll);
            adsImageView = (ImageView) itemView.findViewById(R.id.image_iv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_pb);
            titleTextView = (TextView) itemView.findViewById(R.id.title_tv);
            bodyTextView = (TextView) itemView.findViewById(R.id.text_tv);
            clickTextView = (TextView) itemView.findViewById(R.id.click_here_tv);
            adsLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof LinearLayout) {
                listener.onClickLayout(v, getAdapterPosition());
            }
        }
    }
}
