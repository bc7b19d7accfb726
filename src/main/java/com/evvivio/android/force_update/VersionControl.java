/*
 * Checks whether the server offers a newer app version than versionName and, if so, shows an
 * update dialog. getAppVersion reads a preference: "false" opens the dialog without a file, and
 * "true" reads Token.txt and downloads the APK on a background thread through getApp. getApp
 * writes Downloads/EvviVio/UpdatedApk/evvivio.apk, posts percent progress on EventBus, and opens
 * the dialog with that file path. GetAppVersionTask and checkResponse fetch the version from the
 * /sync endpoint and can also start getApp. They rely on the static context and newVersionCode
 * fields that getAppVersion sets.
 */
package com.evvivio.android.force_update;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.MyApplication;
import com.evvivio.android.Utilities;
import com.evvivio.android.classes.ProgressState;
import com.evvivio.android.classes.SyncInfo;
import com.evvivio.android.ui.dialogbox.UpdateDialogBox;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionControl {

    Response response;
    String token;
    static final String CLASS_TAG = "VersionControl";
    private static final String URL_VERSION = "";
    private static final String URL_APP = ":" + Router.PORT_RES + "/app/android.apk";
    /**
     * Held only while the static url is assigned and the thread is started; the request itself
     * runs after the lock is released.
     */
    private static final Object lock = new Object();
    static String newVersionCode;
    /**
     * Set by getAppVersion and later passed to getApp from checkResponse, so it holds the most
     * recent caller's context.
     */
    static Context context;
    static URL url;
    static int versionCode = 12;
    /**
     * Treated as the installed version in every isNewer check. For example, a server value of
     * "1.0.3" against it triggers an update.
     */
    static String versionName = "1.0.2";

    public static void getLastVersion(Context context) {
        synchronized (lock) {
            try {
                url = new URL(URL_VERSION);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the new thread, reading the static url, which a later
                        // getLastVersion call may have replaced by then.
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.connect();
                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader r = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            StringBuilder total = new StringBuilder();
                            String line = r.readLine();
                            if (line != null) {
                                total.append(line);
                            }
                            total.toString();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.setName(CLASS_TAG);
            t.start();
        }
    }

    public void getAppVersion(Context context,String newVersionCode) {
        VersionControl.context = context;
        VersionControl.newVersionCode = newVersionCode;
        // The preference must equal "false" or "true" exactly. A missing preference returns the
        // default, which matches neither, so nothing happens.
        if (Prefs.getString("direct_force_update_from_evvivio_server", "").equals("false")) {
            if (isNewer(newVersionCode, versionName)) {
                // A null path opens the dialog without a downloaded file.
                updateDialog(null);
            }
        } else if (Prefs.getString("direct_force_update_from_evvivio_server", "").equals("true")) {

                Utilities.requestStoragePermission(MyApplication.activityContext);

                // createEvvivioFolder blocks this caller until an activity context exists.
                // readFile returns null if Token.txt cannot be read.
                token = readFile(new File(createEvvivioFolder(), "Token.txt"));
                if (isNewer(newVersionCode, versionName)) {
                    // getApp starts its own thread, so this outer thread only hands off to it.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {

                            getApp(context);
                        }
                    });
                    thread.start();

                }

        }

    }

    public static void getApp(final Context context) {
        Thread thread = new Thread(new Runnable() {
            public void run() {

                try {
                    URL url = new URL(Router.SERVER_URL + URL_APP);
                    // NO_PROXY makes the connection ignore any configured system proxy.
                    HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                    c.setRequestMethod("GET");
                    c.setDoInput(true);
                    c.connect();
                    long lenghtOfFile = c.getContentLength();
                    int count = 0;
                    final String PATH = updatedApkFileStorgePath();
                    File file = new File(PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File outputFile = new File(file, "evvivio.apk");
                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    } else {
                        // An existing file whose size equals the server's content length counts as
                        // already downloaded. For example, 5242880 against 5242880 opens the
                        // dialog without fetching again.
                        if (outputFile.length() == lenghtOfFile) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    updateDialog(PATH + "/evvivio.apk");
                                }
                            });
                            return;
                        } else {
                            // On a size mismatch the download starts over. FileOutputStream below
                            // opens outputFile without append, so it truncates the old contents.
                            file.delete();
                            file = new File(PATH);
                            file.mkdirs();
                            outputFile = new File(file, "evvivio.apk");
                            outputFile.createNewFile();
                        }
                    }


                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream is = c.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    int nextPercent = 0;
                    while ((len1 = is.read(buffer)) != -1) {
                        count += len1;
                        Log.e("VersionControl count : ", count + "");
                        // Multiplying by 100L makes the product a long, so files larger than about
                        // 21 MB do not overflow int. For example, 512000 of 1024000 gives 50.
                        int downloaded = (int) (count * 100L / lenghtOfFile);
                        // Report each whole percent once
                        if (downloaded >= nextPercent) {
                            publishProgress(downloaded);
                            // When one chunk jumps from 3 to 5 percent, 5 is posted once and 4 is
                            // never posted.
                            nextPercent = downloaded + 1;
                        }
                        fos.write(buffer, 0, len1);
                    }
                    fos.close();
                    is.close();
                    // Posted to the main looper; updateDialog then schedules the dialog again
                    // through MyApplication.runOnUIThread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            updateDialog(PATH + "/evvivio.apk");
                        }
                    });
                } catch (Exception e) {
                    Log.e("UpdateAPP", "Update error! " + e.getMessage());
                    Crashlytics.logException(e);
                }
            }
        });
        thread.start();
    }

    // compares dotted versions part by part as numbers, so 1.0.10 is newer than 1.0.2
    private static boolean isNewer(String version, String than) {
        // The dot is escaped because split takes a regular expression.
        String[] parts = version.split("\\."), thanParts = than.split("\\.");
        for (int i = 0; i < Math.max(parts.length, thanParts.length); i++) {
            // Missing trailing parts count as "0", so "1.0" and "1.0.0" compare equal.
            String part = i < parts.length ? parts[i] : "0", thanPart = i < thanParts.length ? thanParts[i] : "0";
            // A longer digit string is larger; strings of equal length compare as text. For
            // example, "10" beats "9" on length, and "12" beats "11" on text.
            int compare = part.length() != thanPart.length() ? part.length() - thanPart.length() : part.compareTo(thanPart);
            if (compare != 0) {
                return compare > 0;
            }
        }
        // Equal versions return false, so no update is offered.
        return false;
    }

    private static void publishProgress(int downloaded) {
        ProgressState progressState = new ProgressState();
        progressState.progressCount = downloaded;
        // Subscribers on the default EventBus receive the percentage in
        // ProgressState.progressCount.
        EventBus.getDefault().post(progressState);

    }

    private static void updateDialog(final String path) {
        // Does nothing without a current activity context, so no dialog appears while none is set.
        if (MyApplication.activityContext != null) {
            MyApplication.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    UpdateDialogBox updateDialogBox = new UpdateDialogBox(MyApplication.activityContext, path);
                    updateDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (Prefs.getString("force_update_modal_dialog", "").equals("true")) {
                        // When the "force_update_modal_dialog" preference is "true", the dialog
                        // cannot be dismissed with back or an outside touch.
                        updateDialogBox.setCancelable(false);
                    }
                    updateDialogBox.show();
                }
            });

        }
    }

    private class GetAppVersionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // doInBackground runs the request synchronously, off the UI thread.
            OkHttpClient client = new OkHttpClient();
            MediaType.parse("application/x-www-form-urlencoded");
            Request request = new Request.Builder()
                    .url(Router.SERVER_URL + ":" + Router.PORT_RES + "/sync")
                    .get()
                    .addHeader("content-status", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .addHeader("postman-token", "dccb0a7d-5405-d25c-2ade-16d9050d1eed")
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null, and the task returns null.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response == null) {
                Log.e("versionJson : ", "is NULL");
                return null;
            }
            checkResponse(response);
            Log.e("versionJson : ", response.toString());
            // checkResponse has already read the body; response.toString() describes the response,
            // not the body.
            return response.toString();
        }
    }

    /**
     * Returns 1 for a null response, 200 or 400 when the server sends those codes, and 0
     * otherwise. On 200 it also starts getApp when the parsed version is newer.
     */
    private int checkResponse(Response response) {
        InputStream inputStream = null;
        if (response != null) {
            inputStream = response.body().byteStream();
        } else {
            return 1;
        }
        if (response != null && inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk = null;
            try {
                // Lines are joined without separators; for a JSON array that does not change the
                // parse.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            SyncInfo syncInfo = parseSyncRequest(stringBuilder.toString());
            // Overwrites the static newVersionCode with the server's value.
            newVersionCode = syncInfo.getVersionName();
            Log.e("response : ", stringBuilder.toString());
            Log.e("Status code : ", "" + response.code());

            if (response.code() == HttpURLConnection.HTTP_OK) {
                Log.e(CLASS_TAG, String.valueOf(HttpURLConnection.HTTP_OK));
                // Uses the static context from the most recent getAppVersion call.
                if (isNewer(newVersionCode, versionName)) {
                    getApp(context);
                }
                return HttpURLConnection.HTTP_OK;
            } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                return HttpURLConnection.HTTP_BAD_REQUEST;
            }
            return 0;
        }
        return 0;
    }

    public static File createEvvivioFolder() {
        // Polls every 500 ms on the calling thread until an activity context is set. Called on the
        // main thread, it blocks that thread.
        while (MyApplication.activityContext == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Always resolves to the EvviVio folder under the public Downloads directory, creating it
        // if needed.
        File brandUpFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), "EvviVio");
        if (!brandUpFolder.exists()) {
            brandUpFolder.mkdirs();
        }
        return brandUpFolder;
    }

    /**
     * Builds EvviVio/UpdatedApk under Downloads, creating both levels if missing.
     */
    public static String updatedApkFileStorgePath() {
        String path = createEvvivioFolder().getPath();
        File updateFolder = new File(path, "UpdatedApk");
        if (!updateFolder.exists()) {
            updateFolder.mkdirs();
        }
        return updateFolder.getPath();
    }

    public static String readFile(File file) {
        //Read text from file
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            // readLine drops line breaks, so a multi-line file comes back as one joined string.
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            return text.toString();
        } catch (IOException e) {
        }
        // Any IOException, including a missing file, makes the result null.
        return null;
    }


    /**
     * Expects a JSON array and takes the "value" string of its first element as the version name.
     * An empty array or malformed JSON yields a SyncInfo with no version set, and null input
     * yields null.
     */
    public static SyncInfo parseSyncRequest(String serverResponse) {
        SyncInfo syncInfo = null;
        if (serverResponse == null)
            return null;
        syncInfo = new SyncInfo();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(serverResponse);
            if (jsonArray.length() > 0) {
                String app_version = ((JSONObject) jsonArray.get(0)).getString("value");
                syncInfo.setVersionName(app_version);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return syncInfo;
    }

}
