// Stand-in for the Adad ad SDK (ir.adad.client.Banner): a plain stand-in, an empty view.
package ir.adad.client;

import android.content.Context;
import android.view.View;

/**
 * An empty view that never loads or shows an ad, while the real Adad banner does.
 */
public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }
}
