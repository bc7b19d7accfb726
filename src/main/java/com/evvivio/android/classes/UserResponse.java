/*
 * Holds a status string and one User as content.
 */
package com.evvivio.android.classes;

public class UserResponse
{
    public String status;
    public User content;
}
