/*
 * Sends the list of responders for a post to the server and posts the reply's status as a
 * SetPostRespondersEvent on the default EventBus. The constructor builds the body and execute
 * sends it at once.
 */
package com.evvivio.android.AppSocket.Routes;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class SetPostResponders {
    public SetPostResponders(long post_id, long[] responders) {
        HJSONObject data = new HJSONObject();
        data.put("post_id", post_id);
        JSONArray jsonArray = new JSONArray();
        // Ids are copied in array order; for post 7 and responders {3, 5} the body is
        // {"post_id":7,"responders":[3,5]}. An empty array sends an empty list.
        for (long responder : responders)
            jsonArray.put(responder);
        data.put("responders", jsonArray);
        execute(data);
    }

    private void execute(HJSONObject data) {
        RouteMessage routeMessage = new RouteMessage(Router.SET_RESPONDERS, data, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject message) {
                // Both branches post the same event, so subscribers can tell success from failure
                // only by status.
                if (status.success)
                    EventBus.getDefault().post(new SetPostRespondersEvent(status));
                else
                    EventBus.getDefault().post(new SetPostRespondersEvent(status));
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    public class SetPostRespondersEvent {
        public AppSocket.Status status;

        public SetPostRespondersEvent(AppSocket.Status status) {
            this.status = status;
        }
    }
}
