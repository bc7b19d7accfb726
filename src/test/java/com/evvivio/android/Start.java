package com.evvivio.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivio.android.activities.IntroActivity;
import com.evvivio.android.activities.RegistrationTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test, surefire's default includes skip it): the backend replacement on loopback,
 * the launcher in Robolectric, and what the screen shows, then the register screen pointed at the backend.
 * mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void start() {
        // The finally closes the screens even when launching or moving to the register screen
        // fails.
        try {
            IntroActivity intro = RegistrationTest.launch();
            print(intro);
            print(RegistrationTest.toRegisterScreen(intro, backend));
        } finally {
            RegistrationTest.closeScreens();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown also needs every ancestor to be visible, so hidden subtrees print nothing.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint, the way the screen shows it.
            CharSequence shown = view instanceof EditText && text.length() == 0 ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        // Walks the tree depth first, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
