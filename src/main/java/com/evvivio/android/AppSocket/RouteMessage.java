/*
 * One request or subscription for AppSocket, holding a channel, an optional roomId and body, a
 * route type, listeners and a pending flag shared with ConnectionManager.
 */
package com.evvivio.android.AppSocket;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteMessage implements Serializable {

    public static final int MAX_RETRY = 3;

    /**
     * Each instance takes the next id from Router at construction; AppSocket returns it from send.
     */
    public int id = Router.generateNextId();
    public String channel;
    public String roomId;
    public JSONObject requestBody;
    public JSONArray requestArrayBody;
    public RouteMessageListener listener;
    public AppSocket.SocketResponseListener socketResponseListener;
    public AppSocket.SocketDataListener socketDataListener;
    public RouteType routeType;
    /**
     * Set by AppSocket.send and cleared by ConnectionManager on any state other than connect.
     */
    public boolean pending;

    public RouteMessage(String channel, JSONObject body, RouteType routeType) {
        this.channel = channel;
        this.requestBody = body;
        this.routeType = routeType;
    }

    /**
     * Fills only requestArrayBody; requestBody stays null, so get and set send an empty body.
     */
    public RouteMessage(String channel, JSONArray body, RouteType routeType) {
        this.channel = channel;
        this.requestArrayBody = body;
        this.routeType = routeType;
    }

    public RouteMessage(String channel, JSONObject body, RouteType routeType, RouteMessageListener listener) {
        this.channel = channel;
        this.requestBody = body;
        this.routeType = routeType;
        this.listener = listener;
    }

    public interface RouteMessageListener {

    }

    public enum RouteType {
        set,
        get,
        on,
        off,
    }
}
