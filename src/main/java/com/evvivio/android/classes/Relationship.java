/*
 * Holds two user ids and a status string; the constructor sets only status and leaves both ids at
 * 0.
 */
package com.evvivio.android.classes;

import java.io.Serializable;

public class Relationship implements Serializable
{
    public static final String PENDING = "pending";
    public static final String ACCEPTED = "accepted";
    public static final String BLOCKED = "blocked";
    public static final String FRIENDS = "friends";


    public long user_one_id;
    public long user_two_id;
    public String status;

    public Relationship(String status)
    {
        this.status = status;
    }


}
