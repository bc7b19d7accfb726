/*
 * Holds one advertisement's text, link and position fields, with its images kept as a raw Gson
 * JsonArray instead of typed objects.
 */
package com.evvivio.android.classes;

import com.google.gson.JsonArray;

public class Advertisement
{
    public String inapp;
    public String id;
    public String page_name;
    public String type;
    public JsonArray images;
    public String title;
    public String body;
    public String href;
    public int position;
}
