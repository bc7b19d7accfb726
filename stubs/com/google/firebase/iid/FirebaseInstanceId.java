// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): a plain stand-in, no push service here, so there is no token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Always null here, while the real Firebase Instance ID returns the current token once one has
     * been generated.
     */
    public String getToken() {
        return null;
    }
}
