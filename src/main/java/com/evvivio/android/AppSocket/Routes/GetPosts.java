/*
 * Builds post-list requests for several feeds and delivers the parsed Post lists either to a
 * caller's Listener or as one of three EventBus events. Each constructor fills a payload from
 * perPage, method and optional id, user, participant or type fields, then sends it at once through
 * one of five private senders: execute with a listener, execute posting GetPostsEvent,
 * executeOnlyForConversation posting GetConversationPostsEvent, executeFriends on the
 * "Friends/Posts" route, and executeForOthers posting GetOthersPostsEvent. Every sender parses the
 * reply's "posts" array with Gson element by element, and the requested method is echoed back
 * except on listener failures.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Post;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class GetPosts {
    /**
     * Set by every constructor before sending and read later by the response callbacks, so it is
     * the method of the request this instance sent.
     */
    String method;

    /**
     * The four constructors that take a Listener go through execute(hjsonObject, listener), so
     * their result reaches only that listener and no event is posted.
     */
    public GetPosts(int perPage, String method, final Listener listener) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        this.method = method;
        execute(hjsonObject, listener);
    }

    /**
     * Same as above plus an id field.
     */
    public GetPosts(long id, int perPage, String method, final Listener listener) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        this.method = method;
        execute(hjsonObject, listener);
    }

    /**
     * user_id is always sent under that key here; the participated overloads below may send it as
     * participant_id instead.
     */
    public GetPosts(int perPage, String method, long user_id, final Listener listener) {

        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("user_id", user_id);
        this.method = method;
        execute(hjsonObject, listener);
    }

    public GetPosts(long id, int perPage, String method, long user_id, final Listener listener) {

        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("user_id", user_id);
        this.method = method;
        execute(hjsonObject, listener);
    }

    /**
     * participated picks the key for user_id: true sends participant_id, false sends user_id, and
     * the flag is passed on so GetOthersPostsEvent reports which kind of list it is. For example
     * participated true with user_id 42 sends perPage, method and participant_id 42.
     */
    public GetPosts(int perPage, String method, long user_id, boolean participated) {

        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);

        if(participated)
            hjsonObject.put("participant_id", user_id);
        else
            hjsonObject.put("user_id", user_id);

        this.method = method;
        executeForOthers(hjsonObject, participated);
    }

    /**
     * Same choice of key as above, with an id field added.
     */
    public GetPosts(long id, int perPage, String method, long user_id, boolean participated) {

        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);

        if(participated)
            hjsonObject.put("participant_id", user_id);
        else
            hjsonObject.put("user_id", user_id);

        this.method = method;
        executeForOthers(hjsonObject, participated);
    }

    /**
     * Without a Listener the result goes to the EventBus as a GetPostsEvent.
     */
    public GetPosts(int perPage, String method) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        this.method = method;
        execute(hjsonObject);
    }

    /**
     * typeArray is sent under the key "type".
     */
    public GetPosts(int perPage, String method, JSONArray typeArray) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("type", typeArray);
        this.method = method;
        execute(hjsonObject);
    }

    /**
     * Only the presence of onlyForConversation matters: its value is never read, so false also
     * sends through executeOnlyForConversation and produces a GetConversationPostsEvent.
     */
    public GetPosts(int perPage, String method, JSONArray typeArray, boolean onlyForConversation) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("type", typeArray);
        this.method = method;
        executeOnlyForConversation(hjsonObject);
    }

    /**
     * Adds an id to the default event-based request.
     */
    public GetPosts(long id, int perPage, String method) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        this.method = method;

        execute(hjsonObject);
    }

    public GetPosts(long id, int perPage, String method, JSONArray typeArray) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("type", typeArray);
        this.method = method;

        execute(hjsonObject);
    }

    /**
     * As above, the boolean only selects this overload.
     */
    public GetPosts(long id, int perPage, String method, JSONArray typeArray, boolean onlyForConversation) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("type", typeArray);
        this.method = method;

        executeOnlyForConversation(hjsonObject);
    }

    /**
     * Only takeFriendsPosts == 1 sends a request, to the "Friends/Posts" route; any other value
     * builds the payload and sets method but sends nothing.
     */
    public GetPosts(int perPage, String method, JSONArray typeArray, int takeFriendsPosts) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("type", typeArray);

        this.method = method;
        if(takeFriendsPosts == 1)
            executeFriends(hjsonObject);
    }

    /**
     * Same rule as above, with an id field in the payload.
     */
    public GetPosts(long id, int perPage, String method, JSONArray typeArray, int takeFriendsPosts) {
        final HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("id", id);
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("method", method);
        hjsonObject.put("type", typeArray);

        this.method = method;
        if(takeFriendsPosts == 1)
            executeFriends(hjsonObject);
    }

    /**
     * Listener path: the callback calls listener.onGetPosts with the parsed list, and the listener
     * is also handed to the RouteMessage constructor.
     */
    private void execute(HJSONObject hjsonObject, final Listener listener) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_POSTS, hjsonObject, RouteMessage.RouteType.get, listener);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                if (status.success) {
                    List<Post> postList = new ArrayList<>();
                    JSONArray array;
                    try {
                        array = response.getJSONArray("posts");


                            // Each element is turned back into a JSON string and parsed by a fresh
                            // Gson instance; the list keeps the order of the array.
                            for (int i = 0; i < array.length(); i++) {
                                Post post = new Gson().fromJson(array.get(i).toString(), Post.class);
                                postList.add(post);
                            }

                        listener.onGetPosts(status, postList, method);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // On failure the listener gets a null list and a null method, unlike the event
                    // senders, which keep the method.
                    listener.onGetPosts(status, null, null);
                }

            }
        };

        Router.executeRouteMessage(routeMessage);
    }

    /**
     * Same parsing as execute, but posts GetConversationPostsEvent, so subscribers of that event
     * type receive these pages apart from GetPostsEvent.
     */
    private void executeOnlyForConversation(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_POSTS, hjsonObject, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                if (status.success) {
                    List<Post> postList = new ArrayList<>();
                    JSONArray array;
                    try {
                        array = response.getJSONArray("posts");


                        for (int i = 0; i < array.length(); i++) {
                            Post post = new Gson().fromJson(array.get(i).toString(), Post.class);
                            postList.add(post);
                        }

                        EventBus.getDefault().post(new GetConversationPostsEvent(status, postList, method));
                    } catch (JSONException e) {
                        // A malformed reply prints the trace and nothing is delivered; this holds
                        // for every sender in this class.
                        e.printStackTrace();
                    }

                } else {
                    EventBus.getDefault().post(new GetConversationPostsEvent(status, null, method));
                }

            }
        };

        Router.executeRouteMessage(routeMessage);
    }

    /**
     * Default sender for constructors without a Listener or flag; on failure it posts a null list
     * with the method kept.
     */
    private void execute(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_POSTS, hjsonObject, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                if (status.success) {
                    List<Post> postList = new ArrayList<>();
                    JSONArray array;
                    try {
                        array = response.getJSONArray("posts");


                            for (int i = 0; i < array.length(); i++) {
                                Post post = new Gson().fromJson(array.get(i).toString(), Post.class);
                                postList.add(post);
                            }


                        EventBus.getDefault().post(new GetPostsEvent(status, postList, method));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    EventBus.getDefault().post(new GetPostsEvent(status, null, method));
                }

            }
        };

        Router.executeRouteMessage(routeMessage);
    }

    /**
     * Uses the "Friends/Posts" route but posts the same GetPostsEvent type as execute, and the
     * event carries nothing else that marks it as a friends page beyond the requested method.
     */
    private void executeFriends(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_FRIENDS_POSTS, hjsonObject, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                if (status.success) {
                    List<Post> postList = new ArrayList<>();
                    JSONArray array;
                    try {
                        array = response.getJSONArray("posts");

                        for (int i = 0; i < array.length(); i++) {
                            Post post = new Gson().fromJson(array.get(i).toString(), Post.class);
                            postList.add(post);
                        }


                        EventBus.getDefault().post(new GetPostsEvent(status, postList, method));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    EventBus.getDefault().post(new GetPostsEvent(status, null, method));
                }

            }
        };

        Router.executeRouteMessage(routeMessage);
    }

    /**
     * Sends to the ordinary "Posts" route; participant is copied into every event posted from this
     * callback, on success and on failure.
     */
    private void executeForOthers(HJSONObject hjsonObject, boolean participant) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_POSTS, hjsonObject, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {

            @Override
            public void onResponse(AppSocket.Status status, HJSONObject response) {

                if (status.success) {
                    List<Post> postList = new ArrayList<>();
                    JSONArray array;
                    try {
                        array = response.getJSONArray("posts");


                        for (int i = 0; i < array.length(); i++) {
                            Post post = new Gson().fromJson(array.get(i).toString(), Post.class);
                            postList.add(post);
                        }


                        EventBus.getDefault().post(new GetOthersPostsEvent(status, postList, method, participant));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    EventBus.getDefault().post(new GetOthersPostsEvent(status, null, method, participant));
                }

            }
        };

        Router.executeRouteMessage(routeMessage);
    }


    /**
     * Callback used by the four Listener constructors; postList and method are both null when
     * status.success is false.
     */
    public interface Listener extends RouteMessage.RouteMessageListener {
        void onGetPosts(AppSocket.Status status, List<Post> postList, String method);
    }

    /**
     * Shared by execute and executeFriends; postList is null only on failure, and an empty reply
     * gives an empty list.
     */
    public class GetPostsEvent {
        public AppSocket.Status status;
        public List<Post> postList;
        public String method;

        public GetPostsEvent(AppSocket.Status status, List<Post> postList, String method) {
            this.status = status;
            this.postList = postList;
            this.method = method;
        }
    }
    /**
     * Posted only by executeOnlyForConversation.
     */
    public class GetConversationPostsEvent {
        public AppSocket.Status status;
        public List<Post> postList;
        public String method;

        public GetConversationPostsEvent(AppSocket.Status status, List<Post> postList, String method) {
            this.status = status;
            this.postList = postList;
            this.method = method;
        }
    }
    /**
     * participant is true when the request was sent with participant_id and false when it was sent
     * with user_id.
     */
    public class GetOthersPostsEvent {
        public AppSocket.Status status;
        public List<Post> postList;
        public String method;
        public boolean participant;

        public GetOthersPostsEvent(AppSocket.Status status, List<Post> postList, String method, boolean participant) {
            this.status = status;
            this.postList = postList;
            this.method = method;
            this.participant = participant;
        }
    }
}
