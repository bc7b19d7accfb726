/*
 * Builds a profile screen as a list with exactly two rows. Row 0 shows the user's name, pregnancy
 * week and description. Row 1 shows post and comment counts, a ViewPager of two OtherFragment
 * pages, and two areas that open MyPostsActivity. getView inflates a new view on every call and
 * stores its holder in vh1 or vh2. customNotifyDataSetChanged later writes a refreshed user's
 * description and counts straight into those stored holders on the UI thread.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.MyPostsActivity;
import com.evvivio.android.classes.ProfileItem;
import com.evvivio.android.classes.User;
import com.evvivio.android.fragments.OtherFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfileListViewAdapter extends BaseAdapter {
    Context context;
    LayoutInflater layoutInflater;
    ArrayList<ProfileItem> profileItems = new ArrayList<>();
    FragmentManager fragmentManager;
    /**
     * The last row-0 and row-1 holders built by getView; customNotifyDataSetChanged writes into
     * these.
     */
    ViewHolder1 vh1;
    ViewHolder2 vh2;

    public ProfileListViewAdapter(Context context, ArrayList<ProfileItem> profileItems, FragmentManager fragmentManager) {
        this.context = context;
        this.profileItems = profileItems;
        this.fragmentManager = fragmentManager;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is fixed at two whatever the list size. getView reads profileItems at
        // positions 0 and 1, so the list needs at least two items.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return profileItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Position 0 builds the info row; every other position builds the activity row.
        if (position == 0) {
            vh1 = new ViewHolder1();
            view = layoutInflater.inflate(R.layout.listview_profile_item, parent, false);
            vh1.profileNameTextView = (TextView) view.findViewById(R.id.name_tv);
            vh1.weekTextView = (TextView) view.findViewById(R.id.week_tv);
            vh1.descriptionTextView = (TextView) view.findViewById(R.id.description_tv);
            vh1.nameRoundedLetterTextView = (TextView) view.findViewById(R.id.rounded_name_tv);

            User user = profileItems.get(position).user;

            vh1.profileNameTextView.setText(user.firstname + " " + user.lastname);
            // A null status leaves the week text as inflated. "implantation" and "not pregnant"
            // clear it; any other value leaves it unchanged.
            if (user.pregnancy_status != null) {
                if (user.pregnancy_status.equals("pregnant")) {
                    vh1.weekTextView.setText(Utilities.getWeekAndDayAgo(user.last_period));
                }
                else if (user.pregnancy_status.equals("implantation")) {
                    vh1.weekTextView.setText("");
                } else if (user.pregnancy_status.equals("not pregnant")) {
                    vh1.weekTextView.setText("");
                }
            }
            // The text always contains the space between the names, so charAt(0) has a character
            // to read.
            vh1.nameRoundedLetterTextView.setText(vh1.profileNameTextView.getText().charAt(0) + "");
            vh1.descriptionTextView.setText(user.description);

        } else {

            vh2 = new ViewHolder2();
            view = layoutInflater.inflate(R.layout.listview_others_activity_info, parent, false);

            final User user = profileItems.get(position).user;

            vh2.postsCountTextView = (TextView) view.findViewById(R.id.posts_count_tv);
            vh2.participantCountTextView = (TextView) view.findViewById(R.id.participant_count_tv);
            vh2.postsLinearLayout = (LinearLayout) view.findViewById(R.id.posts_ll);
            vh2.participantsLinearLayout = (LinearLayout) view.findViewById(R.id.participant_ll);

            // Posts use posts_count and participation uses comments_count, both formatted by
            // Utilities.convertNumbersToPersian.
            vh2.postsCountTextView.setText(Utilities.convertNumbersToPersian(user.posts_count));
            vh2.participantCountTextView.setText(Utilities.convertNumbersToPersian(user.comments_count));

            vh2.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
            // The limit of 5 is above the two pages added below, so neither page is dropped when
            // the other is shown.
            vh2.viewPager.setOffscreenPageLimit(5);
            // Each time row 1 is built it gets a new PagerAdapter with two new OtherFragment pages
            // on the shared FragmentManager.
            PagerAdapter pagerAdapter = new PagerAdapter(fragmentManager);
            pagerAdapter.addFragment(OtherFragment.newInstance(), "");
            pagerAdapter.addFragment(OtherFragment.newInstance(), "");
            vh2.viewPager.setAdapter(pagerAdapter);
            // Page changes are only logged.
            vh2.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Log.e("onPageScrolled", "" + position);
                }

                @Override
                public void onPageSelected(int position) {
                    Log.e("onPageSelected", "" + position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    Log.e("onPageScrollStateChanged", "" + state);
                }
            });

            vh2.postsLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null user shows the connection-problem toast instead of opening the
                    // screen.
                    if (user != null) {
                        Intent intent = new Intent(context, MyPostsActivity.class);
                        intent.putExtra("User", user);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            vh2.participantsLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null) {
                        Intent intent = new Intent(context, MyPostsActivity.class);
                        intent.putExtra("User", user);
                        // Same screen as the posts area; the extra "Participant" = true is what
                        // tells it to show participation.
                        intent.putExtra("Participant", true);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
        return view;
    }

    /**
     * Keeps pages and titles in two parallel lists filled by addFragment; the pager reads pages by
     * index.
     */
    private static class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Needs both rows to have been built at least once, because it writes into vh1 and vh2
     * directly after notifyDataSetChanged. The direct writes are posted to the UI thread.
     */
    public void customNotifyDataSetChanged(final User user) {
        super.notifyDataSetChanged();

        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                vh1.descriptionTextView.setText(user.description);
                vh2.postsCountTextView.setText(Utilities.convertNumbersToPersian(user.posts_count));
                vh2.participantCountTextView.setText(Utilities.convertNumbersToPersian(user.comments_count));
            }
        });
    }

    /**
     * Views of the name/week/description row.
     */
    private class ViewHolder1 {
        TextView profileNameTextView;
        TextView weekTextView;
        TextView descriptionTextView;
        TextView nameRoundedLetterTextView;
    }

    /**
     * Views of the counts, clickable areas and pager row.
     */
    private class ViewHolder2 {
        TextView postsCountTextView;
        TextView participantCountTextView;
        LinearLayout participantsLinearLayout;
        LinearLayout postsLinearLayout;
        ViewPager viewPager;
    }
}
