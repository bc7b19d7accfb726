/*
 * Shows a list of three post types and opens the post-sending screen for the one tapped. Each list
 * position is passed to that screen as its post type, so the order in which items are added
 * decides the type each row stands for. The first item's texts come from stored preferences when
 * present and from string resources otherwise.
 */
package com.evvivio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvivio.android.R;
import com.evvivio.android.adapter.ChoosePostTypeAdapter;
import com.evvivio.android.classes.ChoosePostItem;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

public class ChoosePostTypeActivity extends SecondPageActivity {

    ListView listView;
    /**
     * Public and static, reassigned on each onCreate, so it holds the most recently created
     * instance for other classes to reach.
     */
    public static Activity activity;
    ChoosePostTypeAdapter choosePostTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomToolbar(R.layout.activity_choose_post_type,getString(R.string.choose_one_item),-1);

        activity = ChoosePostTypeActivity.this;

        listView = (ListView) findViewById(R.id.choose_lv);

        ArrayList<ChoosePostItem> choosePostItems = new ArrayList<>();
        ChoosePostItem choosePostItem1 = new ChoosePostItem();

        // Server-provided texts for the expert question item override the defaults
        if (Prefs.getString("post_create-mq1","").equals(""))
        {
            choosePostItem1.title = getString(R.string.ask_from_medic);
            choosePostItem1.subtitle = getString(R.string.question_from_medic_subtitle);
        }
        else
        {
            // Only this branch fills title2; in the fallback branch it keeps whatever default the
            // item class gives it.
            choosePostItem1.title = Prefs.getString("post_create-mq1","");
            choosePostItem1.title2 = Prefs.getString("post_create-mq2","");
            choosePostItem1.subtitle = Prefs.getString("post_create-mq3","");
        }
        choosePostItem1.icon = R.drawable.ic_expert_question;
        ChoosePostItem choosePostItem2 = new ChoosePostItem();
        choosePostItem2.title = getString(R.string.ask_from_mothers);
        choosePostItem2.subtitle = getString(R.string.question_from_mothers_subtitle);
        choosePostItem2.icon = R.drawable.ic_conversation;
        ChoosePostItem choosePostItem3 = new ChoosePostItem();
        choosePostItem3.title = getString(R.string.send_content);
        choosePostItem3.subtitle = getString(R.string.send_content_subtitle);
        choosePostItem3.icon = R.drawable.ic_about;

        // Adding order fixes positions 0, 1 and 2, which the click handler sends as the type.
        choosePostItems.add(choosePostItem1);
        choosePostItems.add(choosePostItem2);
        choosePostItems.add(choosePostItem3);

        choosePostTypeAdapter = new ChoosePostTypeAdapter(choosePostItems);

        listView.setAdapter(choosePostTypeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChoosePostTypeActivity.this,SendPostActivity.class);
                // For example, tapping the second row sends TYPE 1.
                intent.putExtra("TYPE",position);
                startActivity(intent);
            }
        });
    }
}
