/*
 * Drives the Amazon market path of the game end to end under Robolectric. AmazonGame swaps in
 * resources whose market_code reads AMAZON, and startGame resets singletons and runs the activity
 * through setup. Each test then calls AndroidAmazonManager, or delivers a store or ADM event, and
 * checks what reached the game. NativeCalls records calls into the game, and lines and store
 * filter them by prefix, so extra traffic cannot break list equality. Logs.of reads what the SDK
 * classes logged, which is how purchases, fulfilment, scores and achievements are checked. A fresh
 * NativeCalls is made right before each step whose calls are checked, so earlier calls are not in
 * its list.
 */
package com.welnotor.dragonfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.messaging.ADM;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.shared.APIListener;
import com.welnotor.amazonpush.ADMMessageHandler;
import com.welnotor.testing.Logs;
import com.welnotor.testing.NativeCalls;
import com.welnotor.testing.Statics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The Amazon build of the program: AndroidISPHandler starts AndroidAmazonManager and ADM when the
 * market_code string is "AMAZON". The shipped resource says "google" and aapt here cannot add a
 * test-only qualified resource, so AmazonGame is the program's own WelnotorGame whose resources
 * answer "AMAZON" for market_code; everything else runs as shipped, through the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonTest {

    public static class AmazonGame extends WelnotorGame {
        /**
         * Built on the first getResources call and then reused, so every later lookup in the
         * activity goes through the same wrapper.
         */
        private Resources amazon;

        @Override
        public Resources getResources() {
            if (amazon == null) {
                Resources res = super.getResources();
                // The id is looked up by name at run time, so the override follows whatever id the
                // build gave market_code.
                final int marketCode = res.getIdentifier("market_code", "string", getPackageName());
                // The wrapper shares the real assets, display metrics and configuration, so every
                // lookup except the one below answers exactly as the shipped resources do.
                amazon = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Any id other than the captured one falls through to the real table.
                        return id == marketCode ? "AMAZON" : super.getString(id);
                    }
                };
            }
            return amazon;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Results posted to the main looper only run when it is idled, which is why most steps
        // below are followed by idle() before their asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the Amazon build with a fresh manager, as a new process would have it. */
    private static ActivityController<AmazonGame> startGame() {
        // Without this, AndroidAmazonManager.getInstance could still return the manager of an
        // earlier test's activity.
        Statics.resetSingletons();
        // setup runs create, start and resume, so the first resume has already happened when this
        // returns.
        ActivityController<AmazonGame> game = Robolectric.buildActivity(AmazonGame.class).setup();
        idle();
        return game;
    }

    /** What reached the game from Java, leaving out what the GL thread may add meanwhile. */
    private static List<String> lines(NativeCalls calls, String... prefixes) {
        // Keeps the recorded order and drops any line that starts with none of the prefixes; with
        // no prefixes at all the result is empty.
        return calls.lines().stream().filter(l -> List.of(prefixes).stream().anyMatch(l::startsWith)).toList();
    }

    private static List<String> store(NativeCalls calls) {
        return lines(calls, "AddTransaction", "SearchTransaction", "MarketPurchaseFaild");
    }

    @Test
    public void loginCancelSuccessAndLogoutReachTheGame() {
        // Clears any sign-in left from an earlier run, so the silent logins below find nobody
        // authorized.
        new AmazonAuthorizationManager(app, Bundle.EMPTY).clearAuthorizationState(new APIListener() {
            public void onSuccess(Bundle response) {}
            public void onError(AuthError error) {}
        });
        // Before the first resume there is no authorization manager: the login fails.
        Statics.resetSingletons();
        // Only create runs here, with no resume, so the manager is asked to log in before its
        // first resume.
        Robolectric.buildActivity(AmazonGame.class).create();
        NativeCalls calls = new NativeCalls();
        // This call gives the first pushResultAmazon(101, false, null) in the expected list.
        AndroidAmazonManager.getInstance().LoginAmazon(false);
        startGame();
        AndroidAmazonManager amazon = AndroidAmazonManager.getInstance();

        // After setup, a silent login with nobody signed in still fails, giving the second 101
        // entry.
        amazon.LoginAmazon(false);
        idle();
        // signInUser returns a token, and the explicit LoginAmazon(true) that follows must report
        // code 103 with that same token.
        String token = AmazonAuthorizationManager.signInUser();
        amazon.LoginAmazon(true);
        idle();
        assertTrue(amazon.IsAmazonLogin());
        assertEquals(token, amazon.GetAmazonAuthToken());
        // Logout reports code 104 with -1 as its value and leaves IsAmazonLogin false.
        amazon.LogoutAmazon(true);
        idle();
        assertFalse(amazon.IsAmazonLogin());
        assertEquals(List.of("pushResultAmazon(101, false, null)", "pushResultAmazon(101, false, null)",
                "pushResultAmazon(103, true, " + token + ")",
                "pushResultAmazon(104, true, -1)"), lines(calls, "pushResultAmazon"));
    }

    @Test
    public void unpaidPurchaseFailsAndPaidReceiptReachesTheGameAndIsFulfilled() {
        startGame();
        AndroidAmazonManager amazon = AndroidAmazonManager.getInstance();

        NativeCalls calls = new NativeCalls();
        // No paid answer exists yet, so this purchase reaches the game as MarketPurchaseFaild; the
        // restore reaches it as SearchTransaction.
        amazon.MakePurchase("df.amazon.gem10");
        amazon.RestoreFromStore();
        idle();
        assertEquals(List.of("MarketPurchaseFaild()", "SearchTransaction()"), store(calls));

        // The store answers unpaid: the paid answer is handed to the registered listener here.
        PurchasingListener listener = ReflectionHelpers.getStaticField(PurchasingService.class, "sListener");
        Receipt receipt = new Receipt("R-1", "df.amazon.gem50", ProductType.CONSUMABLE, false);
        calls = new NativeCalls();
        listener.onPurchaseResponse(new PurchaseResponse(new RequestId(), PurchaseResponse.RequestStatus.SUCCESSFUL,
                new UserData("U-1", "US"), receipt));
        // The receipt id fills both the first and third fields of AddTransaction and the user id
        // the fourth, and a SearchTransaction follows.
        assertEquals(List.of("AddTransaction(R-1, df.amazon.gem50, R-1, U-1)", "SearchTransaction()"), store(calls));

        // Fulfilment is logged by receipt id; with the failed purchase above, the log holds
        // exactly these two lines in this order.
        amazon.FinishPurchase("R-1");
        assertEquals(List.of("purchase df.amazon.gem10 : FAILED", "notifyFulfillment R-1 : FULFILLED"),
                Logs.of("PurchasingService"));
    }

    @Test
    public void scoreAndAchievementReachGameCircle() {
        startGame();
        AndroidAmazonManager amazon = AndroidAmazonManager.getInstance();
        // Leaderboard and achievement ids pass through unchanged, and the float 100f is logged as
        // 100.0.
        amazon.SetLeaderboardPoint("amzn_lb_exp", 1200);
        amazon.SyncAchievement("amzn_ach_first_dragon", 100f);
        idle();
        assertEquals(List.of("submitScore amzn_lb_exp 1200", "updateProgress amzn_ach_first_dragon 100.0"),
                Logs.of("LeaderboardsClient", "AchievementsClient"));
    }

    /** Runs the ADM service the way the started intent asks, as the system would. */
    private void runNextAdmService() {
        // Takes the oldest recorded service start and consumes it, so the registration start and
        // each message's start are run one after another.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ADMMessageHandler.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work for this intent on the calling thread, so its
        // effects are visible as soon as this returns.
        Robolectric.buildIntentService(ADMMessageHandler.class, started).create().handleIntent();
    }

    private void receiveAdm(String message, String md5) {
        // setClassName makes the broadcast explicit, so only MessageAlertReceiver gets it.
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .setClassName(app, ADMMessageHandler.MessageAlertReceiver.class.getName())
                .putExtra("message", message).putExtra("timeStamp", "1390000000")
                .putExtra("collapse_key", "egg").putExtra("adm_message_md5", md5));
        idle();
        // Clearing the log here leaves only what the service itself logs, so checksumWarned judges
        // this one message.
        ShadowLog.clear();
        runNextAdmService();
    }

    private static boolean checksumWarned() {
        return ShadowLog.getLogsForTag("ADMMessageHandler").stream()
                .anyMatch(l -> l.type == Log.WARN && l.msg.contains("MD5 checksum verification failure"));
    }

    @Test
    public void admRegistersAndMessagesReachTheNotificationAndTheRunningGame() {
        NativeCalls calls = new NativeCalls();
        ActivityController<AmazonGame> game = startGame();
        // The first service start after setup is registration, and its result reaches the game as
        // code 1 with the registration id.
        runNextAdmService();
        assertEquals(List.of("pushResultISP(1, " + new ADM(app).getRegistrationId() + ")"),
                lines(calls, "pushResultISP"));

        // In front, the game gets the message and its notification goes. md5 of
        // "message:{...},timeStamp:1390000000", Base64, as ADM computes it.
        String message = "{\"content\":\"Your egg hatched\"}";
        calls = new NativeCalls();
        receiveAdm(message, "mONSHxxhRaBzCfeo4UW3rw==");
        assertFalse(checksumWarned());
        assertEquals(List.of("pushResultISP(2, " + message + ")"), lines(calls, "pushResultISP"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The same id is looked up after the background message, so a null here shows the
        // notification was removed while in front.
        assertEquals(null, shadowOf(nm).getNotification(12345678));

        // In the background, the notification stays; a changed message is warned about.
        game.pause();
        calls = new NativeCalls();
        // The md5 belongs to the first message, so this changed text fails the check, yet it is
        // still shown.
        receiveAdm("{\"content\":\"Your egg hatched!\"}", "mONSHxxhRaBzCfeo4UW3rw==");
        assertTrue(checksumWarned());
        assertEquals(List.of(), lines(calls, "pushResultISP"));
        Notification shown = shadowOf(nm).getNotification(12345678);
        assertEquals("Dragon Friends", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your egg hatched!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A tap opens the game with the latest message, not the first one's.
        assertEquals("{\"content\":\"Your egg hatched!\"}", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("message"));

        // A message without text still notifies.
        receiveAdm(null, "mONSHxxhRaBzCfeo4UW3rw==");
        // A null message gives empty notification text rather than no notification.
        assertEquals("", shadowOf(nm).getNotification(12345678).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
