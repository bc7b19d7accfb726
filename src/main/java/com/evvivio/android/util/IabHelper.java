/*
 * Connects to the store's billing service and keeps billing calls off the main thread. startSetup
 * binds the service once, checks billing support on a single worker thread, and hands the result
 * to every waiting listener and to later callers. queryInventoryAsync and consumeAsync queue their
 * calls on that same thread in submission order; they need setup to have succeeded, otherwise they
 * report "not set up". Each listener runs on the main thread through post. dispose stops the
 * worker, unbinds and silences callbacks still pending.
 */
package com.evvivio.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.evvivio.android.MyApplication;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Cafe Bazaar in-app billing (v3) helper: binds the store's billing service, queries owned purchases and consumes them.
 * Calls never throw on reuse: startSetup may be called again and async operations are queued one after another.
 */
public class IabHelper {
    /**
     * The helper's own error codes below are negative, so they never collide with the store's
     * response codes.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    /**
     * With one worker thread, tasks never overlap and run in the order they were queued, the setup
     * check included.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Listeners waiting for setup. This list's monitor also guards setupResult and setupStarted.
     */
    private final List<OnIabSetupFinishedListener> setupListeners = new ArrayList<>();
    /**
     * Set only after isBillingSupported returns OK, and cleared on disconnect or dispose. Tasks
     * copy it into a local first.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private IabResult setupResult;
    private boolean setupStarted;
    /**
     * Volatile because it is written on the caller's thread and read on the worker and main
     * threads.
     */
    private volatile boolean disposed;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so the binding does not depend on the calling activity's
        // lifetime.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        synchronized (setupListeners) {
            // Once setup has finished, later callers get the cached result straight away, still
            // posted to the main thread.
            if (setupResult != null) {
                deliverSetup(listener, setupResult);
                return;
            }
            if (listener != null)
                setupListeners.add(listener);
            // A call made while binding is in progress only adds its listener.
            if (setupStarted)
                return;
            setupStarted = true;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                // onServiceConnected runs on the main thread, so the billing support call is moved
                // to the worker.
                execute(new Runnable() {
                    @Override
                    public void run() {
                        IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
                        if (s == null) {
                            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                            return;
                        }
                        try {
                            // Asks whether API version 3 supports in-app items for this package.
                            int response = s.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                            if (response == BILLING_RESPONSE_RESULT_OK)
                                service = s;
                            // On any non-OK reply, service stays null, so later queries and
                            // consumes report "not set up".
                            finishSetup(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
                        } catch (RemoteException e) {
                            finishSetup(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Tasks queued after this see null and report "not set up"; setupResult is left as
                // it was.
                service = null;
            }
        };
        Intent intent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
        intent.setPackage("com.farsitel.bazaar");
        boolean bound;
        try {
            // bindService may throw a SecurityException. A throw or a false return both end setup
            // right away with BILLING_UNAVAILABLE.
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        if (!bound) {
            serviceConnection = null;
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Listeners are copied and cleared under the lock, then called outside it, so a startSetup
     * made during delivery gets the cached result.
     */
    private void finishSetup(IabResult result) {
        List<OnIabSetupFinishedListener> listeners;
        synchronized (setupListeners) {
            setupResult = result;
            listeners = new ArrayList<>(setupListeners);
            setupListeners.clear();
        }
        for (OnIabSetupFinishedListener l : listeners)
            deliverSetup(l, result);
    }

    private void deliverSetup(final OnIabSetupFinishedListener listener, final IabResult result) {
        if (listener == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Inventory inventory = null;
                // Reading service once keeps the task on one instance, even if a disconnect clears
                // the field in the meantime.
                IInAppBillingService s = service;
                if (s == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
                } else {
                    try {
                        // After a remote or JSON error, the inventory may already hold some
                        // purchases and is still passed to the listener. It is null only when
                        // setup has not succeeded.
                        inventory = new Inventory();
                        result = queryPurchases(s, inventory);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                    }
                }
                final IabResult r = result;
                final Inventory inv = inventory;
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(r, inv);
                        }
                    });
                }
            }
        });
    }

    private IabResult queryPurchases(IInAppBillingService s, Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        // Each page is requested with the token from the previous one, and a null or empty token
        // ends the loop.
        do {
            Bundle owned = s.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            if (owned == null)
                return new IabResult(IABHELPER_BAD_RESPONSE, "No response from getPurchases.");
            Object code = owned.get("RESPONSE_CODE");
            // A bundle without a numeric RESPONSE_CODE is treated as OK.
            int response = code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null)
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            for (int i = 0; i < data.size(); i++) {
                // A missing or shorter signature list gives empty signatures instead of an error;
                // only the data list is required.
                String signature = signatures != null && i < signatures.size() ? signatures.get(i) : "";
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signature));
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                IInAppBillingService s = service;
                if (s == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
                } else if (purchase == null || purchase.token == null || purchase.token.length() == 0) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token.");
                } else {
                    try {
                        int response = s.consumePurchase(3, context.getPackageName(), purchase.token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.sku : "Error consuming sku " + purchase.sku);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult r = result;
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeFinished(purchase, r);
                        }
                    });
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        // shutdownNow drops queued tasks and interrupts the running one. The disposed flag, set
        // first, keeps new tasks out and stops callbacks already posted.
        executor.shutdownNow();
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            serviceConnection = null;
        }
        service = null;
    }

    private void execute(Runnable task) {
        // After dispose, work is dropped without calling its listener.
        if (disposed)
            return;
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    private void post(final Runnable callback) {
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs, so a dispose between posting and running still
                // suppresses it.
                if (!disposed)
                    callback.run();
            }
        });
    }

    /**
     * All three listener types are called on the main thread.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
