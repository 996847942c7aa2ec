package com.welnotor.testing;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.welnotor.engine.EngineActivity;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits for the work of other threads: the game's GL thread, and posts to the main Looper. */
public final class Waits {

    /** Returns once the GL thread has run what was queued on it before. */
    public static void drainGLThread() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        EngineActivity.getEngineActivity().runOnGLThread(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
    }

    /** Idles the main Looper until the condition holds, waking at each post another thread makes to it. */
    public static void idleMainUntil(BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            main.poll(1000);
            main.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
