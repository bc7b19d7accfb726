/*
 * Subscribes to Router.ON_NEW_NOTIFICATION_ROUTE and reports the subscription status and each
 * pushed notification. No room is set, unlike the comment routes. The Listener constructor calls
 * the listener directly and passes it to the RouteMessage. The no-argument constructor posts
 * NewNotificationResponseEvent and NewNotificationEvent on the default EventBus. Each push is
 * parsed from its "notification" object into a Notification with Gson.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Notification;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OnNewNotification {

    /**
     * listener must be non-null, since both callbacks call it without a check.
     */
    public OnNewNotification(final Listener listener) {
        RouteMessage r = new RouteMessage(Router.ON_NEW_NOTIFICATION_ROUTE, new JSONObject(), RouteMessage.RouteType.on, listener);

        r.socketDataListener = new AppSocket.SocketDataListener() {
            @Override
            public void onResponse(AppSocket.Status status) {
                listener.onNewNotificationResponse(status);
            }

            @Override
            public void onNewData(HJSONObject data) {
                // One Notification is built for each pushed message and passed straight to the
                // listener.
                Notification notification = new Gson().fromJson(data.getJSONObject("notification").toString(), Notification.class);
                listener.onNewNotification(notification);
            }
        };
        Router.executeRouteMessage(r);
    }

    public OnNewNotification() {
        RouteMessage r = new RouteMessage(Router.ON_NEW_NOTIFICATION_ROUTE, new JSONObject(), RouteMessage.RouteType.on);

        r.socketDataListener = new AppSocket.SocketDataListener() {
            @Override
            public void onResponse(AppSocket.Status status) {
                EventBus.getDefault().post(new NewNotificationResponseEvent(status));
            }

            @Override
            public void onNewData(HJSONObject data) {
                Notification notification = new Gson().fromJson(data.getJSONObject("notification").toString(), Notification.class);
                // Posts one event for each pushed notification.
                EventBus.getDefault().post(new NewNotificationEvent(notification));
            }
        };
        Router.executeRouteMessage(r);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onNewNotificationResponse(AppSocket.Status status);

        void onNewNotification(Notification notification);
    }

    public class NewNotificationEvent {
        /**
         * This field has no public modifier, so it is visible only within this package.
         */
        Notification notification;

        public NewNotificationEvent(Notification notification) {
            this.notification = notification;
        }
    }


    /**
     * Carries only the subscription status, with no notification data.
     */
    public class NewNotificationResponseEvent {
        public AppSocket.Status status;

        public NewNotificationResponseEvent(AppSocket.Status status) {
            this.status = status;
        }
    }
}
