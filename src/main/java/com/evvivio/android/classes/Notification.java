/*
 * Base class of the notification types MessageHandler parses; MessageHandler reads title, text and
 * image for display and uses target_id for chooseResponder messages.
 */
package com.evvivio.android.classes;

import java.io.Serializable;

public class Notification implements Serializable
{
    public long id;
    public String text;
    public String title;
    public String created_at;
    public String image;
    public User initiator;
    public Meta meta;
    public long target_id;

    public Notification()
    {
    }

    public Notification(long id, String title, User initiator)
    {
        this.id = id;
        this.title = title;
        this.initiator = initiator;
    }
}
