/*
 * Wraps whether an FCM state is set; FCM_STATE holds the matching key string.
 */
package com.evvivio.android.classes;

public class FCMState
{
    public boolean isSet;
    public static final String   FCM_STATE = "fcm_state";


    public FCMState(boolean isSet)
    {
        this.isSet = isSet;
    }
}
