/*
 * Wraps one purchase record: keeps the raw JSON text and reads its product id and token when
 * built.
 */
package com.evvivio.android.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String sku;
    final String token;
    private final String originalJson;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        // Prefers "token" and falls back to "purchaseToken", giving an empty string when neither
        // key is present.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
