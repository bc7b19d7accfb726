/*
 * Detaches the socket's handler for Router.OFF_SERVER_MESSAGE directly, without going through
 * Router, and does nothing while AppSocket.mSocket is null.
 */
package com.evvivio.android.AppSocket.Routes;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Router;

public class OffServerMessage {
    public OffServerMessage() {
        if (AppSocket.mSocket != null)
        AppSocket.mSocket.off(Router.OFF_SERVER_MESSAGE);
    }
}
