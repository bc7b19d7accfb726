/*
 * Holds an int icon and three text fields that describe one choice item.
 */
package com.evvivio.android.classes;

public class ChoosePostItem
{
    public int icon;
    public String title;
    public String title2;
    public String subtitle;
}
