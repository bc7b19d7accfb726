/*
 * Lets the user choose between a "satisfy" option and a "not yet" option for a post, then acts on
 * that choice. The two radio buttons are kept mutually exclusive by hand, and each one recolours
 * both labels. Send either opens ChooseParticipantDialogBox for the same post id, or sends
 * SetPostResponders with no responders and waits. The dialog registers with the default EventBus
 * in onCreate and unregisters in onDetachedFromWindow. While it is registered, a
 * SetPostRespondersEvent restores the Send button and closes the dialog.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.android.AppSocket.Routes.SetPostResponders;
import com.evvivio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SatisfactoryDialogBox extends Dialog {
    View.OnClickListener listener;
    Context context;
    long postId;
    String questionTitle;
    ProgressBar progressBar;
    Button sendButton;

    public SatisfactoryDialogBox(Context context, long postId) {
        super(context);
        this.postId = postId;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_satisfactory);
        // This registration pairs with the unregister in onDetachedFromWindow, so the @Subscribe
        // method below only runs between the two calls.
        EventBus.getDefault().register(this);

        final TextView satisfyTextView = (TextView) findViewById(R.id.satisfy_tv);
        final TextView notYetTextView = (TextView) findViewById(R.id.not_yet_tv);

        final RadioButton satisfyRadioButton = (RadioButton) findViewById(R.id.satisfy_rb);
        final RadioButton notYetRadioButton = (RadioButton) findViewById(R.id.not_yet_rb);

        sendButton = (Button) findViewById(R.id.send_btn);
        progressBar = (ProgressBar) findViewById(R.id.send_pb);

        // When a button becomes checked, its listener unchecks the other one. The other button's
        // listener then sees isChecked false and does nothing, so the two listeners never trigger
        // each other in a loop.
        satisfyRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {
                    notYetRadioButton.setChecked(false);
                    satisfyTextView.setTextColor(ContextCompat.getColor(context, R.color.green));
                    notYetTextView.setTextColor(ContextCompat.getColor(context, R.color.off_color));
                }
            }
        });

        notYetRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {
                    satisfyRadioButton.setChecked(false);
                    satisfyTextView.setTextColor(ContextCompat.getColor(context, R.color.off_color));
                    notYetTextView.setTextColor(ContextCompat.getColor(context, R.color.green));
                }
            }
        });

        // There are three cases: "satisfy" opens the participant chooser, "not yet" sends an empty
        // responder list, and with nothing checked a toast asks for a choice and the dialog stays
        // open.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (satisfyRadioButton.isChecked()) {
                    // This dialog stays open behind the chooser; only the event handler below
                    // closes it.
                    ChooseParticipantDialogBox chooseParticipantDialogBox = new ChooseParticipantDialogBox(context, postId);
                    chooseParticipantDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    chooseParticipantDialogBox.show();
                } else if (notYetRadioButton.isChecked()) {
                    // The progress bar takes the Send button's place, so Send can't be pressed
                    // twice while the request is pending. The event handler swaps them back.
                    progressBar.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    // Sends the post with an empty responder list
                    new SetPostResponders(postId, new long[0]);
                } else {
                    Toast.makeText(context, context.getString(R.string.please_choose_one_item), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs for every SetPostRespondersEvent posted while this dialog is registered, whichever path
     * sent the request. It restores the button and then dismisses the dialog.
     */
    @Subscribe
    public void onSetPostResponsers(SetPostResponders.SetPostRespondersEvent setPostRespondersEvent) {
        progressBar.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        dismiss();
    }


}
