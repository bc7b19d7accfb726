/*
 * Dialog listing a single action, logout; tapping it opens a QuestionDialogBox asking for
 * confirmation and closes this list. Confirming constructs a SetLogout route with a fixed text
 * argument. Declining uses QuestionDialogBox's default no handler, which only dismisses. The
 * confirmation dialog is stored in a public static field that all instances share.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.evvivio.android.AppSocket.Routes.SetLogout;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;

import java.util.ArrayList;

public class OtherMoreDialogBox extends Dialog {
    ListView listView;
    Context context;
    public static QuestionDialogBox questionDialogBox;

    public Activity c;
    public Dialog d;
    public Button yes, no;

    /**
     * This constructor also keeps the activity in c; the Context constructor leaves c null.
     */
    public OtherMoreDialogBox(Activity a) {
        super(a);
        this.c = a;
        this.context = a;
    }

    public OtherMoreDialogBox(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_post_more);
        ArrayList<String> arrayData;


        arrayData = new ArrayList<>();

        arrayData.add(MyApplication.context.getString(R.string.logout));
        listView = (ListView) findViewById(R.id.dialog_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the only row, the logout entry added above.
                if (position == 0) {
                    // Null button texts keep the layout's own labels, and the null negative
                    // listener makes the no button only dismiss.
                    questionDialogBox = new QuestionDialogBox(context, MyApplication.context.getString(R.string.logout_question), null,
                            null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SetLogout("بدون دلیل");
                        }
                    }, null);

                    // The transparent window background is set before show, so only the layout's
                    // own drawing is visible.
                    questionDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    questionDialogBox.show();
                    // Closes this list while the confirmation dialog stays open.
                    dismiss();
                }

            }
        });
        listView.setAdapter(new ArrayAdapter(MyApplication.context, R.layout.listview_dialog_items, R.id.item_tv, arrayData));
    }
}
