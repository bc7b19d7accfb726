/*
 * Five string constants: fcm, wall, someonesProfile, publicChatPage and explore.
 */
package com.evvivio.android.classes;

public class SourceType
{
    public static final String FCM = "fcm";
    public static final String WALL = "wall";
    public static final String SOMEONES_PROFILE = "someonesProfile";
    public static final String PUBLIC_CHAT_PAGE = "publicChatPage";
    public static final String EXPLORE = "explore";
}
