/*
 * Shows a list of Post objects as cards in a RecyclerView, with every row using the same item
 * layout. onCreateViewHolder gives each PostViewHolder an anonymous click handler that closes over
 * the adapter's posts list, context, activity and id. The holder sorts clicks on its child views
 * by view class and id, and passes them to that handler with getAdapterPosition(). The handler
 * then looks up the post at that position and either starts an activity with extras or shows a
 * dialog. onBindViewHolder picks a layout by post.type: "question" rows show the full text, bottom
 * bar, week and comment count, while other types collapse to one line with a type label.
 */
package com.evvivio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.CommentActivity;
import com.evvivio.android.activities.Profile3Activity;
import com.evvivio.android.classes.Post;
import com.evvivio.android.ui.dialogbox.PostMoreDialogBox;
import com.evvivio.android.ui.dialogbox.ReportDialogBox;

import java.util.List;

public class MyPostRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final int ASK_COMPONENT = 0;
    final int POST = 1;
    private List<Post> posts;
    private Context context;
    private Activity activity;
    /**
     * Sent as the "SourceId" extra when a post's comments are opened, alongside the fixed source
     * type "someonesProfile".
     */
    long id;

    public MyPostRecyclerAdapter(final Activity activity, Context context, List<Post> itemList, long id) {
        this.posts = itemList;
        this.context = context;
        this.activity = activity;
        this.id = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recycler_post_items, parent, false);
        // Each holder gets its own handler instance, but every instance reads the shared posts
        // field, so it sees list changes made after the holder was created.
        PostViewHolder vh = new PostViewHolder(itemView, new PostViewHolder.IMyViewHolderClicks() {
            @Override
            public void onMessageText(View caller, int position) {
                // getAdapterPosition() returns -1 (RecyclerView.NO_POSITION) when the row no
                // longer maps to an item, so the check keeps posts.get from failing with a
                // negative index.
                if (position > -1) {
                    Post post = posts.get(position);

                    Intent intent = new Intent(context, CommentActivity.class);
                    // The whole Post object is passed as an extra, so Post must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("Post", post);
                    intent.putExtra("SourceType", "someonesProfile");
                    intent.putExtra("SourceId", id);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onPostMore(View caller, int position) {
                if (position > -1) {
                    PostMoreDialogBox cdd = new PostMoreDialogBox(context, posts.get(position));
                    // Replaces the dialog window's default background with a transparent one, so
                    // only the dialog's own layout is drawn.
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.show();
                }
            }

            @Override
            public void onReport(View caller, int position) {
                if (position > -1) {
                    // Unlike the other handlers, the report dialog is built with the Activity
                    // rather than the plain Context.
                    ReportDialogBox reportDialogBox = new ReportDialogBox(activity, posts.get(position));
                    reportDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    reportDialogBox.show();
                }
            }

            @Override
            public void onProfile(View caller, int position) {
                if (position > -1) {
                    Post post = posts.get(position);
                    Intent intent = new Intent(context, Profile3Activity.class);
                    intent.putExtra("User", post.user);
                    intent.putExtra("SourceType", "post");
                    // The source id here is the post's id, not the adapter's id field used by
                    // onMessageText.
                    intent.putExtra("SourceId", post.id);
                    context.startActivity(intent);
                }
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PostViewHolder postViewHolder = (PostViewHolder) viewHolder;
        Post post = posts.get(position);

        if(post.user != null) {
            // Null users fall back to the localized "unknown" string, so the name view always
            // holds some text before its first letter is read below.
            postViewHolder.userTextView.setText(post.user.firstname + " " + post.user.lastname);
        }
        else {
            postViewHolder.userTextView.setText(context.getString(R.string.unknown));
        }

        // Takes the first character of whatever name was just shown, so a first name starting with
        // M gives "M" in the round badge.
        postViewHolder.roundedLetterView.setText(postViewHolder.userTextView.getText().charAt(0) + "");
        postViewHolder.postTitleTextView.setText(post.text);

        // Holders are recycled, so each branch sets visibility, line limits and colour itself,
        // rather than relying on the defaults from the layout.
        if (post.type.equals("question")) {
            postViewHolder.lineView.setVisibility(View.VISIBLE);
            postViewHolder.bottomLinearLayout.setVisibility(View.VISIBLE);
            postViewHolder.weekTextView.setTextColor(context.getResources().getColor(R.color.week_count));

            if(post.user_last_period != null) {
                postViewHolder.weekTextView.setText(Utilities.getWeekAgo(post.user_last_period));
            }
            else {
                postViewHolder.weekTextView.setText("");
            }

            postViewHolder.postTitleTextView.setEllipsize(null);
            // Integer.MAX_VALUE lifts the one-line limit that may be left over from an earlier
            // non-question binding of this holder.
            postViewHolder.postTitleTextView.setMaxLines(Integer.MAX_VALUE);
            postViewHolder.timeTextView.setText(Utilities.getTimeAgo(post.created_at));

            if (post.comment_count == 0) {
                postViewHolder.guidanceCountTextView.setText(context.getString(R.string.without_guidance));
            } else {
                // For comment_count 3 this builds "3", a zero-width non-joiner and a space, then
                // the guidance label, and passes the whole string through
                // Utilities.convertNumbersToPersian.
                postViewHolder.guidanceCountTextView.setText(Utilities.convertNumbersToPersian(post.comment_count + "\u200c " + context.getString(R.string.guidance)));
            }
        }
        else {
            postViewHolder.lineView.setVisibility(View.GONE);
            postViewHolder.bottomLinearLayout.setVisibility(View.GONE);
            postViewHolder.postTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            postViewHolder.postTitleTextView.setMaxLines(1);
            postViewHolder.weekTextView.setTextColor(context.getResources().getColor(R.color.subtitle));

            // Only "content" and "conversation" receive a label here; any other non-question type
            // falls through both checks.
            if (post.type.equals("content")) {
                postViewHolder.weekTextView.setText(context.getString(R.string.pregnant_content));
            } else if (post.type.equals("conversation")) {
                postViewHolder.weekTextView.setText(context.getString(R.string.mothers_conversation));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return posts == null ? 0 : posts.size();
    }

    /**
     * Looks up each child view once in the constructor and keeps the reference. The holder also
     * acts as the click listener for the clickable parts of the row.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout profileRelativeLayout;
        public TextView postTitleTextView;;
        public LinearLayout bottomLinearLayout;
        public View lineView;;
        public TextView weekTextView;;
        public ImageView statusImageView;
        public TextView userTextView;;
        public TextView roundedLetterView;
        public LinearLayout guidanceLayout;;
        public LinearLayout timeLinearLayout;;
        public TextView guidanceCountTextView;;
        public LinearLayout reportLinearLayout;;
        public TextView timeTextView;;
        public LinearLayout profileLinearLayout;;
        public IMyViewHolderClicks listener;;
        ImageButton questionMoreImageButton;;
        FrameLayout questionMoreFrameLayout;;

        public PostViewHolder(View itemView, IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            listener = iMyViewHolderClicks;
            profileRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.profile_rl);
            postTitleTextView = (TextView) itemView.findViewById(R.id.question_text_tv);
            bottomLinearLayout = (LinearLayout) itemView.findViewById(R.id.post_bottom_ll);
            lineView = itemView.findViewById(R.id.line_v);
            weekTextView = (TextView) itemView.findViewById(R.id.profile_week_tv);
            userTextView = (TextView) itemView.findViewById(R.id.profile_name_tv);
            roundedLetterView = (TextView) itemView.findViewById(R.id.rounded_name_tv);
            guidanceLayout = (LinearLayout) itemView.findViewById(R.id.guidance_count_ll);
            timeLinearLayout = (LinearLayout) itemView.findViewById(R.id.time_ll);
            guidanceCountTextView = (TextView) itemView.findViewById(R.id.guidance_count_tv);
            reportLinearLayout = (LinearLayout) itemView.findViewById(R.id.report_ll);
            timeTextView = (TextView) itemView.findViewById(R.id.question_time);
            questionMoreImageButton = (ImageButton) itemView.findViewById(R.id.question_more_ib);
            questionMoreFrameLayout = (FrameLayout) itemView.findViewById(R.id.question_more_fl);
            profileLinearLayout = (LinearLayout) itemView.findViewById(R.id.profile_ll);

            // The title, guidance count, report and time areas and both "more" controls share this
            // one listener, and onClick tells them apart.
            postTitleTextView.setOnClickListener(this);
            guidanceLayout.setOnClickListener(this);
            reportLinearLayout.setOnClickListener(this);
            timeLinearLayout.setOnClickListener(this);
            questionMoreFrameLayout.setOnClickListener(this);
            questionMoreImageButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Any TextView or LinearLayout other than report_ll or profile_ll, such as the title,
            // guidance or time area, opens the comments. FrameLayout and ImageButton clicks both
            // open the "more" dialog.
            if(view instanceof TextView || view instanceof LinearLayout) {
                if(view.getId() == R.id.report_ll) {
                    listener.onReport(view, getAdapterPosition());
                }
                else if(view.getId() == R.id.profile_ll) {
                    listener.onProfile(view, getAdapterPosition());
                }
                else {
                    listener.onMessageText(view, getAdapterPosition());
                }
            }
            else if(view instanceof FrameLayout || view instanceof ImageButton) {
                listener.onPostMore(view, getAdapterPosition());
            }
        }

        public interface IMyViewHolderClicks {
            void onMessageText(View caller, int position);
            void onPostMore(View caller, int position);
            void onReport(View caller, int position);
            void onProfile(View caller, int position);
        }
    }
}
