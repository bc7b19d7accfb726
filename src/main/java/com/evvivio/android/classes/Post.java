/*
 * Serializable data holder for one post, with its author, text, timestamp strings and comment
 * count.
 */
package com.evvivio.android.classes;

import java.io.Serializable;
import java.util.List;

public class Post implements Serializable
{
    public long id;
    public String type;
    public String text;
    public User user;
    public String user_last_period;
    public String created_at;
    public int comment_count;
    public String deleted_at;

    /**
     * Transient, so Java serialization skips the list and a deserialized copy has it null.
     */
    public transient List<Recommend> recommends;

    public Post()
    {
    }

    public Post(long id)
    {
        this.id = id;
    }
}
