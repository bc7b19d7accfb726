package com.evvivio.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class BoldSansButton extends Button {

    public BoldSansButton(Context context) {
        super(context);
        init(context);
    }

    public BoldSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BoldSansButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode())
            return;
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile_Bold.ttf"));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
