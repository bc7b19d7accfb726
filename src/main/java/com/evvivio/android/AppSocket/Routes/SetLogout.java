/*
 * Tells the server the user is logging out, sending the given reason in a 'set' request, and posts
 * the reply's status as a SetLogoutEvent on the default EventBus. The constructor builds the body
 * and execute sends it at once; the reply body is never read.
 */
package com.evvivio.android.AppSocket.Routes;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.User;

import org.greenrobot.eventbus.EventBus;

public class SetLogout {
    public SetLogout(String reason) {
        HJSONObject data = new HJSONObject();
        data.put("reason", reason);
        execute(data);
    }

    private void execute(HJSONObject data) {
        RouteMessage routeMessage = new RouteMessage(Router.SET_LOGOUT, data, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject message) {
                // The event is posted on success and failure alike, so subscribers must check
                // status.
                EventBus.getDefault().post(new SetLogoutEvent(status));
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onSetProfile(AppSocket.Status status, User user);
    }

    public class SetLogoutEvent {
        public AppSocket.Status status;

        public SetLogoutEvent(AppSocket.Status status) {
            this.status = status;
        }
    }
}
