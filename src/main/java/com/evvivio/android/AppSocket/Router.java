/*
 * Holds the route path strings used to build route messages, the server address and ports read
 * from preferences, and the static steps the route classes share. A route class passes its
 * RouteMessage to executeRouteMessage, which registers it with ConnectionManager and sends it
 * through AppSocket only while connected. handleResponse retires an answered message, and
 * generateNextId hands out ids from a counter kept in MyApplication.preferences.
 */
package com.evvivio.android.AppSocket;

import android.util.Log;

import com.evvivio.android.MyApplication;
import com.pixplicity.easyprefs.library.Prefs;

public class Router {

    //Gets
    public static final String GET_PROFILE = "Profile";
    public static final String GET_POSTS = "Posts";
    public static final String GET_FRIENDS_POSTS = "Friends/Posts";
    public static final String GET_COMMENTS = "Comments";
    public static final String GET_COMMENTATORS = "Posts/Commentators";
    public static final String GET_RELATIONSHIP = "Relationships";
    public static final String GET_NOTIFICATIONS = "Notifications";
    public static final String GET_RECOMMENDATIONS = "Recommendations";
    //Sets
    public static final String SET_PROFILE = "Profile";
    public static final String SET_NEW_POST = "Posts/New";
    public static final String SET_POST_REPORT = "Posts/Report";
    public static final String SET_COMMENT_REPORT = "Comments/Report";
    public static final String SET_USERS_REPORT = "Users/Report";
    public static final String SET_PROFILE_SYNC = "Profile/Sync";
    public static final String SET_CREDIT = "Credit";
    public static final String SET_NEW_COMMENT = "Comments/New";
    public static final String SET_LOGOUT = "Users/LogOut";
    public static final String SET_RELATIONSHIP = "Relationships/CreateOrUpdate";
    public static final String SET_RESPONDERS = "Posts/Responders";

    //Events
    public static final String OFF_SERVER_MESSAGE = "server-message";
    /**
     * The OFF_ and ON_ names repeat the same six strings, and some also equal request paths, such
     * as "Posts/New" for SET_NEW_POST, so a path string alone cannot tell a request from an event.
     */
    public static final String OFF_NEW_POST_ROUTE = "Posts/New";
    public static final String OFF_POSTS_UPDATE = "Posts/Update";
    public static final String OFF_NEW_COMMENT_ROUTE = "Comments/New";
    public static final String OFF_COMMENTS_UPDATE = "Comments/Update";
    public static final String OFF_NEW_NOTIFICATION_ROUTE = "Notifications/New";

    public static final String ON_SERVER_MESSAGE = "server-message";
    public static final String ON_NEW_COMMENT_ROUTE = "Comments/New";
    public static final String ON_NEW_POST_ROUTE = "Posts/New";
    public static final String ON_POSTS_UPDATE_ROUTE = "Posts/Update";
    public static final String ON_COMMENTS_UPDATE_ROUTE = "Comments/Update";
    public static final String ON_NEW_NOTIFICATION_ROUTE = "Notifications/New";

    public static final String GET_FINANCIAL = "Financial";



    //Sockets
    public static String SERVER_URL = Prefs.getString("IP", "https://app-server.example");
    /**
     * These three values are read from Prefs once, when Router is first loaded, so later changes
     * in Prefs only show up if the fields are reassigned.
     */
    public static String PORT_SOCKET = Prefs.getString("PORT_SOCKET", "8081");
    public static String PORT_RES = Prefs.getString("PORT_RES", "8081");

    /**
     * Registration comes before the connection check, so the message is recorded in
     * ConnectionManager even when this method sends nothing because the state is not connect.
     */
    public static void executeRouteMessage(RouteMessage routeMessage) {

        ConnectionManager.getInstance().addRouteMessage(routeMessage);
        if (AppSocket.connectionState == AppSocket.ConnectionState.connect) {
            AppSocket.getInstance().send(routeMessage);
        }
    }

    /**
     * Clears pending before removing the message from ConnectionManager; the status is only logged
     * here and not passed on.
     */
    public static void handleResponse(RouteMessage routeMessage, AppSocket.Status status) {

        Log.v("Log", "response of routeMessage with id:" + routeMessage.id + " status:" + routeMessage.routeType.toString() + " channel:" + routeMessage.channel + " - status:" + status.success);

        routeMessage.pending = false;
        ConnectionManager.getInstance().deleteRouteMessage(routeMessage);

    }

    /**
     * Returns the stored counter and saves it plus one with a synchronous commit; with nothing
     * stored, the first call returns 1 and stores 2, and the next returns 2 and stores 3.
     */
    public static int generateNextId() {

        int currentRouteMessageId = MyApplication.preferences.getInt("lastRequestId", 1);
        MyApplication.preferences.edit().putInt("lastRequestId", currentRouteMessageId + 1).commit();
        return currentRouteMessageId;

    }


}
