/*
 * Sends profile updates over the app socket's SET_PROFILE route. Each constructor builds an
 * HJSONObject payload and dispatches it right away through one of the private execute helpers, so
 * creating an instance is the whole call. The helpers differ only in how they handle the reply:
 * token registration sets "fcm_state" in Prefs, the version-only update stores the version under
 * MyApplication.APP_VERSION, and a full client update parses the returned "user" and posts a
 * MyProfileEvent on the default EventBus. Every constructor adds an "os" tag built from
 * Build.VERSION.SDK_INT, for example "android-33" on SDK 33.
 */
package com.evvivio.android.AppSocket.Routes;

import android.os.Build;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.MyApplication;
import com.evvivio.android.classes.Client;
import com.evvivio.android.classes.MyProfileEvent;
import com.evvivio.android.classes.User;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;

public class SetProfile {

    //register fcm
    public SetProfile(String token) {
        // The reply only sets the Prefs flag inside executeFCM, and nothing reports a failure back
        // to the caller.
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("token", token);
        hjsonObject.put("os", "android-" + Build.VERSION.SDK_INT);

        executeFCM(hjsonObject);
    }

    /**
     * Sends the same payload as the token-only constructor, but appDelegate is told the outcome
     * through onSetProfile, always with a null User because this reply is not parsed.
     */
    public SetProfile(String token, Listener appDelegate) {
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("token", token);
        hjsonObject.put("os", "android-" + Build.VERSION.SDK_INT);

        executeFCM(hjsonObject, appDelegate);
    }

    /**
     * Sends only the version and os, with no profile fields; on success executeAppVersion stores
     * the same literal in Prefs, so the saved value matches what was sent.
     */
    public SetProfile() {
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("app_version", "1.0.2");
        hjsonObject.put("os", "android-" + Build.VERSION.SDK_INT);

        executeAppVersion(hjsonObject);
    }

    /**
     * Builds a full profile update, and the reply goes out as a MyProfileEvent rather than to a
     * listener.
     */
    public SetProfile(Client client) {
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("firstname", client.firstname);
        hjsonObject.put("lastname", client.lastname);


        // Pregnancy fields are sent only when periodDate exists; the status is sent as is, and a
        // timing field is added only when the status is "pregnant".
        if (client.periodDate != null) {
            hjsonObject.put("pregnancy_status", client.periodDate.status);

            // status must be non-null here, because equals is called on it.
            if (client.periodDate.status.equals("pregnant")) {
                // The same serverDate value goes under one of two keys, chosen by isDate, and the
                // key tells the server how to read the value.
                if (client.periodDate.isDate) {
                    hjsonObject.put("lastPeriodExactTimestamp", client.periodDate.serverDate);
                } else {
                    hjsonObject.put("daysPastFromLastPeriod", client.periodDate.serverDate);
                }
            }
        }

        // description is optional; when it is null the key is left out of the payload.
        if (client.description != null)
            hjsonObject.put("description", client.description);

        hjsonObject.put("app_version", "1.0.2");
        hjsonObject.put("os", "android-" + Build.VERSION.SDK_INT);

        execute(hjsonObject);
    }

    /**
     * On success this maps the reply's "user" object onto a User with Gson and passes it to
     * setProfile; on failure it passes null.
     */
    private void execute(HJSONObject hjsonObject, final Listener setProfile) {
        RouteMessage routeMessage = new RouteMessage(Router.SET_PROFILE, hjsonObject, RouteMessage.RouteType.set, setProfile);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {
                if (status.success) {
                    // The nested object is turned back into a JSON string so that Gson can map it
                    // onto User.
                    User user = new Gson().fromJson(hjsonObject.getJSONObject("user").toString(), User.class);

                    setProfile.onSetProfile(status, user);
                } else {
                    setProfile.onSetProfile(status, null);
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    /**
     * Parses the reply the same way as the listener variant, but posts the result as a
     * MyProfileEvent on the default EventBus, so every registered subscriber receives it; User is
     * null on failure.
     */
    private void execute(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.SET_PROFILE, hjsonObject, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {
                if (status.success) {
                    User user = new Gson().fromJson(hjsonObject.getJSONObject("user").toString(), User.class);

                    EventBus.getDefault().post(new MyProfileEvent(status, user));

                } else {
                    EventBus.getDefault().post(new MyProfileEvent(status, null));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    /**
     * Writes only on success; a failed reply leaves any earlier "fcm_state" value as it was.
     */
    private void executeFCM(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.SET_PROFILE, hjsonObject, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {
                if (status.success) {
                    // status.success is always true inside this branch, so the stored value is
                    // true.
                    Prefs.putBoolean("fcm_state", status.success);
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    /**
     * Sets the same Prefs flag as the one-argument version, then tells setProfile the outcome on
     * both branches with a null User.
     */
    private void executeFCM(HJSONObject hjsonObject, final Listener setProfile) {
        RouteMessage routeMessage = new RouteMessage(Router.SET_PROFILE, hjsonObject, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {
                if (status.success) {
                    Prefs.putBoolean("fcm_state", status.success);
                    setProfile.onSetProfile(status,null);
                } else {
                    setProfile.onSetProfile(status,null);
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }


    /**
     * Stores the version in Prefs only after the server accepts it; a failure leaves the stored
     * value unchanged.
     */
    private void executeAppVersion(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.SET_PROFILE, hjsonObject, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {
                if (status.success) {
                    Prefs.putString(MyApplication.APP_VERSION, "1.0.2");
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    //******************* RouteMessageListener **************************
    public interface Listener extends RouteMessage.RouteMessageListener {
        /**
         * user holds the parsed profile only from the execute path; it is null on failure and
         * after token registration.
         */
        void onSetProfile(AppSocket.Status status, User user);
    }
}
