/*
 * Backs a conversation feed. Position 0 is always an "ask" row that opens SendPostActivity to
 * start a conversation, and each later position p shows posts.get(p - 1) as either an
 * advertisement banner row or a post row. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout and wires its click callbacks, and onBindViewHolder fills it in.
 * Post holders report positions already shifted down by one, so the callbacks index posts
 * directly, while onBindViewHolder makes the same shift itself. A post click opens comments, the
 * author's profile, a "more" dialog or a report dialog.
 */
package com.evvivio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.CommentActivity;
import com.evvivio.android.activities.Profile3Activity;
import com.evvivio.android.activities.SendPostActivity;
import com.evvivio.android.classes.Post;
import com.evvivio.android.ui.dialogbox.ButtonLinkDialogBox;
import com.evvivio.android.ui.dialogbox.PostMoreDialogBox;
import com.evvivio.android.ui.dialogbox.ReportDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import ir.adad.client.AdListener;
import ir.adad.client.AdView;
import ir.adad.client.Banner;

import java.util.List;

import org.json.JSONObject;

public class ConversationRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder, so the three
     * values must stay distinct.
     */
    final int ASK_COMPONENT = 0;
    final int POST = 1;
    static final int ADVERTISEMENT = 2;

    /**
     * Held by reference and indexed one below the adapter position, because row 0 is the ask row.
     */
    private List<Post> posts;
    /**
     * The comment and profile intents and the more and ads dialogs use context, while the ask
     * row's intent and the report dialog use activity.
     */
    private Context context;
    private Activity activity;


    public ConversationRecyclerAdapter(Activity activity, Context context, List<Post> itemList) {
        this.posts = itemList;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;


        // The ask row's click starts SendPostActivity with the TYPE extra set to
        // SendPostActivity.CONVERSATION.
        if (viewType == ASK_COMPONENT) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_send_post_component, parent, false);


            holder = new AskViewHolder(itemView, new AskViewHolder.IMyViewHolderClicks() {
                @Override
                public void onClickLayout(View caller) {
                    Intent i = new Intent(activity, SendPostActivity.class);
                    i.putExtra("TYPE", SendPostActivity.CONVERSATION);
                    activity.startActivity(i);
                }
            });
        } else if (viewType == ADVERTISEMENT) {
            View adView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_adv_post_item, parent, false);
            holder = new PostAdvertisementViewHolder(adView, new PostAdvertisementViewHolder.IMyViewHolderClicks() {
                @Override
                public void onAdvText(View caller) {
                    // Logs an analytics event with the stored phone number, or an empty string
                    // when none is stored, and then shows a dialog with the Telegram support link.
                    Answers.getInstance().logCustom(new CustomEvent("Request For Ads(Conversation)").putCustomAttribute("mobile", Prefs.getString("phone_number", "")));

                    ButtonLinkDialogBox buttonLinkDialogBox = new ButtonLinkDialogBox(context, context.getString(R.string.communicate_with_manager_by_telegram), context.getString(R.string.communicate_by_telegram), context.getString(R.string.support_telegram_link));
                    // Replaces the dialog window's default background with a transparent one
                    // before showing it.
                    buttonLinkDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    buttonLinkDialogBox.show();
                }

                @Override
                public void onRemoveAds() {
                    Log.e("Aded", "onRemoveAds");

                }
            });
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_post_items, parent, false);


            holder = new PostViewHolder(itemView, new PostViewHolder.IMyViewHolderClicks() {
                @Override
                public void onMessageText(View caller, int position) {
                    // The holder has already subtracted 1, so position indexes posts directly. A
                    // holder with no position reports -1 - 1 = -2, which this check rejects.
                    if (position > -1) {
                        final Post post = posts.get(position);
                        Intent intent = new Intent(context, CommentActivity.class);
                        // Passing a Post as an intent extra requires Post to be Serializable or
                        // Parcelable.
                        intent.putExtra("Post", post);
                        intent.putExtra("SourceType", "publicChatPage");
                        context.startActivity(intent);
                    }


                }

                @Override
                public void onPostMore(View caller, int position) {
                    if (position > -1) {
                        PostMoreDialogBox cdd = new PostMoreDialogBox(context, posts.get(position));
                        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        cdd.show();
                    }

                }

                @Override
                public void onReport(View caller, int position) {
                    if (position > -1) {
                        // Unlike the other dialogs, the report dialog is built with the activity
                        // rather than the stored context.
                        ReportDialogBox reportDialogBox = new ReportDialogBox(activity, posts.get(position));
                        reportDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        reportDialogBox.show();
                    }

                }

                @Override
                public void onProfile(View caller, int position) {
                    if (position > -1) {
                        final Post post = posts.get(position);
                        Intent intent = new Intent(context, Profile3Activity.class);
                        // The profile screen receives the post's user, plus the post id as the
                        // source id with source type "post".
                        intent.putExtra("User", post.user);
                        intent.putExtra("SourceType", "post");
                        intent.putExtra("SourceId", post.id);
                        context.startActivity(intent);

                    }

                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder class created in onCreateViewHolder for the row's view type.
        if (viewHolder instanceof PostViewHolder) {

            PostViewHolder viewConversation = (PostViewHolder) viewHolder;
            // Adapter position 1 shows posts.get(0), because row 0 is the ask row.
            Post post = posts.get(position - 1);
            // Only "conversation" posts are filled in. A post row of any other type keeps whatever
            // its recycled holder last showed.
            if (post.type.equals("conversation")) {
                if (post.user != null) {
                    viewConversation.userTextView.setText(post.user.firstname + " " + post.user.lastname);

                } else {
                    viewConversation.userTextView.setText(context.getString(R.string.unknown));
                }
                // With no user, the letter is the first character of the "unknown" string.
                viewConversation.roundedLetterView.setText(viewConversation.userTextView.getText().charAt(0) + "");
                viewConversation.postTitleTextView.setText(post.text);
                viewConversation.weekTextView.setText(context.getString(R.string.mothers_conversation));
                viewConversation.lineView.setVisibility(View.VISIBLE);
                viewConversation.bottomLinearLayout.setVisibility(View.VISIBLE);
                viewConversation.weekTextView.setTextColor(context.getResources().getColor(R.color.subtitle));

                viewConversation.timeTextView.setText(Utilities.getTimeAgo(post.created_at));

                // Zero comments shows the "without guidance" text. Otherwise the count is joined
                // to the guidance word, for example 5 followed by the word, and the whole string
                // is passed to convertNumbersToPersian.
                if (post.comment_count == 0) {
                    viewConversation.guidanceCountTextView.setText(context.getString(R.string.without_guidance));
                } else {
                    viewConversation.guidanceCountTextView.setText(Utilities.convertNumbersToPersian(post.comment_count + "‌ " + context.getString(R.string.guidance)));

                }
            }

        } else if (viewHolder instanceof AskViewHolder) {
            AskViewHolder askViewHolder = (AskViewHolder) viewHolder;
            askViewHolder.askTextView.setText(context.getString(R.string.create_conversation_from_here));


        } else if (viewHolder instanceof PostAdvertisementViewHolder) {

            final PostAdvertisementViewHolder advertisementViewHolder = ((PostAdvertisementViewHolder) viewHolder);
            // Clears the banner container before adding a fresh Banner, so a recycled holder does
            // not pile up banners over repeated binds.
            RelativeLayout relativeLayout = (RelativeLayout) advertisementViewHolder.itemView.findViewById(R.id.banner_rl);
            relativeLayout.removeAllViews();
            Banner banner = new Banner(context);
            relativeLayout.addView(banner);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // p stays null at position 0, where there is no post to look up.
        Post p = null;
        if (position > 0)
            p = posts.get(position - 1);
        // Position 0 gives ASK_COMPONENT, a later post of type "advertisement" gives
        // ADVERTISEMENT, and every other post gives POST. For posts [conversation, advertisement],
        // positions 0, 1 and 2 give 0, 1 and 2.
        return position == 0 ? ASK_COMPONENT : p != null && p.type.equals("advertisement") ? ADVERTISEMENT : POST;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the ask component, so a null list still shows that single row and the
        // count is 1.
        return posts == null ? 1 : posts.size() + 1;
    }

    private static class AskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView askTextView;
        public IMyViewHolderClicks listener;
        LinearLayout askLinearLayout;

        public AskViewHolder(View itemView, IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            this.listener = iMyViewHolderClicks;
            askTextView = (TextView) itemView.findViewById(R.id.ask_tv);
            askLinearLayout = (LinearLayout) itemView.findViewById(R.id.ask_ll);
            askLinearLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Only the ask layout is registered with this listener, so its clicks pass the
            // LinearLayout check.
            if (v instanceof LinearLayout) {
                listener.onClickLayout(v);
            }
        }

        public interface IMyViewHolderClicks {
            void onClickLayout(View caller);
        }
    }

    public static class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public IMyViewHolderClicks listener;
        public TextView postTitleTextView;
        public LinearLayout bottomLinearLayout;
        public View lineView;
        public TextView userTextView, weekTextView;
        public TextView roundedLetterView;
        public LinearLayout guidanceLayout, timeLinearLayout;
        public TextView guidanceCountTextView;
        public LinearLayout reportLinearLayout, profileLinearLayout;
        public TextView timeTextView;
        public ImageView statusImageView;
        ImageButton questionMoreImageButton;
        FrameLayout questionMoreFrameLayout;


        public PostViewHolder(View view, IMyViewHolderClicks iMyViewHolderClicks) {
            super(view);
            /*Define click listener for the ViewHolder's View.*/

            this.listener = iMyViewHolderClicks;
            this.postTitleTextView = (TextView) view.findViewById(R.id.question_text_tv);
            this.bottomLinearLayout = (LinearLayout) view.findViewById(R.id.post_bottom_ll);
            this.lineView = view.findViewById(R.id.line_v);
            this.userTextView = (TextView) view.findViewById(R.id.profile_name_tv);
            this.weekTextView = (TextView) view.findViewById(R.id.profile_week_tv);
            this.roundedLetterView = (TextView) view.findViewById(R.id.rounded_name_tv);
            this.guidanceLayout = (LinearLayout) view.findViewById(R.id.guidance_count_ll);
            this.timeLinearLayout = (LinearLayout) view.findViewById(R.id.time_ll);
            this.guidanceCountTextView = (TextView) view.findViewById(R.id.guidance_count_tv);
            this.reportLinearLayout = (LinearLayout) view.findViewById(R.id.report_ll);
            this.timeTextView = (TextView) view.findViewById(R.id.question_time);
            this.questionMoreImageButton = (ImageButton) view.findViewById(R.id.question_more_ib);
            this.questionMoreFrameLayout = (FrameLayout) view.findViewById(R.id.question_more_fl);
            this.profileLinearLayout = (LinearLayout) view.findViewById(R.id.profile_ll);


            postTitleTextView.setOnClickListener(this);
            guidanceLayout.setOnClickListener(this);
            reportLinearLayout.setOnClickListener(this);
            timeLinearLayout.setOnClickListener(this);
            questionMoreFrameLayout.setOnClickListener(this);
            questionMoreImageButton.setOnClickListener(this);
            profileLinearLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // TextView and LinearLayout clicks are checked first. The report and profile layouts
            // get their own callbacks, and the title text, guidance layout and time layout all
            // open comments. ImageButton is not a TextView and FrameLayout is not a LinearLayout,
            // so the more button and frame fall through to the second branch.
            if (view instanceof TextView || view instanceof LinearLayout) {
                if (view.getId() == R.id.report_ll) {
                    // Subtracts 1 for the ask row so the callback gets an index into posts;
                    // NO_POSITION (-1) becomes -2, which the callbacks reject.
                    listener.onReport(view, getAdapterPosition() - 1);

                } else if (view.getId() == R.id.profile_ll) {
                    listener.onProfile(view, getAdapterPosition() - 1);

                } else {
                    listener.onMessageText(view, getAdapterPosition() - 1);
                }

            } else if (view instanceof FrameLayout || view instanceof ImageButton) {
                listener.onPostMore(view, getAdapterPosition() - 1);

            }
        }

        public interface IMyViewHolderClicks {
            void onMessageText(View caller, int position);

            void onPostMore(View caller, int position);

            void onReport(View caller, int position);

            void onProfile(View caller, int position);
        }
    }

    private static class PostAdvertisementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdListener {
        public IMyViewHolderClicks listener;
        TextView textView;
        public AdView adView;

        public PostAdvertisementViewHolder(View itemView, IMyViewHolderClicks iMyListener) {
            super(itemView);
            this.listener = iMyListener;
            textView = (TextView) itemView.findViewById(R.id.adv_tv);
            adView = (AdView) itemView.findViewById(R.id.banner_ad_view);
            // Registers this holder to receive the ad view's events through its AdListener
            // methods.
            adView.setAdListener(this);
            textView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The ad text is the only view registered for clicks in this holder.
            if (v instanceof TextView) {
                listener.onAdvText(v);

            }
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad() {

        }

        @Override
        public void onRemoveAdsRequested() {

        }

        @Override
        public void onMessageReceive(JSONObject jsonObject) {

        }

        public interface IMyViewHolderClicks {
            void onAdvText(View caller);

            void onRemoveAds();
        }
    }
}
