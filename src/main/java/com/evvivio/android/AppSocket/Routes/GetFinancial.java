/*
 * Sends the given array to the "Financial" route under the key "expectations" and posts the
 * reply's "result" object, together with the status, as a GetFinancialEvent on the default
 * EventBus; the constructor sends the request at once.
 */
package com.evvivio.android.AppSocket.Routes;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetFinancial {

    public GetFinancial(JSONArray typeArray) {

        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("expectations", typeArray);
        execute(hjsonObject);
    }

    private void execute(HJSONObject hjsonObject) {

        // The literal matches Router.GET_FINANCIAL.
        RouteMessage routeMessage = new RouteMessage("Financial", hjsonObject, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                // Posted whatever the status, with no success check, so subscribers have to look
                // at status.success before relying on result.
                EventBus.getDefault().post(new GetFinancialEvent(status, response.getJSONObject("result")));

            }

        };
        Router.executeRouteMessage(routeMessage);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {

        void onSetProfile(AppSocket.Status status);

    }

    public class GetFinancialEvent {
        public AppSocket.Status status;
        public JSONObject result;

        public GetFinancialEvent(AppSocket.Status status, JSONObject array) {
            this.status = status;
            this.result = array;
        }
    }
}
