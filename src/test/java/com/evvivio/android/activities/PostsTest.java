/*
 * Robolectric tests of the posts feed with a default Backend rule: posts another user sent, the
 * ask flow from the main screen, a draft kept between openings of the send screen, the feed's
 * polling timer and the ad rows. Tests that need two users send posts through the socket routes as
 * the first and disconnect before logging in as the second. Screens are opened with backend.open
 * from the intents earlier screens started. Results arrive asynchronously, so the tests rely on
 * Backend.waitFor, backend.await and the events the rule collects.
 */
package com.evvivio.android.activities;

import static com.evvivio.android.Backend.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetPosts;
import com.evvivio.android.AppSocket.Routes.SetNewPost;
import com.evvivio.android.Backend;
import com.evvivio.android.R;
import com.evvivio.android.classes.Post;
import com.evvivio.android.fragments.PostFragment;
import com.pixplicity.easyprefs.library.Prefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    @Rule
    public final Backend backend = new Backend();

    /** Logs in as a registered user who has already seen the welcome dialog and the tutorials. */
    private void loginAsRegisteredUser(String phone) {
        // Unlike the AppServicesTest helper, this one stores no phone number, only the first and
        // last name.
        backend.login(phone);
        Prefs.putString("first_name", "مریم");
        Prefs.putString("last_name", "احمدی");
        Backend.seenOverlays();
    }

    @Test
    public void theFeedShowsAPostAnotherUserSent() {
        String text = "از هفته چندم حرکت بچه را حس کردید؟";
        backend.login("989127000001");
        backend.connect();
        new SetNewPost(text, "public", "question");
        assertTrue(backend.await(SetNewPost.SetNewPostEvent.class).status.success);
        AppSocket.getInstance().disconnect();

        loginAsRegisteredUser("989127000002");
        MainActivity main = backend.open(MainActivity.class, null);

        RecyclerView feed = main.findViewById(R.id.s_recyclerView);
        // feedShows lays out the list on every poll, so rows get views once the posts arrive.
        Backend.waitFor(() -> feedShows(feed, text));
    }

    @Test
    public void aPostSentFromTheAskButtonReachesTheServer() {
        String text = "برای تهوع صبحگاهی در ماه سوم چه چیزی به شما کمک کرد؟";
        loginAsRegisteredUser("989127000003");
        MainActivity main = backend.open(MainActivity.class, null);
        // The flow below ends in a send, so the socket must be connected first.
        Backend.waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.connect);

        main.findViewById(R.id.ask_ll).performClick();
        ChoosePostTypeActivity choose = backend.open(ChoosePostTypeActivity.class, shadowOf(main).getNextStartedActivity());
        ListView types = choose.findViewById(R.id.choose_lv);
        // SendPostActivity.QUESTION serves both as the list position clicked here and as the TYPE
        // extra checked at 580.
        shadowOf(types).performItemClick(SendPostActivity.QUESTION);

        Intent toSend = shadowOf(choose).getNextStartedActivity();
        assertEquals(SendPostActivity.QUESTION, toSend.getIntExtra("TYPE", -1));
        SendPostActivity send = backend.open(SendPostActivity.class, toSend);
        ((EditText) send.findViewById(R.id.question_et)).setText(text);
        send.findViewById(R.id.send_ib).performClick();
        // Sending first shows a confirm dialog that repeats the text. Confirming sends the post
        // and finishes the send screen and the type chooser both.
        SendPostActivity.VerifySendDialog confirm = (SendPostActivity.VerifySendDialog) ShadowDialog.getLatestDialog();
        assertEquals(text, confirm.postTextView.getText().toString());
        confirm.verifySendButton.performClick();
        Backend.waitFor(send::isFinishing);
        assertTrue(choose.isFinishing());

        List<Post> latest = new ArrayList<>();
        // Fetches the ten latest posts through the callback form of GetPosts; the new post must be
        // first, with its question type.
        new GetPosts(10, "latest", (status, posts, method) -> latest.addAll(posts));
        Backend.waitFor(() -> !latest.isEmpty());
        assertEquals(text, latest.get(0).text);
        assertEquals("question", latest.get(0).type);
    }

    @Test
    public void aConversationLeftUnsentIsThereWhenItsScreenOpensAgain() {
        String text = "مامان‌ها، برای اتاق نوزاد چه رنگی انتخاب کردید؟";
        Intent toSend = new Intent(RuntimeEnvironment.getApplication(), SendPostActivity.class)
                .putExtra("TYPE", SendPostActivity.CONVERSATION);  // as the conversation screen's ask row opens it
        SendPostActivity send = backend.open(SendPostActivity.class, toSend);
        ((EditText) send.findViewById(R.id.question_et)).setText(text);
        // Closing the screens destroys the send screen with its text still unsent; reopening with
        // the same intent must restore that text.
        backend.closeScreens();

        SendPostActivity again = backend.open(SendPostActivity.class, toSend);
        assertEquals(text, ((EditText) again.findViewById(R.id.question_et)).getText().toString());
    }

    @Test
    public void theFriendsFeedPollsOnOneTimerThatTheFeedReleases() throws Exception {
        loginAsRegisteredUser("989127000004");
        MainActivity main = backend.open(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.s_recyclerView);
        Backend.waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.connect && item(list, 0) != null);
        PostFragment feed = (PostFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Reads the feed fragment's private timer by reflection, so the test can later check
        // whether that timer was cancelled.
        Timer first = timer(feed);

        backend.events.clear();
        // Switching to the friends feed must cancel the first timer, and a GetPosts request
        // follows.
        item(list, 0).findViewById(R.id.category_switch).performClick();  // to the friends feed
        assertTrue("the first poller is let go", cancelled(first));
        backend.await(GetPosts.GetPostsEvent.class);
        backend.events.clear();
        item(list, 0).findViewById(R.id.category_switch).performClick();  // back to all posts
        backend.await(GetPosts.GetPostsEvent.class);

        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching and attaching rebuilds the fragment's view. The timer field is read again at
        // 632 because the switches can replace it.
        fragments.beginTransaction().detach(feed).commitNow();
        fragments.beginTransaction().attach(feed).commitNow();  // its view made again, on the all-posts feed

        backend.closeScreens();
        assertTrue("the feed's poller ends with it", cancelled(timer(feed)));
    }

    /**
     * Throws NoSuchFieldException if PostFragment has no field named timer.
     */
    private static Timer timer(PostFragment feed) throws Exception {
        Field timer = PostFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        return (Timer) timer.get(feed);
    }

    /** Whether the timer was cancelled: only then does it refuse a task. */
    private static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void aNewPostLeavesOneBannerInAnAdRowOfTheFeed() {
        loginAsRegisteredUser("989127000004");
        backend.connect();
        for (int i = 1; i <= 30; i++) {
            new SetNewPost("پرسش " + i, "public", "question");
        }
        // The thirty sends are answered asynchronously, so the test waits for all thirty events
        // before opening the feed.
        Backend.waitFor(() -> backend.events.stream().filter(SetNewPost.SetNewPostEvent.class::isInstance).count() == 30);
        // Turns ads on both in the server's settings and in the local pref.
        backend.server.setSetting("adad_ads", "true");  // Adad ads are on
        Prefs.putString("adad_ads", "true");

        MainActivity main = backend.open(MainActivity.class, null);
        RecyclerView feed = main.findViewById(R.id.s_recyclerView);
        Backend.waitFor(() -> feed.getAdapter().getItemCount() == 33);  // the header, thirty posts and two ad rows
        // Scrolling to 19 makes the list create a view for that ad row, so Backend.item can return
        // it.
        feed.scrollToPosition(19);  // the header, eighteen posts, then an ad row
        assertEquals(1, ((ViewGroup) Backend.item(feed, 19).findViewById(R.id.banner_rl)).getChildCount());
        new SetNewPost("پرسش تازه", "public", "question");
        // The new post puts the ad row at 20, and after that rebind it must still hold only one
        // banner.
        Backend.waitFor(() -> feed.getAdapter().getItemCount() == 34 && Backend.item(feed, 20) != null);
        assertEquals(1, ((ViewGroup) Backend.item(feed, 20).findViewById(R.id.banner_rl)).getChildCount());
    }

    /**
     * Measures the list at exactly 1000 by 2000 and lays it out, then checks the text view of each
     * created row. Headers and ad rows have no such view and are skipped. Only rows that fit in
     * that area are created, so a post further down is not found.
     */
    private static boolean feedShows(RecyclerView feed, String text) {
        feed.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1000, 2000);
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView postText = feed.getChildAt(i).findViewById(R.id.question_text_tv);
            if (postText != null && text.contentEquals(postText.getText())) {
                return true;
            }
        }
        return false;
    }
}
