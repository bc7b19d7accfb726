/*
 * Turns incoming JSON push messages into app events and Android system notifications. handle reads
 * the type field, parses the nested body string with Gson into the matching Notification subclass,
 * builds a notification through createNewCommentNotification and posts it with NotificationManager
 * under an id chosen per type; unknown types are ignored. createNewCommentNotification wraps
 * createNewCommentIntent in a PendingIntent and applies the show, vibrate and sound preferences,
 * returning null when notifications are hidden. A static counter supplies ids for types that have
 * none of their own, and isExpired and expireMessageId keep a per-id flag in Prefs.
 */
package com.evvivio.android.classes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.activities.MainActivity;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler
{
    /**
     * Prefs keys for the notification settings; each is read with a default of true, so an unset
     * preference means show, vibrate and play the sound.
     */
    public static String SHOW_TOP = "show_top";
    public static String VIBRATE = "vibrate";
    public static String SOUND = "sound";

    /**
     * Expects body to hold a type string and a body string that is itself JSON; a missing field
     * throws JSONException, which is caught below, so nothing is shown for that message.
     */
    public static void handle(Context context, JSONObject body)
    {

        // Falls back to the application context and returns silently if that is also null, since
        // system services and notifications need one.
        if (context == null)
            context = MyApplication.context;

        if(context == null)
            return;

        try
        {
            String type = body.getString("type");


            if (type.equals("newComment"))
            {

                NewCommentNotification newCommentNotification = new Gson().fromJson(body.getString("body"), NewCommentNotification.class);

                android.app.Notification notification;

                long id = newCommentNotification.post.id;

                // Posted before the check below, so subscribers receive every new comment,
                // including comments on the post that is currently open.
                EventBus.getDefault().post(newCommentNotification);


                // Skips only the system notification, and only when the id returned by
                // getRunningCommentActivityId equals this post's id.
                if (MyApplication.getRunningCommentActivityId() != newCommentNotification.post.id)
                {
                    notification = createNewCommentNotification(context, id, newCommentNotification);

                    if (notification != null)
                    {
                        NotificationManager mNotificationManager = (NotificationManager) context.
                                getSystemService(Context.NOTIFICATION_SERVICE);

                        // The post id becomes the notification id, so a later comment on the same
                        // post replaces the earlier notification instead of stacking; the cast
                        // keeps only the low 32 bits of the long id.
                        mNotificationManager.notify((int) id, notification);
                    }
                }


            }
        else if (type.equals("adminDirectNotification"))
        {

            AdminNotification adminNotification = new Gson().fromJson(body.getString("body"), AdminNotification.class);

            // Persists the broadcast flag and content in Prefs; each new admin message overwrites
            // the stored title, text and image.
            Prefs.putBoolean(PrefsKey.ADMIN_BROADCAST, true);
            Prefs.putString(PrefsKey.ADMIN_BROADCAST_TITLE, adminNotification.title);
            Prefs.putString(PrefsKey.ADMIN_BROADCAST_TEXT, adminNotification.text);
            Prefs.putString(PrefsKey.ADMIN_BROADCAST_IMAGE, adminNotification.image);

            EventBus.getDefault().post(adminNotification);

            // Admin and relationship messages take the next value of the shared counter, so each
            // gets its own notification; the counter starts again at 0 whenever the class is
            // loaded in a new process.
            long id = mId++;
            android.app.Notification notification = createNewCommentNotification(context, id, adminNotification);
            if (notification != null)
            {

                NotificationManager mNotificationManager = (NotificationManager) context.
                        getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.notify((int) id, notification);
            }

        }
        else if (type.equals("newFriendshipRequest") || type.equals("acceptFriendshipRequest"))
        {

            // Friendship requests and acceptances both parse into RelationshipNotification, so
            // both open MainActivity with the same extra.
            RelationshipNotification relationshipNotification = new Gson().fromJson(body.getString("body"), RelationshipNotification.class);

            long id = mId++;
            android.app.Notification notification = createNewCommentNotification(context, id, relationshipNotification);

            if (notification != null)
            {

                NotificationManager mNotificationManager = (NotificationManager) context.
                        getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.notify((int) id, notification);
            }

        }
        else if (type.equals("newPostFromFriend"))
        {

            NewPostFromFriend newPostFromFriend = new Gson().fromJson(body.getString("body"), NewPostFromFriend.class);

            // The post id serves both as the PendingIntent request code and as the notification
            // id.
            android.app.Notification notification = createNewCommentNotification(context, newPostFromFriend.post.id, newPostFromFriend);

            if (notification != null)
            {

                NotificationManager mNotificationManager = (NotificationManager) context.
                        getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.notify((int) newPostFromFriend.post.id, notification);
            }

        }
        else if (type.equals("chooseResponder"))
        {

            ChooseResponderMessage chooseResponderMessage = new Gson().fromJson(body.getString("body"), ChooseResponderMessage.class);


            android.app.Notification notification = createNewCommentNotification(context, chooseResponderMessage.target_id, chooseResponderMessage);

            if (notification != null)
            {

                NotificationManager mNotificationManager = (NotificationManager) context.
                        getSystemService(Context.NOTIFICATION_SERVICE);

                // The cast applies to target_id alone before the int sum; adding the identity
                // hashCode of each freshly parsed object usually gives repeated messages for one
                // target separate notifications, while they still share the PendingIntent keyed by
                // target_id.
                mNotificationManager.notify((int) chooseResponderMessage.target_id + chooseResponderMessage.hashCode(), notification);
            }

        }
        }


        catch (JSONException e)
        {
            // Malformed input is only logged, and no event or notification is produced for it.
            e.printStackTrace();
        }
    }

    /**
     * Builds the MainActivity intent whose extras say what to open: the Post for comment and
     * friend-post messages, a true flag for admin and relationship messages, and for
     * chooseResponder a Post built from target_id with type QUESTION plus a Responder flag. A
     * plain Notification gets no extras.
     */
    public static Intent createNewCommentIntent(Context context, Notification notification)
    {
        Intent intent = new Intent(context, MainActivity.class);

        // Each subclass checked here extends Notification directly, so at most one branch matches
        // and their order does not matter.
        if (notification instanceof NewCommentNotification)
            intent.putExtra("Post", ((NewCommentNotification) notification).post);
        else if (notification instanceof AdminNotification)
        {
            intent.putExtra("AdminNotification", true);
        }
        else if (notification instanceof RelationshipNotification)
        {
            intent.putExtra("RelationshipNotification", true);
        }
        else if (notification instanceof NewPostFromFriend)
        {
            intent.putExtra("Post", ((NewPostFromFriend) notification).post);
        }
        else if (notification instanceof ChooseResponderMessage)
        {
            Post p = new Post(((ChooseResponderMessage) notification).target_id);
            p.type = PostType.QUESTION;
            intent.putExtra("Post", p);
            intent.putExtra("Responder", true);
        }

        return intent;
    }

    /**
     * Shared id counter, incremented on each admin or relationship message.
     */
    private static int mId = 0;

    /**
     * Returns null when SHOW_TOP is false, after vibrating or playing the sound directly; callers
     * check for null and then post nothing. The id doubles as the PendingIntent request code:
     * every intent here targets MainActivity with no action or data, so equal ids share one
     * PendingIntent and FLAG_UPDATE_CURRENT replaces its extras with the latest ones.
     */
    public static android.app.Notification createNewCommentNotification(Context context, long id, Notification notification)
    {
        // Creates an Intent for the Activity
        Intent notifyIntent = createNewCommentIntent(context, notification);

        // Creates the PendingIntent
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        context,
                        (int) id,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // The launcher icon is used as the large icon, while the small status-bar icon is a
        // separate drawable.
        Bitmap evvivio = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        // setAutoCancel removes the notification once the user taps it.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_notif)
                        .setLargeIcon(evvivio);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        android.app.Notification systemNotification = null;
        if (Prefs.getBoolean(SHOW_TOP, true))
        {

            NotificationCompat.Style nStyle;
            // With a non-empty image URL, the bitmap returned by Utilities.getBitmapFromURL is
            // shown as a big picture; otherwise the full text is shown in expanded form.
            if (notification.image != null && notification.image.length() > 0)
            {
                nStyle = new NotificationCompat.BigPictureStyle().
                        bigPicture(Utilities.getBitmapFromURL(notification.image));
            }
            else
            {
                nStyle = new NotificationCompat.BigTextStyle()
                        .bigText(notification.text);
            }

            notificationBuilder
                    .setContentTitle(notification.title)
                    .setContentText(notification.text)
                    .setContentIntent(notifyPendingIntent)
                    .setStyle(nStyle);

            if (Prefs.getBoolean(VIBRATE, true))
            {
                // Pattern in milliseconds: start at once, vibrate 100, pause 200, then vibrate
                // 300.
                notificationBuilder.setVibrate(new long[]{0, 100, 200, 300});

            }

            if (Prefs.getBoolean(SOUND, true))
            {
                notificationBuilder.setSound(uri);
            }

            systemNotification = notificationBuilder.build();
        }
        else
        {
            // No visible notification: only vibrate and play the sound directly
            if (Prefs.getBoolean(VIBRATE, true))
            {
                Vibrator v = (Vibrator) MyApplication.context.getSystemService(Context.VIBRATOR_SERVICE);

                // Same pattern as the visible branch; -1 plays it once without repeating.
                v.vibrate(new long[]{0, 100, 200, 300}, -1);

            }

            if (Prefs.getBoolean(SOUND, true))
            {
                // Any failure in getting or playing the ringtone is only logged, so it cannot
                // abort message handling.
                try
                {
                    Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(MyApplication.context, defaultUri);
                    r.play();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }

        return systemNotification;

    }


    /**
     * True only after expireMessageId has run for this id. Both methods lock on the MessageHandler
     * class and use the key MessageId: followed by the id, for example MessageId:42.
     */
    public static synchronized boolean isExpired(long id)
    {
        return Prefs.getBoolean("MessageId:" + id, false);
    }

    /**
     * Sets the flag to true; nothing in this class clears it again.
     */
    public synchronized static void expireMessageId(long id)
    {
        Prefs.putBoolean("MessageId:" + id, true);
    }
}
