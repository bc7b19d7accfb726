// Plain stand-in for Crashlytics (Fabric's crash reporting service), which can't be had here: reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public static void logException(Throwable throwable) {
    }
}
