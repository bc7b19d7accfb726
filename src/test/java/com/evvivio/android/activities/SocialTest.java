/*
 * Drives the social screens under Robolectric against the Backend rule's server, with several
 * users in one test. After each backend.login() the tests read that user's id from Prefs, and the
 * user logged in last is the one the app's screens act for, so other users log in first. Those
 * other users act through send(), a socket.io connection of their own carrying their token, while
 * the app's screens open through backend.open() and next(). openMyTab() stores the main screen in
 * main, which later next(main, ...) calls depend on.
 */
package com.evvivio.android.activities;

import static com.evvivio.android.Backend.item;
import static com.evvivio.android.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.AppSocket.Routes.GetPosts;
import com.evvivio.android.AppSocket.Routes.GetProfile;
import com.evvivio.android.AppSocket.Routes.GetRelationships;
import com.evvivio.android.AppSocket.Routes.SetNewPost;
import com.evvivio.android.AppSocket.Routes.SetProfile;
import com.evvivio.android.Backend;
import com.evvivio.android.R;
import com.evvivio.android.classes.Client;
import com.evvivio.android.classes.Friendship;
import com.evvivio.android.classes.MyProfileEvent;
import com.evvivio.android.classes.PeriodDate;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.ProfileEvent;
import com.evvivio.android.classes.User;
import com.pixplicity.easyprefs.library.Prefs;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** Notifications, friendships, my profile and its edit, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Rule
    public final Backend backend = new Backend();
    /**
     * Set by openMyTab(); a test must open the tab before calling next(main, ...).
     */
    private MainActivity main;

    @Before
    public void seenOverlays() {
        Backend.seenOverlays();
    }

    @Test
    public void aCommentOnMyPostIsListedInMyNotificationsAndANewOneArrivesLive() throws Exception {
        // B logs in first only for her token; A logs in last, so the app runs as A.
        String tokenB = backend.login("989128100002");
        backend.login("989128100001");
        backend.connect();
        // The request goes out when the route object is built; its answer is read through
        // backend.await with the event class.
        new SetNewPost("از هفته چندم ویار شروع می‌شود؟", "public", "question");
        Post post = backend.await(SetNewPost.SetNewPostEvent.class).post;
        JSONObject comment = new JSONObject().put("comment",
                new JSONObject().put("post_id", post.id).put("text", "از هفته ششم"));
        send(tokenB, "Comments/New", comment);

        RecyclerView myTab = openMyTab();
        // Row 4 of my tab is the notifications row.
        assertEquals(main.getString(R.string.notifications), text(item(myTab, 4), R.id.other_tv));
        item(myTab, 4).performClick();
        NotificationActivity notifications = next(main, NotificationActivity.class);
        RecyclerView list = notifications.findViewById(R.id.new_notif_rv);
        // Rows bind after the list loads from the server, so the test polls until row 0 exists.
        Backend.waitFor(() -> item(list, 0) != null);
        assertEquals("کاربری به پست شما پاسخ داد", text(item(list, 0), R.id.notif_text_tv));

        // while the list is open, B (with a name now) answers again, from another device
        send(tokenB, "Profile", new JSONObject().put("firstname", "سارا").put("lastname", "رضایی"));
        send(tokenB, "Comments/New", comment);
        // Two rows with row 1 bound means the live notification was inserted; it lands at row 0,
        // carrying B's new name.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 2 && item(list, 1) != null);
        assertEquals("سارا رضایی به پست شما پاسخ داد", text(item(list, 0), R.id.notif_text_tv));
        assertEquals("سارا رضایی", text(item(list, 0), R.id.profile_name_tv));
    }

    @Test
    public void aFollowRequestFromAProfileIsAcceptedInTheFriendsList() throws Exception {
        String tokenB = backend.login("989128200002");
        // B posts before A logs in, so A's latest feed holds her post.
        send(tokenB, "Posts/New", new JSONObject().put("post",
                new JSONObject().put("text", "سلام مامان‌ها").put("privacy", "public").put("type", "question")));
        backend.login("989128200001");
        long idA = Prefs.getLong("id", -1);
        backend.connect();
        AtomicReference<Post> fromB = new AtomicReference<>();
        // The callback keeps the first post of the latest page, taken to be B's.
        new GetPosts(1, "latest", (status, posts, method) -> fromB.set(posts.get(0)));
        Backend.waitFor(() -> fromB.get() != null);

        // as the feed opens the author of a post (PostRecyclerAdapter)
        Intent toProfile = new Intent(RuntimeEnvironment.getApplication(), Profile3Activity.class)
                .putExtra("User", fromB.get().user).putExtra("SourceType", "post").putExtra("SourceId", fromB.get().id);
        Profile3Activity profile = backend.open(Profile3Activity.class, toProfile);
        TextView follow = profile.findViewById(R.id.follow_btn);
        Backend.waitFor(follow::isShown);
        assertEquals(profile.getString(R.string.do_follow), follow.getText().toString());
        follow.performClick();
        // The text turning to pending shows the server took the request.
        Backend.waitFor(() -> follow.getText().toString().equals(profile.getString(R.string.pending)));

        // B, on her phone
        backend.closeScreens();
        AppSocket.getInstance().disconnect();
        backend.login("989128200002");
        RecyclerView myTab = openMyTab();
        item(myTab, 1).findViewById(R.id.friends_ll).performClick();
        FriendsListActivity friends = next(main, FriendsListActivity.class);
        RecyclerView list = friends.findViewById(R.id.friends_rv);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 2 && item(list, 0) != null);
        TextView accept = item(list, 0).findViewById(R.id.accept_btn);
        assertTrue(accept.isShown());
        accept.performClick();
        Backend.waitFor(() -> accept.getText().toString().equals(friends.getString(R.string.following)));

        // Cleared so await() returns the answer to this request, not an earlier event of the same
        // type.
        backend.events.clear();
        new GetRelationships(100, "latest", -1L, "friends");
        GetRelationships.GetRelationshipsEvent mine = backend.await(GetRelationships.GetRelationshipsEvent.class);
        assertEquals(1, mine.friendships.size());
        Friendship friendship = mine.friendships.get(0);
        assertEquals(idA, friendship.user.id);
        assertEquals("accepted", friendship.status);
    }

    @Test
    public void aFollowTheServerRefusesLeavesTheFollowButtonAsItWas() throws Exception {
        String tokenB = backend.login("989128400002");
        long idB = Prefs.getLong("id", -1);
        backend.login("989128400001");
        long idA = Prefs.getLong("id", -1);
        backend.connect();
        // Loads B's profile; the intent takes the user from the ProfileEvent that answers it.
        new GetProfile(idB, "post", -1);
        Intent toProfile = new Intent(RuntimeEnvironment.getApplication(), Profile3Activity.class)
                .putExtra("User", backend.await(ProfileEvent.class).user).putExtra("SourceType", "post");
        Profile3Activity profile = backend.open(Profile3Activity.class, toProfile);
        TextView follow = profile.findViewById(R.id.follow_btn);
        Backend.waitFor(follow::isShown);

        // B blocks A before A taps follow, so the server refuses the follow.
        send(tokenB, "Relationships/CreateOrUpdate", new JSONObject().put("target_id", idA).put("relationshipType", "block"));
        follow.performClick();
        // The refusal changes nothing on screen, so a log line under the tag Log ending in
        // status:false for that channel is the sign the answer was handled; only then is the
        // unchanged text checked.
        Backend.waitFor(() -> ShadowLog.getLogsForTag("Log").stream()
                .anyMatch(log -> log.msg.endsWith("channel:Relationships/CreateOrUpdate - status:false")));
        assertEquals(profile.getString(R.string.do_follow), follow.getText().toString());
    }

    @Test
    public void theOlderProfileScreenOpensWithoutAUser() {
        backend.login("989128400003");
        backend.connect();
        // A null intent: the screen opens with no user extra.
        ProfileActivity profile = backend.open(ProfileActivity.class, null);
        assertTrue(profile.findViewById(R.id.name_tv).isShown());
    }

    @Test
    public void requestsAndAFriendAnsweredTogetherInTheFriendsListEachTakeTheirOwnAnswer() throws Exception {
        String tokenA = backend.login("989128400001");
        // Read right after A's login, so it holds A's id; three users and then F send this follow.
        JSONObject followA = new JSONObject().put("target_id", Prefs.getLong("id", -1)).put("relationshipType", "follow");
        for (String phone : new String[]{"989128400002", "989128400003", "989128400004"}) {
            send(backend.login(phone), "Relationships/CreateOrUpdate", followA);
        }
        String tokenF = backend.login("989128400005");
        long idF = Prefs.getLong("id", -1);
        // A follows F and F follows A, making F her friend, listed after the three requests.
        send(tokenA, "Relationships/CreateOrUpdate", new JSONObject().put("target_id", idF).put("relationshipType", "follow"));
        send(tokenF, "Relationships/CreateOrUpdate", followA);
        backend.login("989128400001");
        backend.connect();
        FriendsListActivity friends = backend.open(FriendsListActivity.class, null);
        RecyclerView list = friends.findViewById(R.id.friends_rv);
        // Five rows, with row 3 bound, before anything is tapped.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 5 && item(list, 3) != null);
        // The ids in row order, captured before the taps change the list.
        List<Long> rows = friends.friendshipList.stream().map(f -> f.user.id).collect(Collectors.toList());

        // three requests, then her friend F: she accepts, declines, accepts and unfollows before any answer comes back
        item(list, 0).findViewById(R.id.accept_btn).performClick();
        item(list, 1).findViewById(R.id.reject_ib).performClick();
        // Declining asks for confirmation; the latest dialog is the one the tap just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        item(list, 2).findViewById(R.id.accept_btn).performClick();
        item(list, 3).findViewById(R.id.reject_ib).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        Backend.waitFor(() -> friends.friendshipList.stream().noneMatch(f -> f.user.id == idF));

        List<Long> shown = friends.friendshipList.stream().map(f -> f.user.id).collect(Collectors.toList());
        assertEquals(2, shown.size());
        // Rows 0 and 2 were the accepted requests; the declined one and F are gone.
        assertTrue(shown.containsAll(List.of(rows.get(0), rows.get(2))));
        assertTrue(friends.friendshipList.stream().allMatch(f -> f.status.equals("accepted")));
    }

    @Test
    public void myNameIsOnMyTabAndAnEditedFirstNameIsSaved() {
        backend.login("989128300001");
        backend.connect();
        Client me = new Client();  // as registration leaves her: named, 10 weeks pregnant
        me.firstname = "مریم";
        me.lastname = "احمدی";
        me.periodDate = new PeriodDate();
        me.periodDate.status = PeriodDate.PREGNANT;
        me.periodDate.isDate = false;
        // 70 is 10 × 7, the 10 weeks named above counted in days.
        me.periodDate.serverDate = "70";
        new SetProfile(me);
        // The profile is saved before the tab opens, because the tab shows the stored name.
        assertTrue(backend.await(MyProfileEvent.class).status.success);

        RecyclerView myTab = openMyTab();
        // The tab's name row fills from the server, so its text is polled.
        Backend.waitFor(() -> "مریم احمدی".equals(text(item(myTab, 0), R.id.name_tv)));
        main.findViewById(R.id.edit_tv).performClick();
        EditProfileActivity edit = next(main, EditProfileActivity.class);
        EditText firstName = edit.findViewById(R.id.first_name_et);
        assertEquals("مریم", firstName.getText().toString());
        firstName.setText("زهرا");
        edit.findViewById(R.id.register_info_btn).performClick();
        Backend.waitFor(edit::isFinishing);

        // Cleared so the MyProfileEvent awaited below answers this GetProfile, not the one from
        // SetProfile.
        backend.events.clear();
        new GetProfile();
        User saved = backend.await(MyProfileEvent.class).user;
        assertEquals("زهرا", saved.firstname);
        assertEquals("احمدی", saved.lastname);
        assertEquals("pregnant", saved.pregnancy_status);  // only the name was changed
        // The open tab picks up the new name without being reopened.
        Backend.waitFor(() -> "زهرا احمدی".equals(text(item(myTab, 0), R.id.name_tv)));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the main screen and its second tab (my profile and the settings rows); returns that tab's list. */
    private RecyclerView openMyTab() {
        main = backend.open(MainActivity.class, null);
        // The profile tab is tapped only once the app's socket reports connect.
        Backend.waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.connect);
        main.findViewById(R.id.profile_rl).performClick();
        RecyclerView tab = main.findViewById(R.id.other_lv);
        Backend.waitFor(() -> item(tab, 1) != null);
        return tab;
    }

    /** Opens the screen that {@code from} started, asserted to be a {@code type}. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started intent. Unlike RegistrationTest's next(), this one opens the
        // screen through backend.open and closes nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return backend.open(type, intent);
    }

    /** Another user's device: a raw socket.io client with her token sends set:{channel} and waits for the answer. */
    private static JSONObject send(String token, String channel, JSONObject body) {
        IO.Options options = new IO.Options();
        // The token rides in the connection query; forceNew makes a new connection rather than
        // reusing a cached manager for the same address.
        options.query = "token=" + token;
        options.forceNew = true;
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        Socket device;
        try {
            device = IO.socket(Router.SERVER_URL + ":" + Router.PORT_SOCKET, options);
            // The request names answer as its reply channel, the event the listener below waits
            // for.
            JSONObject request = new JSONObject().put("resch", "answer").put("body", body);
            // Both listeners are set before connect(), so neither the emit nor its answer can be
            // missed.
            device.once("answer", args -> answer.set((JSONObject) args[0]));
            device.on(Socket.EVENT_CONNECT, args -> device.emit("set:" + channel, request));
        } catch (Exception e) {
            // URI and JSON errors fail the test instead of being declared.
            throw new AssertionError(e);
        }
        device.connect();
        Backend.waitFor(() -> answer.get() != null);
        device.close();
        // Fails, with the whole answer as message, unless status.success is true.
        assertTrue(answer.get().toString(), answer.get().optJSONObject("status").optBoolean("success"));
        return answer.get();
    }
}
