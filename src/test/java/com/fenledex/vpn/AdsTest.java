/*
 * Robolectric tests of the ad and report behaviour of the VIP screen, the test screen and ADUtils,
 * with the AppServer rule as backend. Each test drives views or calls ad listener callbacks
 * directly. It then reads the reported events from server.flushReports and compares them in order
 * with "ename key=value" strings. Ad time values are taken out of those strings and checked on
 * their own as short or long codes, since exact durations change from run to run.
 */
package com.fenledex.vpn;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.vpn.activity.TestActivity;
import com.fenledex.vpn.activity.VIPActivity;
import com.fenledex.vpn.utils.ADUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.JsonElement;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Result strings and page and ad names as they appear in reports; M and VIP match values from
     * Fields.
     */
    static final String S = "Result_Succ", F = "Result_Fail", VIP = "ad_vip_page", M = "Main";
    /**
     * The title|description|button text that the ad block shows for the ad this setup serves, in
     * the form ad() builds.
     */
    static final String AD = "Ad 10871 #1|Placeholder ad for unit 10871|Install";
    @Rule public AppServer server = new AppServer();
    final List<Long> times = new ArrayList<>();

    static void idle() {
        // Runs the tasks posted to the main looper so that asynchronous callbacks land before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView tv(View v, int id) {
        return v.findViewById(id);
    }

    static String ad(View v) {
        return tv(v, R.id.tv_adtitle).getText() + "|" + tv(v, R.id.tv_addesc).getText() + "|"
                + tv(v, R.id.tv_install).getText();
    }

    static MvNativeHandler.NativeAdListener listener(Activity a) {
        // Reaches by reflection through BaseActivity's mNativeHandle to the handler's listener, so
        // tests can deliver load results directly.
        return getField(getField(a, "mNativeHandle"), "adListener");
    }

    static NativeExpressAdView nativeExpress(Activity a) {
        NativeExpressAdView v = new NativeExpressAdView(a);
        v.setAdSize(new AdSize(320, 150));
        v.setAdUnitId("YOUR_NATIVE_EXPRESS_UNIT_ID");
        return v;
    }

    static void fire(AdListener l) {
        l.onAdLoaded();
        // Load success, a load failure with code 3, then opened; the expected lists show these as
        // a succeeded Show, a failed Show and a Click.
        l.onAdFailedToLoad(3);
        l.onAdOpened();
    }

    /** Flushed events as "ename k=v ..."; times apart. */
    List<String> events() throws Exception {
        List<String> out = new ArrayList<>();
        // Each event becomes its ename followed by " key=value" per property; time values go into
        // times instead.
        for (JsonElement e : server.flushReports()) {
            StringBuilder s = new StringBuilder(e.getAsJsonObject().get("ename").getAsString());
            for (Map.Entry<String, JsonElement> p : e.getAsJsonObject().getAsJsonObject("properties").entrySet()) {
                if (p.getKey().equals("time")) {
                    times.add(p.getValue().getAsLong());
                } else {
                    s.append(' ').append(p.getKey()).append('=').append(p.getValue().getAsString());
                }
            }
            out.add(s.toString());
        }
        return out;
    }

    /** Times as L (at least the 300 ms slept) or S (less). */
    void assertTimes(String regex) {
        String c = "";
        for (long t : times) {
            // Maps each time to one character: negative or above 9999 gives X, below 300 gives S,
            // otherwise L. Times [120, 350] give "SL", which must match the regex.
            c += t < 0 || t > 9999 ? "X" : t < 300 ? "S" : "L";
        }
        assertTrue(times + regex, c.matches(regex));
    }

    static String show(String r, String p, String n) {
        // Reuses click's text after "Click " (6 characters): show(S, "VIP", VIP) gives "Show
        // result=Result_Succ page=VIP ad_name=ad_vip_page".
        return "Show result=" + r + " " + click(p, n).substring(6);
    }

    static String click(String p, String n) {
        return "Click page=" + p + " ad_name=" + n;
    }

    @Test
    public void vipPlansToastReportPriceAndBackCloses() throws Exception {
        VIPActivity a = Robolectric.buildActivity(VIPActivity.class).setup().get();
        idle();
        RecyclerView list = a.findViewById(R.id.recycler);
        String[] plans = {"$3 500KB/s", "$5 500KB/s", "$8 1MB/s", "$15 1MB/s"};
        // The VIP ad's Show is expected before any plan click.
        List<String> expected = new ArrayList<>(asList(show(S, "VIP", VIP)));
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View card = list.getLayoutManager().findViewByPosition(i);
            assertEquals(plans[i], tv(card, R.id.tv_price).getText() + " " + tv(card, R.id.tv_traffic).getText());
            // Each buy card shows a toast and reports a click whose value is only the price, for
            // example "$3".
            card.findViewById(R.id.cv_buy).performClick();
            assertEquals(i + 1, ShadowToast.shownToastCount());
            expected.add("Click page=VIP action=ActionItem_pay value=" + plans[i].split(" ")[0]);
        }
        assertEquals(a.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(expected, events());
    }

    @Test
    public void vipAdShowsClicksReloadsAndFailsOffline() throws Exception {
        VIPActivity a = Robolectric.buildActivity(VIPActivity.class).setup().get();
        idle();
        View block = a.findViewById(R.id.ll_ad);
        assertEquals(AD, ad(block));
        // Clicks on the title, cover and install button each report a Click.
        for (int id : new int[] {R.id.tv_adtitle, R.id.iv_cover, R.id.tv_install}) {
            block.findViewById(id).performClick();
        }
        // Delivering a campaign refills the block and counts as a Show; the empty list that
        // follows is expected as a failed Show.
        listener(a).onAdLoaded(singletonList(new Campaign("Name", "Desc", "", "pkg")), 0);
        assertEquals("Name|Desc|Install", ad(block));
        listener(a).onAdLoaded(new ArrayList<Campaign>(), 0);

        // Clearing the text lets the later assertion prove that the block was refilled.
        tv(block, R.id.tv_install).setText("");
        // Refresh opens a popup, and tapping its first item reloads the ad.
        block.findViewById(R.id.iv_refresh).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        // The 300 ms sleep makes this reload's time long.
        Thread.sleep(300);
        idle();
        assertEquals(AD, ad(block));

        // Offline, a new VIP screen's load is reported as a failed Show.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(VIPActivity.class).setup();
        idle();
        String s = show(S, "VIP", VIP), c = click("VIP", VIP), f = show(F, "VIP", VIP);
        assertEquals(asList(s, c, c, c, s, f, s, f), events());
        // Five times for the five Shows: the third must be short and the fourth at least 300 ms.
        assertTimes("..SL.");
    }

    @Test
    public void testScreenLoadsFromFirstButtonOnly() {
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        View block = a.findViewById(R.id.ll_ad);
        // Buttons 2 to 4 do not load the ad, so the block keeps an empty title and description.
        for (int id : new int[] {R.id.btn_2, R.id.btn_3, R.id.btn_4}) {
            a.findViewById(id).performClick();
        }
        idle();
        assertEquals("||Install", ad(block));
        tv(block, R.id.tv_install).setText("");
        // Only the first button loads the ad into the block.
        a.findViewById(R.id.btn_1).performClick();
        idle();
        assertEquals(AD, ad(block));
        listener(a).onAdLoaded(singletonList(new Campaign("Name", "Desc", "", "pkg")), 0);
        // On this screen the button text comes out as lowercase "install".
        assertEquals("Name|Desc|install", ad(block));
    }

    @Test
    public void bannerAndNativeExpressReport() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AdView banner = new AdView(a);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId("YOUR_BANNER_UNIT_ID");
        String q = "ad_dialog_quit";
        // Banner results are reported under page Main and the quit-dialog ad name.
        ADUtils.refreshBanner(banner, M, q);
        NativeExpressAdView ne = nativeExpress(a);
        ADUtils.refreshNativeExpress(a, ne, "VIP", VIP);
        Thread.sleep(300);
        // The banner reports a succeeded Show, a failed Show and a Click.
        fire(banner.getAdListener());
        ne.getAdListener().onAdLoaded();
        // Once the host is finishing, the expected list shows a later load as a failed Show.
        a.finish();
        fire(ne.getAdListener());
        assertEquals(asList(show(S, M, q), show(F, M, q), click(M, q), show(S, "VIP", VIP),
                show(F, "VIP", VIP), show(F, "VIP", VIP), click("VIP", VIP)), events());
        // Each ad's first result after the sleep must be long, and the results that follow at once
        // short.
        assertTimes("LSLSS");
    }

    @Test
    public void dialogAdAndFullScreenReport() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog g = new Dialog(a);
        g.show();
        NativeExpressAdView ne = nativeExpress(a);
        final boolean[] opened = {false};
        String d = "ad_dialog_disconnect", f = "ad_dialog_connect_fail";
        // The caller's own listener must still get onAdOpened, which is checked below.
        ADUtils.refreshDialogAD(g, ne, M, d, new AdListener() {
            @Override
            public void onAdOpened() {
                opened[0] = true;
            }
        });
        // The full-screen ad's listener is read later by reflection from ADUtils' static
        // mInterstitialAd.
        ADUtils.showFullScreen(M, f);
        Thread.sleep(300);
        ne.getAdListener().onAdLoaded();
        // After the dialog is dismissed, a load is expected as a failed Show.
        g.dismiss();
        fire(ne.getAdListener());
        assertTrue(opened[0]);
        fire(((InterstitialAd) getStaticField(ADUtils.class, "mInterstitialAd")).getAdListener());
        assertEquals(asList(show(S, M, d), show(F, M, d), show(F, M, d), click(M, d), show(S, M, f), show(F, M, f),
                click(M, f)), events());
        // Long for the dialog ad's first Show after the sleep, short for its next two, then long
        // and short for the full-screen ad.
        assertTimes("LSSLS");
    }
}
