package com.welnotor.dragonfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapjoy.Tapjoy;
import com.welnotor.testing.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AndroidTabjoyManagerTest {

    @Test
    public void connectsWithTheKeyFollowsTheActivityAndTellsTheGameWhenTheOfferwallCloses() {
        Tapjoy.reset();
        ActivityController<WelnotorGame> game = Robolectric.buildActivity(WelnotorGame.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tapjoy-sdk-key", Tapjoy.getSdkKey());
        assertTrue(Tapjoy.isConnected());

        NativeCalls calls = new NativeCalls();
        AndroidTabjoyManager.ShowOfferwall();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(calls.lines(), "viewDidDisappear()"));

        game.pause().stop();
        assertEquals(1, Tapjoy.getActivityStartCount());
        assertEquals(1, Tapjoy.getActivityStopCount());

        AndroidTabjoyManager.SetTapjoyUserCohort("KR", "F");
        AndroidTabjoyManager.TapjoySendCustomEvent("levelup", "progress", "p1", "p2", "level", 5, "gold", 100);
        assertEquals("KR", Tapjoy.getUserCohortVariable(1));
        assertEquals("F", Tapjoy.getUserCohortVariable(2));
        Tapjoy.TrackedEvent event = Tapjoy.getTrackedEvents().get(0);
        assertEquals("progress", event.category);
        assertEquals("levelup", event.name);
    }
}
