/*
 * Checks the socket layer's bookkeeping without a server: app start-up under Robolectric, request
 * id numbering, how `Router` adds `RouteMessage`s to and removes them from `ConnectionManager`'s
 * queue, and `HJSONObject`'s handling of an absent child. The queue is emptied before each test,
 * because the manager is a singleton.
 */
package com.evvivio.android.AppSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvivio.android.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private final ConnectionManager manager = ConnectionManager.getInstance();

    @Before
    public void emptyQueue() {
        manager.queue.clear();
    }

    @Test
    public void hostStartsMyApplicationFromTheManifest() {
        // Robolectric builds `MyApplication` from the manifest, and its start-up must set the
        // static context and preferences and register the manager on EventBus.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(MyApplication.context);
        assertNotNull(MyApplication.preferences);
        assertTrue(EventBus.getDefault().isRegistered(manager));
    }

    @Test
    public void requestIdsIncreaseAndSurviveARestart() {
        int first = Router.generateNextId();
        // A `RouteMessage` takes its id from `generateNextId`, so it gets `first + 1`.
        int second = new RouteMessage("Posts", new JSONObject(), RouteMessage.RouteType.get).id;
        assertEquals(first + 1, second);

        // Running `onCreate` again must not restart the numbering: the next id is `second + 1`.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(second + 1, Router.generateNextId());
    }

    @Test
    public void oneQueuedOnOrOffPerChannelAndAnsweredMessagesLeave() {
        RouteMessage on = new RouteMessage("Posts/New", new JSONObject(), RouteMessage.RouteType.on);
        RouteMessage off = new RouteMessage("Posts/New", new JSONObject(), RouteMessage.RouteType.off);
        RouteMessage get = new RouteMessage("Posts", new JSONObject(), RouteMessage.RouteType.get);
        RouteMessage again = new RouteMessage("Posts", new JSONObject(), RouteMessage.RouteType.get);

        // Five messages are executed but four are queued. The second `on` for "Posts/New" is
        // dropped because one is already queued. The `off` for the same channel stays, and both
        // `get`s stay.
        Router.executeRouteMessage(on);
        Router.executeRouteMessage(new RouteMessage("Posts/New", new JSONObject(), RouteMessage.RouteType.on));
        Router.executeRouteMessage(off);
        Router.executeRouteMessage(get);
        Router.executeRouteMessage(again);
        assertEquals(4, manager.queue.size());

        // The answer removes exactly the `get` it names; its twin with the same route remains.
        Router.handleResponse(get, new AppSocket.Status(0, true, null));
        assertFalse(manager.queue.contains(get));
        assertTrue(manager.queue.contains(again));

        // A fresh `on` message for the same channel removes the queued `on`, so `on`s are matched
        // by channel and type rather than by identity. The `off` stays.
        Router.handleResponse(new RouteMessage("Posts/New", new JSONObject(), RouteMessage.RouteType.on), new AppSocket.Status(0, true, null));
        assertFalse(manager.queue.contains(on));
        assertTrue(manager.queue.contains(off));
    }

    @Test
    public void anAbsentChildObjectIsNull() throws Exception {
        // Unlike `JSONObject`, `getJSONObject` returns null for a missing key instead of throwing.
        HJSONObject content = new HJSONObject("{\"id\":7}");
        assertNull(content.getJSONObject("user"));
    }
}
