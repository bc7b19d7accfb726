/*
 * Subscribes to the server's new-post route, with two ways to receive results. One constructor
 * hands results to a caller-supplied Listener. The other broadcasts them on the default EventBus
 * as NewPostResponseEvent and NewPostEvent. Each constructor builds an 'on' RouteMessage with an
 * empty JSON body, attaches a data listener and passes it to Router.executeRouteMessage, so
 * creating the object is what registers the subscription. onResponse reports the subscription's
 * status, and onNewData runs once per pushed message, turning its 'post' object into a Post with
 * Gson.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Post;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OnNewPost {
    public OnNewPost(final Listener listener) {

        // The listener is handed to the RouteMessage as well as being called from the callbacks
        // below.
        RouteMessage routeMessage = new RouteMessage(Router.ON_NEW_POST_ROUTE, new JSONObject(), RouteMessage.RouteType.on, listener);
        routeMessage.socketDataListener = new AppSocket.SocketDataListener() {
            @Override
            public void onResponse(AppSocket.Status status) {
                listener.onNewPostResponse(status);
            }

            @Override
            public void onNewData(HJSONObject message) {
                // Each pushed message must carry a 'post' object; Gson parses that object's JSON
                // text into a Post.
                Post post = new Gson().fromJson(message.getJSONObject("post").toString(), Post.class);
                listener.onNewPost(post);
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    public OnNewPost() {
        RouteMessage routeMessage = new RouteMessage(Router.ON_NEW_POST_ROUTE, new JSONObject(), RouteMessage.RouteType.on);
        routeMessage.socketDataListener = new AppSocket.SocketDataListener() {
            @Override
            public void onResponse(AppSocket.Status status) {
                EventBus.getDefault().post(new NewPostResponseEvent(status));
            }

            @Override
            public void onNewData(HJSONObject message) {
                Post post = new Gson().fromJson(message.getJSONObject("post").toString(), Post.class);
                EventBus.getDefault().post(new NewPostEvent(post));
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    /**
     * Declared as an inner (non-static) class, so each event instance holds a reference to the
     * OnNewPost that created it.
     */
    public class NewPostEvent {
        public Post post;

        public NewPostEvent(Post post) {
            this.post = post;
        }
    }

    public class NewPostResponseEvent {
        public AppSocket.Status status;

        public NewPostResponseEvent(AppSocket.Status status) {
            this.status = status;
        }
    }

    /**
     * Callback used only by the listener-based constructor; onNewPostResponse gets the
     * subscription status, and onNewPost gets each parsed Post.
     */
    public interface Listener extends RouteMessage.RouteMessageListener {
        void onNewPostResponse(AppSocket.Status status);
        void onNewPost(Post post);
    }
}
