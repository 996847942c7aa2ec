/*
 * Exercises the GCM push path of the game's Google build: registration at startup, ids kept per
 * app version, and incoming messages sent either to the running game or to a notification.
 * startGame builds the game activity, then waits for AsyncTask's serial executor to drain by
 * queueing a latch behind the registration task. Messages are broadcast to GcmBroadcastReceiver.
 * When the game's activity is reported on top, the message goes straight to native code. Otherwise
 * GcmIntentService is started wakefully, and runGcmIntentService runs it by hand so that it posts
 * the notification and releases the wake lock. inFront sets what the ActivityManager reports on
 * top, and NativeCalls output is filtered to pushResultISP lines, whose first argument is 1 for an
 * id and 2 for a message.
 */
package com.welnotor.androidpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;

import com.welnotor.dragonfriends.WelnotorGame;
import com.welnotor.testing.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** GCM push of the Google build: AndroidISPHandler starts AndroidPush, as market_code is "google". */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
    /**
     * This is the broadcast action GCM uses for an incoming message.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /** Starts the game and waits for AndroidPush's background registration, if any. */
    private static void startGame() throws InterruptedException {
        Robolectric.buildActivity(WelnotorGame.class).setup();
        // The serial executor runs tasks one at a time in order, so the latch opens only after any
        // task queued during setup has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The ten-second bound makes a stuck registration fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static List<String> pushLines(NativeCalls calls) {
        // Only push results are kept, because the game makes other native calls as well.
        return calls.lines().stream().filter(l -> l.startsWith("pushResultISP")).toList();
    }

    /** The task in front: the game's activity or another app's. */
    private void inFront(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        // The receiver's choice between the game and a notification rests on the top activity
        // reported here.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    private void receive(Intent intent) {
        // setClassName makes the broadcast explicit so it reaches this app's receiver, and idle
        // delivers it.
        app.sendBroadcast(intent.setClassName(app, GcmBroadcastReceiver.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the receiver started wakefully, as the system would. */
    private void runGcmIntentService() {
        // The receiver must have started GcmIntentService and nothing else; a missing start fails
        // on the null intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // Once handleIntent returns, the wake lock taken for the start must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static String text(Notification n, String key) {
        // A missing key throws here, so an absent text fails loudly instead of reading as empty.
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void registrationIdIsKeptPerAppVersionAndHandedToTheGame() throws Exception {
        // The id is stored under registration_id in private preferences named after the package.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        NativeCalls calls = new NativeCalls();
        startGame();
        String first = prefs.getString("registration_id", "");
        // The first start registers and stores a fresh id.
        assertTrue(first, first.startsWith("APA91b"));
        // A second start with the same version code reuses the stored id but still hands it to the
        // game.
        startGame();

        // Raising the version code makes the stored id stale, so the next start registers again
        // and stores a different id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        startGame();
        String second = prefs.getString("registration_id", "");
        assertNotEquals(first, second);

        // GCM may hand the receiver a new id while the game is in front.
        inFront(new ComponentName(app, WelnotorGame.class));
        // A REGISTRATION broadcast replaces the stored id and passes the new id to the game.
        receive(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91bNew"));
        assertEquals("APA91bNew", prefs.getString("registration_id", ""));
        // Each start reports its id with code 1: the first id twice, then the new version's id,
        // then the id from the broadcast.
        assertEquals(List.of("pushResultISP(1, " + first + ")", "pushResultISP(1, " + first + ")",
                "pushResultISP(1, " + second + ")", "pushResultISP(1, APA91bNew)"), pushLines(calls));
    }

    @Test
    public void messageWhileTheGameRunsReachesTheGame() throws Exception {
        startGame();
        inFront(new ComponentName(app, WelnotorGame.class));
        NativeCalls calls = new NativeCalls();
        // With the game on top, the JSON goes to the game unchanged under code 2, and no service
        // is started.
        receive(new Intent(RECEIVE).putExtra("message", "{\"content\":\"Your egg hatched\"}"));
        assertEquals(List.of("pushResultISP(2, {\"content\":\"Your egg hatched\"})"), pushLines(calls));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void messageWhileTheGameIsNotRunningIsShown() {
        // With the launcher on top, the service posts a notification under NOTIFICATION_ID, with
        // the app's name as title and the JSON's content field as text.
        inFront(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        receive(new Intent(RECEIVE).putExtra("message", "{\"content\":\"Your egg hatched\"}"));
        runGcmIntentService();
        Notification shown = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Dragon Friends", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Your egg hatched", text(shown, Notification.EXTRA_TEXT));

        // With the screen off, the message is shown in a popup too.
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        receive(new Intent(RECEIVE).putExtra("message", "{\"content\":\"Your dragon is hungry\"}"));
        // The receiver starts the popup before the service runs, with the same title and text as
        // extras.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(showMsg.class.getName(), popup.getComponent().getClassName());
        assertEquals("Dragon Friends", popup.getStringExtra("title"));
        assertEquals("Your dragon is hungry", popup.getStringExtra("msg"));
        runGcmIntentService();
        // The notification id is reused, so the newer message replaces the older one.
        assertEquals("Your dragon is hungry", text(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID), Notification.EXTRA_TEXT));
    }

    @Test
    public void messageWithNoTaskListedOrNoTextIsShown() {
        // Where the task query answers only the caller's own tasks, the list may be empty.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of());
        // An empty task list counts as the game not being on top.
        receive(new Intent(RECEIVE).putExtra("message", "{\"content\":\"Your egg hatched\"}"));
        runGcmIntentService();
        assertEquals("Your egg hatched", text(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID), Notification.EXTRA_TEXT));
        // A push without a message extra still posts a notification, with empty text.
        receive(new Intent(RECEIVE).putExtra("collapse_key", "egg"));
        runGcmIntentService();
        assertEquals("", text(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID), Notification.EXTRA_TEXT));
    }

    @Test
    public void helpshiftPushGoesToHelpShift() {
        inFront(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        // A push with this origin is handled apart from game messages. Exactly one notification is
        // shown, with the alert as its text, and none under the game's notification id.
        receive(new Intent(RECEIVE).putExtra("origin", "helpshift").putExtra("alert", "Support replied"));
        runGcmIntentService();
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Support replied", text(shadowOf(nm).getAllNotifications().get(0), Notification.EXTRA_TEXT));
        assertNull(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID));
    }
}
