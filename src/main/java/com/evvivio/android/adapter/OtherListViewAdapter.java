/*
 * Builds the rows of a fixed-layout settings list, choosing each row's layout purely by its
 * position: 0 is a profile header, 1 a header with post and participation counts, 10 a version
 * footer, and every other position a plain icon-and-label row. The plain rows fall into three
 * groups, 2–3, 4–7 and 8 onward. The first row of each group gets a rounded top background, and in
 * the first two groups the last row gets a rounded bottom. Header rows read the User held on their
 * OtherItem and open EditProfileActivity or MyPostsActivity when tapped, so the item list must
 * hold entries at these exact indexes for the rows to line up.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.EditProfileActivity;
import com.evvivio.android.activities.MyPostsActivity;
import com.evvivio.android.classes.OtherItem;
import com.evvivio.android.classes.User;

import java.util.ArrayList;

public class OtherListViewAdapter extends BaseAdapter {

    /**
     * Row positions used as boundaries: EDIT, ACTIVITIES and VERSION name single rows, while
     * SETTING_1, SETTING_2 and SETTING_3 start the groups [2,4), [4,8) and [8, end). VERSION at 10
     * is checked before the third group, so it never renders as a plain row.
     */
    final int EDIT = 0;
    final int ACTIVITIES = 1;
    final int SETTING_1 = 2;
    final int SETTING_2 = 4;
    final int SETTING_3 = 8;
    final int VERSION = 10;

    Context context;
    /**
     * Replaced by the constructor's argument, so the adapter reads the caller's own list rather
     * than a copy; getCount, getItem and getView all index into it by position.
     */
    ArrayList<OtherItem> otherItems = new ArrayList<OtherItem>();
    LayoutInflater layoutInflater;
    /**
     * Read once so getView can pick between setBackgroundDrawable and setBackground, the latter
     * existing only from API 16 (Jelly Bean).
     */
    final int sdk = android.os.Build.VERSION.SDK_INT;

    /**
     * The context inflates layouts, resolves strings, colors and drawables, and launches
     * activities from the header rows' click listeners.
     */
    public OtherListViewAdapter(Context context, ArrayList<OtherItem> otherItems) {
        this.context = context;
        this.otherItems = otherItems;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return otherItems.size();
    }

    @Override
    public Object getItem(int position) {
        return otherItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which stay meaningful because every row's role is fixed by its
        // index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every branch below inflates a fresh layout, so the recycled convertView is replaced
        // rather than reused and each call builds the row from scratch.
        View currentView = convertView;

        if (position == EDIT) {

            currentView = layoutInflater.inflate(R.layout.listview_edit_header, parent, false);

            TextView name_tv = (TextView) currentView.findViewById(R.id.name_tv);
            TextView week_tv = (TextView) currentView.findViewById(R.id.week_tv);
            TextView description_tv = (TextView) currentView.findViewById(R.id.description_tv);
            TextView rounded_tv = (TextView) currentView.findViewById(R.id.rounded_name_tv);

            // Final so the click listener below can capture it; when the item has no user, the
            // header keeps its layout defaults and gets no click handling.
            final User user = otherItems.get(position).user;

            if (user != null) {
                description_tv.setText(user.description);
                name_tv.setText(user.firstname + " " + user.lastname);

                // A status other than these three strings leaves week_tv with whatever text the
                // layout gives it.
                if (user.pregnancy_status.equals("pregnant"))
                    week_tv.setText(Utilities.getWeekAndDayAgo(user.last_period));
                else if (user.pregnancy_status.equals("implantation"))
                    week_tv.setText(context.getString(R.string.decide_to_pregnant));
                else if (user.pregnancy_status.equals("not pregnant"))
                    week_tv.setText(context.getString(R.string.not_pregnant));

                // The round badge shows the first character of the joined full name, e.g.
                // firstname "Ab" and lastname "Cd" give "Ab Cd" and the badge "A".
                rounded_tv.setText(name_tv.getText().charAt(0) + "");

                // One listener is shared by the name, week and badge views, and each tap opens
                // EditProfileActivity with this User under the "User" extra.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent activity_edit_profile = new Intent(context, EditProfileActivity.class);
                        activity_edit_profile.putExtra("User", user);
                        context.startActivity(activity_edit_profile);
                    }
                };

                name_tv.setOnClickListener(onClickListener);
                week_tv.setOnClickListener(onClickListener);
                rounded_tv.setOnClickListener(onClickListener);
            }

        } else if (position == ACTIVITIES) {
            currentView = layoutInflater.inflate(R.layout.listview_header_activity_info, parent, false);

            TextView posts_count_tv = (TextView) currentView.findViewById(R.id.posts_count_tv);
            TextView participant_count_tv = (TextView) currentView.findViewById(R.id.participant_count_tv);
            LinearLayout posts_ll = (LinearLayout) currentView.findViewById(R.id.posts_ll);
            LinearLayout participant_ll = (LinearLayout) currentView.findViewById(R.id.participant_ll);

            // Counts are filled only when the user is present, and both go through
            // Utilities.convertNumbersToPersian; the click handlers below are attached either way.
            if (otherItems.get(position).user != null) {
                posts_count_tv.setText(Utilities.convertNumbersToPersian(otherItems.get(position).user.posts_count));
                participant_count_tv.setText(Utilities.convertNumbersToPersian(otherItems.get(position).user.comments_count));
            }

            posts_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is looked up again at tap time rather than captured, so a user set
                    // on the ACTIVITIES item after the row was drawn is still used; without one, a
                    // connection-problem toast is shown instead.
                    if (otherItems.get(ACTIVITIES).user != null) {
                        Intent intent_activities = new Intent(context, MyPostsActivity.class);
                        intent_activities.putExtra("User", otherItems.get(ACTIVITIES).user);
                        intent_activities.putExtra("MY", true);
                        context.startActivity(intent_activities);
                    } else
                        Toast.makeText(context, context.getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                }
            });

            participant_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherItems.get(ACTIVITIES).user != null) {
                        Intent intent_participate = new Intent(context, MyPostsActivity.class);
                        intent_participate.putExtra("User", otherItems.get(ACTIVITIES).user);
                        // The "Participant" extra is what separates this launch from the posts
                        // one; both pass "MY" as true and the same User.
                        intent_participate.putExtra("Participant", true);
                        intent_participate.putExtra("MY", true);
                        context.startActivity(intent_participate);
                    } else
                        Toast.makeText(context, context.getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                }
            });


        } else if (position == VERSION) {
            currentView = layoutInflater.inflate(R.layout.footer_version, parent, false);

            TextView version_tv = (TextView) currentView.findViewById(R.id.version_tv);
            // The footer text is the item's version field run through the same number conversion
            // as the activity counts.
            version_tv.setText(Utilities.convertNumbersToPersian(otherItems.get(position).version));

        } else if (position >= SETTING_1 && position < SETTING_2) {
            // First group, positions 2 and 3, with the background set on rl. Position 2 gets a
            // rounded top with its divider line shown, and position 3 a rounded bottom with the
            // gap shown instead, so the two read as one card.
            currentView = layoutInflater.inflate(R.layout.listview_other_items, parent, false);

            RelativeLayout rl = (RelativeLayout) currentView.findViewById(R.id.rl);
            View gap_v = currentView.findViewById(R.id.gap_v);
            View line_v = currentView.findViewById(R.id.line_v);
            if (position == SETTING_1) {
                gap_v.setVisibility(View.GONE);
                line_v.setVisibility(View.VISIBLE);
                // setBackground needs API 16, so older devices fall back to setBackgroundDrawable;
                // the same split repeats for every rounded background below.
                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    rl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_top_white_bg));
                else
                    rl.setBackground(context.getResources().getDrawable(R.drawable.rounded_top_white_bg));
            } else if (position == SETTING_1 + 1) {
                gap_v.setVisibility(View.VISIBLE);
                line_v.setVisibility(View.GONE);
                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    rl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_bottom_white_bg));
                else
                    rl.setBackground(context.getResources().getDrawable(R.drawable.rounded_bottom_white_bg));
            }

            TextView other_tv = (TextView) currentView.findViewById(R.id.other_tv);
            ImageView other_iv = (ImageView) currentView.findViewById(R.id.other_iv);

            other_tv.setText(otherItems.get(position).itemName);
            other_iv.setImageResource(otherItems.get(position).itemIcon);

        } else if (position >= SETTING_2 && position < SETTING_3) {
            // Second group, positions 4 to 7: 4 is the rounded top and 7 (SETTING_2 + 3) the
            // rounded bottom, while 5 and 6 get plain white set on the whole row view rather than
            // on rl.
            currentView = layoutInflater.inflate(R.layout.listview_other_items, parent, false);

            RelativeLayout rl = (RelativeLayout) currentView.findViewById(R.id.rl);
            View gap_v = currentView.findViewById(R.id.gap_v);
            View line_v = currentView.findViewById(R.id.line_v);
            if (position == SETTING_2) {
                gap_v.setVisibility(View.GONE);
                line_v.setVisibility(View.VISIBLE);
                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    rl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_top_white_bg));
                else
                    rl.setBackground(context.getResources().getDrawable(R.drawable.rounded_top_white_bg));
            } else if (position == SETTING_2 + 3) {
                gap_v.setVisibility(View.VISIBLE);
                line_v.setVisibility(View.GONE);
                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    rl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_bottom_white_bg));
                else
                    rl.setBackground(context.getResources().getDrawable(R.drawable.rounded_bottom_white_bg));
            } else
                currentView.setBackgroundColor(context.getResources().getColor(R.color.white));
            TextView other_tv = (TextView) currentView.findViewById(R.id.other_tv);
            ImageView other_iv = (ImageView) currentView.findViewById(R.id.other_iv);

            other_tv.setText(otherItems.get(position).itemName);
            other_iv.setImageResource(otherItems.get(position).itemIcon);

        } else {
            // Every leftover position lands here: 8 onward except 10, which was caught earlier.
            // Position 8 gets the rounded top set on the row view itself, and every later row,
            // e.g. 9 or 11, gets plain white; this group has no rounded bottom.
            currentView = layoutInflater.inflate(R.layout.listview_other_items, parent, false);

            RelativeLayout rl = (RelativeLayout) currentView.findViewById(R.id.rl);
            View gap_v = currentView.findViewById(R.id.gap_v);
            View line_v = currentView.findViewById(R.id.line_v);
            if (position == SETTING_3) {
                if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                    currentView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_top_white_bg));
                else
                    currentView.setBackground(context.getResources().getDrawable(R.drawable.rounded_top_white_bg));
            } else
                currentView.setBackgroundColor(context.getResources().getColor(R.color.white));

            TextView other_tv = (TextView) currentView.findViewById(R.id.other_tv);
            ImageView other_iv = (ImageView) currentView.findViewById(R.id.other_iv);

            other_tv.setText(otherItems.get(position).itemName);
            other_iv.setImageResource(otherItems.get(position).itemIcon);
        }

        return currentView;
    }

    @Override
    public int getItemViewType(int position) {

        // Returns the position itself for the three special rows and 2 for every plain row, e.g.
        // position 5 yields 2 and position 10 yields 10. getView picks its layout from the
        // position directly and does not call this.
        int viewType = 0;

        if (position == EDIT) // Header item for the user profile
            viewType = EDIT;
        else if (position == ACTIVITIES) // Header item for post and participation counts
            viewType = ACTIVITIES;
        else if (position == VERSION) // Footer item for the app version
            viewType = VERSION;
        else
            viewType = 2;

        // Only four distinct values come back: 0, 1, 2 or 10.
        return viewType;
    }

}
