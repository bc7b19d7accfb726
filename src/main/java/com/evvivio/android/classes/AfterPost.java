/*
 * Wraps a single isFriend flag, set only through the constructor.
 */
package com.evvivio.android.classes;

public class AfterPost
{
    public boolean isFriend;

    public AfterPost(boolean isFriend)
    {
        this.isFriend = isFriend;
    }
}
