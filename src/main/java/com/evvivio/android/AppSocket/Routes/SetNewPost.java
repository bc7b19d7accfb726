/*
 * Publishes a new post by sending a 'set' request whose body nests the text, privacy and type
 * under a 'post' key. One constructor returns the outcome to a Listener. The other posts a
 * SetNewPostEvent on the default EventBus that also carries the server's 'message' text. Both
 * build the request, attach a response listener and send it through Router.executeRouteMessage at
 * once, so constructing an instance is what sends the post.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Post;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class SetNewPost {
    public SetNewPost(String text, String privacy, String type, final Listener listener) {
        HJSONObject data = new HJSONObject();
        HJSONObject body = new HJSONObject();
        // privacy and type are sent as given, with no check here; for example, text "hi" gives
        // {"post":{"text":"hi","privacy":...,"type":...}}.
        data.put("text", text);
        data.put("privacy", privacy);
        data.put("type", type);
        body.put("post", data);
        RouteMessage routeMessage = new RouteMessage(Router.SET_NEW_POST, body, RouteMessage.RouteType.set, listener);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject message) {
                if (status.success) {
                    // On success the whole reply body is parsed as the Post, so its top-level
                    // fields must match Post's.
                    Post post = new Gson().fromJson(message.toString(), Post.class);
                    listener.onSetNewPost(status, post);
                } else {
                    // Failure gives the listener a null Post and discards the reply body.
                    listener.onSetNewPost(status, null);
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }
    public SetNewPost(String text, String privacy, String type) {
        HJSONObject data = new HJSONObject();
        HJSONObject body = new HJSONObject();
        data.put("text", text);
        data.put("privacy", privacy);
        data.put("type", type);
        body.put("post", data);
        RouteMessage routeMessage = new RouteMessage(Router.SET_NEW_POST, body, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject message) {
                if (status.success) {
                    Post post = new Gson().fromJson(message.toString(), Post.class);
                    // msg defaults to '' and stays that way when the reply lacks a 'message' key,
                    // because getString then throws and the exception is only logged.
                    String msg = "";
                    if (message!=null){
                        try {
                            msg = message.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    EventBus.getDefault().post(new SetNewPostEvent(status, post, msg));
                } else {
                    String msg = "";
                    if (message!=null){
                        try {
                            msg = message.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Failure events carry a null post but still pass on any 'message' text from
                    // the server.
                    EventBus.getDefault().post(new SetNewPostEvent(status, null, msg));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onSetNewPost(AppSocket.Status status, Post post);
    }

    /**
     * Delivers the outcome to EventBus subscribers: the status, the parsed Post (null on failure)
     * and the server's message text ('' when absent).
     */
    public class SetNewPostEvent {
        public AppSocket.Status status;
        public Post post;
        public String message;

        public SetNewPostEvent(AppSocket.Status status, Post post, String message) {
            this.status = status;
            this.post = post;
            this.message = message;
        }
    }
}
