/*
 * Exchanges key/value sync items with the server over SET_PROFILE_SYNC. The no-argument
 * constructor sends an empty "keyValue" array, and the SyncItem constructor sends a one-element
 * array of the form [{"key":k,"value":v}]. Both go through execute, whose reply handler turns the
 * "sync" array into SyncItem objects with Gson and posts them in a SetProfileSyncEvent on the
 * default EventBus.
 */
package com.evvivio.android.AppSocket.Routes;

import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.RouteMessage;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.SyncItem;
import com.evvivio.android.classes.User;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetProfileSync {
    /**
     * This is an inner (non-static) class, so each event holds a reference to the SetProfileSync
     * that posted it; syncItems is null when the request failed.
     */
    public class SetProfileSyncEvent {
        public AppSocket.Status status;
        public List<SyncItem> syncItems;

        public SetProfileSyncEvent(AppSocket.Status status, List<SyncItem> syncItems) {
            this.status = status;
            this.syncItems = syncItems;
        }
    }

    //get all keys
    public SetProfileSync() {
        HJSONObject hjsonObject = new HJSONObject();

        JSONArray jsonArray = new JSONArray();
        hjsonObject.put("keyValue", jsonArray);

        execute(hjsonObject);
    }

    //set a key
    public SetProfileSync(SyncItem syncItem) {
        HJSONObject hjsonObject = new HJSONObject();

        JSONObject jsonObject = new JSONObject();

        // If building the JSON throws, the exception is printed and execute is never reached, so
        // no request is sent and no event is posted.
        try {
            jsonObject.put("key", syncItem.key);
            jsonObject.put("value", syncItem.value);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            hjsonObject.put("keyValue", jsonArray);

            execute(hjsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void execute(HJSONObject hjsonObject) {
        RouteMessage routeMessage = new RouteMessage(Router.SET_PROFILE_SYNC, hjsonObject, RouteMessage.RouteType.set);
        routeMessage.socketResponseListener = new AppSocket.SocketResponseListener() {
            @Override
            public void onResponse(AppSocket.Status status, HJSONObject hjsonObject) {
                if (status.success) {
                    List<SyncItem> syncItems = new ArrayList<>();
                    try {
                        // If reading "sync" or an element throws JSONException, the exception is
                        // printed and no event is posted, while the failure branch below does post
                        // an event with null items.
                        JSONArray jsonArray = hjsonObject.getJSONArray("sync");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into a JSON string for Gson, so a reply
                            // with three entries yields a list of three SyncItems in the same
                            // order.
                            SyncItem syncItem = new Gson().fromJson(jsonArray.get(i).toString(), SyncItem.class);
                            syncItems.add(syncItem);
                        }
                        EventBus.getDefault().post(new SetProfileSyncEvent(status, syncItems));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the event carries the status with a null list, so subscribers
                    // must check status before reading syncItems.
                    EventBus.getDefault().post(new SetProfileSyncEvent(status, null));
                }
            }
        };
        Router.executeRouteMessage(routeMessage);
    }

    //******************* RouteMessageListener **************************
    public interface Listener extends RouteMessage.RouteMessageListener {
        void onSetProfile(AppSocket.Status status, User user);
    }
}
