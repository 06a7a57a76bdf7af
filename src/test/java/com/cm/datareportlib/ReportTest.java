/*
 * Robolectric tests of the report library against a MockWebServer. DEBUG mode should post each
 * event at once to api/v2/record and keep nothing stored. PRODUCT mode should store events and
 * post the oldest ten to api/v2/records once ten are stored; flush sends the rest, and a failed
 * post keeps its batch for a later send. The tests watch the library's background writes through
 * an EventStore on the database named after the package. They also check init guards and
 * EventStore's ordering and removal rules.
 */
package com.cm.datareportlib;

import static com.cm.datareportlib.EventStore.EventType.EVENTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenledex.vpn.AppServer;
import com.fenledex.vpn.TestDevice;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Must match the port that start passes to web.start.
     */
    static final String URL = "http://localhost:8765/";
    /**
     * The ten names track("e", 10) creates, space-joined the way names() returns them; the
     * threshold batch must be exactly these.
     */
    static final String OLDEST = "e0 e1 e2 e3 e4 e5 e6 e7 e8 e9 ";
    final MockWebServer web = new MockWebServer();
    Context ctx;
    EventStore store;

    @Before
    public void start() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        store = new EventStore(ctx, ctx.getPackageName());
        web.start(8765);
    }

    @After
    public void stop() throws Exception {
        web.shutdown();
    }

    static MockResponse answer(boolean ok) {
        // Answers with {"success":true} or {"success":false}; the failure test shows that a false
        // body counts as a failed send.
        return new MockResponse().setBody("{\"success\":" + ok + "}");
    }

    RecordedRequest take(String path) throws Exception {
        // Waits up to 10 s because the library sends from another thread; a null means no request
        // arrived.
        RecordedRequest r = web.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(r);
        assertEquals(path, r.getPath());
        return r;
    }

    static String names(RecordedRequest r) throws Exception {
        return names(AppServer.body(r));
    }

    static String names(JsonObject body) {
        StringBuilder s = new StringBuilder();
        for (JsonElement e : body.getAsJsonArray("events")) {
            // Each event's ename followed by a space, for example "a0 a1 ".
            s.append(e.getAsJsonObject().get("ename").getAsString()).append(' ');
        }
        return s.toString();
    }

    void track(String prefix, int n) {
        for (int i = 0; i < n; i++) {
            Report.getInstance().track(prefix + i);
        }
    }

    void waitCount(int n) throws Exception {
        // Polls every 50 ms for at most 200 rounds (10 s) because inserts happen in the
        // background. It then asserts once, so a timeout fails showing the actual count.
        for (int i = 0; i < 200 && store.getCount(EVENTS) != n; i++) {
            Thread.sleep(50);
        }
        assertEquals(n, store.getCount(EVENTS));
    }

    @Test
    public void debugPostsEachEventAtOnce() throws Exception {
        // Clears the tracker singleton by reflection so that the DEBUG init below takes effect.
        ReflectionHelpers.setStaticField(EventTracker.class, "instance", null);
        Report.init(ctx, URL, Report.ReportMode.DEBUG, "dev-1");
        // With no active network, ntype must come out as "NONE".
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        web.enqueue(answer(true));
        web.enqueue(answer(true));
        // t0 and t1 bracket the call, so the timestamp header and evts must fall between them.
        long t0 = System.currentTimeMillis();
        Report.getInstance().track("open", new JSONObject().put("page", "home"));
        RecordedRequest r = take("/api/v2/record");
        long t1 = System.currentTimeMillis();
        assertEquals(Session.getSid(), r.getHeader("sid"));
        long ts = Long.parseLong(r.getHeader("timestamp"));
        assertTrue(ts >= t0 && ts <= t1);
        JsonObject body = AppServer.body(r), base = body.getAsJsonObject("base");
        JsonObject ev = body.getAsJsonObject("event");
        assertEquals(TestDevice.ANDROID_ID, base.get("andid").getAsString());
        assertEquals("dev-1", base.get("devid").getAsString());
        assertEquals(0, base.get("rtype").getAsInt());
        assertEquals("open", ev.get("ename").getAsString());
        assertEquals("home", ev.getAsJsonObject("properties").get("page").getAsString());
        // evid must end with, and guid start with, the Android ID.
        assertTrue(ev.get("evid").getAsString().endsWith(TestDevice.ANDROID_ID));
        assertTrue(ev.get("guid").getAsString().startsWith(TestDevice.ANDROID_ID));
        long evts = ev.get("evts").getAsLong();
        assertTrue(evts >= t0 && evts <= t1);
        assertEquals("NONE", ev.get("ntype").getAsString());

        Report.getInstance().track("close");
        JsonObject ev2 = AppServer.body(take("/api/v2/record")).getAsJsonObject("event");
        assertEquals("close", ev2.get("ename").getAsString());
        // A track without properties still sends an empty properties object.
        assertEquals(0, ev2.getAsJsonObject("properties").size());
        // guid stays the same across events.
        assertEquals(ev.get("guid"), ev2.get("guid"));
        assertEquals(0, store.getCount(EVENTS));
    }

    @Test
    public void productSendsOldestBatchAtThresholdAndFlushSendsTheRest() throws Exception {
        web.enqueue(answer(true));
        web.enqueue(answer(true));
        // Nine events stay below the threshold: they are stored and nothing is sent.
        track("e", 9);
        waitCount(9);
        assertEquals(0, web.getRequestCount());
        // The tenth event brings a batch of the oldest ten, with rtype 1 where DEBUG sends 0.
        Report.getInstance().track("e9");
        JsonObject body = AppServer.body(take("/api/v2/records"));
        assertEquals(OLDEST, names(body));
        JsonObject base = body.getAsJsonObject("base");
        assertEquals(1, base.get("rtype").getAsInt());
        assertEquals(TestDevice.ANDROID_ID, base.get("devid").getAsString());
        waitCount(0);

        track("a", 2);
        // flush sends the two events that are still below the threshold.
        Report.getInstance().flush();
        assertEquals("a0 a1 ", names(take("/api/v2/records")));
        waitCount(0);
        // flush on an empty store must send nothing within 1 s.
        Report.getInstance().flush();
        assertNull(web.takeRequest(1, TimeUnit.SECONDS));

        // The 2 s header delay keeps this batch in flight, and a flush during it must not post
        // again.
        web.enqueue(answer(true).setHeadersDelay(2, TimeUnit.SECONDS));
        track("e", 10);
        assertEquals(OLDEST, names(take("/api/v2/records")));
        Report.getInstance().flush();
        assertNull(web.takeRequest(1, TimeUnit.SECONDS));
        waitCount(0);
    }

    @Test
    public void failedBatchesStayAndGoWithALaterBatch() throws Exception {
        // Queues a 500, a 204 with no body, {"success":false} and then success. The first three
        // must each count as a failure.
        web.enqueue(new MockResponse().setResponseCode(500));
        web.enqueue(new MockResponse().setResponseCode(204));
        web.enqueue(answer(false));
        web.enqueue(answer(true));
        track("e", 10);
        assertEquals(OLDEST, names(take("/api/v2/records")));
        // After each failure, more "x" events are tracked, at most 50 tries of 200 ms each, until
        // a new post comes. Each post must still start with the same ten oldest events, proving
        // the failed batch stayed stored.
        for (int k = 0; k < 3; k++) {
            RecordedRequest r = null;
            for (int i = 0; i < 50 && r == null; i++) {
                Report.getInstance().track("x");
                r = web.takeRequest(200, TimeUnit.MILLISECONDS);
            }
            assertNotNull(r);
            assertEquals(OLDEST, names(r));
        }
    }

    @Test
    public void getInstanceBeforeInitAndEmptyDeviceIdThrow() {
        // getInstance must throw before init, init with an empty device id must throw, and that
        // failed init must leave getInstance throwing.
        ReflectionHelpers.setStaticField(Report.class, "instance", null);
        assertThrows(RuntimeException.class, Report::getInstance);
        assertThrows(RuntimeException.class, () -> Report.init(ctx, URL, Report.ReportMode.PRODUCT, ""));
        assertThrows(RuntimeException.class, Report::getInstance);
    }

    @Test
    public void storeGivesOldestFirstAndRemovesUpToId() throws Exception {
        // A separate "rules" database keeps these rows apart from the library's store.
        EventStore s = new EventStore(ctx, "rules");
        assertNull(s.getBatch(EVENTS, 5));
        for (int i = 0; i < 3; i++) {
            // insert returns the new count: 1, 2, 3.
            assertEquals(i + 1, s.insert(new JSONObject().put("n", i), EVENTS));
        }
        String[] b = s.getBatch(EVENTS, 2);
        assertEquals("[{\"n\":0},{\"n\":1}]", b[1]);
        // Removing up to the second row's id leaves one row.
        assertEquals(1, s.removeBatch(b[0], EVENTS));
        b = s.getBatch(EVENTS, 5);
        assertEquals("[{\"n\":2}]", b[1]);
        assertEquals(0, s.removeBatch(b[0], EVENTS));
        // Once every row is removed, getBatch returns null again.
        assertNull(s.getBatch(EVENTS, 5));
    }
}
