/*
 * A Notification carrying a Post, which handle and createNewCommentIntent both read.
 */
package com.evvivio.android.classes;

import java.io.Serializable;

public class NewCommentNotification extends Notification implements Serializable
{
    public Post post;
}
