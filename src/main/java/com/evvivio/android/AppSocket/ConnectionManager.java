/*
 * Holds route messages waiting to be sent and sends them when the socket reports a connection.
 * addRouteMessage queues a message and collapses duplicate on or off subscriptions.
 * onNewStateEvent receives AppSocket.NewStateEvent through EventBus. It sends every message that
 * is not pending on connect, and clears pending on any other state so the next connect sends them
 * again. Messages stay queued after sending until deleteRouteMessage removes them.
 */
package com.evvivio.android.AppSocket;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ConnectionManager {

    private static ConnectionManager ourInstance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return ourInstance;
    }

    List<RouteMessage> queue = new CopyOnWriteArrayList<>();

    private ConnectionManager() {
    }

    /**
     * Skips a message when an on or off for the same channel is already queued; get and set are
     * always queued. Two on messages for chat keep one, while two get messages for chat keep both.
     */
    public void addRouteMessage(RouteMessage routeMessage) {
        for (RouteMessage tempMessage: queue) {
            if(tempMessage.channel.equals(routeMessage.channel) && tempMessage.routeType == routeMessage.routeType &&
                    (tempMessage.routeType == RouteMessage.RouteType.on || tempMessage.routeType == RouteMessage.RouteType.off)) {
                return;
            }
        }

        queue.add(routeMessage);
        Log.v("Log", "adding id:" + routeMessage.id + " - current queue size:" + queue.size());
    }

    /**
     * Removes the message with the same id and, for on or off, every queued message of the same
     * type and channel.
     */
    public void deleteRouteMessage(RouteMessage routeMessage) {
        List<RouteMessage> toRemoveRouteMessages = new ArrayList<>();
        for (RouteMessage tempRouteMessage: queue) {
            if (tempRouteMessage.id == routeMessage.id) {
                toRemoveRouteMessages.add(tempRouteMessage);
            } else if(tempRouteMessage.channel.equals(routeMessage.channel) &&
                    tempRouteMessage.routeType == routeMessage.routeType &&
                    (tempRouteMessage.routeType == RouteMessage.RouteType.on
                            || tempRouteMessage.routeType == RouteMessage.RouteType.off)) {
                toRemoveRouteMessages.add(tempRouteMessage);
            }
        }
        queue.removeAll(toRemoveRouteMessages);
        Log.v("Log", "deleting id:" + routeMessage.id + " - current queue size:" + queue.size());
    }

    @Subscribe
    public void onNewStateEvent(AppSocket.NewStateEvent newStateEvent) {
        if (newStateEvent.connectionState == AppSocket.ConnectionState.connect) {
            synchronized (queue) {
                // Skipping pending messages stops a message from being sent twice when connect is
                // reported again before any other state.
                for (RouteMessage routeMessage : queue) {
                    if (!routeMessage.pending)
                        AppSocket.getInstance().send(routeMessage);
                }
            }
        } else {
            // not connected: mark queued messages to be sent again on the next connect
            synchronized (queue) {
                for (Iterator<RouteMessage> iterator = queue.iterator(); iterator.hasNext(); ) {
                    RouteMessage routeMessage = iterator.next();
                    routeMessage.pending = false;
                }
            }
        }
    }
}
