/*
 * Checks, under Robolectric, what the game's analytics and attribution calls hand to their
 * libraries by reading back, with Logs.of, the log lines left under the given tags. One test
 * drives every AndroidAnalyticsManager sender after a fresh Initialize. The other launches
 * WelnotorGame, delivers a deep-link intent and pauses the activity.
 */
package com.nhncorp.skdrgshy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.welnotor.dragonfriends.R;
import com.welnotor.dragonfriends.WelnotorGame;
import com.welnotor.testing.Logs;
import com.welnotor.testing.Statics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eachSenderSendsItsHitAndDispatchesIt() {
        // A fresh manager, so the app tracker is built by this test's Initialize.
        Statics.resetSingletons();
        Robolectric.buildActivity(WelnotorGame.class).setup();

        // Initialize creates the tracker for this property id and turns on advertising-id
        // collection, which are the first two expected lines.
        AndroidAnalyticsManager.Initialize("UA-100-1");
        AndroidAnalyticsManager.SignInWithUserID("user7");
        AndroidAnalyticsManager.SendEventWithoutValue("shop", "open", "main");
        AndroidAnalyticsManager.SendEventWithValue("dragon", "hatch", "fire", 3);
        AndroidAnalyticsManager.SendTiming("load", "map", "first", 850);
        AndroidAnalyticsManager.SendInAppPurchase("T-9", "Gem pack", "df.google.gem10", "gems", 2.5f);

        // A dispatchLocalHits follows each hit. Sign-in sets &uid and sends its own UX event. The
        // timing call maps load, map, first and 850 to &utc, &utv, &utl and &utt. The purchase
        // becomes an item hit with quantity 1 and currency USD.
        assertEquals(List.of("newTracker UA-100-1", "enableAdvertisingIdCollection true", "set &uid user7",
                "send {&ea=User Sign In, &ec=UX, &t=event}", "dispatchLocalHits",
                "send {&ea=open, &ec=shop, &el=main, &t=event}", "dispatchLocalHits",
                "send {&ea=hatch, &ec=dragon, &el=fire, &ev=3, &t=event}", "dispatchLocalHits",
                "send {&t=timing, &utc=load, &utl=first, &utt=850, &utv=map}", "dispatchLocalHits",
                "send {&cu=USD, &ic=df.google.gem10, &in=Gem pack, &ip=2.5, &iq=1, &iv=gems, &t=item, &ti=T-9}",
                "dispatchLocalHits"), Logs.of("GoogleAnalytics", "Tracker"));
    }

    @Test
    public void gameReportsLaunchResumeAndDeepLinkToAttributionServices() {
        ActivityController<WelnotorGame> game = Robolectric.buildActivity(WelnotorGame.class).setup();
        // The view intent arrives as a new intent after launch, and the pause that follows
        // produces the final deactivateApp line.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dragonfriends://open?campaign=spring")));
        game.pause();
        assertEquals(List.of("setAppsFlyerKey YOUR_APPSFLYER_DEV_KEY", "sendTracking",
                "register " + game.get().getString(R.string.hockeyapp_id) + " true", "activateApp YOUR_FACEBOOK_APP_ID",
                "sendTrackingWithEvent deeplink dragonfriends://open?campaign=spring", "deactivateApp"),
                Logs.of("AppsFlyerLib", "CrashManager", "AppEventsLogger"));
    }
}
