package com.welnotor.androidpush;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen on for a push that arrives while it is off, so that showMsg is seen. The lock
 * releases itself after WAKE_TIMEOUT_MS.
 */
public class PushWakeLock {
    private static final long WAKE_TIMEOUT_MS = 10000;

    public static void forceScreenOn(Context context) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "PushWakeLock");
        wakeLock.acquire(WAKE_TIMEOUT_MS);
    }
}
