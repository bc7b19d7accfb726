/*
 * Checks under Robolectric that the week dialog posts its chosen week and day as a PeriodDate on
 * the default EventBus, which the test receives by subscribing itself while it clicks.
 */
package com.evvivio.android.ui.dialogbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.NumberPicker;

import com.evvivio.android.R;
import com.evvivio.android.classes.PeriodDate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogBoxTest {

    /**
     * PeriodDate events posted while this test is registered.
     */
    private final List<PeriodDate> received = new ArrayList<>();

    @Subscribe
    public void onPeriodDate(PeriodDate periodDate) {
        received.add(periodDate);
    }

    @Test
    public void theChosenWeekGoesBackToTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatePickerDialogBox dialog = new DatePickerDialogBox(activity);
        dialog.show();
        EventBus.getDefault().register(this);
        try {
            dialog.findViewById(R.id.subtitle_tv).performClick();
            dialog.findViewById(R.id.save_date).performClick();
            // Saving right after the subtitle tap, before any picker is set, posts nothing.
            assertTrue("no week chosen yet", received.isEmpty());

            ((NumberPicker) dialog.findViewById(R.id.week_np)).setValue(10);
            ((NumberPicker) dialog.findViewById(R.id.day_np)).setValue(3);
            dialog.findViewById(R.id.save_date).performClick();
            // Runs work queued on the main looper before the checks.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Unregistered even on failure, so the default bus keeps no reference to this test.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, received.size());
        assertEquals("هفته ۱۲ و روز ۳", received.get(0).date);
        // 87 is 12 × 7 + 3, the shown week and day counted in days.
        assertEquals("87", received.get(0).serverDate);
    }
}
