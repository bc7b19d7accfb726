package com.evvivio.android.activities;

import static com.evvivio.android.Backend.item;
import static com.evvivio.android.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.evvivio.android.Backend;
import com.evvivio.android.R;
import com.evvivio.android.AppSocket.Routes.OnNewComment;
import com.evvivio.android.AppSocket.Routes.SetNewPost;
import com.evvivio.android.classes.Post;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void seenOverlays() {
        Backend.seenOverlays();
    }

    @Test
    public void aPostOpenedFromTheFeedTakesACommentAndCountsIt() {
        backend.login("989127777777");
        backend.connect();
        new SetNewPost("کی باید سونوگرافی بدم؟", "public", "question");
        Post post = backend.await(SetNewPost.SetNewPostEvent.class).post;

        MainActivity main = backend.open(MainActivity.class, null);
        RecyclerView feed = main.findViewById(R.id.s_recyclerView);
        Backend.waitFor(() -> item(feed, 1) != null);
        item(feed, 1).findViewById(R.id.question_text_tv).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());

        CommentActivity activity = backend.open(CommentActivity.class, open);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(post.text, text(item(list, 1), R.id.question_text_tv));

        ((EditText) activity.findViewById(R.id.send_et)).setText("هفته‌ی بیستم");
        activity.findViewById(R.id.send_ib).performClick();
        assertEquals("هفته‌ی بیستم", backend.await(OnNewComment.NewCommentEvent.class).comment.text);
        Backend.waitFor(() -> item(list, 5) != null);
        assertEquals("هفته‌ی بیستم", text(item(list, 5), R.id.comment_text_tv));
        assertEquals(5 + 1, list.getAdapter().getItemCount()); // five header rows, then the one comment

        String oneComment = "۱\u200c " + activity.getString(R.string.guidance);
        Backend.waitFor(() -> text(item(list, 1), R.id.guidance_count_tv).equals(oneComment));
    }
}
