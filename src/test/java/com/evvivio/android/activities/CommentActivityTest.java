/*
 * Robolectric tests of the post screen and of admin advertisements, against a Backend rule that
 * lists MEDIC among its phones and has two text-only advertisements: one for the feed page at
 * position 1 and one for a post's inside page at position 0. The tests send posts over the socket
 * routes, open MainActivity and tap a feed row. That tap yields the intent that backend.open then
 * uses to open CommentActivity. Header rows come before the content in both lists, which is why
 * the row indexes below are offset.
 */
package com.evvivio.android.activities;

import static com.evvivio.android.Backend.item;
import static com.evvivio.android.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.Backend;
import com.evvivio.android.R;
import com.evvivio.android.AppSocket.Routes.OnNewComment;
import com.evvivio.android.AppSocket.Routes.SetNewPost;
import com.evvivio.android.classes.Post;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Passed in the rule's first argument; a profile opened for this phone uses MedicTheme, which
     * is checked at 426.
     */
    private static final String MEDIC = "989127000009";

    /** The admin's advertisements: text only, their image lists left empty. */
    @Rule
    public final Backend backend = new Backend(Set.of(MEDIC), List.of(
            Map.of("id", "1", "page_name", "explore.posts", "position", 1, "images", List.of(),
                    "title", "سیسمونی نوزاد", "body", "تخفیف ویژه مادران اویویو", "href", "evvivio.com"),
            Map.of("id", "2", "page_name", "post.inside", "position", 0, "images", List.of(),
                    "title", "مشاوره تغذیه", "body", "برنامه غذایی دوران بارداری")));

    @Before
    public void seenOverlays() {
        Backend.seenOverlays();
    }

    @Test
    public void aPostOpenedFromTheFeedTakesACommentAndCountsIt() {
        backend.login("989127777777");
        backend.connect();
        new SetNewPost("کی باید سونوگرافی بدم؟", "public", "question");
        // The post comes back in the server's answer and is kept to compare its text with what the
        // post screen shows.
        Post post = backend.await(SetNewPost.SetNewPostEvent.class).post;

        MainActivity main = backend.open(MainActivity.class, null);
        RecyclerView feed = main.findViewById(R.id.s_recyclerView);
        // Row 0 of the feed is a header, so the post is at row 1.
        Backend.waitFor(() -> item(feed, 1) != null);
        item(feed, 1).findViewById(R.id.question_text_tv).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());

        CommentActivity activity = backend.open(CommentActivity.class, open);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(post.text, text(item(list, 1), R.id.question_text_tv));

        ((EditText) activity.findViewById(R.id.send_et)).setText("هفته‌ی بیستم");
        activity.findViewById(R.id.send_ib).performClick();
        // The send button emits the comment to the server, and its echo arrives as a
        // NewCommentEvent.
        assertEquals("هفته‌ی بیستم", backend.await(OnNewComment.NewCommentEvent.class).comment.text);
        Backend.waitFor(() -> item(list, 5) != null);
        assertEquals("هفته‌ی بیستم", text(item(list, 5), R.id.comment_text_tv));
        assertEquals(5 + 1, list.getAdapter().getItemCount()); // five header rows, then the one comment

        // The count is written in Persian digits, followed by a zero-width non-joiner, a space and
        // the guidance label.
        String oneComment = "۱\u200c " + activity.getString(R.string.guidance);
        // The post row's count updates only after the comment is counted, so the test waits rather
        // than reading it once.
        Backend.waitFor(() -> text(item(list, 1), R.id.guidance_count_tv).equals(oneComment));
    }

    @Test
    public void anAdvertisementShowsInAFeedShorterThanItsPosition() {
        // This user never connects or posts, so the feed holds only the header and the
        // advertisement.
        backend.login("989127777779");
        MainActivity main = backend.open(MainActivity.class, null);
        RecyclerView feed = main.findViewById(R.id.s_recyclerView);
        Backend.waitFor(() -> "سیسمونی نوزاد".equals(text(item(feed, 1), R.id.title_tv))); // no post yet: last, after the header row
        // Two rows: the header and the advertisement.
        assertEquals(2, feed.getAdapter().getItemCount());
    }

    @Test
    public void theAdvertisementsSetOnTheBackendShowInTheFeedAndInsideAMedicalQuestionAndAMedicTakesTheMedicTheme() {
        backend.login(MEDIC);
        backend.connect();
        new SetNewPost("مصرف اسید فولیک را از پیش از بارداری شروع کنید.", "public", "content");
        backend.await(SetNewPost.SetNewPostEvent.class);
        // The medic disconnects so the second user's login starts a new session.
        AppSocket.getInstance().disconnect();
        backend.login("989127777778");
        backend.connect();
        // This post is not awaited; the wait at 420 for four rows covers it.
        new SetNewPost("در هفته دهم لکه‌بینی داشتم، طبیعی است؟", "public", "medical-question");

        MainActivity main = backend.open(MainActivity.class, null);
        RecyclerView feed = main.findViewById(R.id.s_recyclerView);
        Backend.waitFor(() -> feed.getAdapter().getItemCount() == 4); // the header, the question, the advertisement, the medic's post
        assertEquals("سیسمونی نوزاد", text(item(feed, 2), R.id.title_tv)); // at its position 1, after the header row
        assertEquals("تخفیف ویژه مادران اویویو", text(item(feed, 2), R.id.text_tv));

        // Row 3 is the medic's post; tapping its author area opens her profile.
        item(feed, 3).findViewById(R.id.profile_ll).performClick();
        Profile3Activity medic = backend.open(Profile3Activity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(R.style.MedicTheme, (int) shadowOf(medic).callGetThemeResId());

        // Inside the medical question, the advertisement set for post.inside at position 0 must be
        // the first row and visible.
        item(feed, 1).findViewById(R.id.question_text_tv).performClick();
        CommentActivity activity = backend.open(CommentActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> "مشاوره تغذیه".equals(text(item(list, 0), R.id.title_tv)));
        assertTrue(item(list, 0).findViewById(R.id.title_tv).isShown());
        assertEquals("برنامه غذایی دوران بارداری", text(item(list, 0), R.id.text_tv));
    }
}
