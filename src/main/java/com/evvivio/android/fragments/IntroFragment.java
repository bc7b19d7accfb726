/*
 * One intro page whose whole view is a single drawable scaled to fit. newInstance puts the
 * drawable, the position and the text into the argument bundle, which the framework keeps when it
 * recreates the fragment.
 */
package com.evvivio.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class IntroFragment extends Fragment {
    private static final String DRAWABLE = "drawable";
    private static final String POSITION = "position";
    private static final String TEXT = "text";

    public static IntroFragment newInstance(int drawableRes, int position, String text) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt(DRAWABLE, drawableRes);
        args.putInt(POSITION, position);
        args.putString(TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        Bundle args = getArguments();
        // Without arguments, such as for a fragment built with the bare constructor, the view
        // stays empty.
        if (args != null) {
            imageView.setImageResource(args.getInt(DRAWABLE));
            // The text is not drawn; it becomes the image's accessibility description.
            imageView.setContentDescription(args.getString(TEXT));
        }
        return imageView;
    }
}
