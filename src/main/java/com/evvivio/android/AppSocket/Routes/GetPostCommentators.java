/*
 * Asks the "Posts/Commentators" route for the users who commented on one post, parses the
 * "commentators" array into ParticipantUser objects with Gson and posts them with the status as a
 * GetPostCommentatorsEvent on the default EventBus. The constructor sends the request immediately.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.ParticipantUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class GetPostCommentators {

    public GetPostCommentators(long post_id) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("post_id", post_id);
        execute(hjsonObject);
    }

    private void execute(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_COMMENTATORS, hjsonObject, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                if (status.success) {
                    List<ParticipantUser> participantUserList = new ArrayList<>();
                    JSONArray array;
                    try {
                        array = response.getJSONArray("commentators");


                        // Each array element is turned back into a string and parsed separately,
                        // with a new Gson instance per element.
                        for (int i = 0; i < array.length(); i++) {
                            ParticipantUser participantUser = new Gson().fromJson(array.get(i).toString(), ParticipantUser.class);
                            participantUserList.add(participantUser);
                        }

                        EventBus.getDefault().post(new GetPostCommentatorsEvent(status, participantUserList));
                    } catch (JSONException e) {
                        // A malformed reply prints the trace and posts no event.
                        e.printStackTrace();
                    }

                } else {
                    // A failed status yields an event with a null list, while success with an
                    // empty array yields an empty list.
                    EventBus.getDefault().post(new GetPostCommentatorsEvent(status, null));
                }

            }
        };

        Router.executeRouteMessage(routeMessage);
    }

    /**
     * The event carries no post id, so a subscriber with several requests in flight cannot tell
     * from the event which post a list belongs to.
     */
    public class GetPostCommentatorsEvent {
        public AppSocket.Status status;
        public List<ParticipantUser> participantUsers;

        public GetPostCommentatorsEvent(AppSocket.Status status, List<ParticipantUser> participantUsers) {
            this.status = status;
            this.participantUsers = participantUsers;
        }
    }
}
