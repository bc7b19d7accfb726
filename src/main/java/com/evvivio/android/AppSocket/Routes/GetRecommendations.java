/*
 * Fetches recommendation pages from Router.GET_RECOMMENDATIONS and publishes them on the default
 * EventBus as lists of Recommend. Each constructor builds its payload and sends it at once. The
 * perPage form answers through GetRecommendationsEvent and the target_id form through
 * GetRecommendationsInsideEvent, so a subscriber to one event never receives the other's replies.
 * Both handlers parse the same shape: a "recommendations" object with optional "user" and
 * "advertisement" arrays. Each element is turned into a model with Gson, wrapped in a Recommend
 * and tagged with its type string.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.Advertisement;
import com.evvivio.android.classes.Recommend;
import com.evvivio.android.classes.User;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendations {

    public GetRecommendations(int perPage, String currentPage) {

        // The payload carries only perPage and currentPage, and currentPage is sent as the
        // caller's string unchanged.
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("perPage", perPage);
        hjsonObject.put("currentPage", currentPage);
        execute(hjsonObject);

    }

    /**
     * get all the recommendations
     *
     * @param currentPage currentPage of the request
     * @param target_id   if you want to get an specific users recommendations
     */

    public GetRecommendations(String currentPage, long target_id) {
        // This payload sends target_id and currentPage without perPage, and its reply goes to
        // executeInside rather than execute.
        HJSONObject hjsonObject = new HJSONObject();
        hjsonObject.put("target_id", target_id);
        hjsonObject.put("currentPage", currentPage);
        executeInside(hjsonObject);
    }


    private void execute(final HJSONObject userData) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_RECOMMENDATIONS, userData, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject data) {
                if (status.success) {
                    // User entries are added before advertisement entries. A reply with two users
                    // and one advertisement therefore gives [user, user, advertisement], with the
                    // advertisement at index 2.
                    List<Recommend> recommends = new ArrayList<>();

                    List<User> users = new ArrayList<>();
                    JSONObject recommendations = data.getJSONObject("recommendations");
                    try {
                        // isNull is true for a missing key and for an explicit JSON null, so
                        // either one skips that category and the list holds only the other.
                        if (!recommendations.isNull("user")) {
                            JSONArray jsonArray = recommendations.getJSONArray("user");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into a string with toString and then
                                // parsed by a fresh Gson instance into the model class.
                                User user = new Gson().fromJson(jsonArray.get(i).toString(), User.class);
                                Recommend recommend = new Recommend(user);
                                recommend.type = "user";
                                recommends.add(recommend);
                            }
                        }

                        if (!recommendations.isNull("advertisement")) {
                            JSONArray jsonArray = recommendations.getJSONArray("advertisement");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                Advertisement advertisement = new Gson().fromJson(jsonArray.get(i).toString(), Advertisement.class);
                                Recommend recommend = new Recommend(advertisement);
                                recommend.type = "advertisement";
                                recommends.add(recommend);

                            }
                        }

                        // The post sits inside the try. If reading an element throws
                        // JSONException, only the stack trace is printed and no event is posted
                        // for this reply.
                        EventBus.getDefault().post(new GetRecommendationsEvent(status, recommends));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // On failure the list is null rather than empty, which lets subscribers tell a
                    // failed request from a reply with no recommendations.
                    EventBus.getDefault().post(new GetRecommendationsEvent(status, null));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    private void executeInside(final HJSONObject userData) {
        RouteMessage routeMessage = new RouteMessage(Router.GET_RECOMMENDATIONS, userData, RouteMessage.RouteType.get);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject data) {
                // Parses entry for entry exactly as execute does. Only the event type it posts
                // differs, and that difference alone sends this reply to
                // GetRecommendationsInsideEvent subscribers.
                if (status.success) {
                    List<Recommend> recommends = new ArrayList<>();
                    List<User> users = new ArrayList<>();
                    JSONObject recommendations = data.getJSONObject("recommendations");
                    try {
                        if (!recommendations.isNull("user")) {
                            JSONArray jsonArray = recommendations.getJSONArray("user");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                User user = new Gson().fromJson(jsonArray.get(i).toString(), User.class);
                                Recommend recommend = new Recommend(user);
                                recommend.type = "user";
                                recommends.add(recommend);
                            }
                        }
                        if (!recommendations.isNull("advertisement")) {
                            JSONArray jsonArray = recommendations.getJSONArray("advertisement");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Advertisement advertisement = new Gson().fromJson(jsonArray.get(i).toString(), Advertisement.class);
                                Recommend recommend = new Recommend(advertisement);
                                recommend.type = "advertisement";
                                recommends.add(recommend);
                            }
                        }
                        EventBus.getDefault().post(new GetRecommendationsInsideEvent(status, recommends));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    EventBus.getDefault().post(new GetRecommendationsInsideEvent(status, null));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to the
     * GetRecommendations that created it. recommends is null when the status reports failure.
     */
    public class GetRecommendationsInsideEvent {
        public String method;
        public List<Recommend> recommends;
        public AppSocket.Status status;

        public GetRecommendationsInsideEvent(AppSocket.Status status, List<Recommend> recommends) {
            this.status = status;
            this.recommends = recommends;

        }
    }

    /**
     * Posted for perPage requests. It has the same fields as the inside event, and recommends is
     * null on failure.
     */
    public class GetRecommendationsEvent {
        public String method;
        public List<Recommend> recommends;
        public AppSocket.Status status;

        public GetRecommendationsEvent(AppSocket.Status status, List<Recommend> recommends) {
            this.status = status;
            this.recommends = recommends;

        }
    }

}
