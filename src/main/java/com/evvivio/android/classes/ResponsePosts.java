/*
 * Holds a list of Posts in content together with a status string.
 */
package com.evvivio.android.classes;

import java.util.ArrayList;

public class ResponsePosts
{
   public ArrayList<Post> content;
    public String status;
}
