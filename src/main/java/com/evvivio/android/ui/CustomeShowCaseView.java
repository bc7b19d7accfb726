/*
 * Subclass of ShowcaseView whose two constructors only pass their arguments to the matching
 * superclass constructors, adding no behavior of its own.
 */
package com.evvivio.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.github.amlcurran.showcaseview.ShowcaseView;

public class CustomeShowCaseView extends ShowcaseView {
    protected CustomeShowCaseView(Context context, boolean showcaseView) {
        super(context, showcaseView);
    }

    protected CustomeShowCaseView(Context context, AttributeSet attrs, int defStyle,boolean shwocaseView) {
        super(context, attrs, defStyle,shwocaseView);
    }
}
