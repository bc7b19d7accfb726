package com.evvivio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.SetRelationship;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.Profile3Activity;
import com.evvivio.android.activities.RecommendationActivity;
import com.evvivio.android.classes.Friendship;
import com.evvivio.android.ui.dialogbox.QuestionDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} base friends list.
 */

public class FriendsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<Friendship> friendsList;
    Context context;

    final int PENDING = 0;
    final int FOLLOW = 1;
    final int FOOTER = 2;
    private final int perPageForFollow = 20;
    private final int perPageForPending = 200;
    long my_id;

    public FriendsListRecyclerAdapter(Context context, List<Friendship> friendsList) {
        my_id = Prefs.getLong("id" , -1);
        this.friendsList = friendsList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view;
        RecyclerView.ViewHolder holder;

        if (viewType == PENDING) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_friend_request, parent, false);
            holder = new PendingViewHolder(
                    view,
                    new PendingViewHolder.IMyViewHolderClicks() {
                        @Override
                        public void onProfile(View caller, int position) {
                            Intent intent = new Intent(context, Profile3Activity.class);
                            intent.putExtra("User", friendsList.get(position).user);
                            intent.putExtra("SourceType", "pendingRequestsList");
                            context.startActivity(intent);
                        }

                        @Override
                        public void onAccept(View caller, final int position) {
                            final Friendship friendship = friendsList.get(position);
                            long id = friendship.user.id;
                            // id, state, sourceType, sourceId, listener
                            new SetRelationship(id, "accept", "someOnesFriendsList", my_id, new SetRelationship.Listener() {
                                @Override
                                public void onNewSetRelationship(AppSocket.Status status) {
                                    if (status.success) {
                                        ((Button) caller).setText(context.getString(R.string.following));

                                        friendsList.remove(friendship);
                                        friendship.status = "accepted";
                                        friendsList.add(friendship);

                                        notifyDataSetChanged();
                                    }

                                }
                            });


                        }

                        @Override
                        public void onReject(View caller, final int position) {


                            final Friendship friendship = friendsList.get(position);
                            final long id = friendship.user.id;

                                questionDialogBox = new QuestionDialogBox(
                                        context,
                                        "آیا از حذف " + friendship.user.firstname + " " + friendship.user.lastname +
                                                " از لیست دوستان خود اطمینان دارید؟",
                                        null,
                                        null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new SetRelationship(id, "decline", "someOnesFriendsList", my_id, new SetRelationship.Listener() {
                                                    @Override
                                                    public void onNewSetRelationship(AppSocket.Status status) {

                                                        if (status.success) {
                                                            friendsList.remove(friendship);

                                                            notifyDataSetChanged();
                                                        }

                                                    }
                                                });
                                                questionDialogBox.dismiss();

                                            }
                                        },
                                        null
                                );

                                questionDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                questionDialogBox.show();

                        }
                    });
        } else if (viewType == FOLLOW) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_friend_request, parent, false);
            holder = new FollowViewHolder(
                    view,
                    new FollowViewHolder.IMyViewHolderClicks() {
                        @Override
                        public void onProfile(View caller, int position) {
                            Intent intent = new Intent(context, Profile3Activity.class);
                            intent.putExtra("User", friendsList.get(position).user);
                            intent.putExtra("SourceType", "someOnesFriendsList");
                            intent.putExtra("SourceId", my_id);
                            context.startActivity(intent);
                        }


                        @Override
                        public void onReject(View caller, int position) {


                            final Friendship friendship = friendsList.get(position);
                            final long id = friendship.user.id;

                                questionDialogBox = new QuestionDialogBox(
                                        context,
                                        "آیا از حذف " + friendship.user.firstname + " " + friendship.user.lastname +
                                                " از لیست دوستان خود اطمینان دارید؟",
                                        null,
                                        null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new SetRelationship(id, "unfollow", "someOnesFriendsList", my_id, new SetRelationship.Listener() {
                                                    @Override
                                                    public void onNewSetRelationship(AppSocket.Status status) {

                                                        if (status.success) {
                                                            friendsList.remove(friendship);

                                                            notifyDataSetChanged();
                                                        }

                                                    }
                                                });
                                                questionDialogBox.dismiss();

                                            }
                                        },
                                        null
                                );

                                questionDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                questionDialogBox.show();

                        }
                    });
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_friend_footer, parent, false);
            holder = new FooterViewHolder(
                    view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PendingViewHolder) {
            PendingViewHolder item = (PendingViewHolder) holder;
            if (position == 0) {

                // محاسبه تعداد درخواست دوستی
                int pendingCount = 0;
                for (Friendship f : friendsList){
                    if (f.status.equals("pending"))
                        pendingCount++;
                }


                item.newRequestTitleLinearLayout.setVisibility(View.VISIBLE);
                item.newRequestTitleTextView.setText(
                        // تعداد درخواست ها
                        Utilities.convertNumbersToPersian("" + pendingCount) + " درخواست دوستی جدید دارید." +
                                "می\u200cپذیرید تا دوست شوید؟"
                );
            } else {
                item.newRequestTitleLinearLayout.setVisibility(View.GONE);
            }

            Friendship friendship = friendsList.get(position);
            item.profileNameTextView.setText(friendship.user.firstname + " " + friendship.user.lastname);
            if (friendship.user.last_period != null)
                item.weekTextView.setText(Utilities.getWeekAgo(friendship.user.last_period));
            else
                item.weekTextView.setText("");

            item.acceptButton.setVisibility(View.VISIBLE);


            item.roundedLetterView.setText("" + item.profileNameTextView.getText().charAt(0));


        } else if (holder instanceof FollowViewHolder) {
            FollowViewHolder item = (FollowViewHolder) holder;


            // separator between the last pending request and the first friend
            if (position > 0) {

                if (friendsList.get(position - 1).status.equals("pending"))
                    item.separatorView.setVisibility(View.VISIBLE);
                else
                    item.separatorView.setVisibility(View.GONE);

            } else {
                item.separatorView.setVisibility(View.GONE);
            }

            Friendship friendship = friendsList.get(position);
            item.profileNameTextView.setText(friendship.user.firstname + " " + friendship.user.lastname);

            if (friendship.user.last_period != null)
                item.weekTextView.setText(Utilities.getWeekAgo(friendship.user.last_period));
            else
                item.weekTextView.setText("");

            item.acceptButton.setVisibility(View.GONE);

            item.roundedLetterView.setText("" + item.profileNameTextView.getText().charAt(0));

        }
        else if (holder instanceof FooterViewHolder) {
            FooterViewHolder item = (FooterViewHolder) holder;

            item.FriendsSuggestionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Answers.getInstance().logCustom(new CustomEvent("Friends Recommendation Button")
                            .putCustomAttribute("mobile", Prefs.getString("phone_number" , "")));

                    Intent intent =new Intent(context, RecommendationActivity.class);
                    context.startActivity(intent);
                }
            });

        }

    }

    @Override
    public int getItemCount() {

        return friendsList == null ? 1 : friendsList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return friendsList.size() == position ? FOOTER : (
                friendsList.get(position).status.equals("pending") ? PENDING :
                        (friendsList.get(position).status.equals("accepted") ? FOLLOW : FOOTER)
        );
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder{

        Button FriendsSuggestionButton;

        public FooterViewHolder(View itemView) {
            super(itemView);

            FriendsSuggestionButton = itemView.findViewById(R.id.find_friend_btn);

        }
    }

    public static class FollowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout profileLinearLayout;
        TextView profileNameTextView;
        TextView weekTextView;
        TextView roundedLetterView;
        ImageButton rejectImageButton;
        Button acceptButton;
        View separatorView;

         FollowViewHolder.IMyViewHolderClicks listener;

        public FollowViewHolder(View itemView, FollowViewHolder.IMyViewHolderClicks listener) {
            super(itemView);
            this.listener = listener;

            profileLinearLayout = itemView.findViewById(R.id.profile_ll);
            profileNameTextView = itemView.findViewById(R.id.profile_name_tv);
            weekTextView = itemView.findViewById(R.id.profile_week_tv);
            roundedLetterView = itemView.findViewById(R.id.rounded_name_tv);
            rejectImageButton = itemView.findViewById(R.id.reject_ib);
            separatorView = itemView.findViewById(R.id.separator_v);
            acceptButton = itemView.findViewById(R.id.accept_btn);

            profileLinearLayout.setOnClickListener(this);
            rejectImageButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() >= 0) {
                if (view instanceof LinearLayout)
                    listener.onProfile(view, getAdapterPosition());
                else if (view instanceof ImageButton)
                    listener.onReject(view, getAdapterPosition());
            }
        }

        public static interface IMyViewHolderClicks {
            public void onProfile(View caller, int position);
            public void onReject(View caller, int position);
        }
    }


    public static class PendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout newRequestTitleLinearLayout;
        TextView newRequestTitleTextView;

        LinearLayout profileLinearLayout;
        TextView profileNameTextView;
        TextView weekTextView;
        TextView roundedLetterView;
        ImageButton rejectImageButton;
        Button acceptButton;

        IMyViewHolderClicks listener;

        public PendingViewHolder(View itemView, IMyViewHolderClicks listener) {
            super(itemView);
            this.listener = listener;

            newRequestTitleLinearLayout = itemView.findViewById(R.id.new_request_title_ll);
            newRequestTitleTextView = itemView.findViewById(R.id.new_request_title_tv);

            profileLinearLayout = itemView.findViewById(R.id.profile_ll);
            profileNameTextView = itemView.findViewById(R.id.profile_name_tv);
            weekTextView = itemView.findViewById(R.id.profile_week_tv);
            roundedLetterView = itemView.findViewById(R.id.rounded_name_tv);
            rejectImageButton = itemView.findViewById(R.id.reject_ib);
            acceptButton = itemView.findViewById(R.id.accept_btn);

            profileLinearLayout.setOnClickListener(this);
            rejectImageButton.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() >= 0) {
                if (view instanceof LinearLayout)
                    listener.onProfile(view, getAdapterPosition());
                else if (view instanceof ImageButton)
                    listener.onReject(view, getAdapterPosition());
                else if (view instanceof Button)
                    listener.onAccept(view, getAdapterPosition());
            }
        }

        public static interface IMyViewHolderClicks {
            public void onProfile(View caller, int position);
            public void onReject(View caller, int position);
            public void onAccept(View caller, int position);
        }
    }
    QuestionDialogBox questionDialogBox;

}
