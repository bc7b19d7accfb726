/*
 * Robolectric tests that drive the app's screens and services against a Backend JUnit rule, which
 * takes a set of phone numbers and a list of admin advertisements (here one for the explore.users
 * page). They cover push notifications, server-set app versions, blocked accounts, reconnecting,
 * the conversation screen and recommended mothers. Most tests log in by phone, open an activity
 * with backend.open and follow each started intent the way a tap would. Server answers arrive
 * asynchronously, so tests wait with Backend.waitFor or backend.await. AppSocket keeps one static
 * connection, so a test acting as two users disconnects between the logins.
 */
package com.evvivio.android.activities;

import static com.evvivio.android.Backend.item;
import static com.evvivio.android.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetProfile;
import com.evvivio.android.AppSocket.Routes.SetNewPost;
import com.evvivio.android.AppSocket.Routes.SetProfile;
import com.evvivio.android.Backend;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.classes.Client;
import com.evvivio.android.classes.MyProfileEvent;
import com.evvivio.android.classes.NewCommentNotification;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.ProfileEvent;
import com.evvivio.android.fcm.MyFirebaseMessagingService;
import com.evvivio.android.ui.dialogbox.UpdateDialogBox;
import com.google.firebase.messaging.RemoteMessage;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Push messages, server sync and forced update, blocked accounts, the mothers' conversation, recommendations. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /** The admin has set an advertisement among the recommended mothers. */
    @Rule
    public final Backend backend = new Backend(Set.of(), List.of(Map.of("id", "3", "page_name", "explore.users",
            "title", "کلاس آمادگی زایمان", "body", "ثبت‌نام دوره‌ی تازه")));

    /**
     * Runs before every test, so the screens opened here do not show the welcome dialog or the
     * tutorials first; PostsTest's login helper makes the same call for that reason.
     */
    @Before
    public void seenOverlays() {
        Backend.seenOverlays();
    }

    @Test
    public void aNewCommentPushShowsANotificationThatOpensThePost() throws Exception {
        // The push below is handled for this logged-in user; the data map carries the type plus a
        // body that is itself JSON, nested as a string.
        loginAsRegisteredUser("989127300001");
        JSONObject post = new JSONObject().put("id", 42).put("type", "question").put("text", "کی باید سونوگرافی بدم؟");
        JSONObject body = new JSONObject().put("title", "پاسخ جدید").put("text", "سارا به پست شما پاسخ داد").put("post", post);
        Map<String, String> data = new HashMap<>();
        data.put("type", "newComment");
        data.put("body", body.toString());

        // The service is created, given one message and destroyed, the same lifecycle Android runs
        // around one delivery.
        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        service.get().onMessageReceived(new RemoteMessage(data, null));
        service.destroy();

        NotificationManager notifications =
                (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under 42, the post's id, so the service must post it under
        // the id of the post it names.
        Notification shown = shadowOf(notifications).getNotification(42);
        assertNotNull("no notification posted", shown);
        assertEquals("پاسخ جدید", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("سارا به پست شما پاسخ داد", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        PendingIntent tap = shown.contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        Intent toMain = shadowOf(tap).getSavedIntent();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // Opening MainActivity with the notification's saved intent must forward at once to
        // CommentActivity, carrying the post as the serializable "Post" extra and "fcm" as its
        // source.
        MainActivity main = backend.open(MainActivity.class, toMain);
        Intent toPost = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), toPost.getComponent().getClassName());
        assertEquals(42, ((Post) toPost.getSerializableExtra("Post")).id);
        assertEquals("fcm", toPost.getStringExtra("SourceType"));
    }

    // a message with only a notification payload, its body the same JSON
    @Test
    public void aNotificationOnlyPushIsShownAndItsNotificationKeepsItsTextWhenSerialized() throws Exception {
        // Uses the same nested body as the previous test, but with post id 43, so the notification
        // looked up here cannot be the one the other test posted.
        loginAsRegisteredUser("989127300008");
        JSONObject post = new JSONObject().put("id", 43).put("type", "question").put("text", "ویتامین بخورم؟");
        JSONObject body = new JSONObject().put("title", "پاسخ جدید").put("text", "مینا به پست شما پاسخ داد").put("post", post);
        JSONObject message = new JSONObject().put("type", "newComment").put("body", body.toString());

        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        // The RemoteMessage gets no data map and the whole message as its second argument, so the
        // service must read the type and body from that string instead.
        service.get().onMessageReceived(new RemoteMessage(null, message.toString()));
        service.destroy();

        NotificationManager notifications =
                (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("no notification posted", shadowOf(notifications).getNotification(43));

        // Java serialization round-trips the NewCommentNotification event the backend collected.
        // This passes only if title, text and post all survive as serializable state; a
        // non-serializable field would throw at writeObject.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(backend.await(NewCommentNotification.class));
        NewCommentNotification read = (NewCommentNotification)
                new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("پاسخ جدید", read.title);
        assertEquals("مینا به پست شما پاسخ داد", read.text);
        assertEquals(43, read.post.id);
    }

    @Test
    public void aServerVersionWithATwoDigitPartIsNewerAndOffered() {
        // The version's last part has two digits, and a text comparison would order "10" before a
        // single digit such as "9". The dialog appears only if each part is compared as a number.
        backend.server.setSetting("android_app_version", "1.0.10");
        loginAsRegisteredUser("989127300009");
        backend.open(MainActivity.class, null);

        // The dialog shows up after the server's settings reach the app, so the test waits for it
        // instead of checking right away.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialogBox);
        assertEquals("نسخه 1.0.10 لک‌لک منتشر شد",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void aNewerAppVersionOnTheServerAsksForAnUpdateThatCannotBeDismissed() {
        // The version setting alone offers the update; the force flag is what makes the dialog
        // non-cancelable, which is checked at 151.
        backend.server.setSetting("android_app_version", "1.0.3");
        backend.server.setSetting("force_update_modal_dialog", "true");
        loginAsRegisteredUser("989127300002");
        MainActivity main = backend.open(MainActivity.class, null);

        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialogBox);
        UpdateDialogBox update = (UpdateDialogBox) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());
        assertEquals("نسخه 1.0.3 لک‌لک منتشر شد", ((TextView) update.findViewById(R.id.title_tv)).getText().toString());

        // In this dialog the support button opens the app's details page in the store, not a
        // support contact.
        update.findViewById(R.id.contact_support_btn).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("bazaar://details?id=com.evvivio.android", store.getDataString());

        // a later sync: the server now serves the apk itself, but this dialog has none to install
        Prefs.putString("direct_force_update_from_evvivio_server", "true");
        // The pref is set after the dialog was built, and the click still opens the store page.
        // The button's target therefore does not follow a later change to that pref.
        update.findViewById(R.id.contact_support_btn).performClick();
        assertEquals("bazaar://details?id=com.evvivio.android", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aBlockedUserIsTakenFromTheAppToTheBlockedScreen() {
        String phone = "989127300003";
        loginAsRegisteredUser(phone);
        MainActivity main = backend.open(MainActivity.class, null);
        // Waits for the socket to connect before the block, so the server can push the block to a
        // live session.
        Backend.waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.connect);

        backend.server.block(phone);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity at 174 can
        // still take it.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BlockedActivity.class.getName(), next.getComponent().getClassName());
        BlockedActivity blocked = backend.open(BlockedActivity.class, next);
        assertEquals(blocked.getString(R.string.account_blocked),
                ((TextView) blocked.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void theMainScreenReconnectsWhenTheNetworkComesBack() {
        loginAsRegisteredUser("989127300006");
        backend.open(MainActivity.class, null);
        Backend.waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.connect);

        // Dropping the socket and then sending the system's connectivity broadcast means the wait
        // below passes only if the main screen reacts to that broadcast by reconnecting.
        AppSocket.getInstance().disconnect();
        MyApplication.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.connect);
    }

    @Test
    public void theConversationScreenListsAConversationAnotherMotherStarted() {
        String text = "مامان‌های ماه هفتمی، شب‌ها چطور می‌خوابید؟";
        // The first mother posts through the socket route directly, without any screen. She
        // disconnects afterwards so the second login starts its own connection.
        backend.login("989127300004");
        backend.connect();
        new SetNewPost(text, "public", "conversation");
        assertTrue(backend.await(SetNewPost.SetNewPostEvent.class).status.success);
        AppSocket.getInstance().disconnect();

        loginAsRegisteredUser("989127300005");
        MainActivity main = backend.open(MainActivity.class, null);
        // Opens the profile tab, whose menu list fills in asynchronously. Its row 3 is the entry
        // for the conversation screen, as the intent check below confirms.
        main.findViewById(R.id.profile_rl).performClick();
        RecyclerView menu = main.findViewById(R.id.other_lv);
        Backend.waitFor(() -> item(menu, 3) != null);
        item(menu, 3).performClick();
        Intent toConversation = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), toConversation.getComponent().getClassName());

        ConversationActivity conversation = backend.open(ConversationActivity.class, toConversation);
        RecyclerView list = conversation.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> item(list, 1) != null);
        assertEquals(text, text(item(list, 1), R.id.question_text_tv));
        assertEquals(2, list.getAdapter().getItemCount());  // the ask row, then the one conversation
    }

    @Test
    public void aNewConversationLeavesOneBannerInAnAdRowOfTheConversationScreen() {
        loginAsRegisteredUser("989127300008");
        backend.connect();
        for (int i = 1; i <= 20; i++) {
            new SetNewPost("گفتگوی " + i, "public", "conversation");
        }
        Backend.waitFor(() -> backend.events.stream().filter(SetNewPost.SetNewPostEvent.class::isInstance).count() == 20);
        Prefs.putString("adad_ads", "true");  // as the server's sync leaves it when Adad ads are on

        ConversationActivity conversation = backend.open(ConversationActivity.class, null);
        RecyclerView list = conversation.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> item(list, 6) != null);  // the ask row, five conversations, then an ad row
        // The ad row's banner container must hold exactly one child view.
        assertEquals(1, ((ViewGroup) item(list, 6).findViewById(R.id.banner_rl)).getChildCount());
        // The new conversation arrives while the screen is open and moves the ad row from 6 to 7.
        // After that rebind the row must still hold one banner, not a second one added next to the
        // first.
        new SetNewPost("گفتگوی تازه", "public", "conversation");
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 25 && item(list, 7) != null);
        assertEquals(1, ((ViewGroup) item(list, 7).findViewById(R.id.banner_rl)).getChildCount());
    }

    @Test
    public void aRecommendedMotherIsListedAndFollowedFromTheList() {
        // The first mother names herself and returns her user id for the profile lookup at 259,
        // then disconnects so the second mother gets her own session.
        long saraId = nameSara("989127300006").user.id;
        AppSocket.getInstance().disconnect();

        loginAsRegisteredUser("989127300007");
        backend.connect();
        FriendsListActivity friends = backend.open(FriendsListActivity.class, null);
        RecyclerView friendsList = friends.findViewById(R.id.friends_rv);
        Backend.waitFor(() -> item(friendsList, 0) != null);
        // The friends list's row 0 carries the find-friend button, which leads to the
        // recommendations screen.
        item(friendsList, 0).findViewById(R.id.find_friend_btn).performClick();
        Intent toRecommendations = shadowOf(friends).getNextStartedActivity();
        assertEquals(RecommendationActivity.class.getName(), toRecommendations.getComponent().getClassName());

        RecommendationActivity recommendations = backend.open(RecommendationActivity.class, toRecommendations);
        RecyclerView list = recommendations.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> item(list, 0) != null);
        assertEquals("سارا رضایی", text(item(list, 0), R.id.profile_name_tv));
        Button follow = item(list, 0).findViewById(R.id.follow_btn);
        assertEquals(recommendations.getString(R.string.do_follow), follow.getText().toString());

        // After a tap the button changes to the pending label. The server, asked for the same
        // profile with the "recommendation" source, then reports the relationship as pending too,
        // so the request did reach it.
        follow.performClick();
        Backend.waitFor(() -> follow.getText().toString().equals(recommendations.getString(R.string.pending)));
        new GetProfile(saraId, "recommendation", -1);
        ProfileEvent profile = backend.await(ProfileEvent.class);
        assertEquals("pending", profile.user.relationship.status);
    }

    @Test
    public void aMotherWhoNamesHerselfLaterJoinsTheRecommendationsAfterAnAdvertisement() {
        // Phone ...08 is logged in once without a name, so at first it is left out of the
        // recommendations, which hold only the rule's advertisement.
        backend.login("989127300008");
        loginAsRegisteredUser("989127300009");
        backend.connect();
        RecommendationActivity recommendations = backend.open(RecommendationActivity.class, null);
        Backend.waitFor(() -> recommendations.recommends.size() == 1);  // only the advertisement
        AppSocket.getInstance().disconnect();

        // Naming herself through nameSara makes phone ...08 eligible; her socket is then dropped
        // again so ...09 can reconnect.
        assertTrue(nameSara("989127300008").status.success);
        AppSocket.getInstance().disconnect();

        loginAsRegisteredUser("989127300009");
        backend.connect();  // the list asks again when the socket connects
        // Entries without a user are skipped because the advertisement has no user.
        Backend.waitFor(() -> recommendations.recommends.stream()
                .anyMatch(recommend -> recommend.user != null && "سارا".equals(recommend.user.firstname)));
    }

    @Test
    public void theTest1ScreenOpens() {
        // Only checks that the Test1 activity opens and does not finish itself at once.
        assertFalse(backend.open(Test1.class, null).isFinishing());
    }

    @Test
    public void theFollowButtonOfAnAdvertisementAmongTheRecommendedMothersDoesNothing() {
        // With no named mother on the server, row 0 is the rule's advertisement.
        loginAsRegisteredUser("989127300009");
        backend.connect();
        RecommendationActivity recommendations = backend.open(RecommendationActivity.class, null);
        RecyclerView list = recommendations.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> item(list, 0) != null);
        Button follow = item(list, 0).findViewById(R.id.follow_btn);
        String before = follow.getText().toString();

        // Tapping follow on the advertisement changes neither the label nor the row count.
        follow.performClick();
        assertEquals(before, follow.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Logs in as the user of this phone, who names herself سارا رضایی; gives the server's answer. */
    private MyProfileEvent nameSara(String phone) {
        // Sends a profile that sets only the first and last name, then awaits the server's
        // MyProfileEvent, whose status and user id the callers read.
        backend.login(phone);
        backend.connect();
        Client sara = new Client();
        sara.firstname = "سارا";
        sara.lastname = "رضایی";
        new SetProfile(sara);
        return backend.await(MyProfileEvent.class);
    }

    /** Logs in as a registered user. */
    private void loginAsRegisteredUser(String phone) {
        // Besides the Backend login, stores the phone number and a first and last name in the
        // app's shared prefs, where the app keeps the current user's details.
        backend.login(phone);
        Prefs.putString("phone_number", phone);
        Prefs.putString("first_name", "مریم");
        Prefs.putString("last_name", "احمدی");
    }
}
