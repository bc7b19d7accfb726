/*
 * Holds process-wide state in static fields. On creation it stores the application context and
 * default preferences, initializes the Prefs library, registers the socket ConnectionManager on
 * the default EventBus, and forwards connectivity changes to the bus as NetworkInfo events. Static
 * setters store an activity reference, flags about the main activity and a comment screen id for
 * other code to read. Two helpers post work to the main thread.
 */
package com.evvivio.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evvivio.android.AppSocket.ConnectionManager;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application
{
    public static final String APP_VERSION = "app_version";

    public static Context context;
    public static Activity activityContext;
    public static SharedPreferences preferences;

    private static boolean mainActivityExist;
    private static boolean mainActivityRunning;
    /**
     * Stays -1 until setRunningCommentActivityId is called.
     */
    private static long runningCommentActivityId = -1;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Prefs.initPrefs(this);
        // The guard stops a second onCreate in the same process from registering the singleton
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(ConnectionManager.getInstance()))
        {
            EventBus.getDefault().register(ConnectionManager.getInstance());
        }
        registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // When no network is active this returns null and nothing is posted, so
                // subscribers get connection events but never an explicit disconnect event.
                NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (networkInfo != null)
                {
                    EventBus.getDefault().post(networkInfo);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void runOnUIThread(Runnable runnable)
    {
        // Posting to the main looper queues the task for the UI thread even when the caller is
        // already on it, so the task never runs inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delay)
    {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    public static void setContext(Activity activity)
    {
        activityContext = activity;
    }

    public static void setMainActivityExist(boolean exist)
    {
        mainActivityExist = exist;
    }

    public static void setMainActivityRunning(boolean running)
    {
        mainActivityRunning = running;
    }

    public static boolean isMainActivityRunning()
    {
        return mainActivityRunning;
    }

    public static void setRunningCommentActivityId(long id)
    {
        runningCommentActivityId = id;
    }

    public static long getRunningCommentActivityId()
    {
        return runningCommentActivityId;
    }
}
