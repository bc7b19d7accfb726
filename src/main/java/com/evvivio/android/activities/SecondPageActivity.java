/*
 * Base activity for secondary screens. In onCreate it records itself through
 * MyApplication.setContext and plays the enter animation. Subclasses then call setCustomToolbar to
 * inflate their layout and wire a shared toolbar. Every exit path, whether the toolbar back
 * controls or system back, finishes with the leave animation.
 */
package com.evvivio.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivio.android.MyApplication;
import com.evvivio.android.R;

public class SecondPageActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.setContext(this);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_enter);
    }

    /**
     * Subclasses call this after onCreate. The layout must contain a toolbar holding back_fl,
     * back_ib, title_tv and icon_iv, because each view is looked up and cast without a null check.
     */
    protected void setCustomToolbar(int layoutResId, String title, int icon)
    {
        setContentView(layoutResId);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FrameLayout backFrameLayout = (FrameLayout) toolbar.findViewById(R.id.back_fl);
        ImageButton backImageButton = (ImageButton) toolbar.findViewById(R.id.back_ib);

        // An empty title hides the title view rather than leaving blank text.
        if(!title.equals(""))
        {
            ((TextView) toolbar.findViewById(R.id.title_tv)).setText(title);
        }
        else
        {
            ((TextView) toolbar.findViewById(R.id.title_tv)).setVisibility(View.GONE);
        }

        // -1 means no icon, and the icon view is hidden. SettingActivity passes -1, so its toolbar
        // has no icon.
        if (icon != -1)
        {
            ((ImageView) toolbar.findViewById(R.id.icon_iv)).setImageResource(icon);
        }
        else
        {
            ((ImageView) toolbar.findViewById(R.id.icon_iv)).setVisibility(View.GONE);
        }

        backFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // overridePendingTransition comes after finish so the leave animation applies to
                // this closing activity.
                finish();
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        });

        backImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // The leave animation is applied here too, so system back matches the toolbar back
        // controls.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_leave, R.anim.animation_leave);
    }
}
