/*
 * Holds a key, a value and an extra string named more.
 */
package com.evvivio.android.classes;

public class SyncItem
{
    public String key;
    public String value;
    public String more;
}
