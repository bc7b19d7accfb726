/*
 * Lets the user pick responders for a post from the people who commented on it. onCreate binds an
 * empty list to ChooseParticipantRecylerAdapter and registers on the default EventBus. When the
 * socket is connected, it also creates GetPostCommentators for postId, and the matching event
 * fills the list. Send turns the adapter's selected users into an id array for SetPostResponders,
 * and SetPostRespondersEvent decides whether the dialog closes. Registration lasts until the
 * window detaches.
 */
package com.evvivio.android.ui.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetPostCommentators;
import com.evvivio.android.AppSocket.Routes.SetPostResponders;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.adapter.ChooseParticipantRecylerAdapter;
import com.evvivio.android.classes.ParticipantUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseParticipantDialogBox extends Dialog {

    Context context;
    RecyclerView recyclerView;
    ProgressBar progressBar , sendProgressBar;
    Button sendButton , backButton;

    LinearLayoutManager mLayoutManager;
    /**
     * The adapter holds this same list, so rows appear by adding to it and calling
     * notifyDataSetChanged.
     */
    List<ParticipantUser> participantUsers;
    ChooseParticipantRecylerAdapter chooseParticipantRecylerAdapter;

    long postId;

    public ChooseParticipantDialogBox(Context context , long postId) {
        super(context);
        this.context = context;
        this.postId = postId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogbox_choose_participant);

        // Registered before any request is created, so a quick reply event is not missed;
        // unregistered in onDetachedFromWindow.
        EventBus.getDefault().register(this);


        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress);
        sendButton = findViewById(R.id.send_btn);
        backButton = findViewById(R.id.back_btn);
        sendProgressBar = findViewById(R.id.send_pb);


        mLayoutManager = new LinearLayoutManager(context);
        participantUsers = new ArrayList<>();
        chooseParticipantRecylerAdapter = new ChooseParticipantRecylerAdapter(context,participantUsers);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(chooseParticipantRecylerAdapter);


        // When not connected, no request is made, so the progress bar stays visible and the list
        // stays empty for the life of the dialog.
        if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect)
            new GetPostCommentators(postId);


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ParticipantUser> participantUsers = chooseParticipantRecylerAdapter.getResponders();

                // Nothing selected: warn and keep the dialog open without sending.
                if (participantUsers.size() == 0 ){
                    Toast.makeText(context,context.getString(R.string.please_choose_one_person),Toast.LENGTH_LONG).show();
                }else {

                    // Swapping the button for a spinner blocks a second send until
                    // onSetPostResponsers restores the button.
                    sendProgressBar.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);

                    // Ids are copied in the adapter's order; for example, selected users with ids
                    // 7, 3 and 9 give {7, 3, 9}.
                    long [] mentionUserIds = new long[participantUsers.size()];

                    int number = 0;
                    for(ParticipantUser participantUser : participantUsers){
                        mentionUserIds[number] = participantUser.id;
                        number ++;
                    }

                    new SetPostResponders(postId , mentionUserIds);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onGetCommentatorsEvent(final GetPostCommentators.GetPostCommentatorsEvent event){
        // Appends rather than replaces, so a repeated event lists the same users again.
        participantUsers.addAll(event.participantUsers);
        // The adapter and progress bar are updated through MyApplication.runOnUIThread because
        // EventBus delivers on whatever thread posted the event.
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                chooseParticipantRecylerAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Subscribe
    public void onSetPostResponsers(SetPostResponders.SetPostRespondersEvent event){
        sendProgressBar.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        // Success closes the dialog; on failure the send button is back and a toast is shown, so
        // the user can change the selection and retry.
        if (event.status.success) {
            dismiss();
        }else {
            Toast.makeText(context,context.getString(R.string.limited_disregard),Toast.LENGTH_LONG).show();
        }

    }

}
