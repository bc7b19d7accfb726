/*
 * Turns each incoming push message into one JSON object and passes it to MessageHandler. getBody
 * prefers the message's data map and falls back to parsing the notification body as JSON. If the
 * result has a "message" field, that string is parsed again and replaces the outer object.
 * Messages that yield no JSON are dropped.
 */
package com.evvivio.android.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evvivio.android.classes.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        JSONObject body = getBody(remoteMessage);
        if (body != null) {
            if (body.has("message")) {
                try {
                    // If the "message" value is not valid JSON, the exception is caught and the
                    // outer object is handed on unchanged.
                    body = new JSONObject(body.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            MessageHandler.handle(this, body);
        }
    }

    public JSONObject getBody(RemoteMessage remoteMessage) {
        JSONObject body;
        try {
            // An empty data map is pushed into the catch on purpose, so that the notification body
            // is tried instead.
            if (remoteMessage.getData().isEmpty())
                throw new JSONException("no data");
            body = new JSONObject(remoteMessage.getData());
        } catch (Exception e) {
            try {
                // getNotification() can return null. Any exception here, including that case,
                // leaves body null, and onMessageReceived then ignores the message.
                body = new JSONObject(remoteMessage.getNotification().getBody());
            } catch (Exception ex) {
                body = null;
            }
        }
        return body;
    }
}
