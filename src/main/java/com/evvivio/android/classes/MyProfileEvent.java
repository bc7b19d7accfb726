/*
 * Pairs an AppSocket.Status with a User, both set by the constructor; it has the same shape as
 * ProfileEvent.
 */
package com.evvivio.android.classes;

import com.evvivio.android.AppSocket.AppSocket;

public class MyProfileEvent
{
    public User user;

    public AppSocket.Status status;

    public MyProfileEvent(AppSocket.Status status,User user)
    {
        this.status = status;
        this.user = user;
    }

}
