package com.evvivio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.Router;
import com.evvivio.android.classes.HttpRequest;
import com.evvivio.android.classes.PrefsKey;
import com.evvivio.server.BackendServer;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A test rule: the backend replacement on free loopback ports, with the app pointed at it, for each test. */
public class Backend extends ExternalResource {

    /**
     * Given to the server as its only blocked phone; registering it gets 403.
     */
    public static final String BLOCKED = "989350000000";

    public BackendServer server;
    private final Set<String> medics;
    private final List<Map<String, Object>> ads;
    /**
     * Events can arrive from other threads while a test streams over the list.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public Backend() {
        this(Set.of(), List.of());
    }

    /** A backend whose admin has made these phones' users medics and set these advertisements. */
    public Backend(Set<String> medics, List<Map<String, Object>> ads) {
        this.medics = medics;
        this.ads = ads;
    }

    @Override
    protected void before() {
        // Two separate free ports: the first for the socket server, the second for HTTP.
        server = BackendServer.start(freePort(), freePort(), Set.of(BLOCKED), "", medics, ads);
        // Both the stored preferences and Router's fields are pointed at the loopback server.
        Prefs.putString("IP", "http://127.0.0.1");
        Prefs.putString("PORT_SOCKET", String.valueOf(server.socketPort()));
        Prefs.putString("PORT_RES", String.valueOf(server.httpPort()));
        Router.SERVER_URL = "http://127.0.0.1";
        Router.PORT_SOCKET = String.valueOf(server.socketPort());
        Router.PORT_RES = String.valueOf(server.httpPort());
        // Records every EventBus event, so tests can await them.
        EventBus.getDefault().register(this);
    }

    /** Closes the screens the test opened, then stops the backend. */
    @Override
    protected void after() {
        // Screens are closed first, so they leave the EventBus and stop using the socket before it
        // disconnects and the server stops.
        closeScreens();
        EventBus.getDefault().unregister(this);
        AppSocket.getInstance().disconnect();
        server.stop();
    }

    /** Builds and shows a screen, to be closed by {@link #closeScreens()} or when the test ends. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Added at the front, so closeScreens goes newest first.
        screens.add(0, screen);
        return screen.get();
    }

    /** Closes the screens opened so far, newest first, so that they leave the app's EventBus. */
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        screens.clear();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @SuppressWarnings("unchecked")
    public <T> T await(Class<T> type) {
        // Returns the first match, which may come from earlier in the test. Callers clear events
        // to await a fresh one. Fails after 10 seconds.
        waitFor(() -> events.stream().anyMatch(type::isInstance));
        return (T) events.stream().filter(type::isInstance).findFirst().get();
    }

    /** Registers and logs in a phone through the app's HttpRequest, as the register screen does. */
    public String login(String phone) {
        HttpRequest http = HttpRequest.getInstance(MyApplication.context);
        assertEquals(200, http.reg(phone));
        assertEquals(200, http.login(server.lastCode(phone)));
        // The token the login stored in preferences.
        return Prefs.getString("token", "");
    }

    public void connect() {
        AppSocket.getInstance().forceConnect();
        waitFor(() -> AppSocket.connectionState == AppSocket.ConnectionState.connect);
    }

    /** As an earlier run leaves them: the welcome dialog and the tutorials have been seen. */
    public static void seenOverlays() {
        Prefs.putBoolean("WELCOME", true);
        Prefs.putBoolean(PrefsKey.TUTORIAL_1, true);
        Prefs.putBoolean(PrefsKey.TUTORIAL_2, true);
        Prefs.putBoolean(PrefsKey.TUTORIAL_3, true);
    }

    /** The row at this position, laid out in a 1000×4000 list as a screen would; null while it isn't there. */
    public static View item(RecyclerView list, int position) {
        // Measuring and laying out makes the list bind the rows that fit in 1000×4000.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of a TextView in this view; null while the view isn't there. */
    public static String text(View view, int id) {
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, where socket answers arrive, its clock going on with time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the looper's clock on by 20 ms, so delayed posts also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met at the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Real time passes, so the socket and HTTP threads can make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int freePort() {
        // Port 0 asks the system for a free port. The socket is closed on return, so the port is
        // free but not reserved.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
