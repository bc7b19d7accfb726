/*
 * A Notification carrying a Post; the field is package-private, and MessageHandler in the same
 * package reads it.
 */
package com.evvivio.android.classes;

public class NewPostFromFriend extends Notification
{
    Post post;

}
