// Plain stand-in for Fabric Answers (an analytics service), which can't be had here: sends nothing.
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }
}
