/*
 * Drives the APK update for an Activity. setApkUpdate assigns a target file in the public
 * Downloads folder, stores the UpdateApk in shared preferences as Gson JSON, and starts
 * DownloadApkService. The inner DownloadReceiver forwards progress and failures to the listener
 * and launches the package installer on completion. The static get, set and reset methods are the
 * single store that both this class and the service read and write. stopAllProcesses signals the
 * service, deletes the downloaded file and clears the stored record.
 */
package com.evvivio.android.force_update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.google.gson.Gson;
import com.evvivio.android.MyApplication;

import java.io.File;

public class PackageUpdater {

    public static final String TAG = PackageUpdater.class.getSimpleName();

    /**
     * Used to start and stop the service and to launch the installer. While it is null,
     * startDownloadApkService does nothing.
     */
    Activity activity;
    PackageUpdaterListener packageUpdaterListener;

    //PERSISTANCE
    public static final String DOWNLOADED_APK_UPDATE_AVAILABLE = "DOWNLOADED_APK_UPDATE_AVAILABLE";
    /**
     * Preference key for the Gson JSON of the current UpdateApk; its companion boolean key says
     * whether that JSON is meaningful.
     */
    public static final String DOWNLOADED_APK_UPDATE_JSON = "DOWNLOADED_APK_UPDATE_JSON";
    public static final String INSTALLING_APK = "INSTALLING_APK";
    //APK STORAGE NAMES
    public static final String APPLICATION_NAME = "Morse";

    public PackageUpdater(Activity activity){
        this.activity=activity;
    }

    public void setPackageUpdaterListener(PackageUpdaterListener packageUpdaterListener){
        this.packageUpdaterListener=packageUpdaterListener;
    }


    public void setApkUpdate(UpdateApk updateApk) {

        //Start downloading and installing if new apk is available
        if(updateApk!=null){

            // Starts every new record fresh: no retries counted and state None.
            updateApk.retryNumber=0;
            updateApk.updateState=UpdateApk.UpdateState.None;

            String filePath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            // The name depends only on the version, for example "Morse_12" for version 12. A later
            // call for the same version therefore reuses a partial file, and the service resumes
            // it.
            String fileName=APPLICATION_NAME+"_"+updateApk.version;
            //Set for installing
            updateApk.filePath=filePath;
            updateApk.fileName=fileName;
            // Must be saved before the service starts, because the service reads the record from
            // preferences, not from the intent.
            setNewUpdateAvailable(updateApk);
            //Start apk Downloader
            startDownloadApkService();
        }
    }

    public void stopAllProcesses() {
        //Stop if Download Service is running
        DownloadApkService.stopSelfImmediately=true;
        // The flag is set before stopService so that the worker loop, which only checks between
        // chunks, sees it.
        Intent myIntent = new Intent(activity, DownloadApkService.class);
        activity.stopService(myIntent);

        //Delete stored file
        UpdateApk updateApk=getNewUpdateAvailable();
        // The record is read before the reset below, since the reset erases the path needed to
        // find the file.
        deleteUpdateApkFile(updateApk);
        //Reset Persistant values
        resetNewUpdateAvailable();
    }

    /**
     * Skips null records or missing paths, and ignores any exception from the deletion.
     */
    private void deleteUpdateApkFile(UpdateApk updateApk) {
        try{
            if(updateApk!=null&&updateApk.filePath!=null&&updateApk.fileName!=null){
                File outputFile = new File(updateApk.filePath,updateApk.fileName);
                if(outputFile.exists()){
                    outputFile.delete();
                    Log.v(TAG,"apk Update file deleted successfully");
                }
            }
        }catch (Exception e){

        }
    }

