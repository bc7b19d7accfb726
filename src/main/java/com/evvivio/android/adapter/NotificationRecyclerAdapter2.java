/*
 * Shows Notification objects in a RecyclerView, with one item layout for every row. Each holder
 * forwards clicks on its outer LinearLayout to a handler created in onCreateViewHolder. That
 * handler opens CommentActivity with the notification's target id, unless the notification has no
 * meta or its meta type is "adminDirectNotification". onBindViewHolder fills in the text, time,
 * initiator name and first letter. It then styles admin direct notifications with a gradient
 * background, white text and hidden badge and "show" label, and resets other rows to the regular
 * style.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.CommentActivity;
import com.evvivio.android.classes.Notification;

import java.util.List;

public class NotificationRecyclerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Notification> notifications;
    private Context context;

    public NotificationRecyclerAdapter2(Context context, List<Notification> itemList) {
        this.notifications = itemList;
        this.context = context;
    }

    @Override
    public NotificationRecyclerAdapter2.NotificationViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recycler_notification_items, parent, false);
        NotificationRecyclerAdapter2.NotificationViewHolder vh = new NotificationRecyclerAdapter2.NotificationViewHolder(itemView, new NotificationRecyclerAdapter2.NotificationViewHolder.IMyViewHolderClicks() {
            @Override
            public void onNotificationClick(View caller, int position) {
                // No position check is made here because the holder only calls this for positions
                // of 0 or more.
                Notification notification = notifications.get(position);
                // Examples: meta null gives no navigation; meta.type null opens the post;
                // meta.type "adminDirectNotification" gives no navigation.
                if (notification.meta != null && (notification.meta.type == null
                        || !notification.meta.type.equals("adminDirectNotification"))) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    // Only the target id is sent, under "Post_id", so CommentActivity receives no
                    // Post object from this path.
                    intent.putExtra("Post_id", notification.meta.getTragetId());
                    context.startActivity(intent);
                }
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NotificationRecyclerAdapter2.NotificationViewHolder notificationViewHolder = (NotificationRecyclerAdapter2.NotificationViewHolder) viewHolder;
        Notification notification = notifications.get(position);

        notificationViewHolder.notificationTitleTextView.setText(notification.text);
        notificationViewHolder.timeTextView.setText(Utilities.getTimeAgo(notification.created_at));

        if(notification.initiator != null) {
            notificationViewHolder.userTextView.setText(notification.initiator.firstname + " " + notification.initiator.lastname);
        }
        else {
            // The fallback string is read through MyApplication.context, not the adapter's own
            // context field.
            notificationViewHolder.userTextView.setText(MyApplication.context.getString(R.string.unknown));
        }

        // The badge shows the first character of the name or of the "unknown" fallback text.
        notificationViewHolder.roundedLetterTextView.setText(notificationViewHolder.userTextView.getText().charAt(0) + "");

        // The null checks come before equals, so notifications without meta or type fall into the
        // regular style.
        if(notification.meta != null && notification.meta.type != null && notification.meta.type.equals("adminDirectNotification")) {
            notificationViewHolder.notificationLinearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.gradient_admin_message_bg));
            notificationViewHolder.roundedLetterTextView.setVisibility(View.GONE);
            notificationViewHolder.notificationTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            notificationViewHolder.timeTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            notificationViewHolder.userTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            notificationViewHolder.showTextView.setVisibility(View.GONE);
        }
        else {
            // Recycled holders may have been styled as admin rows before, so every property the
            // admin branch changes is set back here.
            notificationViewHolder.notificationLinearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.rounded_bg_white8));
            notificationViewHolder.roundedLetterTextView.setVisibility(View.VISIBLE);
            notificationViewHolder.notificationTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.question_color));
            notificationViewHolder.timeTextView.setTextColor(ContextCompat.getColor(context, R.color.sub_question));
            notificationViewHolder.userTextView.setTextColor(ContextCompat.getColor(context, R.color.username));
            notificationViewHolder.showTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout notificationLinearLayout;
        public TextView notificationTitleTextView;;
        public TextView roundedLetterTextView;;
        public TextView userTextView;;
        public TextView timeTextView;
        public IMyViewHolderClicks listener;
        TextView showTextView;

        public NotificationViewHolder(View itemView, IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            listener = iMyViewHolderClicks;
            notificationLinearLayout = (LinearLayout) itemView.findViewById(R.id.notification_ll);
            notificationTitleTextView = (TextView) itemView.findViewById(R.id.notif_text_tv);
            roundedLetterTextView = (TextView) itemView.findViewById(R.id.rounded_name_tv);
            userTextView = (TextView) itemView.findViewById(R.id.profile_name_tv);
            timeTextView = (TextView) itemView.findViewById(R.id.notif_time);
            showTextView = (TextView) itemView.findViewById(R.id.show_tv);

            // Only the outer layout is clickable, so the click handler's instanceof LinearLayout
            // check matches this view.
            notificationLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() gives -1 once the row's item is gone, and the >= 0 check stops
            // that value from reaching notifications.get.
            if(view instanceof LinearLayout && getAdapterPosition() >= 0) {
                listener.onNotificationClick(view, getAdapterPosition());
            }
        }

        public interface IMyViewHolderClicks {
            void onNotificationClick(View caller, int position);
        }
    }
}
