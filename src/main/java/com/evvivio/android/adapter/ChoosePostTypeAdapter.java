package com.evvivio.android.adapter;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.classes.ChoosePostItem;

import java.util.ArrayList;

/**
 * List adapter for the post-type chooser. Which row is highlighted depends only on the order of
 * the items passed in.
 */
public class ChoosePostTypeAdapter extends BaseAdapter {
    ArrayList<ChoosePostItem> choosePostItems = new ArrayList<>();
    LayoutInflater layoutInflater;

    // Construct the data source
    public ChoosePostTypeAdapter(ArrayList<ChoosePostItem> choosePostItems) {
        this.choosePostItems = choosePostItems;
        // The inflater is bound to the application context, not to the activity hosting the list.
        layoutInflater = LayoutInflater.from(MyApplication.context);
    }

    // How many items are in the data set represented by this Adapter.
    @Override
    public int getCount() {
        return choosePostItems.size();
    }

    // Get the data item associated with the specified position in the data set.
    @Override
    public Object getItem(int position) {
        return choosePostItems.get(position);
    }

    // Get the row id associated with the specified position in the list.
    @Override
    public long getItemId(int position) {

        // The id is the position itself, so ids shift whenever items are inserted or removed.
        return position;
    }

    // Get a View that displays the data at the specified position in the data set.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused. Color and
        // visibility are still set explicitly for every row.
        convertView = layoutInflater.inflate(R.layout.lsitview_choose_post_items, parent, false);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.title_tv);
        TextView title2TextView = (TextView) convertView.findViewById(R.id.title2_tv);
        TextView subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_tv);
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon_iv);

        // The first entry is drawn in dark red and all others in dark blue.
        if (position == 0) {
            titleTextView.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.dark_red));
            title2TextView.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.dark_red));
        } else {
            titleTextView.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.dark_blue));
            title2TextView.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.dark_blue));
        }

        // Only a null title2 hides the second title. An empty string leaves it visible but blank.
        if (choosePostItems.get(position).title2 == null) {
            title2TextView.setVisibility(View.GONE);
        } else {
            title2TextView.setVisibility(View.VISIBLE);
            title2TextView.setText(choosePostItems.get(position).title2);
        }

        titleTextView.setText(choosePostItems.get(position).title);
        subtitleTextView.setText(choosePostItems.get(position).subtitle);
        // icon must be a drawable resource id.
        iconImageView.setImageResource(choosePostItems.get(position).icon);
        return convertView;
    }
}
