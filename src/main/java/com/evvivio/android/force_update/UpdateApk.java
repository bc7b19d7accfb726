/*
 * Holds the data for one available update; Gson stores it in PackageUpdater, and updateState and
 * retryNumber track its download across service runs.
 */
package com.evvivio.android.force_update;

public class UpdateApk {
    public int version;
    public boolean available;
    public boolean force;
    public String url;
    public UpdateState updateState=UpdateState.None;//Initial value
    public String filePath;
    public String fileName;
    public int retryNumber=0;
    public boolean fromBazar;

    public enum UpdateState{
        None,
        Downloading,
        Downloaded
    }

}
