/*
 * Checks that AndroidTabjoyManager connects Tapjoy with the configured key and follows the
 * activity's start and stop. It also checks that the manager shows the offerwall, tells the game
 * once when the offerwall closes, and forwards cohort values and custom events. Every SDK call is
 * read back in order from the Tapjoy log tag.
 */
package com.welnotor.dragonfriends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnotor.testing.Logs;
import com.welnotor.testing.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidTabjoyManagerTest {

    @Test
    public void connectsWithTheKeyFollowsTheActivityAndTellsTheGameWhenTheOfferwallCloses() {
        ActivityController<WelnotorGame> game = Robolectric.buildActivity(WelnotorGame.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        NativeCalls calls = new NativeCalls();
        AndroidTabjoyManager.ShowOfferwall();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts only viewDidDisappear, so other recorded calls do not matter, and exactly one
        // must arrive.
        assertEquals(1, Collections.frequency(calls.lines(), "viewDidDisappear()"));

        game.pause().stop();
        // The two cohort values go to slots 1 and 2 in argument order, as the expected log shows.
        AndroidTabjoyManager.SetTapjoyUserCohort("KR", "F");
        // Made after stop, these calls are still passed on and are logged after onActivityStop.
        AndroidTabjoyManager.TapjoySendCustomEvent("levelup", "progress", "p1", "p2", "level", 5, "gold", 100);
        assertEquals(List.of("connect tapjoy-sdk-key {TJC_OPTION_ENABLE_LOGGING=false}", "setGcmSender YOUR_GCM_SENDER_ID",
                "onActivityStart", "setTapjoyViewListener", "showOffers", "onActivityStop", "setUserCohortVariable 1 KR",
                "setUserCohortVariable 2 F", "trackEvent progress levelup p1 p2 level 5 gold 100"), Logs.of("Tapjoy"));
    }
}
