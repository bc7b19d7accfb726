/*
 * Subscribes to Router.ON_NEW_COMMENT_ROUTE for one post's room and reports the subscription
 * status and each new comment. The one-argument constructor posts NewCommentResponseEvent and
 * NewCommentEvent on the default EventBus. The two-argument constructor instead calls the supplied
 * Listener directly and also passes it to the RouteMessage. Both parse the pushed "comment" object
 * into a Comment with Gson.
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

public class OnNewComment {


    public OnNewComment(final long postId) {
        RouteMessage r = new RouteMessage(Router.ON_NEW_COMMENT_ROUTE, new JSONObject(), RouteMessage.RouteType.on);
        // The room is the post id as decimal text, the same form OffNewComment uses.
        r.roomId = String.valueOf(postId);
        r.socketDataListener = new AppSocket.SocketDataListener() {
            @Override
            public void onResponse(AppSocket.Status status) {
                EventBus.getDefault().post(new NewCommentResponseEvent(status));
            }

            @Override
            public void onNewData(HJSONObject data) {
                Comment comment = new Gson().fromJson(data.getJSONObject("comment").toString(), Comment.class);
                EventBus.getDefault().post(new NewCommentEvent(comment));
            }
        };
        Router.executeRouteMessage(r);
    }

    /**
     * listener is called in both callbacks without a null check, so it must be non-null.
     */
    public OnNewComment(final long postId, final OnNewComment.Listener listener) {
        RouteMessage r = new RouteMessage(Router.ON_NEW_COMMENT_ROUTE, new JSONObject(), RouteMessage.RouteType.on, listener);
        r.roomId = String.valueOf(postId);
        r.socketDataListener = new AppSocket.SocketDataListener() {
            @Override
            public void onResponse(AppSocket.Status status) {
                // Called directly from the socket callback, so this path does not use EventBus.
                listener.onNewCommentResponse(status);
            }

            @Override
            public void onNewData(HJSONObject data) {
                Comment comment = new Gson().fromJson(data.getJSONObject("comment").toString(), Comment.class);
                listener.onNewComment(comment);
            }
        };
        Router.executeRouteMessage(r);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onNewCommentResponse(AppSocket.Status status);

        void onNewComment(Comment comment);
    }

    /**
     * Posted only by the EventBus constructor. The Listener path receives the Comment itself.
     */
    public class NewCommentEvent {
        public Comment comment;

        public NewCommentEvent(Comment comment) {
            this.comment = comment;
        }
    }

    /**
     * Carries only the subscription status.
     */
    public class NewCommentResponseEvent {
        public AppSocket.Status status;

        public NewCommentResponseEvent(AppSocket.Status status) {
            this.status = status;
        }
    }
}
