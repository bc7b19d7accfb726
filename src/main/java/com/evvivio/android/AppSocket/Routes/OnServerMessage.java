/*
 * Listens directly on the shared socket for server messages. When a message carries status 403, it
 * closes the app's task stack and opens BlockedActivity. It registers with AppSocket.mSocket.on
 * rather than through a RouteMessage, so the socket must already exist when this is constructed.
 */
package com.evvivio.android.AppSocket.Routes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.activities.BlockedActivity;
import com.evvivio.android.classes.Post;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class OnServerMessage {

    public OnServerMessage(final Context context) {
        AppSocket.mSocket.on(Router.ON_SERVER_MESSAGE, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("server-message","blocked");
                // The first argument is taken to be a JSONObject; if 'status' is missing or not an
                // integer, getInt throws JSONException, which is caught and logged, and nothing
                // else happens.
                JSONObject data = (JSONObject) args[0];
                try {
                    if (data.getInt("status")==403){
                        // The context is cast to Activity, so the caller must pass an Activity.
                        // finishAffinity closes it and the activities below it in the same task
                        // before BlockedActivity starts.
                        ActivityCompat.finishAffinity((Activity) context);
                        Intent intent = new Intent(context,BlockedActivity.class);
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    public class ServerMessageEvent {
        public Post post;

        public ServerMessageEvent(Post post) {
            this.post = post;
        }
    }
    public class ServerMessageResponseEvent {
        public AppSocket.Status status;

        public ServerMessageResponseEvent(AppSocket.Status status) {
            this.status = status;
        }
    }
}
