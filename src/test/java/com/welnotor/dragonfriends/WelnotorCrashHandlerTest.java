/*
 * Checks WelnotorCrashHandler, the screen WelnotorGame opens when the native side reports a crash.
 * Its report button mails the version and callstack and closes the screen, and its close button
 * just closes it. With no mail app it falls back to a chooser and stays open. LogTask still mails
 * the callstack when reading the log fails. crashScreen returns the intent the game really
 * started, so each test runs the screen with the extras the game put in.
 */
package com.welnotor.dragonfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welnotor.testing.Waits.idleMainUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class WelnotorCrashHandlerTest {

    /** What the native game's crash report opens, through the program's WelnotorGame. */
    private static Intent crashScreen() {
        WelnotorGame game = Robolectric.buildActivity(WelnotorGame.class).setup().get();
        // The version and callstack given here must come back in the mail text.
        WelnotorGame.onNativeCrashed("1.0.3", "#00 pc 0001 libmagickingdom.so");
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(WelnotorCrashHandler.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    private static WelnotorCrashHandler click(Intent screen, String button) {
        WelnotorCrashHandler handler = Robolectric.buildActivity(WelnotorCrashHandler.class, screen).setup().get();
        // Buttons are found by resource name at run time and then clicked as a user would.
        handler.findViewById(handler.getResources().getIdentifier(button, "id", handler.getPackageName())).performClick();
        return handler;
    }

    @Test
    public void reportMailsTheCrashAndCloses() {
        WelnotorCrashHandler handler = click(crashScreen(), "report");
        Intent mail = shadowOf(handler).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("DragonFriends crash report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body puts Android before the version and the callstack after a blank line.
        assertEquals("version: Android 1.0.3\n\nCrash callstack:\n#00 pc 0001 libmagickingdom.so",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(handler.isFinishing());

        // A new crash screen is needed, since the first handler has already finished.
        assertTrue(click(crashScreen(), "close").isFinishing());
    }

    @Test
    public void reportFallsBackToAChooserWithoutAMailApp() {
        Intent screen = crashScreen();
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        Application app = RuntimeEnvironment.getApplication();
        // Registering a chooser entry makes ACTION_CHOOSER resolve while the plain send intent
        // does not.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        // No mail app: only resolvable intents start.
        shadowOf(app).checkActivities(true);

        WelnotorCrashHandler handler = click(screen, "report");
        Intent started = shadowOf(handler).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser carries the original send intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, started.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // The screen stays while the chooser is up (CrashHandler.sendEmail answers false then).
        assertFalse(handler.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void logTaskWhoseLogcatFailsToastsAndStillMailsTheCallstack() throws Exception {
        WelnotorCrashHandler handler = Robolectric.buildActivity(WelnotorCrashHandler.class, crashScreen()).setup().get();
        // LogTask's constructor is reached by reflection and made accessible, taking the activity,
        // a progress dialog and the callstack.
        Constructor<?> make = Class.forName("com.nhncorp.skdrgshy.LogTask")
                .getDeclaredConstructor(Activity.class, ProgressDialog.class, String.class);
        make.setAccessible(true);
        // There is no logcat program here, so running it fails with an I/O error.
        ((AsyncTask<Void, Void, Void>) make.newInstance(handler, new ProgressDialog(handler), "#00 pc 0001")).execute();
        // The task finishes the handler when it is done, so the main looper runs until that
        // happens.
        idleMainUntil(handler::isFinishing);
        // The toast text doubles as the failure message, so a mismatch shows what was toasted.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("IOException"));
        // With no log output, the body holds only the callstack heading and the callstack itself.
        assertEquals("\nCrash Callstack:\n#00 pc 0001", shadowOf(handler).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
