/*
 * Requests a page of comments for one post over the "Comments" route, turns the returned
 * "comments" array into Comment objects with Gson and publishes them as a GetCommentsEvent on the
 * default EventBus. Each constructor builds the request payload and sends it at once through
 * execute, so creating the object is the whole call. The requested method string is kept in a
 * field and echoed back in the event on success.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Comment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class GetComments {
    String method;

    public GetComments(long post_id, int perPage, String method, String sourceType, long sourceId) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("post_id", post_id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);

        // A null or empty sourceType is left out of the payload rather than sent as an empty
        // value.
        if(sourceType != null && !sourceType.equals(""))
            hjsonObject.put("sourceType", sourceType);

        // -1 is the "no source" value: any other sourceId, including 0, is sent.
        if(sourceId != -1)
            hjsonObject.put("sourceId", sourceId);

        this.method = method;
        execute(hjsonObject);
    }

    /**
     * Same payload as the first constructor plus an id field, and without the source fields.
     */
    public GetComments(long post_id, long id, int perPage, String method) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("post_id", post_id);
        hjsonObject.put("id", id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);

        this.method = method;

        execute(hjsonObject);
    }

    private void execute(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_COMMENTS, hjsonObject, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                // On failure the event carries null for both the list and the method, so
                // subscribers cannot match a failed reply to the method they asked for.
                if (status.success) {
                    List<Comment> commentList = new ArrayList<>();
                    JSONArray array;
                    try {
                        array = response.getJSONArray("comments");


                        for (int i = 0; i < array.length(); i++) {
                            Comment comment = new Gson().fromJson(array.get(i).toString(), Comment.class);
                            commentList.add(comment);
                        }

                        EventBus.getDefault().post(new GetCommentsEvent(status, commentList, method));
                    } catch (JSONException e) {
                        // A malformed reply only prints the trace; no event is posted, so
                        // subscribers waiting for this page receive nothing.
                        e.printStackTrace();
                    }

                } else {
                    EventBus.getDefault().post(new GetCommentsEvent(status, null, null));
                }

            }
        };

        Router.executeRouteMessage(routeMessage);
    }

    public interface Listener extends RouteMessage.RouteMessageListener {
        void onGetComments(AppSocket.Status status, List<Comment> commentList, String method);
    }

    public class GetCommentsEvent {
        public AppSocket.Status status;
        public List<Comment> commentList;
        public String method;

        public GetCommentsEvent(AppSocket.Status status, List<Comment> commentList, String method) {
            this.status = status;
            this.commentList = commentList;
            this.method = method;
        }
    }
}
