/*
 * Shows terms as rows of a title and a body, one per TermItem in termItems.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivio.android.R;
import com.evvivio.android.classes.TermItem;

import java.util.ArrayList;

/**
 * Item, count and id all come from termItems, with each id equal to its position.
 */
public class TermsListViewAdapter extends BaseAdapter {
    ArrayList<TermItem> termItems = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call without reusing convertView, then sets the title and
        // body from the item at that position.
        View view = layoutInflater.inflate(R.layout.listview_term_items, parent, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_tv);
        TextView bodyTextView = (TextView) view.findViewById(R.id.body_tv);

        titleTextView.setText(termItems.get(position).title);
        bodyTextView.setText(termItems.get(position).body);

        return view;
    }

    @Override
    public int getCount() {
        return termItems.size();
    }

    @Override
    public Object getItem(int position) {
        return termItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
