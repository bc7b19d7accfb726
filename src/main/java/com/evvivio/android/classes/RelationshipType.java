/*
 * String constants for seven relationship actions: follow, decline, accept, cancel and block, plus
 * unfollow and unblock as their reverses.
 */
package com.evvivio.android.classes;

public class RelationshipType
{
    public static final String FOLLOW = "follow";
    public static final String UNFOLLOW = "unfollow";
    public static final String DECLINE = "decline";
    public static final String ACCEPT = "accept";
    public static final String CANCEL = "cancel";
    public static final String BLOCK = "block";
    public static final String UNBLOCK = "unblock";
}
