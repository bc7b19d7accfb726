/*
 * Holds a version name string behind a plain getter and setter.
 */
package com.evvivio.android.classes;

public class SyncInfo
{
    String versionName;

    public String getVersionName()
    {
        return versionName;
    }

    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }
}
