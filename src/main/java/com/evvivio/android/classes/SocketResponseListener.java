/*
 * Callback that receives a request id together with its JSON data.
 */
package com.evvivio.android.classes;

import org.json.JSONObject;

public interface SocketResponseListener
{
    void call(long requestId, JSONObject data);
}
