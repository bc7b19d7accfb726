/*
 * Feeds a RecyclerView with a list of posts preceded by one header row, so adapter position 0 is
 * the category/filter header and position n shows posts[n - 1]. getItemViewType picks a row kind
 * from each post's recommends list and type string. onCreateViewHolder inflates the matching
 * layout and wires click callbacks that open comments, profiles, report and menu dialogs, ad links
 * or a contact dialog, and onBindViewHolder fills that kind's views. The header holder is kept in
 * a field once bound, so notifyDataSetChanged(boolean) can update its switch and label before
 * refreshing every row; the header must therefore be bound before that call. Toggling the header
 * switch posts a Friend event on the default EventBus carrying the new state.
 */
package com.evvivio.android.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.RoundedCornersTransformation;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.CommentActivity;
import com.evvivio.android.activities.Profile3Activity;
import com.evvivio.android.classes.Advertisement;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.Recommend;
import com.evvivio.android.ui.dialogbox.ButtonLinkDialogBox;
import com.evvivio.android.ui.dialogbox.PostMoreDialogBox;
import com.evvivio.android.ui.dialogbox.ReportDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import ir.adad.client.AdListener;
import ir.adad.client.AdView;
import ir.adad.client.Banner;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * isFriends chooses between the friends feed and the general feed. It decides the SourceType sent
 * to CommentActivity, which way the header filter toggles the switch, and whether the no-friends
 * hint may show.
 */
