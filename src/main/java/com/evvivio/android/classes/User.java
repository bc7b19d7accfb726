/*
 * Holds a user's profile fields and an optional Relationship; the counts are kept as strings, not
 * numbers.
 */
package com.evvivio.android.classes;

import java.io.Serializable;

public class User implements Serializable
{
    public long id;
    public String firstname;
    public String lastname;
    public String last_period;
    public String description;
    public String type;

    public String pregnancy_status;
    public String friends_count;
    public String posts_count;
    public String   comments_count;

    public Relationship relationship;

    /**
     * Sets only the id, the names and last_period; every other field starts as null.
     */
    public User( long id, String firstname, String lastname, String last_period)
    {
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        this.last_period = last_period;
    }


}
