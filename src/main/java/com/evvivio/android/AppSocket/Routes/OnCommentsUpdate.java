/*
 * Subscribes to Router.ON_COMMENTS_UPDATE_ROUTE for one post's room and relays what arrives onto
 * the default EventBus. The status reply to the subscription becomes CommentsUpdateResponseEvent.
 * Each pushed update is parsed from its "comment" object with Gson and posted as
 * CommentsUpdateEvent.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Comment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OnCommentsUpdate {
    public OnCommentsUpdate(final long postId) {
        RouteMessage r = new RouteMessage(Router.ON_COMMENTS_UPDATE_ROUTE, new JSONObject(), RouteMessage.RouteType.on);
        // The room is the post id as text, the same form OffCommentsUpdate uses for the same post.
        r.roomId = String.valueOf(postId);
        r.socketDataListener = new AppSocket.SocketDataListener() {
            @Override
            public void onResponse(AppSocket.Status status) {
                EventBus.getDefault().post(new CommentsUpdateResponseEvent(status));
            }

            @Override
            public void onNewData(HJSONObject data) {
                // Called once for each pushed message, and each call posts its own event.
                Comment comment = new Gson().fromJson(data.getJSONObject("comment").toString(), Comment.class);
                EventBus.getDefault().post(new CommentsUpdateEvent(comment));
            }
        };
        Router.executeRouteMessage(r);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onNewCommentResponse(AppSocket.Status status);

        void onNewComment(Comment comment);
    }

    /**
     * This is an inner class, so each instance holds a reference to the OnCommentsUpdate that
     * created it.
     */
    public class CommentsUpdateEvent {

        public Comment comment;

        public CommentsUpdateEvent(Comment comment) {
            this.comment = comment;
        }

    }


    /**
     * Carries only the subscription status, with no comment data.
     */
    public class CommentsUpdateResponseEvent {
        public AppSocket.Status status;

        public CommentsUpdateResponseEvent(AppSocket.Status status) {
            this.status = status;
        }
    }
}
