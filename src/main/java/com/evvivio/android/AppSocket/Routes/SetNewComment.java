/*
 * Creates a comment on a post by sending a 'set' request whose body nests the text and post id
 * under a 'comment' key. One constructor returns the outcome to a Listener. The other posts a
 * SetNewCommentEvent on the default EventBus that also carries the server's 'message' text. Both
 * build the request, attach a response listener and send it through Router.executeRouteMessage at
 * once, so each instance is exactly one request.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Comment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class SetNewComment {
    public SetNewComment(String text, long postId, final Listener listener) {
        HJSONObject data = new HJSONObject();
        HJSONObject body = new HJSONObject();
        // For text "hi" and post 42 the body sent is {"comment":{"text":"hi","post_id":42}}.
        data.put("text", text);
        data.put("post_id", postId);
        body.put("comment", data);
        RouteMessage routeMessage = new RouteMessage(Router.SET_NEW_COMMENT, body, RouteMessage.RouteType.set, listener);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject message) {
                if (status.success) {
                    // On success the top-level reply body is parsed as the Comment, so its fields
                    // must match Comment's.
                    Comment comment = new Gson().fromJson(message.toString(), Comment.class);
                    listener.onSetNewComment(status, comment);
                } else {
                    // Failure gives the listener a null Comment and discards the reply body.
                    listener.onSetNewComment(status, null);
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    public SetNewComment(String text, long postId) {
        HJSONObject data = new HJSONObject();
        HJSONObject body = new HJSONObject();
        data.put("text", text);
        data.put("post_id", postId);
        body.put("comment", data);
        RouteMessage routeMessage = new RouteMessage(Router.SET_NEW_COMMENT, body, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject message) {
                if (status.success) {
                    Comment comment = new Gson().fromJson(message.toString(), Comment.class);
                    // msg defaults to '' and stays that way when the reply has no 'message' key,
                    // because getString then throws and the exception is only logged.
                    String msg = "";
                    if (message!=null){
                        try {
                            msg = message.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    EventBus.getDefault().post(new SetNewCommentEvent(status, comment, msg));
                } else {
                    String msg = "";
                    if (message!=null){
                        try {
                            msg = message.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Failure events carry a null comment but still pass on any 'message' text
                    // from the server.
                    EventBus.getDefault().post(new SetNewCommentEvent(status, null, msg));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onSetNewComment(AppSocket.Status status, Comment comment);
    }

    /**
     * Delivers the outcome to EventBus subscribers: the status, the parsed Comment (null on
     * failure) and the server's message text ('' when absent).
     */
    public class SetNewCommentEvent {
        public AppSocket.Status status;
        public Comment comment;
        public String message;

        public SetNewCommentEvent(AppSocket.Status status, Comment comment, String message) {
            this.status = status;
            this.comment = comment;
            this.message = message;
        }
    }
}
