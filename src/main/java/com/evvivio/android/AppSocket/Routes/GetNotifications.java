/*
 * Requests a page of notifications over the "Notifications" route and parses the "notifications"
 * array into Notification objects with Gson. Both constructors build the payload and send it at
 * once through the EventBus-based execute, which posts a GetNotificationsEvent carrying the
 * status, the list and the requested method string. A second execute overload delivers the same
 * parsed result to a Listener attached to the RouteMessage instead.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Notification;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class GetNotifications {
    /**
     * Kept so the response callback can report which method this page was fetched with.
     */
    String method;

    public GetNotifications(int perPage, String method) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        this.method = method;
        execute(hjsonObject);
    }

    /**
     * Same as the first constructor plus an id field in the payload.
     */
    public GetNotifications(long id, int perPage, String method) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        this.method = method;
        execute(hjsonObject);
    }

    /**
     * Parses the reply the same way as the other overload but calls the listener directly; on
     * failure the method passed on is null, unlike the event path.
     */
    private void execute(HJSONObject hjsonObject, final Listener listener) {
        // The listener is also handed to the RouteMessage constructor, besides being captured by
        // the callback below.
        RouteMessage routeMessage = new RouteMessage(Router.GET_NOTIFICATIONS, hjsonObject, RouteMessage.RouteType.get, listener);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                if (status.success) {
                    List<Notification> notificationList = new ArrayList<>();
                    JSONArray array;
                    try {
                        array = response.getJSONArray("notifications");


                            for (int i = 0; i < array.length(); i++) {
                                Notification notification = new Gson().fromJson(array.get(i).toString(), Notification.class);
                                notificationList.add(notification);
                            }

                        listener.onGetNotifications(status, notificationList, method);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    listener.onGetNotifications(status, null, null);
                }

            }
        };

        Router.executeRouteMessage(routeMessage);
    }

    private void execute(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_NOTIFICATIONS, hjsonObject, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                // On success an empty array gives an empty list, not null; a null list only marks
                // failure.
                if (status.success) {
                    List<Notification> notificationList = new ArrayList<>();
                    JSONArray array;
                    try {
                        array = response.getJSONArray("notifications");

                        for (int i = 0; i < array.length(); i++) {
                            Notification notification = new Gson().fromJson(array.get(i).toString(), Notification.class);
                            notificationList.add(notification);
                        }

                        EventBus.getDefault().post(new GetNotificationsEvent(status, notificationList, method));
                    } catch (JSONException e) {
                        // A malformed reply only prints the trace, and no event is posted for this
                        // request.
                        e.printStackTrace();
                    }

                } else {
                    // The failure event keeps the requested method, so subscribers can still tell
                    // which load failed.
                    EventBus.getDefault().post(new GetNotificationsEvent(status, null, method));
                }

            }
        };

        Router.executeRouteMessage(routeMessage);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onGetNotifications(AppSocket.Status status, List<Notification> notificationList, String method);
    }

    /**
     * Non-static inner class, so each event holds a reference to the GetNotifications instance
     * that posted it.
     */
    public class GetNotificationsEvent {
        public AppSocket.Status status;
        public List<Notification> notificationList;
        public String method;

        public GetNotificationsEvent(AppSocket.Status status, List<Notification> notificationList, String method) {
            this.status = status;
            this.notificationList = notificationList;
            this.method = method;
        }
    }
}
