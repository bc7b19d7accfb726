// Stand-in for the Adad ad SDK (ir.adad.client.AdListener): a plain stand-in, no ads are served.
package ir.adad.client;

import org.json.JSONObject;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onMessageReceive(JSONObject message);

    void onRemoveAdsRequested();
}
