// Stand-in for the PersianDatePicker library (ir.smartlab.persindatepicker): a plain stand-in view, three NumberPickers for a Jalali year/month/day.
package ir.smartlab.persindatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class PersianDatePicker extends LinearLayout {
    private static final int YEAR_RANGE = 10;
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        NumberPicker.Formatter persianDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return toPersianDigits(String.valueOf(value));
            }
        };
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);

        PersianDate today = new PersianDate(new Date());
        yearPicker.setMinValue(today.year - YEAR_RANGE);
        yearPicker.setMaxValue(today.year + YEAR_RANGE);
        yearPicker.setFormatter(persianDigits);
        yearPicker.setValue(today.year);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        monthPicker.setValue(today.month);
        dayPicker.setMinValue(1);
        dayPicker.setFormatter(persianDigits);
        updateDayRange();
        dayPicker.setValue(today.day);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void updateDayRange() {
        dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
    }

    public Date getDisplayDate() {
        int[] g = jalaliToGregorian(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(g[0], g[1] - 1, g[2]);
        return calendar.getTime();
    }

    public PersianDate getDisplayPersianDate() {
        return new PersianDate(getDisplayDate());
    }

    public static class PersianDate {
        private static final String[] WEEKDAY_NAMES = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};
        final int year, month, day;
        private final int dayOfWeek;

        PersianDate(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int[] j = gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            year = j[0];
            month = j[1];
            day = j[2];
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        }

        /** "weekday day month-name year", e.g. "سه‌شنبه 1 فروردین 1402". */
        public String getPersianLongDate() {
            return WEEKDAY_NAMES[dayOfWeek - 1] + " " + day + " " + MONTH_NAMES[month - 1] + " " + year;
        }
    }

    static int monthLength(int jy, int jm) {
        if (jm <= 6)
            return 31;
        if (jm <= 11)
            return 30;
        int[] g = jalaliToGregorian(jy, 12, 30);
        int[] back = gregorianToJalali(g[0], g[1], g[2]);
        return back[0] == jy && back[1] == 12 ? 30 : 29;
    }

    /** Arithmetic (33-year cycle) Jalali conversion. */
    static int[] gregorianToJalali(int gy, int gm, int gd) {
        int[] gDaysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gDaysBeforeMonth[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        if (days < 186)
            return new int[]{(int) jy, 1 + (int) (days / 31), 1 + (int) (days % 31)};
        return new int[]{(int) jy, 7 + (int) ((days - 186) / 30), 1 + (int) ((days - 186) % 30)};
    }

    static int[] jalaliToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        long days = -355668 + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365)
                days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {0, 31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 13 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new int[]{(int) gy, gm, (int) gd};
    }

    private static String toPersianDigits(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray())
            sb.append(ch >= '0' && ch <= '9' ? (char) ('۰' + ch - '0') : ch);
        return sb.toString();
    }
}
