/*
 * A User with an added responder flag; the constructor passes the four base fields on to User.
 */
package com.evvivio.android.classes;

public class ParticipantUser extends User
{

    public boolean   responder;

    public ParticipantUser(long id, String firstname, String lastname, String last_period)
    {
        super(id,firstname,lastname,last_period);
    }
}