    //DOWNLOAD SERVICE
    /**
     * Starting apk downloading service for process
     */
    private void startDownloadApkService() {
        if(activity!=null){

            // The receiver is passed through the intent. Its callbacks run on the Handler created
            // here, which is bound to the calling thread's Looper.
            Intent intent = new Intent(activity, DownloadApkService.class);

            // create a receiver object.
            DownloadReceiver receiver = new DownloadReceiver(new Handler());

            // pass the receiver to the service with startService() intent.
            intent.putExtra(DownloadApkService.DOWNLOAD_RECEIVER, receiver);

            activity.startService(intent);
        }
    }

    /**
     * updateApk must not be null, because its path fields are read first. If the file is missing
     * or activity is null, the stored record is cleared instead.
     */
    public void installUpdateApk(Activity activity,UpdateApk updateApk) {
        File updateFile=new File(updateApk.filePath,updateApk.fileName);
        if(updateFile.exists() && activity!=null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(updateFile),"application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // For a forced update, the calling activity is finished after the installer opens.
            if(updateApk.force){
                activity.finish();
            }
        }else{
            resetNewUpdateAvailable();
        }
    }

    //DOWNLOADRECEIVER
    @SuppressLint("ParcelCreator")
    public class DownloadReceiver extends ResultReceiver {

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Each code is tested separately. Only UPDATE_PROGRESS carries a bundle; the other
            // codes arrive with null data.
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == DownloadApkService.DOWNLOAD_STARTED) {
                Log.v(TAG,"Download started");
            }

            if (resultCode == DownloadApkService.UPDATE_PROGRESS) {
                int newProgress = resultData.getInt(DownloadApkService.NEW_PROGRESS);
                if(packageUpdaterListener!=null){
                    packageUpdaterListener.onNewProgress(newProgress);
                }
            }

            if (resultCode == DownloadApkService.DOWNLOAD_FAILED) {
                Log.v(TAG,"Download failed, retried 5 times");
                if(packageUpdaterListener!=null){
                    packageUpdaterListener.onNewUpdateDownloadFailed(getNewUpdateAvailable());
                }
            }

            if (resultCode == DownloadApkService.DOWNLOAD_COMPLETED) {
                Log.v(TAG,"Download completed");
                // Re-reads the record, which the service has just marked Downloaded, to get the
                // file location.
                installUpdateApk(activity,getNewUpdateAvailable());
            }
        }
    }

    public static UpdateApk getNewUpdateAvailable(){
        // Returns null when the flag is false or the stored JSON is empty.
        boolean pDownloadedApkUpdateAvailable=MyApplication.preferences.getBoolean(DOWNLOADED_APK_UPDATE_AVAILABLE,false);
        UpdateApk pUpdateApk=null;


        if(pDownloadedApkUpdateAvailable){
            String UpdateApkJsonString=MyApplication.preferences.getString(DOWNLOADED_APK_UPDATE_JSON,"");
            if(!UpdateApkJsonString.equals("")){
                Gson gson=new Gson();
                pUpdateApk=gson.fromJson(UpdateApkJsonString,UpdateApk.class);
            }
        }
        return  pUpdateApk;
    }

    public static void setNewUpdateAvailable(UpdateApk updateApk){
        // The flag and the JSON are written in two separate commits, flag first.
        MyApplication.preferences.edit().putBoolean(DOWNLOADED_APK_UPDATE_AVAILABLE,true).commit();
        Gson gson=new Gson();
        String UpdateApkJsonString=gson.toJson(updateApk);
        MyApplication.preferences.edit().putString(DOWNLOADED_APK_UPDATE_JSON,UpdateApkJsonString).commit();
    }
    public static void resetNewUpdateAvailable(){
        MyApplication.preferences.edit().putBoolean(DOWNLOADED_APK_UPDATE_AVAILABLE,false).commit();
        // Leaves the JSON empty as well as the flag false, so getNewUpdateAvailable returns null
        // in either case.
        MyApplication.preferences.edit().putString(DOWNLOADED_APK_UPDATE_JSON,"").commit();
    }

    //INTERFACE
    public interface PackageUpdaterListener {

        void onNewProgress(int newProgress);

        void onNewUpdateDownloadFailed(UpdateApk updateApk);

    }

}
