/*
 * Shows recommended users with a follow button that switches between "follow" and "pending".
 * onBindViewHolder fills the name, week and initial, and picks the button style from whether
 * recommend.user.relationship is set. Tapping the button on a pending user asks for confirmation
 * and sends "cancel"; otherwise it sends "follow". On success the model's relationship is changed,
 * and the holder is restyled in place if it still shows that item. Tapping the initial, name or
 * week opens the user's profile.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.SetRelationship;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.Profile3Activity;
import com.evvivio.android.classes.Recommend;
import com.evvivio.android.classes.Relationship;
import com.evvivio.android.ui.dialogbox.QuestionDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

public class RecommendRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<Recommend> recommends;
    /**
     * Picks between two row layouts in onCreateViewHolder.
     */
    boolean isVertical;
    /**
     * Kept in a field so the confirm listener created with the dialog can dismiss it.
     */
    QuestionDialogBox questionDialogBox;

    public RecommendRecyclerAdapter(Context context, List<Recommend> recommends, boolean isVertical) {
        this.context = context;
        this.recommends = recommends;
        this.isVertical = isVertical;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // true inflates recycler_recommend_items, false inflates recycler_recommend_items_2.
        if (isVertical)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_recommend_items, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_recommend_items_2, parent, false);
        // The holder callback is empty; taps are handled by the listeners set in onBindViewHolder.
        RecommendViewHolder recommendViewHolder = new RecommendViewHolder(view, new RecommendViewHolder.IMyViewHolderClicks() {
            @Override
            public void onClickLayout(View caller) {
            }
        });
        return recommendViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof RecommendViewHolder) {
            final RecommendViewHolder recommendViewHolder = (RecommendViewHolder) viewHolder;
            final Recommend recommend = recommends.get(position);

            // Text and button style are set only when the recommendation has a user; the click
            // handler likewise returns early without one.
            if (recommend.user != null) {
                recommendViewHolder.nameTextView.setText(recommend.user.firstname + " " + recommend.user.lastname);
                // A null status leaves the week text untouched. "implantation" and "not pregnant"
                // clear it; other values leave it as it was.
                if (recommend.user.pregnancy_status != null) {
                    if (recommend.user.pregnancy_status.equals("pregnant")) {
                        recommendViewHolder.weekTextView.setText(Utilities.getWeekAndDayAgo(recommend.user.last_period));
                    } else if (recommend.user.pregnancy_status.equals("implantation")) {
                        recommendViewHolder.weekTextView.setText("");
                    } else if (recommend.user.pregnancy_status.equals("not pregnant")) {
                        recommendViewHolder.weekTextView.setText("");
                    }
                }
                recommendViewHolder.roundedNameTextView.setText(recommendViewHolder.nameTextView.getText().charAt(0) + "");

                // Any non-null relationship is shown as pending, whatever its status.
                if (recommend.user.relationship != null) {
                    recommendViewHolder.followButton.setText(context.getString(R.string.pending));
                    recommendViewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                    recommendViewHolder.followButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_button_purple_r24));
                } else {
                    recommendViewHolder.followButton.setText(context.getString(R.string.do_follow));
                    recommendViewHolder.followButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.border_purple));
                    recommendViewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.purple_1));
                }

            }
            // A new listener on every bind replaces the old one, so it always captures this
            // position's recommend and holder.
            recommendViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommend.user == null)
                        return;
                    // Each tap logs a custom Answers event carrying the phone number stored in
                    // Prefs, or "" if none is stored.
                    Answers.getInstance().logCustom(new CustomEvent("Friends Recommendation From Post Page")
                            .putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
                    // An existing relationship means the tap asks to cancel the request; the
                    // question text includes the user's full name.
                    if (recommend.user.relationship != null) {
                        questionDialogBox = new QuestionDialogBox(context, "آیا از لغو درخواست دوستی با " + recommend.user.firstname + " " + recommend.user.lastname + " اطمینان دارید؟", null, null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Recommendation requests send -1 as the source id.
                                        new SetRelationship(recommend.user.id, "cancel", "recommendation", -1, new SetRelationship.Listener() {
                                            @Override
                                            public void onNewSetRelationship(AppSocket.Status status) {
                                                if (status.success) {
                                                    recommend.user.relationship = null;
                                                    // The reply can arrive after the holder has been
                                                    // rebound to another item. Example: the item sits at
                                                    // index 3 but the holder now shows position 7, so 3
                                                    // ≠ 7 and nothing is restyled; the model change
                                                    // still shows on the next bind.
                                                    if (recommends.indexOf(recommend) == recommendViewHolder.getAdapterPosition()) {
                                                        recommendViewHolder.followButton.setText(context.getString(R.string.do_follow));
                                                        recommendViewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.purple_1));
                                                        recommendViewHolder.followButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.border_purple));
                                                    }
                                                }
                                            }
                                        });
                                        // The dialog closes as soon as the request is sent,
                                        // without waiting for the reply.
                                        questionDialogBox.dismiss();
                                    }
                                }, null);
                        // Makes the dialog window background transparent.
                        questionDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        questionDialogBox.show();
                    } else {
                        // With no relationship, the follow request is sent straight away with no
                        // confirmation.
                        new SetRelationship(recommend.user.id, "follow", "recommendation", -1, new SetRelationship.Listener() {
                            @Override
                            public void onNewSetRelationship(AppSocket.Status status) {
                                if (status.success) {
                                    // Marks the user as pending, which onBindViewHolder then shows
                                    // as the filled "pending" button.
                                    recommend.user.relationship = new Relationship("pending");
                                    if (recommends.indexOf(recommend) == recommendViewHolder.getAdapterPosition()) {
                                        recommendViewHolder.followButton.setText(context.getString(R.string.pending));
                                        recommendViewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                                        recommendViewHolder.followButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_button_purple_r24));
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // One listener serves the initial, name and week views; SourceType "recommendation" is
            // passed with no SourceId.
            View.OnClickListener profileClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Profile3Activity.class);
                    intent.putExtra("User", recommend.user);
                    intent.putExtra("SourceType", "recommendation");
                    context.startActivity(intent);
                }
            };

            recommendViewHolder.roundedNameTextView.setOnClickListener(profileClickListener);
            recommendViewHolder.nameTextView.setOnClickListener(profileClickListener);
            recommendViewHolder.weekTextView.setOnClickListener(profileClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; its size is read directly.
        return recommends.size();
    }

    /**
     * Looks up the row views and passes taps on a LinearLayout to the listener.
     */
    private static class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public IMyViewHolderClicks listener;
        TextView roundedNameTextView, nameTextView, weekTextView;
        Button followButton;
        LinearLayout filterLinearLayout;

        public RecommendViewHolder(View itemView, IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            listener = iMyViewHolderClicks;
            roundedNameTextView = (TextView) itemView.findViewById(R.id.rounded_name_tv);
            nameTextView = (TextView) itemView.findViewById(R.id.profile_name_tv);
            weekTextView = (TextView) itemView.findViewById(R.id.profile_week_tv);
            followButton = (Button) itemView.findViewById(R.id.follow_btn);
        }

        @Override
        public void onClick(View v) {
            // Only a LinearLayout is passed to onClickLayout; taps from other views are ignored.
            if (v instanceof LinearLayout) {
                listener.onClickLayout(v);
            }
        }

        public interface IMyViewHolderClicks {
            void onClickLayout(View caller);
        }
    }
}