public class PostRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate strings and colors, start activities, build most dialogs and run Glide
     * loads.
     */
    private Context context;
    /**
     * Used for ReportDialogBox and for the layout managers of recommend rows, where the other code
     * uses context.
     */
    private Activity activity;
    /**
     * Kept by reference, so the caller's changes show after a notify. A null list leaves only the
     * header row.
     */
    private List<Post> posts;
    /**
     * Header holder captured when position 0 is bound. notifyDataSetChanged(boolean) reads it, so
     * it stays null until the header has been bound once.
     */
    CategoryViewHolder categoryViewHolder;
    /**
     * Overwritten by each recommend-row bind, so it refers only to the most recently bound one.
     */
    RecommendViewHolder recommendViewHolder;
    boolean isFriends;
    /**
     * Row kinds returned by getItemViewType. A post with an empty recommends list gets -1 instead,
     * which onCreateViewHolder falls through to the content layout.
     */
    static final int USER_RECOMMEND = 3;
    static final int QUESTION = 1;
    static final int CONTENT = 2;
    static final int CATEGORY = 0;
    static final int ADVERTISEMENT = 5;
    static final int MEDICAL_QUESTION = 4;
    static final int ADS_RECOMMEND = 6;
    /**
     * Compared with "0" when a recommend row is bound in friends mode. It is replaced through
     * notifyDataSetChanged(boolean, String).
     */
    String friendsCount = "";

    /**
     * friends_count is stored as given and later compared as text, so a count of zero must arrive
     * as "0" to show the no-friends hint.
     */
    public PostRecyclerAdapter(Activity activity, Context context, List<Post> itemList, boolean isFriends, String friends_count) {
        this.posts = itemList;
        this.context = context;
        this.activity = activity;
        this.isFriends = isFriends;
        this.friendsCount = friends_count;
    }

    /**
     * Inflates one layout per view type and attaches a callback object to the holder. Callbacks
     * receive a posts index (adapter position minus one), and each one checks index >= 0. A click
     * on a row without an adapter position (NO_POSITION, -1, giving -2) is therefore ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        RecyclerView.ViewHolder viewHolder;
        // The header callback does nothing; filter taps are handled by the listener attached in
        // onBindViewHolder instead.
        if (itemViewType == CATEGORY) {
            View categoryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_category_component, parent, false);
            viewHolder = new CategoryViewHolder(categoryView, new AskViewHolder.IMyViewHolderClicks() {
                @Override
                public void onClickLayout(View caller) {

                }
            });
        } else if (itemViewType == ADVERTISEMENT) {
            View advertisementView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adv_post_item, parent, false);
            viewHolder = new PostAdvertisementViewHolder(advertisementView, new PostAdvertisementViewHolder.IMyViewHolderClicks() {
                @Override
                public void onAdvText(View caller) {
                    // Logs a custom Answers event tagged with the stored phone number, which is an
                    // empty string when none is saved, before opening the contact dialog.
                    Answers.getInstance().logCustom(new CustomEvent("Request For Ads(Posts)")
                            .putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
                    ButtonLinkDialogBox buttonLinkDialogBox = new ButtonLinkDialogBox(context, context.getString(R.string.communicate_with_manager_by_telegram),
                            context.getString(R.string.communicate_by_telegram), context.getString(R.string.support_telegram_link));
                    // Clears the dialog window's default background so only the dialog's own
                    // layout is drawn.
                    buttonLinkDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    buttonLinkDialogBox.show();
                }

                @Override
                public void onRemoveAds() {
                    // Only logs; no row is removed here.
                    Log.e("Aded", "onRemoveAds");
                }
            });
        } else if (itemViewType == USER_RECOMMEND) {
            View recommendView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_recommend, parent, false);
            viewHolder = new RecommendViewHolder(recommendView, new RecommendViewHolder.IMyViewHolderClicks() {
                @Override
                public void onClickLayout(View caller) {

                }
            });
        } else if (itemViewType == ADS_RECOMMEND) {
            View adsRecommendView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_ads_recommend, parent, false);
            // The callback gets the posts index from AdsRecommendViewHolder.onClick.
            viewHolder = new AdsRecommendViewHolder(adsRecommendView
                    , (caller, position) -> {
                if (position >= 0) {
                    Post post = posts.get(position);
                    // The ad is always read from the first recommend. This view type is only
                    // produced when the list is non-empty, so get(0) has an element.
                    Recommend recommend = post.recommends.get(0);
                    // Only a non-empty href opens the link. This matches the bind step, which
                    // hides the "click here" text when there is no href.
                    if (recommend != null && recommend.advertisement != null && recommend.advertisement.href != null
                            && !recommend.advertisement.href.equals(""))
                        Utilities.linkToSite(context, recommend.advertisement);
                }
            });
        } else {
            // Question, medical-question, content and type -1 posts all share PostViewHolder and
            // its click routing; only the inflated layout differs.
            View postView;
            if (itemViewType == QUESTION) {
                postView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_post_items, parent, false);
            } else if (itemViewType == MEDICAL_QUESTION) {
                postView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_medical_post_items, parent, false);
            } else {
                postView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_content_items, parent, false);
            }

            viewHolder = new PostViewHolder(postView, new PostViewHolder.IMyViewHolderClicks() {
                @Override
                public void onMessageText(View caller, int position) {
                    // Opens comments for the tapped post. SourceType is "wall" in friends mode and
                    // "explore" otherwise.
                    if (position >= 0) {
                        Post post = posts.get(position);
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("Post", post);
                        if (isFriends)
                            intent.putExtra("SourceType", "wall");
                        else
                            intent.putExtra("SourceType", "explore");
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onPostMore(View caller, int position) {
                    if (position >= 0) {
                        // The three-dot menu dialog receives the post itself, not its index.
                        PostMoreDialogBox cdd = new PostMoreDialogBox(context, posts.get(position));
                        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        cdd.show();
                    }
                }

                @Override
                public void onReport(View caller, int position) {
                    if (position >= 0) {
                        // The report dialog is built with the Activity, while the other dialogs
                        // here use context.
                        ReportDialogBox reportDialogBox = new ReportDialogBox(activity, posts.get(position));
                        reportDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        reportDialogBox.show();
                    }
                }

                @Override
                public void onProfile(View caller, int position) {
                    if (position >= 0) {
                        Post post = posts.get(position);
                        // Opens the author's profile, passing the User, SourceType "post" and the
                        // post id as the origin.
                        Intent intent = new Intent(context, Profile3Activity.class);
                        intent.putExtra("User", post.user);
                        intent.putExtra("SourceType", "post");
                        intent.putExtra("SourceId", post.id);
                        context.startActivity(intent);
                    }
                }


            });
        }
        return viewHolder;
    }

    /**
     * Dispatches on holder class, not view type, and reads posts at position - 1. Position 0
     * reaches only the category branch, which never indexes posts. The whole bind is timed, and
     * anything over 16 ms is logged at the end.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        long start = System.currentTimeMillis();

        if (viewHolder instanceof PostViewHolder) {
            PostViewHolder postViewHolder = (PostViewHolder) viewHolder;

            // For example, adapter position 3 binds posts.get(2).
            Post post = posts.get(position - 1);
            // A post with a null type skips every step below, including the name and title.
            if (post.type != null) {
                // Name is first and last name joined by a space, or the unknown string when the
                // post has no user.
                if (post.user != null)
                    postViewHolder.userTextView.setText(post.user.firstname + " " + post.user.lastname);
                else
                    postViewHolder.userTextView.setText(context.getString(R.string.unknown));
                // Takes the first character of the text set just above, so the letter follows
                // either the name or the unknown placeholder.
                postViewHolder.roundedLetterView.setText("" + postViewHolder.userTextView.getText().charAt(0));
                postViewHolder.postTitleTextView.setText(post.text);
                // A "medical-question" post matches neither branch, so it gets only the name,
                // letter and title set above.
                if (post.type.equals("question") || post.type.equals("conversation")) {
                    // Question rows use the rounded white card and show the divider and bottom bar
                    // with time and comment count.
                    postViewHolder.cardView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_bg_white8));
                    postViewHolder.postTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.question_color));
                    postViewHolder.lineView.setVisibility(View.VISIBLE);
                    postViewHolder.bottomLinearLayout.setVisibility(View.VISIBLE);
                    // The week label comes from the user's last period date and is cleared when
                    // that date is absent.
                    if (post.user_last_period != null)
                        postViewHolder.weekTextView.setText(Utilities.getWeekAgo(post.user_last_period));
                    else
                        postViewHolder.weekTextView.setText("");
                    // The title is shown in full, with no ellipsis or line limit, unlike content
                    // rows, which clip to three lines.
                    postViewHolder.postTitleTextView.setEllipsize(null);
                    postViewHolder.postTitleTextView.setMaxLines(Integer.MAX_VALUE);
                    postViewHolder.timeTextView.setText(Utilities.getTimeAgo(post.created_at));
                    // With 0 comments the without_guidance text shows. With 12, the text is "12",
                    // a zero-width non-joiner, a space and the guidance label, and Utilities
                    // converts its digits to Persian.
                    if (post.comment_count == 0)
                        postViewHolder.guidanceCountTextView.setText(context.getString(R.string.without_guidance));
                    else
                        postViewHolder.guidanceCountTextView.setText(Utilities.convertNumbersToPersian(post.comment_count + "\u200c " + context.getString(R.string.guidance)));
                } else if (post.type.equals("content")) {
                    // Medic authors get the medic badge instead of the letter circle and the medic
                    // palette. Both branches set every color and visibility, so a recycled content
                    // holder switches cleanly between medic and ordinary styling.
                    if (post.user != null && post.user.type.equals("medic")) {
                        postViewHolder.medicSignImageView.setVisibility(View.VISIBLE);
                        postViewHolder.roundedLetterView.setVisibility(View.GONE);
                        postViewHolder.userTextView.setTextColor(ContextCompat.getColor(context, R.color.text_content_medic));
                        postViewHolder.weekTextView.setTextColor(ContextCompat.getColor(context, R.color.text_content_medic));
                        postViewHolder.postTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.text_content_medic));
                        postViewHolder.belowTextView.setTextColor(ContextCompat.getColor(context, R.color.text_content_medic));
                        postViewHolder.cardView.setBackgroundColor(context.getResources().getColor(R.color.back_content_medic));
                    } else {
                        postViewHolder.medicSignImageView.setVisibility(View.GONE);
                        postViewHolder.roundedLetterView.setVisibility(View.VISIBLE);
                        postViewHolder.userTextView.setTextColor(ContextCompat.getColor(context, R.color.name_red));
                        postViewHolder.weekTextView.setTextColor(ContextCompat.getColor(context, R.color.subtitle));
                        postViewHolder.postTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.question_color));
                        postViewHolder.belowTextView.setTextColor(ContextCompat.getColor(context, R.color.purple_2));
                        postViewHolder.cardView.setBackgroundColor(context.getResources().getColor(R.color.content_background));
                    }
                    // Content rows hide the divider and bottom bar and cut the title to three
                    // lines, with an ellipsis at the end.
                    postViewHolder.lineView.setVisibility(View.GONE);
                    postViewHolder.bottomLinearLayout.setVisibility(View.GONE);
                    postViewHolder.postTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                    postViewHolder.postTitleTextView.setMaxLines(3);
                    // Within this branch the type is "content", so the week line shows the
                    // pregnant_content label instead of a week.
                    if (post.type.equals("content"))
                        postViewHolder.weekTextView.setText(context.getString(R.string.pregnant_content));
                    else if (post.type.equals("conversation"))
                        postViewHolder.weekTextView.setText(context.getString(R.string.mothers_conversation));
                }
            }
        } else if (viewHolder instanceof RecommendViewHolder) {
            // Stored in the field as well as used locally.
            recommendViewHolder = (RecommendViewHolder) viewHolder;

            // The no-friends hint shows only in friends mode when the stored count is exactly "0".
            if (isFriends && friendsCount.equals("0"))
                recommendViewHolder.noFriendsTextView.setVisibility(View.VISIBLE);
            else
                recommendViewHolder.noFriendsTextView.setVisibility(View.GONE);

            if (posts.get(position - 1).recommends.size() == 0) {
                recommendViewHolder.sameWeekTextView.setVisibility(View.GONE);
                recommendViewHolder.noFriendsTextView.setVisibility(View.GONE);
            }

            new LinearLayoutManager(activity);
            // A new horizontal, reversed layout manager and a new RecommendRecyclerAdapter over
            // this post's recommends are created on every bind, so the nested list always reflects
            // the current post.
            recommendViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true));
            recommendViewHolder.recyclerView.setAdapter(new RecommendRecyclerAdapter(context, posts.get(position - 1).recommends, true));
        } else if (viewHolder instanceof CategoryViewHolder) {
            // Stored so notifyDataSetChanged(boolean) can update the switch and label later.
            categoryViewHolder = (CategoryViewHolder) viewHolder;
            // Set again on every bind, replacing the earlier listener. Each change logs an Answers
            // event and posts a Friend with the new checked state for subscribers elsewhere to
            // reload the feed.
            categoryViewHolder.categorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Answers.getInstance().logCustom(new CustomEvent("Switch To Friends Questions List")
                            .putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
                    Friend friend;
                    if (isChecked)
                        friend = new Friend(true);
                    else
                        friend = new Friend(false);
                    EventBus.getDefault().post(friend);
                }
            });
            // Replaces the click listener the holder put on filter_ll in its constructor, so the
            // empty callback is no longer reached. Checking the opposite of isFriends changes the
            // switch state and so fires the listener above, which posts the Friend event.
            categoryViewHolder.filterLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                public void onClick(View view) {
                    if (isFriends)
                        categoryViewHolder.categorySwitch.setChecked(false);
                    else
                        categoryViewHolder.categorySwitch.setChecked(true);
                }
            });
        } else if (viewHolder instanceof AdsRecommendViewHolder) {
            AdsRecommendViewHolder adsRecommendViewHolder = (AdsRecommendViewHolder) viewHolder;
            // getItemViewType gives this holder only to non-empty recommend lists, but the first
            // entry may be null, in which case nothing below is bound.
            Recommend recommend = posts.get(position - 1).recommends.get(0);
            Advertisement advertisement = null;
            if (recommend != null)
                advertisement = recommend.advertisement;
            if (advertisement != null) {
                // The flags record which texts are missing, so the text container can collapse
                // when both are empty.
                boolean isEmptyBody = false, isEmptyTitle = false;
                if (advertisement.title != null && advertisement.title.length() > 0) {
                    adsRecommendViewHolder.titleTextView.setVisibility(View.VISIBLE);
                    adsRecommendViewHolder.titleTextView.setText(advertisement.title);
                } else {
                    adsRecommendViewHolder.titleTextView.setVisibility(View.GONE);
                    isEmptyTitle = true;
                }

                // The body follows the same rule as the title: visible with text, gone when null
                // or empty.
                if (advertisement.body != null && advertisement.body.length() > 0) {
                    adsRecommendViewHolder.bodyTextView.setVisibility(View.VISIBLE);
                    adsRecommendViewHolder.bodyTextView.setText(advertisement.body);
                } else {
                    adsRecommendViewHolder.bodyTextView.setVisibility(View.GONE);
                    isEmptyBody = true;
                }

                // The "click here" hint appears only when a link exists, matching the click
                // callback's href check.
                if (advertisement.href == null || advertisement.href.equals(""))
                    adsRecommendViewHolder.clickTextView.setVisibility(View.GONE);
                else
                    adsRecommendViewHolder.clickTextView.setVisibility(View.VISIBLE);

                if (isEmptyBody && isEmptyTitle)
                    adsRecommendViewHolder.textLinearLayout.setVisibility(View.GONE);
                else
                    adsRecommendViewHolder.textLinearLayout.setVisibility(View.VISIBLE);
                // Loads the URL stored under "url" in the first image's JSON object, applying a
                // rounded-corner transformation and then fit-center.
                if (recommend != null && recommend.advertisement != null && recommend.advertisement.images != null
                        && recommend.advertisement.images.size() > 0 && recommend.advertisement.images.get(0) != null) {
                    Glide.with(context)
                            .load(recommend.advertisement.images.get(0).getAsJsonObject().get("url").getAsString())
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    adsRecommendViewHolder.progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .bitmapTransform(new RoundedCornersTransformation(context, 16, 0), new FitCenter(context))
                            .into(adsRecommendViewHolder.adsImageView);
                }
            }
        } else if (viewHolder instanceof PostAdvertisementViewHolder) {
            // The banner container is looked up on every bind rather than cached in the holder.
            PostAdvertisementViewHolder advertisementViewHolder = (PostAdvertisementViewHolder) viewHolder;
            RelativeLayout layout = advertisementViewHolder.itemView.findViewById(R.id.banner_rl);
            // replace the inflated ad view, or the banner of an earlier bind, with a freshly created banner
            layout.removeAllViews();
            // A new Banner is created for each bind and is the only child of banner_rl afterwards.
            Banner banner = new Banner(context);
            layout.addView(banner);
        }
        // Binds slower than 16 ms log the holder and position under the "bindtiming" tag.
        if ((System.currentTimeMillis() - start) > 16) {
            Log.v("bindtiming", viewHolder.toString());
            Log.v("bindtiming", "" + position);
        }
    }

    /**
     * The header gets CATEGORY. A non-null recommends list takes precedence over the post type.
     * For example, [user recommend] gives USER_RECOMMEND, [null] or a non-user first entry gives
     * ADS_RECOMMEND, and [] gives -1. Without recommends, the type string decides, and null or
     * unknown types become CONTENT.
     */
    @Override
    public int getItemViewType(int position) {
        int postType;
        // position 0 is the category header, posts start at 1
        if (position == 0)
            postType = CATEGORY;
        else {
            Post p = posts.get(position - 1);
            if (p.recommends != null) {
                if (p.recommends.size() > 0) {
                    if (p.recommends.get(0) != null &&
                            p.recommends.get(0).type.equals("user"))
                        postType = USER_RECOMMEND;
                    else
                        postType = ADS_RECOMMEND;
                } else
                    postType = -1;
            } else {
                if (p.type == null)
                    postType = CONTENT;
                else if (p.type.equals("question") || p.type.equals("conversation"))
                    postType = QUESTION;
                else if (p.type.equals("medical-question"))
                    postType = MEDICAL_QUESTION;
                else if (p.type.equals("advertisement"))
                    postType = ADVERTISEMENT;
                else
                    postType = CONTENT;
            }
        }
        return postType;
    }

    /**
     * One extra row for the header. A null list still yields the header alone.
     */
    @Override
    public int getItemCount() {
        if (posts == null)
            return 1;
        else return posts.size() + 1;
    }

    /**
     * Switches the feed mode and refreshes. It relies on categoryViewHolder, so the header must
     * have been bound beforehand.
     */
    public void notifyDataSetChanged(final boolean isFriends) {
        this.isFriends = isFriends;

        // View updates and the refresh run on the UI thread through MyApplication.runOnUIThread,
        // whatever thread calls this.
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void run() {
                // Both branches set the same label text; only the switch state and label color
                // differ. setChecked fires the switch listener when the state actually changes,
                // which posts another Friend event.
                if (isFriends) {
                    categoryViewHolder.filterTextView.setText(context.getString(R.string.friends_posts));
                    categoryViewHolder.categorySwitch.setChecked(true);
                    categoryViewHolder.filterTextView.setTextColor(context.getResources().getColor(R.color.purple_1));
                } else {
                    categoryViewHolder.filterTextView.setText(context.getString(R.string.friends_posts));
                    categoryViewHolder.categorySwitch.setChecked(false);
                    categoryViewHolder.filterTextView.setTextColor(context.getResources().getColor(R.color.sub_question));
                }
                // The no-argument refresh rebinds every row, including the header, which
                // re-attaches its listeners.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Only records the count. Nothing is refreshed here, so the new value takes effect the next
     * time a recommend row is bound.
     */
    public void notifyDataSetChanged(final boolean isFriends, String friends_count) {
        this.friendsCount = friends_count;
    }

    /**
     * Holds the friends switch, the filter label and its container. It takes AskViewHolder's
     * callback type, and the click listener it sets on filter_ll is replaced during binding.
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public AskViewHolder.IMyViewHolderClicks listener;
        Switch categorySwitch;
        TextView filterTextView;
        LinearLayout filterLinearLayout;

        public CategoryViewHolder(View view, AskViewHolder.IMyViewHolderClicks iMyViewHolderClicks) {
            super(view);
            listener = iMyViewHolderClicks;
            filterLinearLayout = view.findViewById(R.id.filter_ll);
            filterTextView = view.findViewById(R.id.filter_tv);
            categorySwitch = view.findViewById(R.id.category_switch);
            filterLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only clicks from a LinearLayout are forwarded, which here means filter_ll.
            if (v instanceof LinearLayout)
                listener.onClickLayout(v);
        }

        public interface IMyViewHolderClicks {
            void onClickLayout(View caller);
        }
    }

    /**
     * Holds the nested horizontal recommend list and two hint texts. Its constructor registers no
     * view with its own onClick.
     */
    private static class RecommendViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public IMyViewHolderClicks listener;
        RecyclerView recyclerView;
        public TextView noFriendsTextView;
        public TextView sameWeekTextView;

        public RecommendViewHolder(View view, IMyViewHolderClicks iMyViewHolderClicks) {
            super(view);
            listener = iMyViewHolderClicks;
            recyclerView = view.findViewById(R.id.recommend_rv);
            noFriendsTextView = view.findViewById(R.id.no_friend_tv);
            sameWeekTextView = view.findViewById(R.id.same_week_tv);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof LinearLayout)
                listener.onClickLayout(v);
        }

        public interface IMyViewHolderClicks {
            void onClickLayout(View caller);
        }
    }

    /**
     * Forwards clicks on ask_ll to its callback. Its interface type is also the one
     * CategoryViewHolder accepts.
     */
    private static class AskViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public IMyViewHolderClicks listener;
        LinearLayout askLinearLayout;

        public AskViewHolder(View view, IMyViewHolderClicks iMyViewHolderClicks) {
            super(view);
            listener = iMyViewHolderClicks;
            askLinearLayout = view.findViewById(R.id.ask_ll);
            askLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof LinearLayout)
                listener.onClickLayout(v);
        }

        public interface IMyViewHolderClicks {
            void onClickLayout(View caller);
        }
    }

    /**
     * The whole ads_ll container is the only click target, so a tap anywhere on the ad card
     * reaches onClick.
     */
    private static class AdsRecommendViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public IMyViewHolderClicks listener;
        public LinearLayout adsLinearLayout;
        public LinearLayout textLinearLayout;
        public ImageView adsImageView;
        public ProgressBar progressBar;
        public TextView titleTextView;
        public TextView bodyTextView;
        public TextView clickTextView;

        public AdsRecommendViewHolder(View view, IMyViewHolderClicks iMyViewHolderClicks) {
            super(view);
            listener = iMyViewHolderClicks;
            adsLinearLayout = view.findViewById(R.id.ads_ll);
            textLinearLayout = view.findViewById(R.id.text_ll);
            adsImageView = view.findViewById(R.id.image_iv);
            progressBar = view.findViewById(R.id.loading_pb);
            titleTextView = view.findViewById(R.id.title_tv);
            bodyTextView = view.findViewById(R.id.text_tv);
            clickTextView = view.findViewById(R.id.click_here_tv);
            adsLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view instanceof LinearLayout) {
                // getAdapterPosition returns NO_POSITION (-1) while an update is pending. That
                // gives -2, which the callback's index >= 0 check ignores.
                int position = getAdapterPosition();
                listener.onClickLayout(view, position - 1);
            }
        }

        public interface IMyViewHolderClicks {
            void onClickLayout(View caller, int position);
        }
    }

    /**
     * Eight views share one onClick, which turns the adapter position into a posts index and
     * routes the tap by view id and class.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public IMyViewHolderClicks listener;
        public LinearLayout timeLinearLayout;
        public LinearLayout guidanceLayout;
        ImageButton questionMoreImageButton;
        public TextView postTitleTextView;
        public TextView guidanceCountTextView;
        public LinearLayout bottomLinearLayout;
        public TextView userTextView;
        public ImageView medicSignImageView;
        CardView cardView;
        public LinearLayout medicSignLinearLayout;
        public View lineView;
        public TextView timeTextView;
        public TextView roundedLetterView;
        public TextView weekTextView;
        public TextView belowTextView;
        public LinearLayout profileLinearLayout;
        FrameLayout questionMoreFrameLayout;
        public LinearLayout reportLinearLayout;

        public PostViewHolder(View view, IMyViewHolderClicks iMyViewHolderClicks) {
            super(view);
            listener = iMyViewHolderClicks;
            cardView = view.findViewById(R.id.card_view);
            postTitleTextView = view.findViewById(R.id.question_text_tv);
            bottomLinearLayout = view.findViewById(R.id.post_bottom_ll);
            lineView = view.findViewById(R.id.line_v);
            userTextView = view.findViewById(R.id.profile_name_tv);
            weekTextView = view.findViewById(R.id.profile_week_tv);
            roundedLetterView = view.findViewById(R.id.rounded_name_tv);
            belowTextView = view.findViewById(R.id.below_tv);
            medicSignImageView = view.findViewById(R.id.rounded_medic_iv);
            guidanceLayout = view.findViewById(R.id.guidance_count_ll);
            timeLinearLayout = view.findViewById(R.id.time_ll);
            medicSignLinearLayout = view.findViewById(R.id.medic_sign_ll);
            guidanceCountTextView = view.findViewById(R.id.guidance_count_tv);
            reportLinearLayout = view.findViewById(R.id.report_ll);
            timeTextView = view.findViewById(R.id.question_time);
            questionMoreImageButton = view.findViewById(R.id.question_more_ib);
            questionMoreFrameLayout = view.findViewById(R.id.question_more_fl);
            profileLinearLayout = view.findViewById(R.id.profile_ll);
            postTitleTextView.setOnClickListener(this);
            medicSignLinearLayout.setOnClickListener(this);
            guidanceLayout.setOnClickListener(this);
            reportLinearLayout.setOnClickListener(this);
            timeLinearLayout.setOnClickListener(this);
            questionMoreFrameLayout.setOnClickListener(this);
            questionMoreImageButton.setOnClickListener(this);
            profileLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Report and profile containers are matched by id. Every other TextView or
            // LinearLayout (title, medic sign, guidance count, time) opens comments. TextView is
            // tested before the FrameLayout and ImageButton branch, which covers the more button
            // and its frame.
            if (v instanceof TextView || v instanceof LinearLayout) {
                if (v.getId() == R.id.report_ll)
                    listener.onReport(v, getAdapterPosition() - 1);
                else if (v.getId() == R.id.profile_ll)
                    listener.onProfile(v, getAdapterPosition() - 1);
                else
                    listener.onMessageText(v, getAdapterPosition() - 1);
            } else if (v instanceof FrameLayout || v instanceof ImageButton)
                listener.onPostMore(v, getAdapterPosition() - 1);
        }

        /**
         * Every position passed through this interface is a posts index, already reduced by one
         * for the header.
         */
        public interface IMyViewHolderClicks {
            void onMessageText(View caller, int position);

            void onPostMore(View caller, int position);

            void onReport(View caller, int position);

            void onProfile(View caller, int position);
        }
    }

    /**
     * Clicks on the ad text open the contact dialog. The holder registers itself as the AdListener
     * of banner_ad_view found at creation, and its ad callbacks only log or do nothing.
     */
    private static class PostAdvertisementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdListener {
        public IMyViewHolderClicks listener;
        public AdView adView;
        TextView textView;

        public PostAdvertisementViewHolder(View view, IMyViewHolderClicks iMyViewHolderClicks) {
            super(view);
            listener = iMyViewHolderClicks;
            textView = view.findViewById(R.id.adv_tv);
            adView = view.findViewById(R.id.banner_ad_view);
            adView.setAdListener(this);
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the adv_tv text is registered, so every forwarded click is an ad request.
            if (v instanceof TextView) {
                listener.onAdvText(v);
            }
        }

        @Override
        public void onAdLoaded() {
            Log.e("Adad", "onAdLoaded");

        }

        @Override
        public void onAdFailedToLoad() {

        }

        @Override
        public void onMessageReceive(JSONObject jsonObject) {

        }

        @Override
        public void onRemoveAdsRequested() {
            Log.e("Adad", "onRemoveAdsRequested");
        }

        public interface IMyViewHolderClicks {
            void onAdvText(View caller);

            void onRemoveAds();
        }
    }

    /**
     * Event posted on the default EventBus when the header switch changes; isFriends is true when
     * the switch is checked.
     */
    public static class Friend {
        public boolean isFriends;

        public Friend(boolean isFriends) {
            this.isFriends = isFriends;
        }
    }
}
