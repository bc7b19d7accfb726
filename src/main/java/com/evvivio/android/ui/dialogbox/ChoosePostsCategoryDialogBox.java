/*
 * Lets the user choose between all posts and friends' posts with two check boxes that behave like
 * radio buttons. A row click goes through check and a direct box toggle through checkForCheckBox.
 * Both keep at most one box checked, colouring its label with the accent colour and the other
 * label grey. The select button posts a Friend event on the default EventBus describing the
 * choice, then closes the dialog.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivio.android.R;

import org.greenrobot.eventbus.EventBus;

public class ChoosePostsCategoryDialogBox extends Dialog{

    Context context ;

    TextView allPostsTextView , friendsPostsTextView ;
    CheckBox allPostsCheckBox , friendsPostsCheckBox ;
    LinearLayout allPostsLinearLayout , friendsPostsLinearLayout ;
    Button selectButton ;

    /**
     * Parallel arrays: index 0 is the all-posts pair and index 1 the friends pair. check and
     * checkForCheckBox walk them to reset every option except the chosen one.
     */
    CheckBox [] checkBoxes;
    TextView [] textViews;

    public ChoosePostsCategoryDialogBox(Context context){
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_choose_posts_category);

        allPostsCheckBox = findViewById(R.id.all_posts_cb);
        friendsPostsCheckBox = findViewById(R.id.friends_posts_cb);
        allPostsTextView = findViewById(R.id.all_posts_tv);
        friendsPostsTextView = findViewById(R.id.friends_posts_tv);
        allPostsLinearLayout = findViewById(R.id.all_posts_ll);
        friendsPostsLinearLayout = findViewById(R.id.friends_posts_ll);
        selectButton = findViewById(R.id.select_btn);

        checkBoxes = new CheckBox[2];
        textViews = new TextView[2];

        checkBoxes[0] = allPostsCheckBox;
        checkBoxes[1] = friendsPostsCheckBox;

        textViews [0] = allPostsTextView;
        textViews[1] = friendsPostsTextView;


        // The whole row is clickable, not just the box. Clicking an already checked row unchecks
        // it, so it is possible to end up with no option selected.
        allPostsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(allPostsCheckBox,allPostsTextView);
            }
        });


        friendsPostsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(friendsPostsCheckBox,friendsPostsTextView);
            }
        });


        // Fires on every setChecked, including calls made by check and by the unchecking loops, so
        // label colours follow the box state however it changed.
        allPostsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForCheckBox(allPostsCheckBox,allPostsTextView);
            }
        });

        friendsPostsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForCheckBox(friendsPostsCheckBox,friendsPostsTextView);
            }
        });


        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With neither box checked, no Friend event is posted and the dialog simply
                // closes.
                if (friendsPostsCheckBox.isChecked()){
                    Friend friend = new Friend(true);
                    EventBus.getDefault().post(friend);
                }else if (allPostsCheckBox.isChecked()){
                    Friend friend = new Friend(false);
                    EventBus.getDefault().post(friend);
                }

                dismiss();
            }
        });
    }

    /**
     * Runs from the box listeners after the state has already changed. When the box is checked, it
     * unchecks the other boxes, and their own listeners then grey their labels.
     */
    private void checkForCheckBox(CheckBox checkBox , TextView textView){
        if (checkBox.isChecked()){

            textView.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));

            for (CheckBox c : checkBoxes){
                if (!c.equals(checkBox)){
                    c.setChecked(false);
                }
            }

            for (TextView t : textViews){
                if (!t.equals(textView)){
                    t.setTextColor(ContextCompat.getColor(context,R.color.register_gray_item));
                }
            }

        }else {
            textView.setTextColor(ContextCompat.getColor(context,R.color.register_gray_item));
        }
    }



    /**
     * Toggles the box for a row click. Its setChecked call also fires the box listener, so
     * checkForCheckBox repeats the colouring. For example, clicking the friends row while all
     * posts is checked checks friends, unchecks all posts and greys its label.
     */
    private void check(CheckBox checkBox , TextView textView){
        if (checkBox.isChecked()){
            checkBox.setChecked(false);
            textView.setTextColor(ContextCompat.getColor(context,R.color.register_gray_item));
        }else {
            checkBox.setChecked(true);
            textView.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));

            for (CheckBox c : checkBoxes){
                if (!c.equals(checkBox)){
                    c.setChecked(false);
                }
            }

            for (TextView t : textViews){
                if (!t.equals(textView)){
                    t.setTextColor(ContextCompat.getColor(context,R.color.register_gray_item));
                }
            }

        }

    }

    /**
     * Message posted by the select button: isFriends true means friends' posts, false means all
     * posts. Its package-private constructor means only code in this package creates it.
     */
    public static class Friend{
        public boolean isFriends;

        Friend(boolean isFriends){
            this.isFriends = isFriends;
        }

    }

}
