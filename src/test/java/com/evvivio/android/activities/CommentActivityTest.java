package com.evvivio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivio.android.Backend;
import com.evvivio.android.R;
import com.evvivio.android.AppSocket.Routes.OnNewComment;
import com.evvivio.android.AppSocket.Routes.SetNewPost;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.PrefsKey;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private Backend backend;
    private ActivityController<MainActivity> feedScreen;
    private ActivityController<CommentActivity> postScreen;

    @Before
    public void startBackend() {
        backend = new Backend();
        // as an earlier run leaves them: the welcome dialog and the feed's tutorials have been seen
        Prefs.putBoolean("WELCOME", true);
        Prefs.putBoolean(PrefsKey.TUTORIAL_1, true);
        Prefs.putBoolean(PrefsKey.TUTORIAL_2, true);
    }

    @After
    public void stopBackend() {
        // leave the screens, so they stop listening on the app's EventBus before the next test
        if (postScreen != null) postScreen.close();
        if (feedScreen != null) feedScreen.close();
        backend.stop();
    }

    @Test
    public void aPostOpenedFromTheFeedTakesACommentAndCountsIt() {
        backend.login("989127777777");
        backend.connect();
        new SetNewPost("کی باید سونوگرافی بدم؟", "public", "question");
        Post post = backend.await(SetNewPost.SetNewPostEvent.class).post;

        feedScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = feedScreen.get();
        RecyclerView feed = main.findViewById(R.id.s_recyclerView);
        Backend.waitFor(() -> item(feed, 1) != null);
        item(feed, 1).findViewById(R.id.question_text_tv).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());

        postScreen = Robolectric.buildActivity(CommentActivity.class, open).setup();
        CommentActivity activity = postScreen.get();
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

    private static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
