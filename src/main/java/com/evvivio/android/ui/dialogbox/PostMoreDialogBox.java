/*
 * Dialog offering two actions for a given object: share and report-or-delete. Share passes the
 * object to Utilities.openShare, but only when it is a Post; report opens a ReportDialogBox for
 * the same object. Any tap on a row dismisses this dialog afterwards.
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

import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.classes.Post;

import java.util.ArrayList;

public class PostMoreDialogBox extends Dialog {
    ListView listView;
    Context context;
    Object object;

    public Activity c;
    public Dialog d;
    public Button yes, no;

    /**
     * This constructor leaves object null, so share does nothing and the report dialog receives
     * null.
     */
    public PostMoreDialogBox(Activity a) {
        super(a);
        this.c = a;
        this.context = a;
    }

    public PostMoreDialogBox(Context context, Object object) {
        super(context);
        this.context = context;
        this.object = object;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_post_more);
        ArrayList<String> arrayData;

        arrayData = new ArrayList<>();
        arrayData.add(context.getString(R.string.share));
        arrayData.add(context.getString(R.string.report_or_delete));

        listView = (ListView) findViewById(R.id.dialog_lv);
        // The order of rows in arrayData fixes the positions the click handler tests: 0 is share
        // and 1 is report.
        listView.setAdapter(new ArrayAdapter(context, R.layout.listview_dialog_items, R.id.item_tv, arrayData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Objects that are not a Post fall through silently, and the dialog still
                    // closes below.
                    if (object instanceof Post) {
                        Utilities.openShare(context, (Post) object);
                    }
                } else if (position == 1) {
                    ReportDialogBox reportDialogBox = new ReportDialogBox(context, object);
                    // The transparent background is set before show, so only the layout's drawing
                    // is visible.
                    reportDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    reportDialogBox.show();

                }
                // Runs for every position, so the dialog closes after sharing, after opening the
                // report dialog, and on any other row.
                dismiss();
            }
        });
    }
}
