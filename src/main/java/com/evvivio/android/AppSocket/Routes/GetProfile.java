/*
 * Requests a user profile over the socket route Router.GET_PROFILE and reports the result on the
 * default EventBus, not as a return value. Constructing the object sends the request at once. The
 * no-argument form sends a null payload and posts MyProfileEvent. The targeted form posts
 * ProfileEvent. In both paths a successful reply's "user" object becomes a User through Gson, and
 * a failed status is posted with a null user.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.MyProfileEvent;
import com.evvivio.android.classes.ProfileEvent;
import com.evvivio.android.classes.User;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GetProfile {

    String method;

    public GetProfile() {
        // The payload is null, so no id is sent. The reply is handled by myExecute, which also
        // saves the returned user's id in Prefs.
        myExecute(null);

    }

    public GetProfile(long targetId, String source_type, long source_id) {
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", targetId);
        hjsonObject.put("sourceType", source_type);
        // -1 marks an absent source, and then the sourceId key is left out of the request.
        if (source_id != -1)
            hjsonObject.put("sourceId", source_id);
        execute(hjsonObject);
    }

    private void myExecute(final HJSONObject userData) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_PROFILE, userData, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject data) {
                if (status.success) {
                    JSONObject userObject = data.getJSONObject("user");
                    final User user = new Gson().fromJson(userObject.toString(), User.class);
                    // The id is written only while Prefs still holds the -1 default, so a later
                    // reply carrying a different user never replaces an id that is already saved.
                    if (Prefs.getLong("id", -1) == -1) {
                        Prefs.putLong("id", user.id);
                    }
                    EventBus.getDefault().post(new MyProfileEvent(status, user));

                } else {
                    EventBus.getDefault().post(new MyProfileEvent(status, null));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    private void execute(final HJSONObject userData) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_PROFILE, userData, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject data) {
                if (status.success) {
                    JSONObject userObject = data.getJSONObject("user");
                    final User user = new Gson().fromJson(userObject.toString(), User.class);

                    EventBus.getDefault().post(new ProfileEvent(status, user));

                } else {
                    EventBus.getDefault().post(new ProfileEvent(status, null));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {

        void onGetProfile(AppSocket.Status status, User user);
    }
}
