/*
 * Renders a fixed-shape profile and settings list in a RecyclerView, where a row's position alone
 * decides its layout, its styling and where a tap leads. getItemViewType returns the position
 * itself. onCreateViewHolder maps that number to one of six holder classes by fixed positions and
 * ranges, and onBindViewHolder fills the holder from the OtherItem at the same index and attaches
 * click listeners. Row 0 shows the user's name and status, row 1 shows counts, rows 2 to 8 are
 * icon-and-label entries, and row 9 shows a version string. The list and Context given to the
 * constructor are shared by every bind and every listener.
 */
package com.evvivio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.AboutUsActivity;
import com.evvivio.android.activities.ConversationActivity;
import com.evvivio.android.activities.CreditActivity;
import com.evvivio.android.activities.EditProfileActivity;
import com.evvivio.android.activities.FriendsListActivity;
import com.evvivio.android.activities.MainActivity;
import com.evvivio.android.activities.MyPostsActivity;
import com.evvivio.android.activities.NotificationActivity;
import com.evvivio.android.activities.TermsInAppActivity;
import com.evvivio.android.classes.OtherItem;
import com.evvivio.android.classes.User;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

public class OtherRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Backing rows, where index i feeds the row at position i, so the list order must match the
     * fixed position numbers used throughout. The constructor replaces this empty list with its
     * argument, which may be null; getItemCount treats null as zero rows.
     */
    ArrayList<OtherItem>    otherItems = new ArrayList<OtherItem>();

    /**
     * API level read once and compared against JELLY_BEAN to choose setBackgroundDrawable on older
     * devices or setBackground on API 16 and up.
     */
    final int   sdk = android.os.Build.VERSION.SDK_INT;

    /**
     * Because getItemViewType returns the position, these view-type numbers are also row
     * positions. SETTING_1, SETTING_2 and SETTING_3 are range starts: 2–3 are Setting1, 4–6 are
     * Setting2, and 7–8 plus any position not matched earlier fall to Setting3. The click handlers
     * also use ACTIVITIES directly as a list index.
     */
    final int EDIT       =  0 ;
    final int ACTIVITIES =  1 ;
    final int SETTING_1  =  2;
    final int SETTING_2  =  4;
    final int SETTING_3  =  7;
    final int VERSION    =  9;

    /**
     * Resolves strings, drawables and colors, builds Intents, starts activities and shows toasts;
     * inflation uses the parent's context instead.
     */
    Context context;

    /**
     * Keeps the caller's list reference as given, so later changes to that list show up on the
     * next count or bind.
     */
    public OtherRecyclerAdapter( Context context, ArrayList<OtherItem> otherItems )
    {
        this.otherItems = otherItems;
        this.context = context;
    }


    /**
     * The type is a position, so the chain of checks picks the holder. VERSION must be tested
     * before the final else, or 9 would get a Setting3 holder. Example: type 5 fails 0, 1 and 9,
     * fails 2 ≤ 5 < 4, then passes 4 ≤ 5 < 7, so it gets a Setting2ViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Every branch assigns this, and the final else catches all remaining types, so the method
        // never returns null.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == EDIT) {
            // attachToRoot is false because RecyclerView attaches item views itself; passing the
            // parent still lets the XML layout params apply.
            View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.listview_edit_header, parent, false );
            // The callback given to each holder has an empty body; the listeners that react to
            // taps are set in onBindViewHolder.
            viewHolder = new EditViewHolder(v, new EditViewHolder.IMyViewHolderClicks()
            {
                @Override
                public void onClickLayout(View caller)
                {

                }
            });
        }
        else if (viewType == ACTIVITIES) {
            View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.listview_header_activity_info, parent, false );
            viewHolder = new ActivitiesViewHolder(v, new ActivitiesViewHolder.IMyViewHolderClicks()
            {
                @Override
                public void onClickLayout(View caller)
                {

                }
            });
        }
        else if (viewType == VERSION) {
            View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.footer_version, parent, false );
            viewHolder = new VersionViewHolder(v, new VersionViewHolder.IMyViewHolderClicks()
            {
                @Override
                public void onClickLayout(View caller)
                {

                }
            });
        }
        else if (viewType >= SETTING_1 && viewType < SETTING_2) {
            // Setting1, Setting2 and Setting3 inflate the same row layout and differ only in how
            // onBindViewHolder styles and routes them.
            View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.listview_other_items, parent, false );
            viewHolder = new Setting1ViewHolder(v, new Setting1ViewHolder.IMyViewHolderClicks()
            {
                @Override
                public void onClickLayout(View caller)
                {

                }
            });
        }
        else if (viewType >= SETTING_2 && viewType < SETTING_3) {
            View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.listview_other_items, parent, false );
            viewHolder = new Setting2ViewHolder(v, new Setting2ViewHolder.IMyViewHolderClicks()
            {
                @Override
                public void onClickLayout(View caller)
                {

                }
            });
        }
        else {
            View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.listview_other_items, parent, false );
            viewHolder = new Setting3ViewHolder(v, new Setting3ViewHolder.IMyViewHolderClicks()
            {
                @Override
                public void onClickLayout(View caller)
                {

                }
            });
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder's runtime class and reads the OtherItem at position. Each position
     * is its own view type, so a recycled holder is only rebound to the same position, and
     * listeners that capture the final position stay correct. Each bind installs fresh listeners
     * in place of earlier ones.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        if (holder instanceof EditViewHolder) {

            final EditViewHolder editViewHolder = (EditViewHolder) holder;

            // Row 0's item is expected to carry a user; when it is null the whole block is skipped
            // and the views keep whatever they already held.
            User user = otherItems.get( position ).user;

            if (user != null) {
                // A null or empty description hides the view with GONE so it takes no space,
                // rather than leaving a blank line.
                if (user.description != null && !user.description.equals( "" )) {
                    editViewHolder.descriptionTextView.setVisibility( View.VISIBLE );
                    editViewHolder.descriptionTextView.setText( user.description );
                }
                else
                    editViewHolder.descriptionTextView.setVisibility( View.GONE );

                // The listener below captures this copy and sends it to EditProfileActivity under
                // the "User" extra.
                final User finalUser = user;
                editViewHolder.nameTextView.setText( user.firstname + " " + user.lastname );

                // The status text is chosen by exact string match: "pregnant" shows
                // Utilities.getWeekAndDayAgo of last_period, while "implantation" and "not
                // pregnant" show fixed string resources. Any other value leaves the text
                // unchanged.
                if ( user.pregnancy_status.equals( "pregnant" ) )
                    editViewHolder.weekTextView.setText( Utilities.getWeekAndDayAgo(user.last_period ) );
                else if ( user.pregnancy_status.equals( "implantation" ) )
                    editViewHolder.weekTextView.setText( context.getString( R.string.decide_to_pregnant ) );
                else if ( user.pregnancy_status.equals( "not pregnant" ) )
                    editViewHolder.weekTextView.setText( context.getString( R.string.not_pregnant ) );

                // The avatar letter comes from the displayed name text, not directly from
                // firstname. That text always contains the joining space, so its length is at
                // least one and charAt(0) has a character to read.
                editViewHolder.nameRoundedLetterTextView.setText( "" + editViewHolder.nameTextView.getText().charAt(0) );

                // One listener is shared by the name, status and avatar views. Each tap logs an
                // Answers custom event tagged with the stored phone_number (empty string when none
                // is saved) and then opens the profile editor.
                View.OnClickListener onClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Answers.getInstance().logCustom( new CustomEvent( "Go To Edit Profile Button").putCustomAttribute( "mobile", Prefs.getString( "phone_number", "" ) ) );
                        Intent goToEdit = new Intent( context, EditProfileActivity.class);
                        goToEdit.putExtra( "User", finalUser );
                        context.startActivity( goToEdit );
                    }
                };

                editViewHolder.nameTextView.setOnClickListener( onClickListener );
                editViewHolder.weekTextView.setOnClickListener( onClickListener );
                editViewHolder.nameRoundedLetterTextView.setOnClickListener( onClickListener );

            }

        } else if (holder instanceof ActivitiesViewHolder) {

            ActivitiesViewHolder activitiesViewHolder = (ActivitiesViewHolder) holder;
            // Counts are filled only when a user is present, but the click handlers below are
            // attached either way and check for a user when tapped.
            if ( otherItems.get( position ).user != null )
            {
                activitiesViewHolder.friendsCountTextView.setText( Utilities.convertNumbersToPersian( otherItems.get( position ).user.friends_count ) );
                activitiesViewHolder.postsCountTextView.setText( Utilities.convertNumbersToPersian( otherItems.get( position ).user.posts_count ) );
                // The participation label shows the user's comments_count.
                activitiesViewHolder.participantCountTextView.setText( Utilities.convertNumbersToPersian( otherItems.get( position ).user.comments_count ) );
            }

            activitiesViewHolder.postsLinearLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Answers.getInstance().logCustom( new CustomEvent( "Go To My Posts Button").putCustomAttribute( "mobile", Prefs.getString( "phone_number", "" ) ) );
                    // Reads the item at index ACTIVITIES (1) rather than the captured position;
                    // both refer to the same row because view type equals position. If the user is
                    // null at tap time, a connection_problem toast is shown instead of navigating.
                    if ( otherItems.get( ACTIVITIES ).user != null) {
                        Intent goToMyPosts = new Intent( context, MyPostsActivity.class );
                        goToMyPosts.putExtra( "User", otherItems.get( ACTIVITIES ).user );
                        goToMyPosts.putExtra( "MY" ,true );
                        context.startActivity( goToMyPosts );
                    }
                    else
                        Toast.makeText( context, context.getString( R.string.connection_problem), Toast.LENGTH_SHORT ).show();
                }
            } );

            activitiesViewHolder.participantsLinearLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    Answers.getInstance().logCustom( new CustomEvent( "Go To My Guides Button").putCustomAttribute( "mobile", Prefs.getString( "phone_number", "" ) ) );
                    if ( otherItems.get( ACTIVITIES ).user != null) {
                        Intent goToMyPosts = new Intent( context, MyPostsActivity.class );
                        goToMyPosts.putExtra( "User", otherItems.get( ACTIVITIES ).user );
                        // Posts and participation both open MyPostsActivity with "User" and "MY"
                        // set; this path differs only by adding "Participant" = true.
                        goToMyPosts.putExtra( "Participant", true );
                        goToMyPosts.putExtra( "MY" ,true );
                        context.startActivity( goToMyPosts );
                    }
                    else
                        Toast.makeText( context, context.getString( R.string.connection_problem), Toast.LENGTH_SHORT ).show();
                }
            } );

            activitiesViewHolder.friendsLinearLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Answers.getInstance().logCustom( new CustomEvent( "Go To My Friends List Button").putCustomAttribute( "mobile", Prefs.getString( "phone_number", "" ) ) );
                    if ( otherItems.get( ACTIVITIES ).user != null) {
                        Intent gotToFriendsList = new Intent( context , FriendsListActivity.class );
                        // Passes friends_count on its own under "FriendsCount" alongside the full
                        // user object.
                        gotToFriendsList.putExtra( "FriendsCount", otherItems.get( ACTIVITIES ).user.friends_count );
                        gotToFriendsList.putExtra( "User", otherItems.get( ACTIVITIES ).user );
                        context.startActivity( gotToFriendsList );
                    }
                    else
                        Toast.makeText( context, context.getString( R.string.connection_problem), Toast.LENGTH_SHORT ).show();
                }
            } );

        } else if (holder instanceof VersionViewHolder) {
            VersionViewHolder versionViewHolder = (VersionViewHolder) holder;
            // The footer's text is the item's version field, passed through
            // Utilities.convertNumbersToPersian before display.
            versionViewHolder.versionTextView.setText( Utilities.convertNumbersToPersian( otherItems.get( position ).version ) );

            versionViewHolder.parentView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap anywhere on the footer calls the static MainActivity.syncWithServer,
                    // and no item data is passed to it.
                    MainActivity.syncWithServer();
                }
            } );

        } else if (holder instanceof Setting1ViewHolder) {
            Setting1ViewHolder setting1ViewHolder = (Setting1ViewHolder) holder;

            // Rows 2 and 3 form one rounded group. Row 2 gets the top-rounded background with its
            // gap view hidden, and row 3 gets the bottom-rounded background with its gap view
            // shown.
            if (position == 2)
            {
                setting1ViewHolder.gapView.setVisibility( View.GONE );
                if ( sdk < android.os.Build.VERSION_CODES.JELLY_BEAN )
                    setting1ViewHolder.relativeLayout.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.rounded_top_white_bg ) );
                else
                    setting1ViewHolder.relativeLayout.setBackground( context.getResources().getDrawable( R.drawable.rounded_top_white_bg ) );
            }
            else if ( position == 3)
            {
                setting1ViewHolder.gapView.setVisibility( View.VISIBLE );
                if ( sdk < android.os.Build.VERSION_CODES.JELLY_BEAN )
                    setting1ViewHolder.relativeLayout.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.rounded_bottom_white_bg ) );
                else
                    setting1ViewHolder.relativeLayout.setBackground( context.getResources().getDrawable( R.drawable.rounded_bottom_white_bg ) );
            }

            setting1ViewHolder.otherTextView.setText( otherItems.get( position ).itemName );
            setting1ViewHolder.otherImageView.setImageResource( otherItems.get( position ).itemIcon );

            setting1ViewHolder.parentView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent goTo = null;
                    // Position 2 opens CreditActivity and position 3 opens ConversationActivity;
                    // for any other position goTo stays null and nothing is started.
                    if ( position == 2 )
                        goTo = new Intent( context, CreditActivity.class );
                    else if ( position == 3) {
                        goTo = new Intent( context, ConversationActivity.class );
                    }

                    if (goTo != null) {
                        context.startActivity( goTo );
                    }
                }
            } );

        } else if (holder instanceof Setting2ViewHolder) {
            Setting2ViewHolder setting2ViewHolder = (Setting2ViewHolder) holder;

            // Rows 4 to 6 form a group: 4 is top-rounded with its gap hidden and 6 is
            // bottom-rounded with its gap shown. The middle row 5 instead gets plain white on the
            // whole item view, not on relativeLayout.
            if (position == 4)
            {
                setting2ViewHolder.gapView.setVisibility( View.GONE );
                if ( sdk < android.os.Build.VERSION_CODES.JELLY_BEAN )
                    setting2ViewHolder.relativeLayout.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.rounded_top_white_bg ) );
                else
                    setting2ViewHolder.relativeLayout.setBackground( context.getResources().getDrawable( R.drawable.rounded_top_white_bg ) );
            }
            else if ( position == 6)
            {
                setting2ViewHolder.gapView.setVisibility( View.VISIBLE );
                if ( sdk < android.os.Build.VERSION_CODES.JELLY_BEAN )
                    setting2ViewHolder.relativeLayout.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.rounded_bottom_white_bg ) );
                else
                    setting2ViewHolder.relativeLayout.setBackground( context.getResources().getDrawable( R.drawable.rounded_bottom_white_bg ) );
            }
            else
                setting2ViewHolder.parentView.setBackgroundColor( context.getResources().getColor( R.color.white ) );

            setting2ViewHolder.otherTextView.setText( otherItems.get( position ).itemName );
            setting2ViewHolder.otherImageView.setImageResource( otherItems.get( position ).itemIcon );

            setting2ViewHolder.parentView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent goTo = null;
                    // Only position 4 builds an Intent. Positions 5 and 6 call Utilities.invite
                    // and Utilities.linkToTelegram directly and leave goTo null, so the
                    // startActivity step below is skipped for them.
                    if ( position == 4 )
                        goTo = new Intent( context, NotificationActivity.class );
                    else if ( position == 5) {
                        Utilities.invite( context );
                    }
                    else if ( position == 6) {
                        Utilities.linkToTelegram( context );
                    }

                    if (goTo != null) {
                        context.startActivity( goTo );
                    }
                }
            } );

        } else {
            Setting3ViewHolder setting3ViewHolder = (Setting3ViewHolder) holder;

            // For these rows the background goes on the whole item view, not on relativeLayout.
            // Row 7 is top-rounded, and row 8 and any higher position landing here get plain
            // white; gapView is not touched.
            if (position == 7 ) {
                if ( sdk < android.os.Build.VERSION_CODES.JELLY_BEAN )
                    setting3ViewHolder.parentView.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.rounded_top_white_bg ) );
                else
                    setting3ViewHolder.parentView.setBackground( context.getResources().getDrawable( R.drawable.rounded_top_white_bg ));
            }
            else
                setting3ViewHolder.parentView.setBackgroundColor( context.getResources().getColor( R.color.white ));

            setting3ViewHolder.otherTextView.setText( otherItems.get( position ).itemName );
            setting3ViewHolder.otherImageView.setImageResource( otherItems.get( position ).itemIcon );

            setting3ViewHolder.parentView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent goTo = null;
                    // Position 7 opens AboutUsActivity and position 8 opens TermsInAppActivity;
                    // any other position that reaches this holder does nothing on tap.
                    if ( position == 7 )
                        goTo = new Intent( context, AboutUsActivity.class );
                    else if ( position == 8) {
                        goTo = new Intent( context, TermsInAppActivity.class );
                    }

                    if (goTo != null) {
                        context.startActivity( goTo );
                    }
                }
            });

        }
    }


    @Override
    public int getItemViewType(int position)
    {
        // Returning the position makes every row its own view type, so RecyclerView pools holders
        // per position and never reuses a row-5 holder for row 6. This lets onCreateViewHolder
        // choose layouts by position and lets listeners capture position.
        return position;
    }

    @Override
    public int getItemCount()
    {
        // A null list reports zero rows, so no bind ever reads from it.
        return otherItems == null ? 0 : otherItems.size() ;
    }

    /**
     * Looks up the row-0 views once at construction so each bind skips the findViewById calls. The
     * stored listener and this class's onClick are not attached to any view here.
     */
    private static class EditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public IMyViewHolderClicks listener;

        TextView nameTextView;
        TextView weekTextView;
        TextView descriptionTextView;
        TextView nameRoundedLetterTextView;

        public EditViewHolder(View itemView, IMyViewHolderClicks listener)
        {
            super( itemView );
            this.listener = listener;

            nameTextView          = (TextView) itemView.findViewById( R.id.name_tv );
            weekTextView          = (TextView) itemView.findViewById( R.id.week_tv );
            descriptionTextView   = (TextView) itemView.findViewById( R.id.description_tv );
            nameRoundedLetterTextView = (TextView) itemView.findViewById( R.id.rounded_name_tv );
        }

        @Override
        public void onClick(View v)
        {
        }

        /**
         * Each holder declares its own copy of this callback type, and the adapter passes it an
         * empty implementation.
         */
        public static interface IMyViewHolderClicks
        {
            void onClickLayout( View caller );
        }
    }

    /**
     * Holds three count labels plus the three LinearLayout containers, one per count, that
     * onBindViewHolder makes tappable.
     */
    private static class ActivitiesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public IMyViewHolderClicks listener;

        TextView friendsCountTextView;
        TextView postsCountTextView;
        TextView participantCountTextView;

        LinearLayout friendsLinearLayout;
        LinearLayout postsLinearLayout;
        LinearLayout participantsLinearLayout;


        public ActivitiesViewHolder(View itemView, IMyViewHolderClicks listener)
        {
            super( itemView );
            this.listener = listener;

            friendsCountTextView          = (TextView) itemView.findViewById( R.id.friends_count_tv );
            postsCountTextView            = (TextView) itemView.findViewById( R.id.posts_count_tv );
            participantCountTextView      = (TextView) itemView.findViewById( R.id.participant_count_tv );
            friendsLinearLayout           = (LinearLayout) itemView.findViewById( R.id.friends_ll );
            postsLinearLayout             = (LinearLayout) itemView.findViewById( R.id.posts_ll );
            participantsLinearLayout      = (LinearLayout) itemView.findViewById( R.id.participant_ll );
        }

        @Override
        public void onClick(View v)
        {
        }

        public static interface IMyViewHolderClicks
        {
            void onClickLayout( View caller );
        }
    }

    /**
     * parentView is the item view itself, so a listener set on it makes the whole footer respond
     * to taps.
     */
    private static class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public IMyViewHolderClicks listener;

        TextView versionTextView;

        View parentView;

        public VersionViewHolder(View itemView, IMyViewHolderClicks listener)
        {
            super( itemView );
            this.listener = listener;
            // Keeps the root view so the adapter can set the click listener on it.
            this.parentView = itemView;

            versionTextView          = (TextView) itemView.findViewById( R.id.version_tv );
        }

        @Override
        public void onClick(View v)
        {
        }

        public static interface IMyViewHolderClicks
        {
            void onClickLayout( View caller );
        }
    }

    /**
     * parentView is the whole row; relativeLayout and gapView are the parts onBindViewHolder
     * restyles by position.
     */
    private static class Setting1ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public IMyViewHolderClicks listener;

        TextView otherTextView;

        View parentView;
        View gapView;

        RelativeLayout    relativeLayout;

        ImageView     otherImageView;

        public Setting1ViewHolder(View itemView, IMyViewHolderClicks listener)
        {
            super( itemView );
            this.listener = listener;
            this.parentView = itemView;

            relativeLayout = (RelativeLayout) itemView.findViewById( R.id.rl );

            gapView         = itemView.findViewById( R.id.gap_v );

            otherTextView = (TextView) itemView.findViewById( R.id.other_tv );
            otherImageView = (ImageView) itemView.findViewById( R.id.other_iv );
        }

        @Override
        public void onClick(View v)
        {
        }

        public static interface IMyViewHolderClicks
        {
            void onClickLayout( View caller );
        }
    }

    /**
     * Uses the same ids as Setting1ViewHolder because both inflate listview_other_items.
     */
    private static class Setting2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public IMyViewHolderClicks listener;

        TextView otherTextView;

        View parentView;
        View gapView;

        RelativeLayout    relativeLayout;

        ImageView     otherImageView;

        public Setting2ViewHolder(View itemView, IMyViewHolderClicks listener)
        {
            super( itemView );
            this.listener = listener;
            this.parentView = itemView;

            relativeLayout = (RelativeLayout) itemView.findViewById( R.id.rl );

            gapView         = itemView.findViewById( R.id.gap_v );

            otherTextView = (TextView) itemView.findViewById( R.id.other_tv );
            otherImageView = (ImageView) itemView.findViewById( R.id.other_iv );
        }

        @Override
        public void onClick(View v)
        {
        }

        public static interface IMyViewHolderClicks
        {
            void onClickLayout( View caller );
        }
    }

    /**
     * Also looks up line_v into lineView; for these rows onBindViewHolder styles only parentView.
     */
    private static class Setting3ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public IMyViewHolderClicks listener;

        TextView otherTextView;

        View parentView;
        View gapView;
        View lineView;

        RelativeLayout    relativeLayout;

        ImageView     otherImageView;

        public Setting3ViewHolder(View itemView, IMyViewHolderClicks listener)
        {
            super( itemView );
            this.listener = listener;
            this.parentView = itemView;

            relativeLayout = (RelativeLayout) itemView.findViewById( R.id.rl );

            gapView         = itemView.findViewById( R.id.gap_v );

            lineView        = itemView.findViewById( R.id.line_v );

            otherTextView = (TextView) itemView.findViewById( R.id.other_tv );
            otherImageView = (ImageView) itemView.findViewById( R.id.other_iv );
        }

        @Override
        public void onClick(View v)
        {
        }

        public static interface IMyViewHolderClicks
        {
            void onClickLayout( View caller );
        }
    }

}
