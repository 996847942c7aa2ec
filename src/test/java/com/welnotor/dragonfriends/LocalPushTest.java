/*
 * Exercises local push. A config file named by the magickingdom.config property turns it on or off
 * and lists delays. Each resume with both the game switch and the config on writes rows to
 * alarmTable and arms one alarm per row. A boot broadcast re-arms the stored rows, and a fired
 * alarm posts a notification and removes its row. armed and rows render alarms and rows in the
 * same text, so the two compare with one assertEquals. Singletons and the property are reset
 * before and after each test so that no state crosses tests.
 */
package com.welnotor.dragonfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.nhncorp.skdrgshy.AndroidLocalPushManager;
import com.nhncorp.skdrgshy.DataBaseHelper;
import com.welnotor.testing.Statics;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Local push: the game's config schedules alarms, a fired alarm notifies, a reboot re-arms. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before @After
    public void reset() {
        Statics.resetSingletons();
        // Left set, the property would point later tests at a temporary file that no longer
        // exists.
        System.clearProperty("magickingdom.config");
    }

    /**
     * Each call writes a new file and repoints the property, so the next resume reads the latest
     * setting; the time table 60;120 yields two rows.
     */
    private void config(int enable) throws Exception {
        File f = folder.newFile();
        Files.writeString(f.toPath(), "localpushEnable=" + enable + "\nlocalpushTitle=T\n"
                + "localpushMessage=Come back\nlocalpushShowTimeTable=60;120\n");
        System.setProperty("magickingdom.config", f.getPath());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Each alarm as "code message at time", and each row of alarmTable the same way. */
    private List<String> armed() {
        List<String> out = new ArrayList<>();
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // The saved intent is the one the alarm's PendingIntent carries; a missing code reads
            // as -1.
            Intent i = shadowOf(a.operation).getSavedIntent();
            out.add(i.getIntExtra("code", -1) + " " + i.getStringExtra("message") + " at " + a.triggerAtTime);
        }
        return out;
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        // Reads through the program's own helper and database name, so the same file the scheduler
        // wrote is seen; ordering by CODE lines it up with armed().
        try (Cursor c = DataBaseHelper.getInstance(app, "DrgShy.sqlite").getDatabase()
                .rawQuery("select CODE, MESSAGE, TIME from alarmTable order by CODE", null)) {
            while (c.moveToNext()) {
                out.add(c.getInt(0) + " " + c.getString(1) + " at " + c.getLong(2));
            }
        }
        return out;
    }

    private ActivityController<WelnotorGame> startAndEnable() throws Exception {
        config(1);
        ActivityController<WelnotorGame> game = Robolectric.buildActivity(WelnotorGame.class).setup();
        // The game-side switch must be on before a resume for anything to be scheduled.
        AndroidLocalPushManager.SetEnableFirstLaunch(true);
        // Only this resume can schedule, since setup's own resume ran while the switch was still
        // off.
        game.pause().resume();
        return game;
    }

    @Test
    public void eachResumeSchedulesTheTableOnlyWhenTheGameAndTheConfigEnableIt() throws Exception {
        config(1);
        ActivityController<WelnotorGame> game = Robolectric.buildActivity(WelnotorGame.class).setup();
        // setup resumed with the config on but the game switch not yet set, so nothing is armed.
        assertEquals(List.of(), armed());

        config(0);
        AndroidLocalPushManager.SetEnableFirstLaunch(true);
        // The game switch is on but the config is off, so neither an alarm nor a row appears.
        game.pause().resume();
        assertEquals(List.of(), armed());
        assertEquals(List.of(), rows());

        config(1);
        long before = System.currentTimeMillis();
        // Both switches on: this resume writes and arms the table.
        game.pause().resume();
        long after = System.currentTimeMillis();
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertEquals(rows, armed());
        for (int i = 0; i < 2; i++) {
            String[] row = rows.get(i).split(" at ");
            assertEquals(i + " Come back", row[0]);
            // Row i is due (i + 1) × 60 seconds after scheduling; for index 1, subtracting 120000
            // ms must land between the times read before and after the resume.
            long due = Long.parseLong(row[1]) - 60_000L * (i + 1);
            assertTrue(before <= due && due <= after);
        }
    }

    @Test
    public void bootReArmsTheStoredRowsAndAFiredAlarmNotifiesAndDropsItsRow() throws Exception {
        startAndEnable();
        List<String> rows = rows();
        AlarmManager manager = app.getSystemService(AlarmManager.class);
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Cancelling every alarm leaves only the rows, so whatever the boot broadcast arms can
            // only come from alarmTable.
            manager.cancel(a.operation);
        }
        // The broadcast names no component, so it reaches the boot receiver through the manifest's
        // intent filter.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, armed());

        // The earliest alarm is code 0, the 60-second one.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Dragon Friends", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_notification, n.getSmallIcon().getResId());
        assertEquals(WelnotorGame.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Only code 1's row and alarm remain after code 0 fired.
        assertEquals(rows.subList(1, 2), rows());
        assertEquals(rows.subList(1, 2), armed());
    }
}
