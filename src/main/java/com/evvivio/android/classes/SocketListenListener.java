/*
 * Callback that takes one JSONObject of data.
 */
package com.evvivio.android.classes;

import org.json.JSONObject;

public interface SocketListenListener
{
    void call(JSONObject data);
}
