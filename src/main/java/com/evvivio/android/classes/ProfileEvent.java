/*
 * Pairs an AppSocket.Status with a User, both set by the constructor; it has the same fields as
 * MyProfileEvent.
 */
package com.evvivio.android.classes;

import com.evvivio.android.AppSocket.AppSocket;

public class ProfileEvent
{
    public User user;

    public AppSocket.Status status;

    public ProfileEvent(AppSocket.Status status,User user)
    {
        this.status = status;
        this.user = user;
    }

}
