/*
 * Button that loads its typeface from a bundled asset; subclasses change the asset by overriding
 * font().
 */
package com.evvivio.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class RegularSansButton extends Button {

    public RegularSansButton(Context context) {
        super(context);
        init(context);
    }

    public RegularSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RegularSansButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from the constructors before subclass fields are set, so an override must return a
     * constant.
     */
    protected String font() {
        return "fonts/IRANSansMobile.ttf";
    }

    private void init(Context context) {
        // Layout previews skip asset loading.
        if (isInEditMode())
            return;
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), font()));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
