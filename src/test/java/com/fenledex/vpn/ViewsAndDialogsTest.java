/*
 * Robolectric tests of the switch buttons, the tips cover and the three DialogUtils dialogs, each
 * built on a plain Activity while AppServer answers reports. The dialog tests share one pattern.
 * show displays a dialog through a Runnable and checks it; adClosesDialog lets the ad load and
 * taps its title; click reshows the dialog and taps one button, while the recording listener
 * proves which single callback ran. After the clicks, flushReports fetches the sent batch and
 * reported looks for each expected Click event.
 */
package com.fenledex.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.fenledex.vpn.utils.*;
import com.fenledex.vpn.views.*;
import com.google.gson.*;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewsAndDialogsTest {
    @Rule
    public final AppServer server = new AppServer();
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and call list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /**
     * Proxy listener that appends the name of every method invoked on it to calls and returns
     * null, which suits void callbacks.
     */
    private final DialogUtils.ConnectFailListener listener = (DialogUtils.ConnectFailListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{DialogUtils.ConnectFailListener.class},
            (p, m, a) -> calls.add(m.getName()) ? null : null);

    /**
     * Byte count as text, n megabytes times 2^20: mb(250) is 262144000.
     */
    private static String mb(long n) {
        return String.valueOf(n << 20);
    }

    /**
     * The ring's progress is the used share of the total as a percentage.
     */
    private static void assertFlow(View b, String text, int ring) {
        assertEquals(text, ((TextView) b.findViewById(R.id.tv_total)).getText().toString());
        assertEquals(ring, ((RingProgressBar) b.findViewById(R.id.progress_bar)).getProgress());
    }

    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void vpnSwitchButton() {
        ACache cache = ACache.get(activity);
        // Stored before the button is built, and the button shows it without a refreshFlow call.
        cache.put(Constants.CURRENTFLOW, mb(250));
        VpnSwitchButton b = new VpnSwitchButton(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(b);
        ImageView link = b.findViewById(R.id.iv_link);
        View circle = b.findViewById(R.id.vpn_bg_circural);
        // mAnimLoadingSet is private, so reflection fetches the animator to check its duration and
        // state.
        Animator spin = ReflectionHelpers.getField(b, "mAnimLoadingSet");
        assertEquals(R.drawable.link_no, res(link.getDrawable()));
        assertEquals(R.drawable.vpn_close_bg, res(b.findViewById(R.id.vpn_bg).getBackground()));
        // 250 MB of the 500 MB total, which is shown when no TOTALFLOW is cached, gives a ring of
        // 50.
        assertFlow(b, "250MB/500MB", 50);

        b.setState(VpnSwitchButton.STATE_LOADING);
        // Loading spins with a 2000 ms period; success keeps the same animator at 50000 ms, a slow
        // spin.
        assertEquals(2000, spin.getDuration());
        assertTrue(spin.isStarted());
        b.setState(VpnSwitchButton.STATE_SUCC);
        assertEquals(R.drawable.link_yes, res(link.getDrawable()));
        assertEquals(View.VISIBLE, circle.getVisibility());
        assertEquals(50000, spin.getDuration());
        b.setState(VpnSwitchButton.STATE_NORMAL);
        assertEquals(View.INVISIBLE, circle.getVisibility());

        cache.put(Constants.CURRENTFLOW, mb(100));
        b.refreshFlow();
        assertFlow(b, "100MB/500MB", 20);
        // A cached TOTALFLOW replaces the 500 MB total: 100 of 1000 gives 10.
        cache.put(Constants.TOTALFLOW, mb(1000));
        b.refreshFlow();
        assertFlow(b, "100MB/1000MB", 10);
    }

    @Test
    public void vpnSwitchButton2() {
        VpnSwitchButton2 b = new VpnSwitchButton2(activity, Robolectric.buildAttributeSet().build());
        View vpn = b.findViewById(R.id.iv_vpn);
        Animator rotation = ReflectionHelpers.getField(b, "mRotation");
        assertEquals(R.drawable.a01_min, res(vpn.getBackground()));
        b.setState(VpnSwitchButton2.STATE_LOADING);
        assertEquals(1000, rotation.getDuration());
        b.setState(VpnSwitchButton2.STATE_SUCC);
        assertEquals(R.drawable.a33_min, res(vpn.getBackground()));
        assertEquals(20000, rotation.getDuration());
        b.setState(VpnSwitchButton2.STATE_SUCC_ANIM);
        // The success animation state sets a frame animation as the background and starts it.
        assertTrue(((AnimationDrawable) vpn.getBackground()).isRunning());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tipsCover() {
        TipsCoverView v = new TipsCoverView(activity);
        assertEquals(0x7f000000, ((ColorDrawable) v.getBackground()).getColor());
        Canvas canvas = new Canvas(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        // The shadow canvas records draw calls as text; before a location is set, no bitmap is
        // drawn.
        assertFalse(shadowOf(canvas).getDescription().contains("Bitmap for"));
        v.setCircleLocation(new int[]{100, 200, 500, 600});
        v.draw(canvas);
        // 20dp = 40px at xhdpi; legacy graphics keeps the mdpi guide.png at 200x120.
        assertTrue(shadowOf(canvas).getDescription().endsWith("guide at (340,480)"));
    }

    @Test
    public void quitDialog() throws Exception {
        // Kept as a Runnable because click shows a fresh dialog for each button.
        Runnable s = () -> DialogUtils.showQuitDialog(activity, R.string.app_name, listener);
        Dialog d = show(s);
        assertEquals("Fenledex VPN", text(d, R.id.tv_title));
        assertEquals("Quit", text(d, R.id.btn_ok));
        // The loaded ad's title carries this unit id.
        adClosesDialog(d, "10910");
        click(s, R.id.btn_ok, "onYesClick");
        click(s, R.id.btn_cancel, "onNoClick");
        // One flush after all the clicks collects their events in a single batch.
        JsonArray e = server.flushReports();
        reported(e, "action", "ActionItem_dialog_quit_quit");
        reported(e, "action", "ActionItem_dialog_quit_cancel");
        reported(e, "ad_name", "ad_dialog_quit");
    }

    @Test
    public void disconnectDialog() throws Exception {
        Runnable s = () -> DialogUtils.showDisconnectedDialog(activity, listener);
        Dialog d = show(s);
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_title).getVisibility());
        assertEquals("Are you sure you want to disconnect?", text(d, R.id.tv_title));
        assertEquals("Disconnect", text(d, R.id.btn_ok));
        adClosesDialog(d, "10911");
        click(s, R.id.btn_ok, "onYesClick");
        click(s, R.id.btn_cancel, "onNoClick");
        JsonArray e = server.flushReports();
        reported(e, "action", "ActionItem_dialog_disconnect_disconnect");
        reported(e, "action", "ActionItem_dialog_disconnect_cancel");
        reported(e, "ad_name", "ad_dialog_disconnect");
    }

    @Test
    public void connectionFailDialog() throws Exception {
        Runnable s = () -> DialogUtils.showConnectionFailDialog(activity, listener);
        Dialog d = show(s);
        assertEquals("Connection failed", text(d, R.id.tv_title));
        assertEquals("Retry", text(d, R.id.btn_ok));
        adClosesDialog(d, "10912");
        click(s, R.id.btn_ok, "onYesClick");
        click(s, R.id.btn_cancel, "onNoClick");
        click(s, R.id.btn_try_hot, "onTryHotClick");
        click(s, R.id.btn_change_server, "onChangeServerClick");
        JsonArray e = server.flushReports();
        // The retry, cancel, try-hot and change-server taps each report their own action.
        for (String a : new String[]{"retry", "cancel", "try_hot", "change_server"}) {
            reported(e, "action", "ActionItem_dialog_connect_fail_" + a);
        }
        reported(e, "ad_name", "ad_dialog_connect_fail");
    }

    /**
     * The newest dialog must be showing and must not close on an outside touch.
     */
    private static Dialog show(Runnable r) {
        r.run();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelableOnTouchOutside());
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void adClosesDialog(Dialog d, String unit) {
        // Runs main-thread tasks so the ad can load and fill in its title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad " + unit + " #1", text(d, R.id.tv_adtitle));
        d.findViewById(R.id.tv_adtitle).performClick();
        assertFalse(d.isShowing());
    }

    private void click(Runnable s, int id, String callback) {
        Dialog d = show(s);
        // Cleared after showing so that only the tap's callback is recorded; the check then
        // demands exactly one.
        calls.clear();
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
        assertEquals("[" + callback + "]", calls.toString());
    }

    /**
     * Passes on the first Click event whose properties include key=value and page Main; other
     * properties are ignored, and JsonElement equality compares the values. Fails with a message
     * listing all events.
     */
    private static void reported(JsonArray events, String key, String value) {
        JsonObject want = new JsonObject();
        want.addProperty(key, value);
        want.addProperty("page", "Main");
        for (JsonElement e : events) {
            JsonObject o = e.getAsJsonObject(), p = o.getAsJsonObject("properties");
            if (o.get("ename").getAsString().equals("Click") && p.entrySet().containsAll(want.entrySet())) {
                return;
            }
        }
        fail(value + " not in " + events);
    }
}
