/*
 * Requests relationship lists from Router.GET_RELATIONSHIP and publishes them on the default
 * EventBus as GetRelationshipsEvent. The constructors store method and relationshipType on the
 * instance, add them to the payload and choose a handler by target_id. A target_id of -1 goes to
 * execute, which parses each array element as Friendship. Any other value adds target_id to the
 * payload and goes to executeForOthers, which parses FriendsRelationship instead. Both handlers
 * copy the stored method and relationshipType into the event, so one subscriber can sort replies
 * coming from several requests.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.FriendsRelationship;
import com.evvivio.android.classes.Friendship;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class GetRelationships {


    String method;
    String relationshipType;


    public GetRelationships(int perPage, String method, long target_id, String relationshipType) {

        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("relationshipType", relationshipType);
        // The fields are set before the request is sent because the response listener reads them
        // when the reply arrives, not when the listener is created.
        this.method = method;
        this.relationshipType = relationshipType;
        // -1 is the marker for no target. For example, a target_id of 42 adds "target_id": 42 to
        // the payload and switches parsing to FriendsRelationship.
        if (target_id != -1) {
            hjsonObject.put("target_id", target_id);
            executeForOthers(hjsonObject);
        } else {
            execute(hjsonObject);
        }

    }

    /**
     * Routes the same way as the other constructor, and also sends relationshipRecordId in the
     * payload.
     */
    public GetRelationships(long relationshipRecordId, int perPage, String method, long target_id, String relationshipType) {

        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("relationshipRecordId", relationshipRecordId);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("relationshipType", relationshipType);
        this.method = method;
        this.relationshipType = relationshipType;


        if (target_id != -1) {
            hjsonObject.put("target_id", target_id);
            executeForOthers(hjsonObject);
        } else {
            execute(hjsonObject);
        }
    }


    private void execute(final HJSONObject userData) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_RELATIONSHIP, userData, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject data) {
                if (status.success) {
                    List<Friendship> relationships = new ArrayList<>();
                    try {
                        JSONArray jsonArray = data.getJSONArray("relationships");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Friendship friendship = new Gson().fromJson(jsonArray.get(i).toString(), Friendship.class);
                            relationships.add(friendship);
                        }
                        // Posted only after every element has been parsed. If reading an element
                        // throws JSONException, the post is skipped and only the stack trace is
                        // printed.
                        EventBus.getDefault().post(new GetRelationshipsEvent(status, relationships, method, relationshipType));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    EventBus.getDefault().post(new GetRelationshipsEvent(status, null, method, relationshipType));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }


    private void executeForOthers(final HJSONObject userData) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_RELATIONSHIP, userData, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject data) {
                if (status.success) {
                    List<Friendship> relationships = new ArrayList<>();
                    try {
                        JSONArray jsonArray = data.getJSONArray("relationships");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // FriendsRelationship values go into a List<Friendship>, which
                            // compiles only because FriendsRelationship is assignable to
                            // Friendship. That lets both handlers share one event type.
                            FriendsRelationship friendship = new Gson().fromJson(jsonArray.get(i).toString(), FriendsRelationship.class);
                            relationships.add(friendship);
                        }
                        EventBus.getDefault().post(new GetRelationshipsEvent(status, relationships, method, relationshipType));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    EventBus.getDefault().post(new GetRelationshipsEvent(status, null, method, relationshipType));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    /**
     * The event shared by both handlers. friendships is null on failure, and method and
     * relationshipType repeat the values the request was built with.
     */
    public class GetRelationshipsEvent {
        public String method;
        public List<Friendship> friendships;
        public AppSocket.Status status;
        public String relationshipType;

        public GetRelationshipsEvent(AppSocket.Status status, List<Friendship> friendships, String method, String relationshipType) {
            this.status = status;
            this.friendships = friendships;
            this.method = method;
            this.relationshipType = relationshipType;
        }
    }
}
