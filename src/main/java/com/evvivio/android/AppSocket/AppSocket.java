/*
 * Keeps one Socket.IO connection and turns RouteMessage objects into request events on it.
 * initializeSocket builds the TLS socket with the stored token and attaches state listeners. Each
 * state change goes through newState, which re-registers listened channels on connect and posts
 * NewStateEvent and ConnectEvent on the UI thread. send dispatches by route type to get, set, on
 * or off. Each of those emits "<type>:<channel>" with a payload naming a random response channel,
 * and registers a one-time listener there that feeds sendCallBack. The socket, the connection
 * state and the list of listened channels are shared by all of these, and disconnect resets all
 * three.
 */
package com.evvivio.android.AppSocket;

import android.util.Log;

import com.google.gson.Gson;
import com.evvivio.android.MyApplication;
import com.pixplicity.easyprefs.library.Prefs;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.Serializable;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSocket {

    /**
     * Static and shared by every method; it is null before initializeSocket and after disconnect,
     * and get, set, on, off and the listener methods use it without a null check, so
     * initializeSocket must have run first.
     */
    public static Socket mSocket = null;
    /**
     * Written only by newState and disconnect; not_active means no socket has been built yet or it
     * was torn down.
     */
    public static ConnectionState connectionState = ConnectionState.not_active;

    /**
     * Created eagerly when the class loads, so getInstance hands out this object.
     */
    private static AppSocket ourInstance = new AppSocket();

    public static AppSocket getInstance() {
        if (ourInstance == null) {
            ourInstance = new AppSocket();
        }
        return ourInstance;
    }

    private AppSocket() {
        Log.v("log", "AppSocket constructor");
    }

    /**
     * Channels subscribed with on. Copy-on-write means newState can iterate a snapshot on the
     * socket's thread while other threads add or remove entries.
     */
    private List<RouteMessage> listenRouteMessageList = new CopyOnWriteArrayList<>();

    /**
     * Builds a fresh socket and starts connecting; it does not tear down an existing one, which is
     * why forceConnect calls disconnect first.
     */
    public void initializeSocket() {
        Log.v("Log", "initializing socket");

        SSLContext mySSLContext = null;

        try {
            mySSLContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults, so the server certificate is checked against the system trust
            // store.
            mySSLContext.init(null, null, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        IO.Options opts = new IO.Options();

        // The stored login token travels as a query parameter; a token abc gives the query
        // token=abc.
        opts.query = "token=" + Prefs.getString("token", "");
        opts.proxy = Proxy.NO_PROXY;
        opts.sslContext = mySSLContext;
        opts.hostnameVerifier = myHostnameVerifier;
        opts.secure = true;

        try {
            // The address is Router's server URL and socket port joined by a colon.
            mSocket = IO.socket(Router.SERVER_URL + ":" + Router.PORT_SOCKET, opts);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Listeners are attached before connect so that the first connect event already reaches
        // newState.
        setSocketStateListeners();

        mSocket.connect();
    }


    /**
     * Platform default verifier, so the host name in the server certificate must match the host as
     * it would for HttpsURLConnection; field initializers run at construction, before
     * initializeSocket reads it.
     */
    HostnameVerifier myHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Maps each socket lifecycle event to one ConnectionState and funnels it into newState;
     * calling this twice on the same socket adds a second listener per event, and each change then
     * reaches newState twice.
     */
    public void setSocketStateListeners() {
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                newState(ConnectionState.connect);
            }
        });

        mSocket.on(Socket.EVENT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                newState(ConnectionState.error);
            }
        });

        mSocket.on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                newState(ConnectionState.reconnect);
            }
        });

        mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                newState(ConnectionState.disconncet);
            }
        });

        mSocket.on(Socket.EVENT_RECONNECT_ATTEMPT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                newState(ConnectionState.reconnect_attempt);
            }
        });

        mSocket.on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                newState(ConnectionState.reconnect_failed);
            }
        });

        mSocket.on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                newState(ConnectionState.reconnect_error);
            }
        });
    }

    /**
     * off(event) drops every listener for that event, including any registered outside
     * setSocketStateListeners.
     */
    public void removeSocketStateListeners() {
        mSocket.off(Socket.EVENT_CONNECT);
        mSocket.off(Socket.EVENT_ERROR);
        mSocket.off(Socket.EVENT_RECONNECT);
        mSocket.off(Socket.EVENT_DISCONNECT);
        mSocket.off(Socket.EVENT_RECONNECT_ATTEMPT);
        mSocket.off(Socket.EVENT_RECONNECT_FAILED);
        mSocket.off(Socket.EVENT_RECONNECT_ERROR);
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Runs on the socket's event thread: it stores the state, rebuilds channel handlers on
     * connect, then posts the events on the UI thread, so default EventBus subscribers such as
     * ConnectionManager.onNewStateEvent run there too.
     */
    private void newState(ConnectionState connectionState) {
        Log.v("Log", "new state:" + connectionState.toString());
        AppSocket.connectionState = connectionState;


        // on (re)connect, re-register all listened channels
        if (connectionState == ConnectionState.connect) {
            for (final RouteMessage routeMessage: listenRouteMessageList) {
                // Dropping the old handler first keeps a channel from gaining a second handler and
                // delivering each push twice after repeated connects.
                mSocket.off(routeMessage.channel);
                mSocket.on(routeMessage.channel, new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        MyApplication.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (routeMessage.socketDataListener != null) {
                                    try {
                                        // The payload is re-parsed from its string form, so it
                                        // need not already be a JSONObject; a parse failure is
                                        // printed and that push is dropped.
                                        HJSONObject data = new HJSONObject(args[0].toString());
                                        routeMessage.socketDataListener.onNewData(data);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
                // Asks the server to subscribe again, with a new random response channel and the
                // message's roomId when it is set.
                mSocket.emit("on:" + routeMessage.channel, getDataRequest(routeMessage, getRandomResponseChannel()));
            }
        }

        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // NewStateEvent carries the new state; ConnectEvent follows it on every state
                // change, not only on connect.
                EventBus.getDefault().post(new NewStateEvent(connectionState));
                EventBus.getDefault().post(new ConnectEvent());
            }
        });

    }


    /**
     * Sends a read request and returns the message id when the socket is connected, otherwise
     * returns 0 with nothing sent. The reply arrives on a new UUID channel and goes to
     * sendCallBack.
     */
    public long get(final RouteMessage routeMessage) {
        long result = 0;
        if (mSocket.connected()) {
            //send resch and body
            final String responseChannel = getRandomResponseChannel();

            // once removes the listener after the first reply, so each response channel serves a
            // single request.
            mSocket.once(responseChannel, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendCallBack(routeMessage, args);
                }
            });


            // For channel profile this emits get:profile with {resch: <uuid>, body: requestBody or
            // {}}.
            mSocket.emit("get:" + routeMessage.channel, getResponseRequest(routeMessage, responseChannel));
            result = routeMessage.id;
        }
        return result;
    }


    /**
     * Gson fills this from the reply's status object, so the field names must match its keys.
     */
    public static class Status {
        public int requestId;
        public boolean success;
        public String error;

        public Status(int requestId, boolean success, String error) {
            this.requestId = requestId;
            this.success = success;
            this.error = error;
        }
    }

    public static class Content {
        public String message;

        public Content(String message) {
            this.message = message;
        }
    }

    /**
     * Same flow as get, but emits set:<channel>; it also returns 0 and sends nothing when
     * disconnected.
     */
    public long set(final RouteMessage routeMessage) {
        long result = 0;
        if (mSocket.connected()) {
            //send resch and body
            final String responseChannel = getRandomResponseChannel();

            mSocket.once(responseChannel, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendCallBack(routeMessage, args);
                }
            });


            mSocket.emit("set:" + routeMessage.channel,
                    getResponseRequest(routeMessage, responseChannel));
            result = routeMessage.id;
        }
        return result;
    }


    /**
     * Subscribes to a channel's pushes. A channel already in the listen list is answered locally
     * through sendCallBack with a success status whose error is 400, and nothing is emitted.
     * Otherwise the channel is recorded, a push handler is attached and on:<channel> is emitted.
     */
    public long on(RouteMessage routeMessage) {
        long result = 0;
        if (mSocket.connected()) {

            if(listenRouteMessageListContains(routeMessage)) {
                Log.v("Log", routeMessage.channel + " listener already exist");
                HJSONObject responseHjsonObject = new HJSONObject();
                try {
                    // Builds {status: {requestId, success: true, error: "400"}} so that
                    // sendCallBack can parse it like a server reply.
                    responseHjsonObject.put("status", new JSONObject(new Gson().toJson(
                            new Status(routeMessage.id, true, "400"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Passed as the single vararg, so sendCallBack sees it as args[0].
                sendCallBack(routeMessage, responseHjsonObject);
                result = routeMessage.id;
            } else {

                final String responseChannel = getRandomResponseChannel();

                mSocket.once(responseChannel, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        sendCallBack(routeMessage, args);
                    }
                });

                // Recording it lets newState re-attach the handler and subscribe again on each
                // later connect.
                listenRouteMessageList.add(routeMessage);
                Log.v("Log", routeMessage.channel + " listener added");

                mSocket.on(routeMessage.channel, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // The cast requires a JSONObject payload; it is copied into an HJSONObject
                        // on the UI thread below.
                        final JSONObject jsonObject = (JSONObject) args[0];

                        MyApplication.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("Log", "new data for routeMessage with id:"
                                        + routeMessage.id + " status:" + routeMessage.routeType.toString()+
                                        " channel:" + routeMessage.channel);
                                if (routeMessage.socketDataListener != null) {
                                    try {
                                        HJSONObject data = new HJSONObject(jsonObject.toString());
                                        routeMessage.socketDataListener.onNewData(data);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });

                mSocket.emit("on:" + routeMessage.channel,
                        getDataRequest(routeMessage, responseChannel));
                result = routeMessage.id;
            }

        }
        return result;
    }

    /**
     * Unsubscribes. The channel leaves the listen list and loses its local handlers before
     * off:<channel> is emitted, so later pushes are ignored even before the server answers.
     */
    public long off(RouteMessage routeMessage) {
        long result = 0;
        if (mSocket.connected()) {
            final String responseChannel = getRandomResponseChannel();

            mSocket.once(responseChannel, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendCallBack(routeMessage, args);
                }
            });


            removeFromListenRouteMessageList(routeMessage);
            mSocket.off(routeMessage.channel);

            mSocket.emit("off:" + routeMessage.channel,
                    getDataRequest(routeMessage, responseChannel));
            result = routeMessage.id;
        }
        return result;
    }

    /**
     * A random UUID string, so concurrent requests get distinct reply channels.
     */
    public String getRandomResponseChannel() {
        return UUID.randomUUID().toString();
    }


    /**
     * Payload for get and set; a missing body is sent as an empty object, for example {resch:
     * <uuid>, body: {}}.
     */
    public JSONObject getResponseRequest(RouteMessage routeMessage, String responseChannel) {
        JSONObject request = new JSONObject();

        try {
            request.put("resch", responseChannel);
            if (routeMessage.requestBody != null) {
                request.put("body", routeMessage.requestBody);
            } else {
                request.put("body", new JSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Payload for on and off: the reply channel, plus roomId only when it is set, for example
     * {resch: <uuid>, roomId: r1}.
     */
    public JSONObject getDataRequest(RouteMessage routeMessage, String responseChannel) {
        JSONObject request = new JSONObject();

        try {
            request.put("resch", responseChannel);
            if (routeMessage.roomId != null) {
                request.put("roomId", routeMessage.roomId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Delivers a reply on the UI thread. The response listener wins when both listeners are set.
     * The status object is parsed into Status and passed to Router.handleResponse before any
     * listener runs. A reply without a status object is printed and no listener is called.
     */
    public void sendCallBack(final RouteMessage routeMessage, final Object... args) {
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (routeMessage.socketResponseListener != null) {
                    // args[0] must be a JSONObject holding a status object; content is optional.
                    JSONObject jsonObject = (JSONObject) args[0];
                    try {
                        Status status = new Gson().fromJson(jsonObject.getJSONObject("status").toString(), Status.class);

                        Router.handleResponse(routeMessage, status);

                        // Content is copied into an HJSONObject; the listener gets null when the
                        // key is absent.
                        if(jsonObject.has("content")) {
                            //content exist
                            routeMessage.socketResponseListener.onResponse(status,
                                    HJSONObject.convert(jsonObject.getJSONObject("content")));
                        } else {
                            //content not exist
                            routeMessage.socketResponseListener.onResponse(status, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (routeMessage.socketDataListener != null) {

                    JSONObject jsonObject = (JSONObject) args[0];
                    try {
                        Status status = new Gson().fromJson(jsonObject.getJSONObject("status").toString(), Status.class);

                        Router.handleResponse(routeMessage, status);

                        // The data listener receives only the status; content, when present, is
                        // not forwarded to it.
                        if(jsonObject.has("content")) {
                            //content exist
                            routeMessage.socketDataListener.onResponse(status);
                        } else {
                            //content not exist
                            routeMessage.socketDataListener.onResponse(status);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Entry point used by ConnectionManager: marks the message pending, then dispatches by route
     * type. pending stays true even when the socket is down and 0 is returned; ConnectionManager
     * clears it on the next state other than connect.
     */
    public long send(RouteMessage routeMessage) {
        Log.v("Log", "sending routeMessage with id:" + routeMessage.id + " status:" + routeMessage.routeType.toString()+
                " channel:" + routeMessage.channel);
        routeMessage.pending = true;
        if (routeMessage.routeType == RouteMessage.RouteType.set) {
            return set(routeMessage);
        } else if (routeMessage.routeType == RouteMessage.RouteType.get) {
            return get(routeMessage);
        } else if (routeMessage.routeType == RouteMessage.RouteType.on) {
            return on(routeMessage);
        } else if (routeMessage.routeType == RouteMessage.RouteType.off) {
            return off(routeMessage);
        }
        return 0;
    }

    /**
     * Matches by channel only, so two messages for the same channel with different roomIds count
     * as one subscription.
     */
    public boolean listenRouteMessageListContains(RouteMessage routeMessage) {
        for (RouteMessage tempRouteMessage: listenRouteMessageList)
            if (tempRouteMessage.channel.equals(routeMessage.channel))
                return true;
        return false;
    }

    /**
     * Collects the matches first and removes them in one call, dropping every entry with the same
     * channel.
     */
    public void removeFromListenRouteMessageList(RouteMessage routeMessage) {
        List<RouteMessage> toRemoveRouteMessages = new ArrayList<>();
        for (RouteMessage tempRouteMessage: listenRouteMessageList) {
            if (tempRouteMessage.channel.equals(routeMessage.channel)) {
                toRemoveRouteMessages.add(tempRouteMessage);
            }
        }
        listenRouteMessageList.removeAll(toRemoveRouteMessages);
    }


    /**
     * Connects only from disconncet or not_active; in error or reconnect states the socket is left
     * to its own reconnection.
     */
    public void connect() {
        if (AppSocket.connectionState == ConnectionState.disconncet ||
                AppSocket.connectionState == ConnectionState.not_active)
            forceConnect();
    }

    /**
     * Rebuilds the socket from scratch in any state other than connect.
     */
    public void forceConnect() {
        if (connectionState != ConnectionState.connect) {
            Log.v("Log", "force connecting");
            disconnect();
            initializeSocket();
        }
    }

    /**
     * Tears down in this order: channel handlers, state listeners, then the socket. With the state
     * listeners already gone, the disconnect below never runs newState, so the state is set to
     * not_active here and no NewStateEvent is posted. The listen list is replaced with an empty
     * one, so channels must be subscribed again with on after the next connect.
     */
    public void disconnect() {
        Log.v("Log", "disconnecting");
        if (mSocket != null) {
            for (RouteMessage routeMessage : listenRouteMessageList) {
                mSocket.off(routeMessage.channel);
                Log.v("Log", routeMessage.channel + " listener removed");
            }
            removeSocketStateListeners();
            listenRouteMessageList = new CopyOnWriteArrayList<>();

            mSocket.disconnect();
            mSocket.close();
            connectionState = ConnectionState.not_active;
            mSocket = null;
        }
    }

    public class ConnectEvent {

    }

    public class NewStateEvent {
        public ConnectionState connectionState;

        public NewStateEvent(ConnectionState connectionState) {
            this.connectionState = connectionState;
        }
    }

    /**
     * Mirrors the lifecycle events wired in setSocketStateListeners, plus not_active for when no
     * socket exists.
     */
    public enum ConnectionState {
        not_active,
        connect,
        error,
        disconncet,
        reconnect_attempt,
        reconnect,
        reconnect_failed,
        reconnect_error
    }

    /**
     * Receives status and content for replies, with null content when the reply has none. It is
     * Serializable so that a RouteMessage holding it can be serialized when the implementation is.
     */
    public interface SocketResponseListener extends Serializable {
        void onResponse(Status status, HJSONObject hjsonObject);
    }

    /**
     * onResponse gets request replies and onNewData gets each push on a subscribed channel; both
     * are called on the UI thread.
     */
    public interface SocketDataListener extends Serializable {
        void onResponse(Status status);
        void onNewData(HJSONObject hjsonObject);
    }
}
