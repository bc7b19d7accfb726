/*
 * Walks registration through the real screens under Robolectric against the Backend rule's server:
 * launcher, intro, terms, the register screen with its server fields, the SMS code, the profile
 * form with its pregnancy dialogs, then the main screen. Every screen is opened through open(),
 * which records its controller in the shared screens list. next() opens the screen the previous
 * one started and closes those that finished, and closeScreens() closes the rest after each test.
 * launch(), toRegisterScreen(), next() and closeScreens() are public static, so other tests can
 * reuse the route.
 */
package com.evvivio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvivio.android.Backend;
import com.evvivio.android.R;
import com.evvivio.android.SmsReceiver;
import com.evvivio.android.AppSocket.Router;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Every controller opened through open(), shared by the static helpers; an entry leaves only
     * when it is closed.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void leaveOnlyTheServerFields() {
        // Runs before each test, so each test starts from the same ports whatever an earlier one
        // set.
        Router.PORT_SOCKET = Router.PORT_RES = "1";  // only the register screen's server fields lead to the backend
    }

    @After
    public void closeTheScreens() {
        closeScreens();
    }

    @Test
    public void aNewUserRegistersAndReachesTheMainScreen() {
        RegisterActivity register = toRegisterScreen(launch(), backend);
        // The number is typed with a leading 0, but its code is looked up under the form with 98
        // in place of that 0: 09121234567 becomes 989121234567.
        type(register, R.id.phone_et, "09121234567");
        tap(register, R.id.register_mobile_btn);
        Backend.waitFor(() -> register.findViewById(R.id.code_et).isShown());

        type(register, R.id.code_et, backend.server.lastCode("989121234567"));  // six digits send themselves
        Backend.waitFor(() -> register.findViewById(R.id.first_name_et).isShown());

        type(register, R.id.first_name_et, "مریم");
        type(register, R.id.last_name_et, "احمدی");
        tap(register, R.id.week_et);
        // Captured now because the picker opened from this dialog becomes the latest dialog next,
        // and this one still has to be saved after the picker.
        Dialog state = ShadowDialog.getLatestDialog();
        tap(state, R.id.pregnant_right_know_ll);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Tapped before the pickers are set, as in the dialog's own test, where saving right after
        // this tap sends nothing.
        tap(picker, R.id.subtitle_tv);
        ((NumberPicker) picker.findViewById(R.id.week_np)).setValue(10);
        ((NumberPicker) picker.findViewById(R.id.day_np)).setValue(3);
        tap(picker, R.id.save_date);
        tap(state, R.id.save_date);
        // Picker values 10 and 3 show as week 12, day 3 in Persian digits, the same text the
        // dialog's own test expects.
        assertEquals("هفته ۱۲ و روز ۳", ((EditText) register.findViewById(R.id.week_et)).getText().toString());

        tap(register, R.id.register_info_btn);
        // Saving is asynchronous; the stored first name marks it done, and only then are the last
        // name and a non-empty token checked.
        Backend.waitFor(() -> Prefs.getString("first_name", "").equals("مریم"));
        assertEquals("احمدی", Prefs.getString("last_name", ""));
        assertNotEquals("", Prefs.getString("token", ""));
        next(register, MainActivity.class);
    }

    @Test
    public void aProfileTheServerRefusesKeepsTheRegisterScreen() {
        RegisterActivity register = toCodeLayout("09121234572");
        type(register, R.id.code_et, backend.server.lastCode("989121234572"));
        Backend.waitFor(() -> register.findViewById(R.id.first_name_et).isShown());

        type(register, R.id.first_name_et, "مریم‌السادات".repeat(4));  // longer than the server takes
        type(register, R.id.last_name_et, "احمدی");
        tap(register, R.id.week_et);
        Dialog state = ShadowDialog.getLatestDialog();
        tap(state, R.id.not_pregnant_ll);
        tap(state, R.id.save_date);
        tap(register, R.id.register_info_btn);
        // Both conditions are awaited so the checks below run after the refused answer was
        // handled; checking at once would pass before any answer came.
        Backend.waitFor(() -> Prefs.getBoolean("fcm_state", false) && register.findViewById(R.id.register_info_btn).isEnabled());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertFalse(register.isFinishing());
    }

    @Test
    public void aCodeLoginOfANamedUserWhosePushTokenWasSentOpensTheMainScreen() {
        RegisterActivity register = toCodeLayout("09121234571");
        Prefs.putString("first_name", "مریم");  // as an earlier run left them
        // Set after the number is sent but before the code is typed, so they are in place when the
        // code's answer is handled.
        Prefs.putBoolean("fcm_state", true);
        type(register, R.id.code_et, backend.server.lastCode("989121234571"));
        Backend.waitFor(register::isFinishing);
        next(register, MainActivity.class);
    }

    @Test
    public void theLoginScreenDoesNotHoldItsScreenWhileTheServerIsSilent() throws Exception {
        Router.SERVER_URL = "http://127.0.0.1";
        Router.PORT_RES = String.valueOf(backend.server.httpPort());
        LoginActivity login = open(Robolectric.buildActivity(LoginActivity.class));
        type(login, R.id.name, "989121234570");
        tap(login, R.id.register_mobile_btn);
        Backend.waitFor(() -> login.findViewById(R.id.login_btn).isShown());
        type(login, R.id.username, backend.server.lastCode("989121234570"));

        // Port 0 lets the system pick a free port; try-with-resources closes it before the retry
        // below.
        try (ServerSocket silent = new ServerSocket(0)) {  // takes the request and never answers
            Router.PORT_RES = String.valueOf(silent.getLocalPort());
            long start = System.currentTimeMillis();
            tap(login, R.id.login_btn);
            // performClick runs the listener synchronously, so a tap that blocked on the silent
            // server would exceed the 5000 ms bound.
            assertTrue("the tap waited for the server", System.currentTimeMillis() - start < 5000);
        }
        // With the backend's port back, the same button must still log in, so the silent attempt
        // left the screen usable.
        Router.PORT_RES = String.valueOf(backend.server.httpPort());
        tap(login, R.id.login_btn);
        Backend.waitFor(login::isFinishing);
        next(login, MainActivity.class);
    }

    @Test
    public void theCodeInAnIncomingSmsFillsTheCodeField() {
        // With INTRO set and a phone number stored, the register screen opens on its code field,
        // as the assertion checks.
        Prefs.putBoolean("INTRO", true);
        Prefs.putString("phone_number", "989121234567");
        RegisterActivity register = open(Robolectric.buildActivity(RegisterActivity.class));
        assertTrue(register.findViewById(R.id.code_et).isShown());

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu("989350000001", "کد ورود شما به اویویو: ۴۸۲۹۱۷")});
        new SmsReceiver().onReceive(register, sms);
        // The SMS carries the code in Persian digits; the field must end up with the ASCII digits
        // 482917.
        Backend.waitFor(() -> "482917".equals(((EditText) register.findViewById(R.id.code_et)).getText().toString()));
    }

    /** A GSM SMS-DELIVER pdu of a UCS-2 text, as the phone hands it to SMS_RECEIVED receivers. */
    private static byte[] deliverPdu(String from, String text) {
        // 0x00 gives an SMSC address of length zero; 0x04 is an SMS-DELIVER first octet with
        // TP-MMS set.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not octets: 12 for 989350000001. Only the digits 0 to
        // 9 encode correctly.
        pdu.write(from.length());
        pdu.write(0x91);
        // Two digits per octet, the first in the low nibble; an odd count pads the last high
        // nibble with 0xF. For 989350000001 the first octet is 0x89.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        // TP-PID 0x00, then TP-DCS 0x08, which marks the text as UCS-2.
        pdu.write(0x00);
        pdu.write(0x08);
        // The seven-octet service-centre timestamp.
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x01, 0x21, 0x43, 0x65, 0x00});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // TP-UDL is the body's length in octets, written as one byte, so the encoded text must fit
        // in one octet's range.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** Starts the launcher as a new user: it hands over to the intro, whose screen is returned. */
    public static IntroActivity launch() {
        return next(open(Robolectric.buildActivity(RegisterActivity.class)), IntroActivity.class);
    }

    /** Through the intro's four pages and the terms (agree) to the register screen, its server fields set to the backend. */
    public static RegisterActivity toRegisterScreen(IntroActivity intro, Backend backend) {
        for (int page = 0; page < 4; page++) {
            tap(intro, R.id.btn);
        }
        TermsActivity terms = next(intro, TermsActivity.class);
        TextView termsText = terms.findViewById(R.id.terms_tv);
        assertTrue(termsText.isShown());
        assertEquals(terms.getString(R.string.terms), termsText.getText().toString());
        tap(terms, R.id.agree_btn);
        RegisterActivity register = next(terms, RegisterActivity.class);
        type(register, R.id.ip_et, "http://127.0.0.1");
        type(register, R.id.port_socket_et, String.valueOf(backend.server.socketPort()));
        type(register, R.id.port_res_et, String.valueOf(backend.server.httpPort()));
        return register;
    }

    /** The register screen, its code sent to this mobile number. */
    private RegisterActivity toCodeLayout(String mobile) {
        RegisterActivity register = toRegisterScreen(launch(), backend);
        type(register, R.id.phone_et, mobile);
        tap(register, R.id.register_mobile_btn);
        Backend.waitFor(() -> register.findViewById(R.id.code_et).isShown());
        return register;
    }

    /** The activity that {@code from} started, asserted to be a {@code type}, shown; the screens the app finished go. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes and consumes the next intent from the shadow's queue; if nothing was started, the
        // null makes the next line throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T shown = open(Robolectric.buildActivity(type, intent));
        // The && runs close() only for finishing screens; close() returns true, so exactly those
        // leave the list. The screen just opened stays.
        screens.removeIf(screen -> screen.get().isFinishing() && close(screen));
        return shown;
    }

    /** Closes the screens still open, as the system would (with them go their EventBus subscriptions). */
    public static void closeScreens() {
        // close() always returns true, so every screen is closed and the list ends empty.
        screens.removeIf(RegistrationTest::close);
    }

    private static <T extends Activity> T open(ActivityController<T> screen) {
        // Recorded before setup(), so a screen whose setup throws is still closed later.
        screens.add(screen);
        return screen.setup().get();
    }

    private static boolean close(ActivityController<?> screen) {
        screen.close();
        return true;
    }

    private static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private static void tap(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    private static void tap(View view) {
        // A hidden view fails here instead of being clicked unseen.
        assertTrue("not on screen: " + view, view.isShown());
        view.performClick();
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertTrue("not on screen: " + field, field.isShown());
        field.setText(text);
    }
}
