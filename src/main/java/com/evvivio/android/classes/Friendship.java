/*
 * Pairs a User with a status string and a relationship record id; FOLLOW and PENDING are the two
 * status strings defined here.
 */
package com.evvivio.android.classes;

public class Friendship
{

    public static final String FOLLOW = "follow";
    public static final String PENDING = "pending";

    public User user;
    public String status;
    public long relationshipRecordId;

}
