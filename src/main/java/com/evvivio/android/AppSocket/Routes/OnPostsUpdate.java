/*
 * Subscribes to the posts-update route and republishes what arrives on the default EventBus. The
 * subscription status goes out as UpdatePostResponseEvent and each pushed post as UpdatePostEvent.
 * The constructor builds an 'on' RouteMessage with an empty body and hands it to
 * Router.executeRouteMessage, so constructing the object registers the subscription. No listener
 * is given to the RouteMessage, so results reach callers only through EventBus.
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

public class OnPostsUpdate {
    public OnPostsUpdate() {
        RouteMessage routeMessage = new RouteMessage(Router.ON_POSTS_UPDATE_ROUTE, new JSONObject(), RouteMessage.RouteType.on);
        routeMessage.socketDataListener = new AppSocket.SocketDataListener() {
            @Override
            public void onResponse(AppSocket.Status status) {
                EventBus.getDefault().post(new UpdatePostResponseEvent(status));
            }

            @Override
            public void onNewData(HJSONObject message) {
                // Each update must hold a 'post' object, which Gson parses into a Post the same
                // way as a new post.
                Post post = new Gson().fromJson(message.getJSONObject("post").toString(), Post.class);
                EventBus.getDefault().post(new UpdatePostEvent(post));
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onNewPostResponse(AppSocket.Status status);
        void onNewPost(Post post);
    }

    public class UpdatePostEvent {
        public Post post;

        public UpdatePostEvent(Post post) {
            this.post = post;
        }
    }
    public class UpdatePostResponseEvent {
        public AppSocket.Status status;

        public UpdatePostResponseEvent(AppSocket.Status status) {
            this.status = status;
        }
    }
}
