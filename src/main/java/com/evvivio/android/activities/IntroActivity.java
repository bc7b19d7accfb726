/*
 * Runs a four-page onboarding pager built from IntroFragment pages, with a circle indicator. Each
 * page change updates the button label and the description text below the pager. The last page
 * adds an underlined terms link that logs an Answers event and opens the terms page. The button
 * moves forward one page at a time, and on the last page it opens TermsActivity and closes the
 * intro.
 */
package com.evvivio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.fragments.IntroFragment;
import com.pixplicity.easyprefs.library.Prefs;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    TextView descriptionTextView, description2TextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        final ViewPager viewPager = findViewById(R.id.viewPager);
        CirclePageIndicator viewPagerIndicator = findViewById(R.id.indicator);
        final Button nextButton = findViewById(R.id.btn);
        descriptionTextView = findViewById(R.id.desc_tv);
        description2TextView = findViewById(R.id.desc2_tv);
        // Set by hand because onPageSelected does not fire for the initial page 0.
        descriptionTextView.setText(getString(R.string.intro_1));

        // A limit of 5 is above the four pages, so every page view stays alive while swiping.
        viewPager.setOffscreenPageLimit(5);

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        // The index arguments match pager positions 0 to 3, and both switch statements below key
        // on the same positions, so adding a page means extending both.
        adapter.addFragment(IntroFragment.newInstance(R.drawable.intro_1, 0 , getString(R.string.intro_1)));
        adapter.addFragment(IntroFragment.newInstance(R.drawable.intro_2, 1 , getString(R.string.intro_2)));
        adapter.addFragment(IntroFragment.newInstance(R.drawable.intro_3, 2 , getString(R.string.intro_3)));
        adapter.addFragment(IntroFragment.newInstance(R.drawable.intro_4, 3 , getString(R.string.intro_4)));

        viewPager.setAdapter(adapter);
        viewPagerIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // There is no default case, so any position beyond 3 leaves the texts unchanged.
                switch (position){
                    case 0:
                        nextButton.setText(getString(R.string.next));
                        descriptionTextView.setText(getString(R.string.intro_1));
                        description2TextView.setVisibility(View.GONE);
                        break;
                    case 1:
                        nextButton.setText(getString(R.string.next));
                        descriptionTextView.setText(getString(R.string.intro_2));
                        description2TextView.setVisibility(View.GONE);
                        break;
                    case 2:
                        nextButton.setText(getString(R.string.next));
                        descriptionTextView.setText(getString(R.string.intro_3));
                        description2TextView.setVisibility(View.GONE);
                        break;
                    case 3 :
                        nextButton.setText(getString(R.string.login));
                        description2TextView.setVisibility(View.VISIBLE);
                        SpannableString content = new SpannableString(getString(R.string.read_condition));
                        // Underlines characters 3 through 7 (the end index 8 is exclusive), which
                        // requires read_condition to have at least 8 characters.
                        content.setSpan(new UnderlineSpan() , 3 , 8 , 0);
                        description2TextView.setText(content);
                        descriptionTextView.setText("در ضمن\n" + getString(R.string.enter_man) + "\n" + getString(R.string.accept_condition) + "\n");
                        // Setting the listener again on each visit to page 3 replaces the earlier
                        // one; the link is hidden, not detached, when the user leaves the page.
                        description2TextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Attaches the phone number stored in Prefs, or an empty string if
                                // none is saved.
                                Answers.getInstance().logCustom(new CustomEvent("Policy From Intro")
                                        .putCustomAttribute("mobile",Prefs.getString("phone_number","")));

                                Utilities.linkToTermPage(IntroActivity.this);
                            }
                        });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages 0 to 2 smooth-scroll to the next page, and this fires onPageSelected,
                // which updates the texts.
                switch (viewPager.getCurrentItem()){
                    case 0:viewPager.setCurrentItem(1, true);
                        break;
                case 1:viewPager.setCurrentItem(2, true);
                        break;
                    case 2:viewPager.setCurrentItem(3 , true);
                        break;
                    case 3 :Intent intent = new Intent(IntroActivity.this , TermsActivity.class);
                        startActivity(intent);
                        // finish removes the intro from the back stack, so Back from TermsActivity
                        // does not return here.
                        finish();
                        break;
                }
            }
        });
    }



    /**
     * Static, so it holds no reference to the activity; page order is the order of addFragment
     * calls.
     */
    static class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * All pages are added before setAdapter, because getCount reads this list and nothing here
         * calls notifyDataSetChanged.
         */
        public void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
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

}
