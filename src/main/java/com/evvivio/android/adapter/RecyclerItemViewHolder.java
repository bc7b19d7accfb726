/*
 * Minimal holder that wraps an item view for RecyclerView adapters; newInstance is only a factory
 * for the constructor.
 */
package com.evvivio.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerItemViewHolder extends RecyclerView.ViewHolder {

    public RecyclerItemViewHolder(View itemView) {
        super(itemView);
    }

    public static RecyclerItemViewHolder newInstance(View itemView) {
        return new RecyclerItemViewHolder(itemView);
    }
}
