/*
 * Reports a user over SET_USERS_REPORT by sending the report's id and reason. With a Listener, the
 * outcome goes to onSetNewReport. Without one, a SetUsersReportEvent carrying the status, the
 * parsed Report and the server's "message" text is posted on the default EventBus. Both forms map
 * the whole reply body onto a Report with Gson on success, and fall back to a null Report when the
 * body is null.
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

public class SetUsersReport {

    /**
     * report is null on failure or when the reply has no body; message defaults to an empty
     * string.
     */
    public class SetUsersReportEvent {
        public AppSocket.Status status;
        public Report report;
        public String message;

        public SetUsersReportEvent(AppSocket.Status status, Report report, String message) {
            this.status = status;
            this.report = report;
            this.message = message;
        }
    }

    //****************** RouteMessageListener *********************
    public SetUsersReport(Report report, final Listener appDelegate) {
        HJSONObject hjsonObject = new HJSONObject();
        // Only id and reason are read from the given Report; its other fields are not sent.
        hjsonObject.put("id", report.id);
        hjsonObject.put("reason", report.reason);

        RouteMessage routeMessage = new RouteMessage(Router.SET_USERS_REPORT, hjsonObject, RouteMessage.RouteType.set, appDelegate);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {
                if (status.success) {
                    // The whole reply object, not a nested field, is mapped onto Report, so
                    // Report's fields must match the top-level reply keys.
                    Report report = hjsonObject == null ? null : new Gson().fromJson(hjsonObject.toString(), Report.class);
                    appDelegate.onSetNewReport(status, report);
                } else {
                    // The listener form does not pass the server's message on, unlike the EventBus
                    // form.
                    appDelegate.onSetNewReport(status, null);
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    //****************** EventBus *********************
    public SetUsersReport(Report report) {
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", report.id);
        hjsonObject.put("reason", report.reason);

        RouteMessage routeMessage = new RouteMessage(Router.SET_USERS_REPORT, hjsonObject, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {
                if (status.success) {
                    // Starting from "" keeps message non-null when the body is missing or has no
                    // "message" key; the key-lookup failure is printed and ignored.
                    String message = "";
                    if (hjsonObject != null) {
                        try {
                            message = hjsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The Report is parsed after the message is read, so a missing message does
                    // not stop the Report from being built.
                    Report report = hjsonObject == null ? null : new Gson().fromJson(hjsonObject.toString(), Report.class);
                    EventBus.getDefault().post(new SetUsersReportEvent(status, report, message));
                } else {
                    // Failure still tries to read the server's message so subscribers can show it,
                    // but no Report is built.
                    String message = "";
                    if (hjsonObject != null) {
                        try {
                            message = hjsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    EventBus.getDefault().post(new SetUsersReportEvent(status, null, message));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    //******************* RouteMessageListener **************************
    public interface Listener extends RouteMessage.RouteMessageListener {
        /**
         * report is null on failure or when the reply has no body.
         */
        void onSetNewReport(AppSocket.Status status, Report report);
    }
}
