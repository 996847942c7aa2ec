/*
 * Starts the Game and GlobalGame activities and checks that each puts its own classes behind the
 * shared getInstance calls and sets itself as the static mActivity of each manager. Each start
 * must also pass the battery level and volume keys on, and open its crash screen when the native
 * side reports a crash. GlobalGame also reports launch, deep-link, signup, sale and custom events,
 * which are read back from the AdXConnect log tag. Singletons are reset around each test because
 * those fields are static and would otherwise keep the previous test's activity.
 */
package com.welnotor.dragonfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.nhncorp.skdrgshy.AndroidAdManager;
import com.nhncorp.skdrgshy.AndroidHSPManager;
import com.nhncorp.skdrgshy.AndroidLocalPushManager;
import com.nhncorp.skdrgshy.CrashHandler;
import com.nhncorp.skdrgshy.Game;
import com.nhncorp.skdrgshy.SelectPhotoDelegate;
import com.prinetra.SKDFUS.AndroidAdXManager;
import com.prinetra.SKDFUS.AndroidGlobalHSPManager;
import com.prinetra.SKDFUS.AndroidGlobalLocalPushManager;
import com.prinetra.SKDFUS.GlobalCrashHandler;
import com.prinetra.SKDFUS.GlobalGame;
import com.prinetra.SKDFUS.GlobalSelectPhotoDelegate;
import com.prinetra.SKDFUS.GooglePlayGameManager;
import com.welnotor.testing.Logs;
import com.welnotor.testing.NativeCalls;
import com.welnotor.testing.Statics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Stream;

/** The other versions' starts, Game and GlobalGame, their crash screens, and the Smart Manager screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before @After
    public void reset() {
        Statics.resetSingletons();
    }

    private static void assertRegistered(Activity activity, Class<?>... managers) {
        for (Class<?> manager : managers) {
            // The manager's class name is the failure message, so a failed assert names the class
            // whose mActivity is wrong.
            assertEquals(manager.getName(), activity, ReflectionHelpers.getStaticField(manager, "mActivity"));
        }
    }

    /** A low battery reaches the game while resumed and not once paused; volume keys move the music stream. */
    private void assertBatteryAndVolume(ActivityController<? extends Game> controller) {
        // Level 10 must reach the game as nativeSetBatteryLevel(0); only the send made while
        // resumed may count, so exactly one such line is expected.
        Intent low = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10);
        NativeCalls calls = new NativeCalls();
        app.sendStickyBroadcast(low);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        app.sendStickyBroadcast(low);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("nativeSetBatteryLevel(0)"),
                calls.lines().stream().filter(l -> l.startsWith("nativeSetBatteryLevel")).toList());

        AudioManager audio = controller.get().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // onKeyDown must report the key as handled and raise the music stream one step, from 5 to
        // 6; volume down then brings it back to 5.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** The crash screen the activity started is declared, carries the extras and opens. */
    private void assertCrashScreen(Activity activity, Class<? extends Activity> screen) {
        // The crash report starts the screen from the activity, so the intent is read from that
        // activity's shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // resolveActivity returns null for an activity missing from the manifest.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        assertEquals("1.0", intent.getStringExtra("version"));
        assertEquals("#00 pc 0001", intent.getStringExtra("nativeCallstack"));
        // A screen that finished itself during setup would fail this check.
        assertFalse(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
    }

    @Test
    public void gameStartsWithItsOwnManagersAndOpensCrashHandler() {
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        Game game = controller.get();
        // Classes are compared rather than instances, because each getInstance must hand back this
        // start's own type.
        assertEquals(List.of(AndroidHSPManager.class, SelectPhotoDelegate.class, AndroidLocalPushManager.class),
                Stream.of(AndroidHSPManager.getInstance(), SelectPhotoDelegate.getInstance(), AndroidLocalPushManager.getInstance())
                        .map(Object::getClass).toList());
        // AndroidAnalyticsManager is written in full since both packages have a class of that
        // name.
        assertRegistered(game, AndroidHSPManager.class, SelectPhotoDelegate.class, AndroidLocalPushManager.class,
                AndroidAdManager.class, com.nhncorp.skdrgshy.AndroidAnalyticsManager.class);
        assertBatteryAndVolume(controller);

        Game.onNativeCrashed("1.0", "#00 pc 0001");
        assertCrashScreen(game, CrashHandler.class);
    }

    @Test
    public void globalGameStartsWithItsOwnManagersReportsToAdXAndOpensGlobalCrashHandler() {
        // The ADXID query value ad42 is expected back in the DeepLinkLaunch event.
        Intent link = new Intent(app, GlobalGame.class).setData(Uri.parse("dragonfriends://open?ADXID=ad42"));
        ActivityController<GlobalGame> controller = Robolectric.buildActivity(GlobalGame.class, link).setup();
        GlobalGame game = controller.get();
        assertEquals(List.of(AndroidGlobalHSPManager.class, GlobalSelectPhotoDelegate.class, AndroidGlobalLocalPushManager.class),
                Stream.of(AndroidHSPManager.getInstance(), SelectPhotoDelegate.getInstance(), AndroidLocalPushManager.getInstance())
                        .map(Object::getClass).toList());
        assertRegistered(game, AndroidHSPManager.class, SelectPhotoDelegate.class, AndroidLocalPushManager.class,
                AndroidAdXManager.class, GooglePlayGameManager.class, com.prinetra.SKDFUS.AndroidAnalyticsManager.class);

        // First run: no earlier install's resources, so not an update; the run marker is stored.
        assertTrue(game.getPreferences(Context.MODE_PRIVATE).getBoolean("isClientFirstInstall", false));
        AndroidAdXManager.SendSignupEvent("F");
        AndroidAdXManager.SendPurchaseEvent("0.99", "USD");
        AndroidAdXManager.SendCustomEvent("Tutorial", "done", "step5");
        // Empty event fields show as doubled or trailing spaces; ad42 from the link is the only
        // deep-link value.
        assertEquals(List.of("getAdXConnectInstance false 0", "getAdXConnectEventInstance Launch  ",
                "getAdXConnectEventInstance DeepLinkLaunch ad42 ", "getAdXConnectEventInstance SignUp F ",
                "getAdXConnectEventInstance Sale 0.99 USD", "getAdXConnectEventInstance Tutorial done  step5"),
                Logs.of("AdXConnect"));
        assertBatteryAndVolume(controller);

        GlobalGame.onNativeCrashed("1.0", "#00 pc 0001");
        assertCrashScreen(game, GlobalCrashHandler.class);

        // A later run finds the marker: again not an update, and no deep link this time.
        Statics.resetSingletons();
        // Clears the log so only the second start's AdX lines are compared.
        ShadowLog.clear();
        // Built without the link intent, so no DeepLinkLaunch is logged.
        Robolectric.buildActivity(GlobalGame.class).setup();
        assertEquals(List.of("getAdXConnectInstance false 0", "getAdXConnectEventInstance Launch  "), Logs.of("AdXConnect"));
    }

    @Test
    public void smartManagerScreenIsDeclaredAndClosesAtOnce() {
        Intent intent = new Intent(app, AvoidSmartManagerActivity.class);
        // The screen is declared in the manifest, yet it finishes during its own setup.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        assertTrue(Robolectric.buildActivity(AvoidSmartManagerActivity.class, intent).setup().get().isFinishing());
    }
}
