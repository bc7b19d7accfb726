package com.evvivio.android.AppSocket.Routes;

import com.evvivio.android.AppSocket.AppSocket;

public class OffServerMessage {
    public OffServerMessage() {
        if (AppSocket.mSocket != null)
        AppSocket.mSocket.off("server-message");
    }
}
