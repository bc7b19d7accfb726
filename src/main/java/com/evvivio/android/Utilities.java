/*
 * Static helpers for a Persian-language UI. They convert digits between ASCII and Persian or
 * Arabic-Indic forms, check phone numbers, names and script, and turn timestamp strings in several
 * formats into relative Persian labels through parseDate. They also launch intents for sharing,
 * links, the store page and permission prompts. Every intent helper ends in one startActivity
 * wrapper, which adds the new-task flag for non-activity contexts and ignores a missing handler.
 */
package com.evvivio.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

import com.evvivio.android.activities.TermsInAppActivity;
import com.evvivio.android.classes.Advertisement;
import com.evvivio.android.classes.Post;
import com.evvivio.android.ui.dialogbox.ButtonLinkDialogBox;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Utilities {
    /**
     * The character at index n is the Persian form of digit n, and both conversion methods rely on
     * this order.
     */
    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";
    private static final String ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Utilities() {
    }

    /**
     * Non-digits pass through unchanged and null returns null. For example, "Room 12" keeps its
     * letters and gets Persian forms of 1 and 2.
     */
    public static String convertNumbersToPersian(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray())
            sb.append(ch >= '0' && ch <= '9' ? PERSIAN_DIGITS.charAt(ch - '0') : ch);
        return sb.toString();
    }

    public static String convertNumbersToEnglish(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            // Persian forms are tried first, then Arabic-Indic. The matched index is the digit's
            // value, so either form maps to the same ASCII digit.
            int i = PERSIAN_DIGITS.indexOf(ch);
            if (i < 0)
                i = ARABIC_DIGITS.indexOf(ch);
            sb.append(i >= 0 ? (char) ('0' + i) : ch);
        }
        return sb.toString();
    }

    /** 0 = valid Iranian mobile number, 1 = empty, 2 = invalid. */
    public static int validPhoneNumber(EditText editText) {
        String phone = editText == null || editText.getText() == null ? "" : editText.getText().toString();
        // Spaces and zero-width non-joiners are removed and digits are normalized before matching,
        // so a number typed with Persian digits or spacing still validates.
        phone = convertNumbersToEnglish(phone.replace(" ", "").replace("\u200c", ""));
        if (phone.length() == 0)
            return 1;
        // The optional prefix is +98, 0098, 98 or 0, followed by 9 and nine more digits. An
        // 11-digit number starting with 09 gives 0, and a shorter one gives 2.
        return phone.matches("(\\+98|0098|98|0)?9\\d{9}") ? 0 : 2;
    }

    public static boolean isValidFirstName(String name) {
        return isValidName(name);
    }

    public static boolean isValidLastName(String name) {
        return isValidName(name);
    }

    /**
     * Blank names fail. Otherwise every character must be a letter, a space, a zero-width
     * non-joiner or a combining mark, so digits and punctuation fail.
     */
    private static boolean isValidName(String name) {
        if (name == null || name.trim().length() == 0)
            return false;
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (!Character.isLetter(ch) && ch != ' ' && ch != '\u200c'
                    && Character.getType(ch) != Character.NON_SPACING_MARK)
                return false;
        }
        return true;
    }

    /**
     * Any ASCII Latin letter makes the result false at once. Otherwise at least one Arabic-script
     * letter is needed, so digits alone give false.
     */
    public static boolean isFarsi(String text) {
        if (text == null || text.trim().length() == 0)
            return false;
        boolean persian = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
                return false;
            if (isArabicScriptLetter(ch))
                persian = true;
        }
        return persian;
    }

    public static boolean textIsPersian(String text) {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); i++)
            if (isArabicScriptLetter(text.charAt(i)))
                return true;
        return false;
    }

    private static boolean isArabicScriptLetter(char ch) {
        // Covers the Arabic block and the Arabic presentation-forms ranges. Character.isLetter
        // drops digits and punctuation that fall inside those ranges.
        return Character.isLetter(ch) && ((ch >= '\u0600' && ch <= '\u06FF') || (ch >= '\uFB50' && ch <= '\uFDFF')
                || (ch >= '\uFE70' && ch <= '\uFEFF'));
    }

    public static String getWeekAgo(String lastPeriod) {
        // Whole weeks only: 17 days gives a week count of 2. An unparsable date, or one more than
        // a day ahead, gives "".
        long days = daysSince(lastPeriod);
        if (days < 0)
            return "";
        return convertNumbersToPersian("هفته " + days / 7);
    }

    public static String getWeekAndDayAgo(String lastPeriod) {
        long days = daysSince(lastPeriod);
        if (days < 0)
            return "";
        // Example: 17 days gives 2 weeks and 3 days, written with Persian digits.
        return convertNumbersToPersian("هفته " + days / 7 + " و روز " + days % 7);
    }

    private static long daysSince(String date) {
        Date d = parseDate(date);
        if (d == null)
            return -1;
        long diff = System.currentTimeMillis() - d.getTime();
        // A date up to one day ahead is accepted and clamped to 0 days. Anything further ahead
        // returns -1, which the callers turn into an empty label.
        if (diff < -DAY)
            return -1;
        return Math.max(0, diff / DAY);
    }

    public static String getTimeAgo(String createdAt) {
        Date d = parseDate(createdAt);
        if (d == null)
            return "";
        // Future times clamp to 0 seconds and take the first branch.
        long seconds = Math.max(0, (System.currentTimeMillis() - d.getTime()) / 1000);
        long minutes = seconds / 60, hours = minutes / 60, days = hours / 24;
        String text;
        // Each unit is truncated: 90 minutes gives 1 hour, 45 days gives 1 month (months count as
        // 30 days), and 400 days gives 1 year.
        if (seconds < 60)
            text = "لحظاتی پیش";
        else if (minutes < 60)
            text = minutes + " دقیقه پیش";
        else if (hours < 24)
            text = hours + " ساعت پیش";
        else if (days < 7)
            text = days + " روز پیش";
        else if (days < 30)
            text = days / 7 + " هفته پیش";
        else if (days < 365)
            text = days / 30 + " ماه پیش";
        else
            text = days / 365 + " سال پیش";
        return convertNumbersToPersian(text);
    }

    /** Epoch seconds (milliseconds if > 1e12), ISO-8601, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null if unparsable. */
    static Date parseDate(String s) {
        if (s == null)
            return null;
        // Digits are normalized and whitespace trimmed before any pattern is tried, so a blank
        // string returns null.
        s = convertNumbersToEnglish(s).trim();
        if (s.length() == 0)
            return null;
        if (s.matches("\\d+(\\.\\d+)?")) {
            try {
                double v = Double.parseDouble(s);
                // Values above 1e12 are read as milliseconds and smaller ones as seconds, so
                // 1500000000 becomes 1500000000000 ms. Fractional seconds keep their millisecond
                // part.
                return new Date(v > 1e12 ? (long) v : (long) (v * 1000));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Digits after the seconds' decimal point are dropped, a trailing Z, UTC or GMT becomes
        // +0000, and "+03:30" becomes "+0330", so one Z pattern covers every zone spelling. For
        // example, ":05.123Z" ends as ":05+0000".
        s = s.replaceAll("(:\\d\\d)\\.\\d+", "$1").replaceAll("\\s*(Z|UTC|GMT)$", "+0000")
                .replaceAll("([+-]\\d\\d):?(\\d\\d)$", "$1$2");
        // Patterns without a zone are read in the device's default time zone.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm",
                "yyyy-MM-dd", "yyyy/MM/dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects values such as month 13 instead of rolling them over.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date d = format.parse(s, position);
            // The whole string must be consumed. A pattern that matches only a prefix, such as the
            // date part of a full timestamp, is skipped.
            if (d != null && position.getIndex() == s.length())
                return d;
        }
        return null;
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32 px, and fractional results round to the nearest
        // pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("deprecation")
    public static boolean isAirplaneModeOn() {
        Context context = MyApplication.context;
        if (context == null)
            return false;
        // From API 17 the setting lives in Settings.Global; older releases read Settings.System.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Blocks on the network with 15-second connect and read timeouts. Any exception, an
     * undecodable image or running out of memory returns null.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public static void blockDialog(Activity activity) {
        // A null or finishing activity gets no dialog, since its window is going away.
        if (activity == null || activity.isFinishing())
            return;
        ButtonLinkDialogBox dialogBox = new ButtonLinkDialogBox(activity, activity.getString(R.string.account_blocked),
                activity.getString(R.string.contact_from_telegram), activity.getString(R.string.support_telegram_link));
        dialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogBox.show();
    }

    public static void linkToTelegram(Context context) {
        openUrl(context, context.getString(R.string.support_telegram_link));
    }

    public static void linkToSite(Context context, Advertisement advertisement) {
        if (advertisement == null || advertisement.href == null || advertisement.href.trim().length() == 0)
            return;
        String url = advertisement.href.trim();
        openUrl(context, url.contains("://") ? url : "http://" + url);
    }

    public static void linkToSupportPage(Context context) {
        openUrl(context, context.getString(R.string.support_page_link));
    }

    public static void linkToTermPage(Context context) {
        startActivity(context, new Intent(context, TermsInAppActivity.class));
    }

    public static void linkToBazaar(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + context.getPackageName()));
        // The intent is limited to the store's package. If that package is not installed, the
        // wrapper catches ActivityNotFoundException and nothing opens.
        intent.setPackage("com.farsitel.bazaar");
        startActivity(context, intent);
    }

    public static void openShare(Context context, Post post) {
        // When the post has text, it is followed by a blank line and then the store link. A null
        // post or null text shares only the link.
        String text = post == null || post.text == null ? "" : post.text + "\n\n";
        share(context, text + appLink(context));
    }

    public static void invite(Context context) {
        share(context, context.getString(R.string.invite_text) + "\n" + appLink(context));
    }

    public static void requestStoragePermission(final Context context) {
        // Only an Activity can show the permission prompt, so other contexts return at once, as
        // does a permission that is already granted.
        if (!(context instanceof Activity) || ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;
        MyApplication.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        });
    }

    private static String appLink(Context context) {
        return "https://cafebazaar.ir/app/" + context.getPackageName();
    }

    private static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, Intent.createChooser(intent, context.getString(R.string.share)));
    }

    private static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, otherwise Android
        // throws. A missing handler is logged and ignored.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
