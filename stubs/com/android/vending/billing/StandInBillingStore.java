// Stand-in for Cafe Bazaar's billing service (the app bound through ir.cafebazaar.pardakht.InAppBillingService.BIND): a plain stand-in that lists the skus it is asked for, takes no payment and owns nothing unless a test calls own(...).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StandInBillingStore extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final ArrayList<String> ownedJson = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();

    public StandInBillingStore(Context context) {
        this.context = context;
    }

    /** For tests: makes the store report this purchase as owned until it is consumed. */
    public synchronized void own(String purchaseJson, String signature) {
        ownedJson.add(purchaseJson);
        ownedSignatures.add(signature);
    }

    /**
     * Reports support for any API version and type, where the real service can answer with an
     * error code.
     */
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            try {
                // Details carry only productId, type and a title equal to the sku, without the
                // price and description a real store sends.
                details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // the store's payment screen, which never takes a payment here
        Intent pay = new Intent("ir.cafebazaar.pardakht.BUY").setPackage("com.farsitel.bazaar");
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, pay, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * Lists every owned item whatever type is asked and never sets a continuation token, so one
     * call always returns the whole list.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        for (String json : ownedJson)
            skus.add(field(json, "productId"));
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedJson));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < ownedJson.size(); i++) {
            String json = ownedJson.get(i);
            String token = field(json, "purchaseToken");
            if (token.length() == 0)
                token = field(json, "token");
            if (token.length() > 0 && token.equals(purchaseToken)) {
                ownedJson.remove(i);
                ownedSignatures.remove(i);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
