/*
 * Manual start-up run under Robolectric that makes no assertions. It launches the server script
 * under stubs as a separate JVM on port 8765, copies that process's output to the console, and
 * polls the port until it accepts connections. It then builds the activity named by the launch
 * intent, waits for the first tab's list to show rows, and prints each tab's title and row titles.
 * Finally it draws the window's decor view into a PNG. Native graphics mode is needed so that this
 * drawing produces real pixels.
 */
package com.fenledex.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q test -Dtest=StartApp; not part of the tests): starts the
 * stand-in server from stubs/ on server_url's port, then the app as Android would (APP, then the
 * launch intent's activity), prints what the server list screen holds, writes target/screen.png
 * and stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Running a .java file directly uses the JDK's single-file source launcher; stderr is
        // merged into stdout so one reader sees both.
        Process server = new ProcessBuilder("java", "stubs/StandInServer.java", "8765").redirectErrorStream(true).start();
        // Reading the output on its own thread keeps the child from blocking once its pipe buffer
        // fills.
        new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream())).lines()
                .forEach(System.out::println)).start();
        try {
            // At most 100 checks, 100 ms apart, about ten seconds, before giving up.
            for (int i = 0; !listening(); i++) {
                if (i == 100) throw new IllegalStateException("stand-in server did not start");
                Thread.sleep(100);
            }
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Only the first tab is waited for; the other tab is printed as it stands.
            for (int i = 0; i < 100 && rows(activity, 0) == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ViewPager pager = activity.findViewById(R.id.view_pager);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                System.out.println("Tab: " + pager.getAdapter().getPageTitle(page));
                // Page index is used as the fragment list index, so the fragment manager must list
                // fragments in page order.
                RecyclerView recycler = recycler(activity, page);
                for (int row = 0; row < recycler.getChildCount(); row++) {
                    System.out.println("  " + ((TextView) recycler.getChildAt(row).findViewById(R.id.tv_title)).getText());
                }
            }
            View screen = activity.getWindow().getDecorView();
            // Bitmap.createBitmap throws if the decor view has zero width or height, so the view
            // must already have been laid out by setup().
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png");
        } finally {
            // Destroying the process in finally keeps the server from outliving the run when a
            // step fails.
            server.destroy();
        }
    }

    private static boolean listening() {
        // A successful connect means the server is listening; the socket is closed straight away.
        try (Socket ignored = new Socket("localhost", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static RecyclerView recycler(FragmentActivity activity, int page) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        return fragment.getView().findViewById(R.id.recycler);
    }

    private static int rows(FragmentActivity activity, int page) {
        return recycler(activity, page).getChildCount();
    }
}
