/*
 * Adds relationshipWithVisiterUser, a Relationship record, to a Friendship.
 */
package com.evvivio.android.classes;

public class FriendsRelationship extends Friendship
{
    public Relationship relationshipWithVisiterUser;
}
