/*
 * Lists participant users with a check box each and lets the user mark at most three of them as
 * responders. Clicks on the check box, the row layout, the name or the initial letter all go
 * through the view holder to the adapter's onCheck callback. That callback flips the responder
 * flag on the shared ParticipantUser object and rebinds the whole list. The flags live in the list
 * given to the constructor, so getResponders reads back whatever the clicks have set.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.classes.ParticipantUser;

import java.util.ArrayList;
import java.util.List;

public class ChooseParticipantRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so responder changes made here are also seen through the caller's list.
     */
    List<ParticipantUser> participantUsers;
    /**
     * Holds only the most recently created holder, since each onCreateViewHolder call overwrites
     * it.
     */
    ParticipantViewHolder participantViewHolder;
    Context context;

    public ChooseParticipantRecylerAdapter(Context context, List<ParticipantUser> participantUsers) {
        this.participantUsers = participantUsers;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This local context shadows the field and is the one used for the limit toast below.
        final Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_participant_items, parent, false);
        participantViewHolder = new ParticipantViewHolder(view, new ParticipantViewHolder.IMyViewHolderClicks() {
            @Override
            public void onCheck(View caller, int position) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) for a holder that is not
                // bound to a row, so such clicks are ignored.
                if (position > -1) {
                    // Counts the current responders over the whole list. With two marked, rSize is
                    // 2 and a third can be added; with three marked, a fourth is refused.
                    int rSize = 0;
                    for (ParticipantUser p : participantUsers) {
                        if (p.responder) {
                            rSize++;
                        }
                    }

                    // Unchecking is always allowed, while checking needs fewer than three
                    // responders.
                    if (participantUsers.get(position).responder) {
                        participantUsers.get(position).responder = false;
                    } else if (rSize < 3) {
                        participantUsers.get(position).responder = true;
                    } else {
                        Toast.makeText(context, context.getString(R.string.limited_disregard), Toast.LENGTH_LONG).show();
                    }
                    // Rebinds every row so each check box shows its flag again. This also clears
                    // the tick the CheckBox set on itself when the click was refused.
                    notifyDataSetChanged();

                }
            }
        });
        return participantViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ParticipantViewHolder viewConversation = (ParticipantViewHolder) holder;
        if (participantUsers.get(position) != null) {
            viewConversation.userTextView.setText(participantUsers.get(position).firstname + " " + participantUsers.get(position).lastname);
            // Uses the first character of the shown full name. With an empty first name this is
            // the space separator, because the text then starts with " ".
            viewConversation.roundedLetterTextView.setText(viewConversation.userTextView.getText().charAt(0) + "");


            // Set in both branches because holders are recycled and would otherwise keep the
            // previous row's tick.
            if (participantUsers.get(position).responder)
                viewConversation.checkBox.setChecked(true);
            else viewConversation.checkBox.setChecked(false);


            // Rows without last_period get empty week text rather than the text left by a recycled
            // row.
            if (participantUsers.get(position).last_period != null) {
                viewConversation.weekTextView.setText(Utilities.getWeekAgo(participantUsers.get(position).last_period));
            } else {
                viewConversation.weekTextView.setText("");
            }

        } else {

            // For a null entry only the name is set, so the letter, check box and week views keep
            // whatever the recycled holder last showed.
            viewConversation.userTextView.setText(context.getString(R.string.unknown));
        }
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving no rows.
        return participantUsers == null ? 0 : participantUsers.size();
    }


    public static class ParticipantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IMyViewHolderClicks listener;
        TextView userTextView, roundedLetterTextView;
        TextView weekTextView;
        LinearLayout participantLinearLayout;
        CheckBox checkBox;


        public ParticipantViewHolder(View view, IMyViewHolderClicks iMyViewHolderClicks) {
            super(view);
             /* Define click listener for the ViewHolder's View.*/
            this.listener = iMyViewHolderClicks;

            this.userTextView = (TextView) view.findViewById(R.id.profile_name_tv);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            this.roundedLetterTextView = (TextView) view.findViewById(R.id.rounded_name_tv);
            this.weekTextView = (TextView) view.findViewById(R.id.profile_week_tv);
            this.participantLinearLayout = (LinearLayout) view.findViewById(R.id.participant_ll);
            checkBox.setOnClickListener(this);
            participantLinearLayout.setOnClickListener(this);
            userTextView.setOnClickListener(this);
            roundedLetterTextView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Every clickable view in the row reaches the same toggle, with the holder's current
            // adapter position.
            this.listener.onCheck(v, this.getAdapterPosition());

        }

        public interface IMyViewHolderClicks {
            void onCheck(View caller, int position);

        }
    }

    /**
     * Builds a new list of the users whose responder flag is set, in list order.
     */
    public List<ParticipantUser> getResponders() {
        List<ParticipantUser> list = new ArrayList<>();
        for (ParticipantUser p : participantUsers) {
            if (p.responder) {
                list.add(p);
            }
        }
        return list;
    }
}
