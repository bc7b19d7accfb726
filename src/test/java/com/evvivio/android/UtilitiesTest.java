/*
 * Unit tests for `Utilities`' digit conversion, Iranian mobile number checks and week labels. They
 * run under Robolectric because `validPhoneNumber` reads an `EditText`.
 */
package com.evvivio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void digitsConvertBothWays() {
        assertEquals("هفته ۱۲ و ۰۹", Utilities.convertNumbersToPersian("هفته 12 و 09"));
        // The input mixes Persian digits with Arabic-Indic ones (١٢٣); both kinds must become
        // ASCII digits.
        assertEquals("09121234567", Utilities.convertNumbersToEnglish("۰۹۱۲١٢٣۴۵۶۷"));
        assertNull(Utilities.convertNumbersToPersian(null));
    }

    @Test
    public void phoneNumbersAreIranianMobiles() {
        // `validPhoneNumber` returns 0 for a valid number. Accepted forms are a leading 0, no
        // prefix, +98, and Persian digits with spaces.
        for (String valid : new String[]{"09121234567", "9121234567", "+989121234567", "۰۹۱۲ ۱۲۳ ۴۵۶۷"}) {
            assertEquals(valid, 0, Utilities.validPhoneNumber(phone(valid)));
        }
        // Rejected: empty input, one digit short, a landline starting 021, and letters among the
        // digits.
        for (String invalid : new String[]{"", "0912123456", "02112345678", "0912abc4567"}) {
            assertNotEquals(invalid, 0, Utilities.validPhoneNumber(phone(invalid)));
        }
    }

    @Test
    public void weekLabelsCountFromTheLastPeriod() {
        // The date is seconds since the epoch, as a string, 87 days back. 87 = 12×7 + 3, so the
        // labels read week 12, and week 12 day 3.
        String daysAgo = String.valueOf(System.currentTimeMillis() / 1000 - 87 * 24 * 3600);
        assertEquals("هفته ۱۲", Utilities.getWeekAgo(daysAgo));
        assertEquals("هفته ۱۲ و روز ۳", Utilities.getWeekAndDayAgo(daysAgo));
        // Null or unparsable input yields an empty label rather than an exception.
        assertEquals("", Utilities.getWeekAndDayAgo(null));
        assertEquals("", Utilities.getWeekAndDayAgo("not a date"));
    }

    private static EditText phone(String text) {
        EditText editText = new EditText(MyApplication.context);
        editText.setText(text);
        return editText;
    }
}
