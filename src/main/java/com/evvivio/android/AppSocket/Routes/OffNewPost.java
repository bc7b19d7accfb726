/*
 * Sends an off route message for Router.OFF_NEW_POST_ROUTE with an empty payload, no room id and
 * no RouteMessageListener. Its response callback does nothing.
 */
package com.evvivio.android.AppSocket.Routes;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;

import org.json.JSONObject;

public class OffNewPost {
    public OffNewPost() {
        RouteMessage r = new RouteMessage(Router.OFF_NEW_POST_ROUTE,
                new JSONObject(),
                RouteMessage.RouteType.off,
                null);
        // The response is discarded, so callers get no confirmation through this class.
        r.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject data) {
            }
        };
        Router.executeRouteMessage(r);
    }
}
