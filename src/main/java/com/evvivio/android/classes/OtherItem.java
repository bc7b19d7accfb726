/*
 * Holds an icon, a name, a User and a version string with a default value.
 */
package com.evvivio.android.classes;

public class OtherItem
{
    public int itemIcon;
    public String itemName;
    public User user;
    public String version = "1.0.2";
}
