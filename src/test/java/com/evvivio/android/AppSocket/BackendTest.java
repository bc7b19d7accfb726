/*
 * Runs the app's HTTP and socket client under Robolectric against the local server that the
 * `Backend` rule starts for each test. Requests go through `HttpRequest` and the route classes,
 * and their outcomes are read back as EventBus events with `backend.await`. `ConnectionManager` is
 * a singleton whose queue outlives each test, so it is emptied before every test. Socket tests
 * first log in, which stores a token in Prefs, then call `backend.connect`. Tests that stay
 * offline inspect the queue, or answer queued messages themselves through `sendCallBack`.
 */
package com.evvivio.android.AppSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evvivio.android.Backend;
import com.evvivio.android.MyApplication;
import com.evvivio.android.AppSocket.Routes.GetPosts;
import com.evvivio.android.AppSocket.Routes.OnNewComment;
import com.evvivio.android.AppSocket.Routes.OnPostsUpdate;
import com.evvivio.android.AppSocket.Routes.SetCommentReport;
import com.evvivio.android.AppSocket.Routes.SetNewComment;
import com.evvivio.android.AppSocket.Routes.SetNewPost;
import com.evvivio.android.AppSocket.Routes.SetPostReport;
import com.evvivio.android.AppSocket.Routes.SetUsersReport;
import com.evvivio.android.classes.Comment;
import com.evvivio.android.classes.HttpRequest;
import com.evvivio.android.classes.Post;
import com.evvivio.android.classes.Report;
import com.pixplicity.easyprefs.library.Prefs;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void emptyQueue() {
        // Without this, messages left queued by an earlier test would be counted, for example in
        // the `size() == 1` check of the offline test.
        ConnectionManager.getInstance().queue.clear();
    }

    @Test
    public void loginGivesATokenTheSocketConnectsWith() {
        HttpRequest http = HttpRequest.getInstance(MyApplication.context);
        // `Backend.BLOCKED` is the phone the rule starts the server with as blocked, so
        // registering it is refused with 403.
        assertEquals(403, http.reg(Backend.BLOCKED));
        assertEquals(200, http.reg("989121111111"));
        String code = backend.server.lastCode("989121111111");
        // Sends a code sure to differ from the real one. If the server's code is 111111, 222222 is
        // sent; otherwise 111111. The login must therefore fail and leave no token.
        assertNotEquals(200, http.login(code.equals("111111") ? "222222" : "111111"));
        assertEquals("", Prefs.getString("token", ""));

        // Without a token the socket must settle in some state other than `not_active`, yet never
        // reach `connect`.
        AppSocket.getInstance().forceConnect();
        Backend.waitFor(() -> AppSocket.connectionState != AppSocket.ConnectionState.not_active);
        assertNotEquals(AppSocket.ConnectionState.connect, AppSocket.connectionState);

        assertEquals(200, http.login(code));
        assertTrue(Prefs.getString("token", "").length() > 0);
        backend.connect();
    }

    @Test
    public void registrationFailuresGiveTheCodesTheRegisterScreenReads() {
        HttpRequest http = HttpRequest.getInstance(MyApplication.context);
        // The phone has not been registered, and resending its SMS yields 2.
        assertEquals(2, http.resendSms("989121111112"));

        // Nothing listens on port 1, so the request cannot complete and `reg` reports 0 rather
        // than an HTTP status.
        Router.PORT_RES = "1";
        assertEquals(0, http.reg("989121111112"));
    }

    @Test
    public void aNewPostIsListedAndPushedToAnotherClient() throws Exception {
        // The first login's token is kept for the raw socket below. The second login replaces the
        // token in Prefs, so the app's own socket connects as the second user.
        String otherToken = backend.login("989122222222");
        backend.login("989123333333");
        backend.connect();

        IO.Options options = new IO.Options();
        options.query = "token=" + otherToken;
        Socket other = IO.socket(Router.SERVER_URL + ":" + Router.PORT_SOCKET, options);
        List<JSONObject> pushed = new CopyOnWriteArrayList<>();
        other.on("Posts/New", args -> pushed.add((JSONObject) args[0]));
        // The server answers the `on:` subscription on the `resch` channel "r1". That answer adds
        // a placeholder, so `pushed.size() == 1` means the subscription is in place before the app
        // posts.
        JSONObject listen = new JSONObject().put("resch", "r1");
        other.on(Socket.EVENT_CONNECT, args -> other.emit("on:Posts/New", listen));
        other.once("r1", args -> pushed.add(new JSONObject()));
        other.connect();
        Backend.waitFor(() -> pushed.size() == 1);

        new SetNewPost("سلام به همه", "public", "question");
        Post sent = backend.await(SetNewPost.SetNewPostEvent.class).post;
        Backend.waitFor(() -> pushed.size() == 2);
        // Index 0 holds the placeholder, so the pushed post is at index 1.
        assertEquals(sent.id, pushed.get(1).getJSONObject("post").getLong("id"));
        other.close();

        // Asking for "latest" should put the post just sent first in the list.
        new GetPosts(10, "latest");
        GetPosts.GetPostsEvent latest = backend.await(GetPosts.GetPostsEvent.class);
        assertEquals("سلام به همه", latest.postList.get(0).text);
        assertEquals(sent.id, latest.postList.get(0).id);
    }

    @Test
    public void aCommentIsPushedToThePostRoomAndCounted() {
        backend.login("989124444444");
        backend.connect();
        new SetNewPost("سوال", "public", "question");
        Post post = backend.await(SetNewPost.SetNewPostEvent.class).post;

        // Subscribes to the post's comment room and to post updates. Awaiting the subscription
        // answer before commenting ensures the new comment is pushed rather than missed.
        new OnNewComment(post.id);
        new OnPostsUpdate();
        backend.await(OnNewComment.NewCommentResponseEvent.class);
        new SetNewComment("پاسخ", post.id);

        assertEquals("پاسخ", backend.await(OnNewComment.NewCommentEvent.class).comment.text);
        // The update event carries the post with its comment count raised from 0 to 1.
        assertEquals(1, backend.await(OnPostsUpdate.UpdatePostEvent.class).post.comment_count);
    }

    @Test
    public void aRequestMadeOfflineIsSentOnConnect() {
        backend.login("989125555555");
        // Logged in but not connected, so the request waits in the queue.
        new GetPosts(10, "latest");
        assertEquals(1, ConnectionManager.getInstance().queue.size());

        backend.connect();
        assertTrue(backend.await(GetPosts.GetPostsEvent.class).status.success);
        // After the answer arrives, the answered message leaves the queue.
        Backend.waitFor(() -> ConnectionManager.getInstance().queue.isEmpty());
    }

    @Test
    public void reportsAnsweredWithSuccessAndNoBodyAreStillThanked() throws Exception {
        // No socket is connected, so all three reports stay queued and are answered by hand. Each
        // is fed a status with success and no other body.
        new SetPostReport(new Report(1, "spam"));
        new SetCommentReport(new Report(2, "spam"));
        new SetUsersReport(new Report(3, "spam"));
        for (RouteMessage report : ConnectionManager.getInstance().queue) {
            AppSocket.getInstance().sendCallBack(report, new JSONObject("{\"status\":{\"success\":true}}"));
        }
        assertTrue(backend.await(SetPostReport.SetNewReportEvent.class).status.success);
        assertTrue(backend.await(SetCommentReport.SetNewReportEvent.class).status.success);
        assertTrue(backend.await(SetUsersReport.SetUsersReportEvent.class).status.success);
    }

    @Test
    public void aPostSentWithAListenerCarriesItsType() throws Exception {
        new SetNewPost("سوال", "public", "question", (status, post) -> { });
        // The queue was emptied before the test and nothing is connected, so index 0 is the post
        // just made.
        JSONObject sent = ConnectionManager.getInstance().queue.get(0).requestBody.getJSONObject("post");
        assertEquals("question", sent.getString("type"));
    }

    @Test
    public void aSecondListenerOnAChannelIsToldItSucceededAndAfterAReconnectNewDataComesOnTheMainThread() {
        backend.login("989126666666");
        backend.connect();
        new SetNewPost("سوال", "public", "question");
        Post post = backend.await(SetNewPost.SetNewPostEvent.class).post;
        List<AppSocket.Status> answers = new CopyOnWriteArrayList<>();
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        OnNewComment.Listener listener = new OnNewComment.Listener() {
            public void onNewCommentResponse(AppSocket.Status status) {
                answers.add(status);
            }

            public void onNewComment(Comment comment) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        // The same listener subscribes twice to one post's channel. The second subscription must
        // also be told it succeeded.
        new OnNewComment(post.id, listener);
        Backend.waitFor(() -> answers.size() == 1);
        new OnNewComment(post.id, listener);
        Backend.waitFor(() -> answers.size() == 2);
        assertTrue(answers.get(1).success);

        // Events are cleared while the socket is down, so only a `connect` state reached after
        // reconnecting can satisfy the wait below.
        AppSocket.mSocket.disconnect();
        Backend.waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.disconncet);
        backend.events.clear();
        AppSocket.mSocket.connect();
        Backend.waitFor(() -> backend.events.stream().anyMatch(e -> e instanceof AppSocket.NewStateEvent
                && ((AppSocket.NewStateEvent) e).connectionState == AppSocket.ConnectionState.connect));
        new SetNewComment("پاسخ", post.id);
        Backend.waitFor(() -> !onMainThread.isEmpty());
        // After the reconnect, the listener must still receive new comments, and on the main
        // looper.
        assertTrue(onMainThread.get(0));
    }
}
