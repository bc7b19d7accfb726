/*
 * Shows another user's friends as rows with a follow button. Each row's name, week label and
 * initial come from the friend's user record. The button's state depends on the friend's
 * relationshipWithVisiterUser and on whether the row is the logged-in user (the "id" stored in
 * Prefs). Clicks on a row go from FriendsViewHolder through the IMyViewHolderClicks callback built
 * in onCreateViewHolder. The callback either opens that friend's profile or sends a follow
 * request; on success it marks the row pending and rebinds the list.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.SetRelationship;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.Profile3Activity;
import com.evvivio.android.classes.FriendsRelationship;
import com.evvivio.android.classes.Relationship;
import com.evvivio.android.classes.User;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

/**
 * The list, context and owner passed in are kept by reference, so row updates write straight into
 * the caller's FriendsRelationship objects.
 */
public class OthersFriendsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<FriendsRelationship> friendshipList;
    Context context;
    /**
     * Owner of the friends list being shown; its id is sent as the source id for profile visits
     * and follow requests.
     */
    User user;

    public OthersFriendsRecyclerAdapter(Context context, List<FriendsRelationship> friendshipList, User user) {
        this.context = context;
        this.friendshipList = friendshipList;
        this.user = user;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Starts activities with the parent view's context rather than the constructor's one.
        final Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_friend_request, parent, false);
        FriendsViewHolder friendsViewHolder = new FriendsViewHolder(view, new FriendsViewHolder.IMyViewHolderClicks() {

            @Override
            public void onProfile(View caller, int position) {
                Intent intent = new Intent(context, Profile3Activity.class);
                // The position comes from getAdapterPosition at click time, so it indexes the
                // current list rather than the one from when the row was created.
                intent.putExtra("User", friendshipList.get(position).user);
                intent.putExtra("SourceType", "someOnesFriendsList");
                intent.putExtra("SourceId", user.id);
                context.startActivity(intent);
            }

            @Override
            public void onButtonClick(final View caller, final int position) {
                // Only a friend with no relationship is followed. The "following" button shown for
                // an accepted relationship also reaches here but sends nothing.
                if (friendshipList.get(position).relationshipWithVisiterUser == null) {
                    new SetRelationship(friendshipList.get(position).user.id, "follow", "someOnesFriendsList", user.id, new SetRelationship.Listener() {
                        @Override
                        public void onNewSetRelationship(AppSocket.Status status) {
                            if (status.success) {
                                // Example: the row had no relationship, so the server accepts
                                // "follow" and the row becomes "pending". On rebind, "pending" is
                                // not "accepted", so onBindViewHolder keeps the button hidden.
                                friendshipList.get(position).relationshipWithVisiterUser = new Relationship("pending");
                                // Hides the tapped button at once; notifyDataSetChanged then
                                // rebinds every row from the updated model.
                                caller.setVisibility(View.GONE);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
        return friendsViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendsViewHolder) {
            final FriendsViewHolder friendsViewHolder = (FriendsViewHolder) holder;
            // The row layout has a reject button that this list always hides.
            friendsViewHolder.rejectImageButton.setVisibility(View.GONE);
            FriendsRelationship friendsRelationship = friendshipList.get(position);
            friendsViewHolder.profileNameTextView.setText(friendsRelationship.user.firstname + ' ' + friendsRelationship.user.lastname);
            if (friendsRelationship.user.last_period != null)
                friendsViewHolder.weekTextView.setText(Utilities.getWeekAgo(friendsRelationship.user.last_period));
            else friendsViewHolder.weekTextView.setText("");
            // The name text always contains at least the space between the two names, so charAt(0)
            // cannot fail. An empty first name gives a blank initial.
            friendsViewHolder.roundedLetterView.setText(friendsViewHolder.profileNameTextView.getText().charAt(0) + "");
            if (friendsRelationship.relationshipWithVisiterUser != null) {
                // An accepted relationship shows a filled "following" button; any other status,
                // such as "pending", hides the button.
                if (friendsRelationship.relationshipWithVisiterUser.status.equals("accepted")) {
                    friendsViewHolder.acceptButton.setVisibility(View.VISIBLE);
                    friendsViewHolder.acceptButton.setText(context.getString(R.string.following));
                    friendsViewHolder.acceptButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                    friendsViewHolder.acceptButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_button_purple_r24));
                } else {
                    friendsViewHolder.acceptButton.setVisibility(View.GONE);
                }
            } else if (Prefs.getLong("id", -1) == friendsRelationship.user.id) {
                friendsViewHolder.acceptButton.setVisibility(View.GONE);
            } else {
                // With no relationship and a different user, the row shows the outlined "follow"
                // style.
                friendsViewHolder.acceptButton.setVisibility(View.VISIBLE);
                friendsViewHolder.acceptButton.setText(context.getString(R.string.do_follow));
                friendsViewHolder.acceptButton.setTextColor(ContextCompat.getColor(context, R.color.purple_1));
                friendsViewHolder.acceptButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.border_purple));
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return friendshipList == null ? 0 : friendshipList.size();
    }

    /**
     * Finds the row views once and reports taps on the profile area and the action button to the
     * adapter's callback.
     */
    public static class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public IMyViewHolderClicks listener;
        LinearLayout profileLinearLayout;
        TextView profileNameTextView, weekTextView;
        TextView roundedLetterView;
        ImageButton rejectImageButton;
        View separatorView;
        Button acceptButton;

        public FriendsViewHolder(View itemView, IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            listener = iMyViewHolderClicks;
            profileLinearLayout = (LinearLayout) itemView.findViewById(R.id.profile_ll);
            profileNameTextView = (TextView) itemView.findViewById(R.id.profile_name_tv);
            weekTextView = (TextView) itemView.findViewById(R.id.profile_week_tv);
            roundedLetterView = (TextView) itemView.findViewById(R.id.rounded_name_tv);
            rejectImageButton = (ImageButton) itemView.findViewById(R.id.reject_ib);
            separatorView = (View) itemView.findViewById(R.id.separator_v);
            acceptButton = (Button) itemView.findViewById(R.id.accept_btn);
            // Looks up the reject button a second time, finding the same view as the earlier
            // lookup.
            rejectImageButton = (ImageButton) itemView.findViewById(R.id.reject_ib);

            profileLinearLayout.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative (NO_POSITION) while the holder is unbound or being
            // removed, and such taps are dropped.
            if (getAdapterPosition() >= 0) {
                // Only the profile LinearLayout and the accept Button have this listener, so the
                // view type alone picks the callback.
                if (v instanceof LinearLayout)
                    listener.onProfile(v, getAdapterPosition());
                else if (v instanceof Button)
                    listener.onButtonClick(v, getAdapterPosition());
            }
        }

        /**
         * Callback through which the adapter handles row taps, given the tapped view and its
         * current adapter position.
         */
        public interface IMyViewHolderClicks {

            public void onProfile(View caller, int position);

            public void onButtonClick(View caller, int position);
        }

    }

}
