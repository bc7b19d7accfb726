/*
 * Downloads the pending update APK that PackageUpdater persisted, writing it to the record's
 * filePath/fileName. When the file already exists and the server answers with a content-range, the
 * download resumes from that offset. Start, progress, failure and completion are sent to the
 * ResultReceiver taken from the intent. After each step the UpdateApk record is saved through
 * PackageUpdater, so its state and retry count outlive the service. Failures retry with doubling
 * delays up to DOWNLOAD_APK_UPDATE_MAXIMUM_RETRY times. The static stopSelfImmediately flag ends
 * the copy loop between chunks.
 */
package com.evvivio.android.force_update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadApkService extends IntentService {

    public static final String TAG = DownloadApkService.class.getSimpleName();

    /**
     * Result codes sent to the ResultReceiver; PackageUpdater.DownloadReceiver matches on these
     * values.
     */
    public static final int UPDATE_PROGRESS=99, DOWNLOAD_STARTED=100,DOWNLOAD_FAILED=101,DOWNLOAD_COMPLETED=102;
    public static final String DOWNLOAD_RECEIVER = "DOWNLOAD_SERVICE_RECEIVER";
    public static final String  NEW_PROGRESS= "NEW_PROGRESS";
    /**
     * Volatile because PackageUpdater.stopAllProcesses writes it from the caller's thread while
     * the service's worker thread reads it.
     */
    public static volatile boolean stopSelfImmediately  = false;
    /**
     * With the doubling delay in downloadFailed, the three retries wait 2000, 4000 and 8000 ms.
     */
    public static final int DOWNLOAD_APK_UPDATE_MAXIMUM_RETRY=3;

    ResultReceiver resultReceiver;
    /**
     * Makes a second intent that arrives during a download do nothing. Each terminal path (stop,
     * final failure, completion, no record) sets it back to false.
     */
    boolean serviceIsAlive=false;
    UpdateApk updateApk;
    public DownloadApkService() {
        super("DownloadApkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(!serviceIsAlive){
            // Clears any stop request left over from an earlier run, so it cannot abort this one.
            stopSelfImmediately=false;
            serviceIsAlive=true;
            resultReceiver = intent.getParcelableExtra(DOWNLOAD_RECEIVER);
            // The record comes from shared preferences rather than from the intent, so
            // setApkUpdate must have stored it first.
            updateApk= PackageUpdater.getNewUpdateAvailable();
            if(updateApk!=null){
                startDownloadingFile(updateApk);
            }
            else{
                Log.v(TAG,"No updateApk for download");
                serviceIsAlive=false;
                stopSelf();
            }
        }
    }

    private void startDownloadingFile(UpdateApk updateApk) {

        long  total = 0l;
        try {
            downloadStarted();
            URL url = new URL(updateApk.url);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoInput(true);
            long startFrom=0l;

            File outputFile = new File(updateApk.filePath,updateApk.fileName);
            if(outputFile.exists()) {
                c.setAllowUserInteraction(true);
                // Asks only for the missing bytes. For example, a 300000-byte partial file sends
                // "bytes=300000-".
                c.setRequestProperty("Range", "bytes="+outputFile.length() + "-");
                startFrom=outputFile.length();
            }
            c.connect();
            String respRange = c.getHeaderField("content-range");
            if (respRange != null) {
                // Skips the six-character unit prefix and keeps the number before the dash. For
                // example, "bytes 300000-999999/1000000" gives 300000.
                startFrom = Long.valueOf(respRange.substring("bytes=".length()).split("-")[0]);
            }
            //IF SERVER DOES NOT SUPPORT DOWNLOAD RESUME
            if (respRange == null && outputFile.exists()) {
                // Without a content-range the server sends the whole file, so the partial copy is
                // discarded and writing restarts at 0.
                outputFile.delete();
                startFrom=0l;
            }
            // The response length covers only the bytes still to come, so the offset is added back
            // to get the full size. For example, 700000 plus 300000 gives 1000000.
            long lenghtOfFile = c.getContentLength()+startFrom;
            RandomAccessFile output = new RandomAccessFile(outputFile,"rw");
            // Mode "rw" creates the file if it is missing. Seeking to startFrom appends the new
            // bytes after the kept ones.
            output.seek(startFrom);
            InputStream is = c.getInputStream();
            byte[] buffer = new byte[1024];
            int len1 = 0 ;
            int percent=0;
            total = startFrom;
            publishProgress(percent);
            while((len1 = is.read(buffer)) != -1){
                total +=len1;
                // The percentage is of the whole file. For example, a total of 500000 out of
                // 1000000 gives 50.
                percent=  (int)(total*100/lenghtOfFile);
                publishProgress(percent);
                output.write(buffer,0,len1);

                //Persist download state
                this.updateApk.retryNumber=0;
                // The retry count is reset after every chunk, so retries count failures in a row
                // without progress.
                PackageUpdater.setNewUpdateAvailable(this.updateApk);

                // Checked once per chunk of up to 1024 bytes. The stored record is set back to
                // None and the partial file stays on disk.
                if(stopSelfImmediately){
                    Log.v(TAG,"Stopped self immediately");
                    updateApk.retryNumber=0;
                    updateApk.updateState=UpdateApk.UpdateState.None;
                    PackageUpdater.setNewUpdateAvailable(updateApk);
                    serviceIsAlive=false;
                    stopSelfImmediately=false;
                    output.close();
                    is.close();
                    c.disconnect();
                    return;
                }
            }
            publishProgress(100);
            output.close();
            is.close();
            c.disconnect();
            downloadCompleted();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure lands here: a bad URL, a connection error, a read error or a write
            // error.
            downloadFailed();
        }
    }

    private void publishProgress(int newProgress) {
        Bundle resultData = new Bundle();
        resultData.putInt(NEW_PROGRESS, newProgress);
        resultReceiver.send(UPDATE_PROGRESS, resultData);
    }

    private void downloadStarted() {
        this.updateApk.updateState=UpdateApk.UpdateState.Downloading;
        PackageUpdater.setNewUpdateAvailable(this.updateApk);
        resultReceiver.send(DOWNLOAD_STARTED, null);
    }

    private void downloadFailed() {

        // retryNumber runs from 0 to 3; once it reaches the cap, the else branch ends the
        // download.
        if(this.updateApk.retryNumber<DOWNLOAD_APK_UPDATE_MAXIMUM_RETRY){
            this.updateApk.retryNumber++;
            PackageUpdater.setNewUpdateAvailable(this.updateApk);
            // The delay is 2 to the power retryNumber seconds. Retry 1 waits 2000 ms and retry 3
            // waits 8000 ms.
            Long newDelay= (long)Math.pow(2,this.updateApk.retryNumber)*1000;
            Log.v(TAG,"Download failed, retrying for "+this.updateApk.retryNumber+"time after "+newDelay+"ms");
            try {
                Thread.sleep(newDelay);
                // The retry runs recursively on the same worker thread. The partial file is kept,
                // so the next attempt can resume.
                startDownloadingFile(this.updateApk);
            } catch (InterruptedException e) {
                e.printStackTrace();

                updateApk.retryNumber=0;
                updateApk.updateState=UpdateApk.UpdateState.None;
                PackageUpdater.setNewUpdateAvailable(updateApk);

                resultReceiver.send(DOWNLOAD_FAILED, null);
                serviceIsAlive=false;
                stopSelf();
            }
        }else{

            // Once the retries are used up, the record goes back to None and DOWNLOAD_FAILED is
            // reported.
            updateApk.retryNumber=0;
            updateApk.updateState=UpdateApk.UpdateState.None;
            PackageUpdater.setNewUpdateAvailable(updateApk);

            resultReceiver.send(DOWNLOAD_FAILED, null);
            serviceIsAlive=false;
            stopSelf();
        }
    }

    private void downloadCompleted() {
        // The Downloaded state is saved before DOWNLOAD_COMPLETED is sent, because the receiver
        // re-reads the record to install it.
        updateApk.updateState=UpdateApk.UpdateState.Downloaded;
        PackageUpdater.setNewUpdateAvailable(this.updateApk);
        resultReceiver.send(DOWNLOAD_COMPLETED, null);
        serviceIsAlive=false;
        stopSelf();

    }

}
