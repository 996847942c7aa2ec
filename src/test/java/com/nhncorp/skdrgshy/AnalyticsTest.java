package com.nhncorp.skdrgshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.welnotor.dragonfriends.R;
import com.welnotor.dragonfriends.WelnotorGame;
import com.welnotor.testing.Statics;

import net.hockeyapp.android.CrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eachSenderSendsItsHitAndDispatchesIt() {
        // A fresh manager, so the app tracker is built by this test's Initialize.
        Statics.resetSingletons();
        Robolectric.buildActivity(WelnotorGame.class).setup();

        AndroidAnalyticsManager.Initialize("UA-100-1");
        AndroidAnalyticsManager.SignInWithUserID("user7");
        AndroidAnalyticsManager.SendEventWithoutValue("shop", "open", "main");
        AndroidAnalyticsManager.SendEventWithValue("dragon", "hatch", "fire", 3);
        AndroidAnalyticsManager.SendTiming("load", "map", "first", 850);
        AndroidAnalyticsManager.SendInAppPurchase("T-9", "Gem pack", "df.google.gem10", "gems", 2.5f);

        Tracker tracker = AndroidAnalyticsManager.getInstance().getTracker(AndroidAnalyticsManager.TrackerName.APP_TRACKER);
        assertTrue(tracker.isAdvertisingIdCollectionEnabled());
        Map<String, String> ids = Map.of("&tid", "UA-100-1", "&uid", "user7");
        assertEquals(List.of(
                with(ids, "&t", "event", "&ec", "UX", "&ea", "User Sign In"),
                with(ids, "&t", "event", "&ec", "shop", "&ea", "open", "&el", "main"),
                with(ids, "&t", "event", "&ec", "dragon", "&ea", "hatch", "&el", "fire", "&ev", "3"),
                with(ids, "&t", "timing", "&utc", "load", "&utv", "map", "&utl", "first", "&utt", "850"),
                with(ids, "&t", "item", "&ti", "T-9", "&in", "Gem pack", "&ic", "df.google.gem10", "&iv", "gems",
                        "&ip", "2.5", "&iq", "1", "&cu", "USD")),
                tracker.getDispatchedHits());
    }

    private static Map<String, String> with(Map<String, String> base, String... pairs) {
        Map<String, String> hit = new HashMap<>(base);
        for (int i = 0; i < pairs.length; i += 2) {
            hit.put(pairs[i], pairs[i + 1]);
        }
        return hit;
    }

    @Test
    public void gameReportsLaunchResumeAndDeepLinkToAttributionServices() {
        AppsFlyerLib.reset();
        AppEventsLogger.reset();
        CrashManager.reset();
        ActivityController<WelnotorGame> game = Robolectric.buildActivity(WelnotorGame.class).setup();

        assertEquals(List.of("YOUR_APPSFLYER_DEV_KEY"), AppsFlyerLib.getTrackedLaunches());
        assertEquals(game.get().getString(R.string.hockeyapp_id), CrashManager.getAppIdentifier());
        assertTrue(CrashManager.getListener().shouldAutoUploadCrashes());
        assertTrue(AppEventsLogger.isActivated());

        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dragonfriends://open?campaign=spring")));
        AppsFlyerLib.TrackedEvent event = AppsFlyerLib.getTrackedEvents().get(0);
        assertEquals("deeplink dragonfriends://open?campaign=spring", event.eventName + " " + event.eventValue);

        game.pause();
        assertFalse(AppEventsLogger.isActivated());
    }
}
