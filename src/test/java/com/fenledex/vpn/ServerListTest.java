/*
 * Robolectric tests of the server list screen, with AppServer supplying the list. launch builds
 * ServerListActivity and, through await, pumps the main looper until the VIP and free tabs each
 * lay out the wanted number of rows. fragment picks a tab by its IS_VIP argument, and list forces
 * a layout so that rows exist as child views. The tests check row content per tab, that the list
 * is cached, pull-to-refresh on success and on four kinds of failure, and what tapping a row does
 * and reports.
 */
package com.fenledex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.vpn.activity.ServerListActivity;
import com.fenledex.vpn.activity.VIPActivity;
import com.fenledex.vpn.bean.EventBean;
import com.fenledex.vpn.fragment.ServerListFragment;
import com.google.gson.JsonElement;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    @Rule
    public final AppServer server = new AppServer();

    /**
     * Tries up to 100 times, about five seconds: idle runs tasks queued on the main thread, and
     * the sleep gives background work such as network calls time to finish. The final check fails
     * the test if the condition never held.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static ServerListFragment fragment(ServerListActivity a, boolean vip) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Every fragment in the manager must carry arguments, since they are read without a
            // null check.
            if (f.getArguments().getBoolean(ServerListFragment.IS_VIP) == vip) {
                return (ServerListFragment) f;
            }
        }
        // No tab of the wanted kind fails the test.
        throw new AssertionError();
    }

    static RecyclerView list(ServerListActivity a, boolean vip) {
        RecyclerView r = fragment(a, vip).getView().findViewById(R.id.recycler);
        // Robolectric does not lay views out on its own, and a RecyclerView creates row views only
        // during layout, so without this getChildCount stays 0; rows past the 800-pixel height are
        // not created.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 800);
        return r;
    }

    static ServerListActivity launch(int rows) throws Exception {
        ServerListActivity a = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // list is called afresh on each try, so every check sees rows bound from the latest data.
        await(() -> list(a, true).getChildCount() == rows && list(a, false).getChildCount() == rows);
        return a;
    }

    static int res(View row, int id) {
        ImageView v = row.findViewById(id);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void tabsListServersWithFlagsBadgeAndSignal() throws Exception {
        ServerListActivity a = launch(3);
        RecyclerView vip = list(a, true), free = list(a, false);
        String[] names = {"Singapore", "United States", "Japan"};
        // Japan has no flag of its own in these rows and uses the default one.
        int[] flags = {R.drawable.flag_sg, R.drawable.flag_us, R.drawable.flag_defaut};
        int[] signals = {R.drawable.server_signal_4, R.drawable.server_signal_4, R.drawable.server_signal_3};
        for (int i = 0; i < 3; i++) {
            View v = vip.getChildAt(i), f = free.getChildAt(i);
            assertEquals(names[i], title(v));
            assertEquals(names[i], title(f));
            assertEquals(flags[i], res(v, R.id.iv_flag));
            assertEquals(flags[i], res(f, R.id.iv_flag));
            assertEquals(View.VISIBLE, v.findViewById(R.id.iv_vip).getVisibility());
            assertEquals(View.GONE, f.findViewById(R.id.iv_vip).getVisibility());
            // VIP rows show no signal icon, while free rows show one.
            assertNull(((ImageView) v.findViewById(R.id.iv_signal)).getDrawable());
            assertEquals(signals[i], res(f, R.id.iv_signal));
        }

        // The list now cached is shown by a new launcher without asking the server again.
        int requests = server.web.getRequestCount();
        ServerListActivity again = launch(3);
        assertEquals("Japan", title(list(again, false).getChildAt(2)));
        assertEquals(requests, server.web.getRequestCount());
    }

    @Test
    public void refreshReplacesRowsAndFailuresToastAndStopSpinner() throws Exception {
        ServerListActivity a = launch(3);
        ServerListFragment f = fragment(a, false);
        SwipeRefreshLayout spinner = f.getView().findViewById(R.id.swipeRefreshLayout);
        // The new response applies to the next request the dispatcher answers.
        server.serverList = new MockResponse().setBody("[{\"country\":\"Germany\",\"ccode\":\"DE\"},"
                + "{\"country\":\"Japan\",\"ccode\":\"JP\"}]");
        // The spinner is turned on first so that the await below waits for the fragment to turn it
        // off; otherwise the await would pass at once.
        spinner.setRefreshing(true);
        f.onRefresh();
        await(() -> !spinner.isRefreshing());
        RecyclerView rows = list(a, false);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Germany", title(rows.getChildAt(0)));
        assertEquals(R.drawable.flag_de, res(rows.getChildAt(0), R.id.iv_flag));

        // HTTP 500, a dropped connection, a JSON object where an array is expected, and an empty
        // body must each end with the try-later toast and a stopped spinner.
        MockResponse[] failures = {new MockResponse().setResponseCode(500),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START),
                new MockResponse().setBody("{\"servers\":[]}"), new MockResponse().setBody("")};
        for (MockResponse failure : failures) {
            server.serverList = failure;
            // Clearing old toasts makes the check below see only a toast shown in this round.
            ShadowToast.reset();
            spinner.setRefreshing(true);
            f.onRefresh();
            await(() -> !spinner.isRefreshing());
            assertEquals(a.getString(R.string.plz_try_later), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * EventBus subscriber that keeps the last ServerList2login event posted; the handler must be
     * public for EventBus to register it.
     */
    public static class Chosen {
        public EventBean.ServerList2login event;

        @Subscribe
        public void on(EventBean.ServerList2login e) {
            event = e;
        }
    }

    @Test
    public void tapsReportCountryAndOpenVipOrHandServerToLogin() throws Exception {
        ServerListActivity a = launch(3);
        list(a, true).getChildAt(0).performClick();
        // A VIP row opens VIPActivity and leaves the list open.
        assertEquals(VIPActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.isFinishing());

        Chosen chosen = new Chosen();
        // Unregistering in finally keeps the subscriber off the default bus for later tests, even
        // if the click throws.
        EventBus.getDefault().register(chosen);
        try {
            // EventBus delivers on the posting thread by default, so the event is already stored
            // when the click returns.
            list(a, false).getChildAt(1).performClick();
        } finally {
            EventBus.getDefault().unregister(chosen);
        }
        assertEquals("United States", chosen.event.ssConfigInfo.country);
        assertTrue(a.isFinishing());

        StringBuilder clicks = new StringBuilder();
        // Both taps report a Click event with the row's country, in tap order: Singapore from the
        // VIP row, then United States from the free row.
        for (JsonElement e : server.flushReports()) {
            if (e.getAsJsonObject().get("ename").getAsString().equals("Click")) {
                clicks.append(e.getAsJsonObject().getAsJsonObject("properties").get("country").getAsString()).append(';');
            }
        }
        assertEquals("Singapore;United States;", clicks.toString());
    }
}
