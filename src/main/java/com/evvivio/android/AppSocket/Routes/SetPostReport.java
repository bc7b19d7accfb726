/*
 * Sends a report against a post to the server as a 'set' request whose body holds the report's id
 * and reason. One constructor passes the outcome to this class's Listener, which SetCommentReport
 * also uses for comment reports. The other constructor posts a SetNewReportEvent on the default
 * EventBus. Both send the request through Router.executeRouteMessage as soon as they are
 * constructed.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Report;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class SetPostReport {
    public SetPostReport(Report report, final Listener listener) {
        HJSONObject data = new HJSONObject();
        data.put("id", report.id);
        data.put("reason", report.reason);
        RouteMessage routeMessage = new RouteMessage(Router.SET_POST_REPORT, data, RouteMessage.RouteType.set, listener);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject message) {
                if (status.success) {
                    // A success with no body still reaches the listener, with a null Report
                    // instead of a parse.
                    Report report = message == null ? null : new Gson().fromJson(message.toString(), Report.class);
                    listener.onSetNewReport(status, report);
                } else {
                    // On failure the body is ignored and the listener gets a null Report.
                    listener.onSetNewReport(status, null);
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }
    public SetPostReport(Report report) {
        HJSONObject data = new HJSONObject();
        data.put("id", report.id);
        data.put("reason", report.reason);
        RouteMessage routeMessage = new RouteMessage(Router.SET_POST_REPORT, data, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject message) {
                if (status.success) {
                    // msg stays empty when the body is absent or lacks a 'message' key; in the
                    // second case getString throws JSONException, which is only logged.
                    String msg = "";
                    if (message!=null){
                        try {
                            msg = message.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The whole reply body is parsed as the Report, so its top-level fields must
                    // match Report's.
                    Report report = message == null ? null : new Gson().fromJson(message.toString(), Report.class);
                    EventBus.getDefault().post(new SetNewReportEvent(status, report, msg));
                } else {
                    String msg = "";
                    if (message!=null){
                        try {
                            msg = message.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Failure events carry a null report but still pass on any 'message' text.
                    EventBus.getDefault().post(new SetNewReportEvent(status, null, msg));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    /**
     * Shared callback type: SetCommentReport's listener constructor also takes this interface.
     */
    public interface Listener extends RouteMessage.RouteMessageListener {
        void onSetNewReport(AppSocket.Status status, Report report);
    }

    /**
     * Delivers the outcome to EventBus subscribers: the status, the parsed Report (null on failure
     * or with no body) and the message text ('' when absent).
     */
    public class SetNewReportEvent {
        public AppSocket.Status status;
        public Report report;
        public String message;

        public SetNewReportEvent(AppSocket.Status status, Report report, String message) {
            this.status = status;
            this.report = report;
            this.message = message;
        }

    }
}
