/*
 * Bold variant of RegularSansButton that only overrides font(). The parent calls font() from its
 * constructors, so the bold asset is loaded instead of the regular one.
 */
package com.evvivio.android.ui;

import android.content.Context;
import android.util.AttributeSet;

public class BoldSansButton extends RegularSansButton {

    public BoldSansButton(Context context) {
        super(context);
    }

    public BoldSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoldSansButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String font() {
        return "fonts/IRANSansMobile_Bold.ttf";
    }
}
