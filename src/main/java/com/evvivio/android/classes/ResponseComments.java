/*
 * Holds a list of Comment objects and a package-private status string.
 */
package com.evvivio.android.classes;

import java.util.ArrayList;

public class ResponseComments
{
    public ArrayList<Comment> content;
    String status;
}
