/*
 * Shows the terms screen, read-only, inside the frame from the inherited setCustomToolbar. The
 * agree and disagree buttons of the shared terms layout are hidden.
 */
package com.evvivio.android.activities;

import android.os.Bundle;
import android.view.View;

import com.evvivio.android.R;

public class TermsInAppActivity extends SecondPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomToolbar(R.layout.activity_terms, getString(R.string.licence_and_conditions), R.drawable.ic_terms);
        findViewById(R.id.agree_btn).setVisibility(View.GONE);
        findViewById(R.id.disagree_btn).setVisibility(View.GONE);
    }
}
