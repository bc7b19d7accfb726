/*
 * Chooses among three row layouts by position alone. Position 0 inflates recycler_header_new,
 * position 7 inflates recycler_header_old, and every other position inflates the notification item
 * layout, all wrapped in RecyclerItemViewHolder. onBindViewHolder sets nothing, so each row shows
 * only what its layout contains.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvivio.android.R;
import com.evvivio.android.classes.Notification;

import java.util.List;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final int FIRST_HEADER = 0;
    final int SECOND_HEADER = 1;
    final int BODY = 2;
    private List<Notification> notifications;
    private Context context;

    public NotificationRecyclerAdapter(Context context, List<Notification> itemList) {
        this.notifications = itemList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder viewHolder;
        Context context = parent.getContext();
        // viewType comes from getItemViewType below, and the final else branch covers
        // FIRST_HEADER.
        if(viewType == BODY) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_notification_items, parent, false);
            viewHolder = RecyclerItemViewHolder.newInstance(view);
        }
        else if(viewType == SECOND_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_header_old, parent, false);
            viewHolder = RecyclerItemViewHolder.newInstance(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_header_new, parent, false);
            viewHolder = RecyclerItemViewHolder.newInstance(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a one-item list gets only the first header.
        if (position == 0) {
            return FIRST_HEADER;
        }
        // Position 7 is only reached when the list holds at least eight items, so shorter lists
        // never show the second header.
        if (position == 7) {
            return SECOND_HEADER;
        }

        return BODY;
    }
}
