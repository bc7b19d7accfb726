/*
 * Inflates the activity_profile4 layout with setContentView in onCreate and sets up nothing else,
 * unlike the other screens here, which call setCustomToolbar.
 */
package com.evvivio.android.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.evvivio.android.R;
import com.evvivio.android.adapter.ProfileListViewAdapter;
import com.evvivio.android.classes.ProfileItem;
import com.evvivio.android.classes.User;

import java.util.ArrayList;

public class Profile2Activity extends SecondPageActivity {
    User user;
    ListView listView;
    ArrayList<ProfileItem> profileItems;
    ProfileListViewAdapter profileListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile4);



    }
}
