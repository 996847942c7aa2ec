/*
 * Launches the game in Robolectric. It checks that the launcher intent opens WelnotorGame with an
 * EngineGLSurfaceView as its content, and that battery broadcasts reach the native game. It then
 * checks that ClipboardThread reads the primary clip once and stops.
 */
package com.welnotor.dragonfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;

import com.welnotor.engine.EngineGLSurfaceView;
import com.welnotor.testing.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelnotorGameTest {

    private static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void launcherShowsTheEngineViewAndReportsTheBatteryToTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is resolved from the package manager, so this fails if the
        // manifest's launcher entry stops pointing at WelnotorGame.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(WelnotorGame.class, main);

        Activity game = Robolectric.buildActivity(main, launch).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof EngineGLSurfaceView);

        // Made after launch, so NativeCalls only sees lines written from here on, not those of
        // startup.
        NativeCalls calls = new NativeCalls();
        app.sendStickyBroadcast(battery(40, 0));
        app.sendStickyBroadcast(battery(50, 0));
        app.sendStickyBroadcast(battery(10, BatteryManager.BATTERY_PLUGGED_AC));
        // Idling the main Looper lets the receivers run for the three sticky broadcasts in order.
        // The expected 0, 1, 1 means 40% unplugged reports 0, while 50% unplugged and 10% on AC
        // both report 1.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> lines = calls.lines();
        // Other native calls may be logged meanwhile, so only the battery lines are compared.
        assertEquals(List.of("nativeSetBatteryLevel(0)", "nativeSetBatteryLevel(1)", "nativeSetBatteryLevel(1)"),
                lines.stream().filter(l -> l.startsWith("nativeSetBatteryLevel")).toList());
    }

    @Test
    public void clipboardThreadReadsTheClipOnceAndEnds() throws Exception {
        Activity game = Robolectric.buildActivity(WelnotorGame.class).setup().get();
        // The clip is set before the thread starts, so its one read finds it.
        game.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("code", "DRAGON-42"));
        ClipboardThread thread = new ClipboardThread();
        thread.register(game);
        thread.start();
        thread.join(5000);
        // The join allows five seconds; a thread that kept running would still be alive here.
        assertFalse(thread.isAlive());
        assertEquals("DRAGON-42", thread.getValue());
    }
}
