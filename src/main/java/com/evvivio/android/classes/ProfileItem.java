/*
 * Groups one User with a list of Posts.
 */
package com.evvivio.android.classes;

import java.util.ArrayList;

public class ProfileItem
{
    public User user;

    public ArrayList<Post> posts;
}
