/*
 * Sends a relationship change for a target user over SET_RELATIONSHIP. Depending on the
 * constructor, the result goes either to a Listener or out as a SetRelationshipEvent on the
 * default EventBus. The listener form also sends sourceType and, unless sourceId is -1, sourceId;
 * the EventBus form sends only target_id and relationshipType. Neither form reads the reply body:
 * only the status is passed on.
 */
package com.evvivio.android.AppSocket.Routes;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;

import org.greenrobot.eventbus.EventBus;

public class SetRelationship {
    /**
     * Holds only the status; it is an inner class, so it keeps a reference to the SetRelationship
     * that created it.
     */
    public class SetRelationshipEvent {
        public AppSocket.Status status;

        public SetRelationshipEvent(AppSocket.Status status) {
            this.status = status;
        }

    }

    //****************** RouteMessageListener *********************
    public SetRelationship(long target_id, String relationshipType, String sourceType, long sourceId, final Listener appDelegate) {
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("target_id", target_id);

        hjsonObject.put("relationshipType", relationshipType);
        hjsonObject.put("sourceType", sourceType);
        // -1 means no source: a sourceId of 42 adds "sourceId":42, while -1 leaves the key out.
        if (sourceId != -1) {
            hjsonObject.put("sourceId", sourceId);
        }

        // appDelegate is given to the RouteMessage and is also captured by the response callback
        // below.
        RouteMessage routeMessage = new RouteMessage(Router.SET_RELATIONSHIP, hjsonObject, RouteMessage.RouteType.set, appDelegate);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {

                // Both branches make the same call, so the receiver must check status.success
                // itself.
                if (status.success) {
                    appDelegate.onNewSetRelationship(status);
                } else {
                    appDelegate.onNewSetRelationship(status);
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    //****************** EventBus *********************
    public SetRelationship(long target_id, String relationshipType) {
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("target_id", target_id);
        hjsonObject.put("relationshipType", relationshipType);

        RouteMessage routeMessage = new RouteMessage(Router.SET_RELATIONSHIP, hjsonObject, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {
                // Success and failure post the same event type, so subscribers tell them apart
                // only through status.
                if (status.success) {
                    EventBus.getDefault().post(new SetRelationshipEvent(status));
                } else {
                    EventBus.getDefault().post(new SetRelationshipEvent(status));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    //******************* RouteMessageListener **************************
    public interface Listener extends RouteMessage.RouteMessageListener {
        void onNewSetRelationship(AppSocket.Status status);
    }
}
