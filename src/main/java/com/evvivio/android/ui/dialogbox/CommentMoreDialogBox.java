/*
 * Title-less options dialog for a comment with a single row. Tapping any row opens a
 * ReportDialogBox for the same comment, with a transparent window background, and closes this
 * dialog. The context and the comment come in through the constructor and are passed on unchanged.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvivio.android.R;
import com.evvivio.android.classes.Comment;

import java.util.ArrayList;

public class CommentMoreDialogBox extends Dialog {
    ListView listView;
    Context context;
    Comment comment;

    public CommentMoreDialogBox(Context context, Comment comment) {
        super(context);
        this.context = context;
        this.comment = comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_post_more);
        ArrayList<String> arrayData = new ArrayList<>();
        arrayData.add(context.getString(R.string.report_or_delete));

        listView = (ListView) findViewById(R.id.dialog_lv);
        // Reuses the post options layout and shows each string in the item_tv view of the row
        // layout.
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.listview_dialog_items, R.id.item_tv, arrayData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportDialogBox reportDialogBox = new ReportDialogBox(context, comment);
                reportDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                reportDialogBox.show();
                dismiss();
            }
        });
    }
}
