/*
 * Drives the real screens under Robolectric against the `Backend` rule's server. Other users'
 * posts are made first through the socket with `postAs`. The user under test is then logged in,
 * named and given saved Prefs by `loginAsRegisteredUser`, which disconnects so the main screen
 * makes its own connection. Screens opened with `backend.open` are clicked like a user. Results
 * are checked in Prefs, in started intents, in the newest dialog (`latestDialog`) and in EventBus
 * events. Events are cleared between stages so that `backend.await` returns the event of the step
 * that follows.
 */
package com.evvivio.android.activities;

import static com.evvivio.android.Backend.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Routes.GetPostCommentators;
import com.evvivio.android.AppSocket.Routes.SetNewComment;
import com.evvivio.android.AppSocket.Routes.SetNewPost;
import com.evvivio.android.AppSocket.Routes.SetPostReport;
import com.evvivio.android.AppSocket.Routes.SetPostResponders;
import com.evvivio.android.AppSocket.Routes.SetProfile;
import com.evvivio.android.Backend;
import com.evvivio.android.R;
import com.evvivio.android.classes.Client;
import com.evvivio.android.classes.MyProfileEvent;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.User;
import com.evvivio.android.fragments.OwnPostFragment;
import com.evvivio.android.fragments.ParticipantPostFragment;
import com.evvivio.android.ui.dialogbox.ChooseParticipantDialogBox;
import com.evvivio.android.ui.dialogbox.OtherMoreDialogBox;
import com.evvivio.android.ui.dialogbox.PostMoreDialogBox;
import com.evvivio.android.ui.dialogbox.QuestionDialogBox;
import com.evvivio.android.ui.dialogbox.ReportDialogBox;
import com.evvivio.android.ui.dialogbox.SatisfactoryDialogBox;
import com.evvivio.android.ui.dialogbox.VerifyReportDialogBox;
import com.evvivio.android.ui.dialogbox.WelcomeDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logout, my posts, reporting a post and choosing responders, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndPostsTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void loggingOutFromTheProfileTabClearsTheAccountAndReturnsToRegister() {
        loginAsRegisteredUser("989128000001", "مریم", "احمدی");
        MainActivity main = backend.open(MainActivity.class, null);
        // `MainActivity` connects by itself; the test waits for that before using the profile tab.
        Backend.waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.connect);

        // Profile tab, then the more icon, then item 0 of its list (log out), then yes in the
        // confirmation dialog.
        main.findViewById(R.id.profile_rl).performClick();
        main.findViewById(R.id.other_more_iv).performClick();
        Dialog more = latestDialog(OtherMoreDialogBox.class);
        shadowOf((ListView) more.findViewById(R.id.dialog_lv)).performItemClick(0);
        Dialog question = latestDialog(QuestionDialogBox.class);
        question.findViewById(R.id.yes_btn).performClick();

        // Logging out must finish the main screen, clear the token and phone from Prefs, and start
        // `RegisterActivity`.
        Backend.waitFor(main::isFinishing);
        assertEquals("", Prefs.getString("token", ""));
        assertEquals("", Prefs.getString("phone_number", ""));
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMoreDialogsOpenWhicheverWayTheyAreMade() {
        Activity activity = backend.open(Activity.class, null);
        // The cast makes this call use the constructor typed for `Context`. `PostMoreDialogBox`
        // below gets the `Activity` as it is.
        OtherMoreDialogBox more = new OtherMoreDialogBox((Context) activity);
        more.show();
        shadowOf((ListView) more.findViewById(R.id.dialog_lv)).performItemClick(0);  // log out
        latestDialog(QuestionDialogBox.class);

        PostMoreDialogBox postMore = new PostMoreDialogBox(activity);
        postMore.show();
        // The post's more menu offers two entries.
        assertEquals(2, ((ListView) postMore.findViewById(R.id.dialog_lv)).getAdapter().getCount());
    }

    @Test
    public void herOwnPostsListTakesNoneOfThePostsSheCommentedOn() {
        // Another user's post exists first. She then posts her own question and comments on the
        // other post, so each profile list has exactly one candidate.
        Post other = postAs("989128000008", "سوال کس دیگری", "question");
        loginAsRegisteredUser("989128000009", "سارا", "رضایی");
        backend.connect();
        new SetNewPost("سوال خودم", "public", "question");
        User me = backend.await(SetNewPost.SetNewPostEvent.class).post.user;
        new SetNewComment("پاسخ من", other.id);
        backend.await(SetNewComment.SetNewCommentEvent.class);
        // Disconnecting means the lists set up below send their requests only on the next connect.
        AppSocket.getInstance().disconnect();

        Intent toProfile = new Intent(RuntimeEnvironment.getApplication(), Profile3Activity.class)
                .putExtra("User", me).putExtra("SourceType", "post").putExtra("SourceId", other.id);
        Profile3Activity profile = backend.open(Profile3Activity.class, toProfile);
        Bundle args = new Bundle();
        args.putSerializable("User", me);
        // The fragment is added by hand with her `User` as argument. `commitNow` makes its view
        // exist before `getView` is called below.
        OwnPostFragment own = new OwnPostFragment().createInstance();
        own.setArguments(args);
        profile.getSupportFragmentManager().beginTransaction().add(android.R.id.content, own).commitNow();
        backend.connect();  // each list asks for its posts

        RecyclerView mine = own.getView().findViewById(R.id.recyclerView);
        // The commented-on list is the `ParticipantPostFragment` whose "Participant" argument is
        // true.
        RecyclerView commented = profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ParticipantPostFragment && f.getArguments().getBoolean("Participant"))
                .findFirst().get().getView().findViewById(R.id.recyclerView);
        // Waits until the commented list holds the other post and her own list has a first row.
        // Her list must then hold only her own question.
        Backend.waitFor(() -> commented.getAdapter().getItemCount() == 1 && item(mine, 0) != null);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("سوال خودم", Backend.text(item(mine, 0), R.id.question_text_tv));
    }

    @Test
    public void myPostsFromTheProfileTabListHerTwoPostsOnly() {
        // Two posts of hers and one of someone else's. The wait below counts both post events,
        // since `await` would return at the first.
        postAs("989128000002", "سوال کس دیگری", "question");
        loginAsRegisteredUser("989128000003", "سارا", "رضایی");
        backend.connect();
        new SetNewPost("اولین سوال من", "public", "question");
        new SetNewPost("دومین سوال من", "public", "question");
        Backend.waitFor(() -> backend.events.stream().filter(SetNewPost.SetNewPostEvent.class::isInstance).count() == 2);
        AppSocket.getInstance().disconnect();

        MainActivity main = backend.open(MainActivity.class, null);
        main.findViewById(R.id.profile_rl).performClick();
        RecyclerView profile = main.findViewById(R.id.other_lv);
        // Row 1 of the profile list shows her post count, in Persian digits, as ۲.
        Backend.waitFor(() -> "۲".equals(Backend.text(item(profile, 1), R.id.posts_count_tv)));
        item(profile, 1).findViewById(R.id.posts_ll).performClick();

        // The intent must ask for her own posts (`MY` true) and carry the user whose id is the one
        // saved in Prefs.
        Intent toMyPosts = shadowOf(main).getNextStartedActivity();
        assertEquals(MyPostsActivity.class.getName(), toMyPosts.getComponent().getClassName());
        assertTrue(toMyPosts.getBooleanExtra("MY", false));
        assertEquals(Prefs.getLong("id", -1), ((User) toMyPosts.getSerializableExtra("User")).id);
        MyPostsActivity myPosts = backend.open(MyPostsActivity.class, toMyPosts);
        RecyclerView list = myPosts.findViewById(R.id.recyclerView);
        // Her posts come newest first: the second post is at position 0.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 2 && item(list, 1) != null);
        assertEquals("دومین سوال من", Backend.text(item(list, 0), R.id.question_text_tv));
        assertEquals("اولین سوال من", Backend.text(item(list, 1), R.id.question_text_tv));
    }

    @Test
    public void aPostReportedFromTheFeedReachesTheServerAndIsThanked() {
        Post post = postAs("989128000004", "این پست را گزارش کنید", "question");
        loginAsRegisteredUser("989128000005", "لیلا", "کریمی");
        MainActivity main = backend.open(MainActivity.class, null);
        RecyclerView feed = main.findViewById(R.id.s_recyclerView);
        // The reported post is expected at adapter position 1 of the feed.
        Backend.waitFor(() -> post.text.equals(Backend.text(item(feed, 1), R.id.question_text_tv)));

        item(feed, 1).findViewById(R.id.question_more_ib).performClick();
        Dialog more = latestDialog(PostMoreDialogBox.class);
        shadowOf((ListView) more.findViewById(R.id.dialog_lv)).performItemClick(1);  // report or delete
        Dialog reasons = latestDialog(ReportDialogBox.class);
        // Choosing reason 0 opens a confirmation that shows that reason's text; yes sends the
        // report.
        shadowOf((ListView) reasons.findViewById(R.id.dialog_lv)).performItemClick(0);
        Dialog verify = latestDialog(VerifyReportDialogBox.class);
        assertEquals(main.getString(R.string.report_1), text(verify, R.id.report_reason_tv));
        verify.findViewById(R.id.yes_btn).performClick();

        // The report event must name the post's id and carry the reason string. The thanks appear
        // in a `WelcomeDialogBox` whose title is `report_thanks_text`.
        SetPostReport.SetNewReportEvent reported = backend.await(SetPostReport.SetNewReportEvent.class);
        assertTrue(reported.status.success);
        assertEquals(post.id, reported.report.id);
        assertEquals(main.getString(R.string.report_1), reported.report.reason);
        Dialog thanks = latestDialog(WelcomeDialogBox.class);
        assertEquals(main.getString(R.string.report_thanks_text), text(thanks, R.id.title_tv));
    }

    @Test
    public void theAskerChoosesACommentatorAsHerResponder() {
        // The asker posts, then a named second user comments. The name lets the commentators list
        // be checked by full name.
        Post post = postAs("989128000006", "کدام ویتامین را بخورم؟", "question");
        backend.login("989128000007");
        setName("نازنین", "موسوی");
        new SetNewComment("اسید فولیک", post.id);
        backend.await(SetNewComment.SetNewCommentEvent.class);
        AppSocket.getInstance().disconnect();

        // Logging in again with the post's phone makes her the owner of the post, and only the
        // owner sees the vote row.
        loginAsRegisteredUser("989128000006", "مریم", "احمدی");
        MainActivity main = backend.open(MainActivity.class, null);
        RecyclerView feed = main.findViewById(R.id.s_recyclerView);
        Backend.waitFor(() -> post.text.equals(Backend.text(item(feed, 1), R.id.question_text_tv)));
        item(feed, 1).findViewById(R.id.question_text_tv).performClick();
        // Clicking the question text starts `CommentActivity`. The screen is opened from that
        // recorded intent.
        CommentActivity postScreen = backend.open(CommentActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView comments = postScreen.findViewById(R.id.recyclerView);
        // Position 3 of the comment screen is expected to hold the comment with its vote button.
        Backend.waitFor(() -> item(comments, 3) != null);
        View vote = item(comments, 3).findViewById(R.id.vote_btn);
        assertTrue("the asker sees the vote row", vote.isShown());
        vote.performClick();

        // Answering satisfied leads to choosing a responder. Exactly one commentator is listed,
        // shown as first and last name; it is ticked and sent.
        Dialog satisfied = latestDialog(SatisfactoryDialogBox.class);
        satisfied.findViewById(R.id.satisfy_rb).performClick();
        satisfied.findViewById(R.id.send_btn).performClick();
        Dialog choose = latestDialog(ChooseParticipantDialogBox.class);
        RecyclerView commentators = choose.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> item(commentators, 0) != null);
        assertEquals(1, commentators.getAdapter().getItemCount());
        assertEquals("نازنین موسوی", Backend.text(item(commentators, 0), R.id.profile_name_tv));
        item(commentators, 0).findViewById(R.id.checkbox).performClick();
        choose.findViewById(R.id.send_btn).performClick();

        assertTrue(backend.await(SetPostResponders.SetPostRespondersEvent.class).status.success);
        // Both dialogs must close. The satisfaction dialog must also leave EventBus, or it would
        // keep receiving events.
        Backend.waitFor(() -> !choose.isShowing() && !satisfied.isShowing());
        assertFalse("the satisfaction dialog leaves the event bus", EventBus.getDefault().isRegistered(satisfied));
        // Events are cleared so that `await` returns the new commentators answer, not an earlier
        // one.
        backend.events.clear();
        new GetPostCommentators(post.id);  // asked afresh: the server now names her the responder
        assertTrue(backend.await(GetPostCommentators.GetPostCommentatorsEvent.class).participantUsers.get(0).responder);
    }

    /** A user (logged in, named) sends a post, then leaves. */
    private Post postAs(String phone, String text, String type) {
        // This login replaces the token in Prefs; a later login by the caller replaces it again.
        backend.login(phone);
        // The last name is the phone's last two digits, for example "04" for 989128000004.
        setName("کاربر", phone.substring(phone.length() - 2));
        new SetNewPost(text, "public", type);
        Post post = backend.await(SetNewPost.SetNewPostEvent.class).post;
        // Disconnecting and clearing events keep this post's socket and events out of the caller's
        // next steps.
        AppSocket.getInstance().disconnect();
        backend.events.clear();
        return post;
    }

    private void setName(String first, String last) {
        // `connect` here, not `forceConnect`, is followed by a wait until the state is `connect`.
        AppSocket.getInstance().connect();
        Backend.waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.connect);
        Client client = new Client();
        client.firstname = first;
        client.lastname = last;
        // Clearing first means `await` catches the profile event answering this `SetProfile`.
        backend.events.clear();
        new SetProfile(client);
        backend.await(MyProfileEvent.class);
    }

    /** Logs in as a registered user who has already seen the welcome dialog and the tutorials, as an earlier run leaves them. */
    private void loginAsRegisteredUser(String phone, String first, String last) {
        // Drops any socket left from an earlier step before this phone logs in.
        AppSocket.getInstance().disconnect();
        backend.login(phone);
        setName(first, last);
        Prefs.putString("first_name", first);
        Prefs.putString("last_name", last);
        Backend.seenOverlays();
        AppSocket.getInstance().disconnect();  // the app connects itself when its main screen shows
        backend.events.clear();
    }

    private static Dialog latestDialog(Class<? extends Dialog> type) {
        // `getLatestDialog` gives the most recently created dialog. The class must match exactly,
        // so a subclass fails the check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(type, dialog.getClass());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The text of a TextView in a dialog; being a {@code text}, it hides Backend's, so rows call that one by class. */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
