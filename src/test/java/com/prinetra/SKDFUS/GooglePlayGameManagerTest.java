/*
 * Checks that GooglePlayGameManager's static entry points report sign-in and token results to the
 * game's native side and pass scores and achievements on to the games client. Each test starts the
 * game signed out with singletons reset, so the game's own startup registers the manager afresh.
 * The token task runs inline, but its result reaches the game only when the main looper idles.
 * connect captures the native calls made by one ConnectGooglePlayGame call plus that idle. The
 * first argument of pushResultGooglePlus is 1 after a full connect and 3 after a login-only one,
 * the second tells success, and the third carries the token or nothing.
 */
package com.prinetra.SKDFUS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.welnotor.dragonfriends.WelnotorGame;
import com.welnotor.testing.Logs;
import com.welnotor.testing.NativeCalls;
import com.welnotor.testing.Statics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGameManagerTest {

    @Before
    public void startGameSignedOut() {
        // A null account means nobody is signed in on the device.
        GoogleApiClient.setSignedInAccount(null);
        // The manager sets itself up once per process: let this game's registration set it up.
        Statics.resetSingletons();
        // The token task runs at once; its result reaches the game when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Robolectric.buildActivity(WelnotorGame.class).setup();
    }

    @After
    public void signOut() {
        // The signed-in account is static, so it is cleared to keep it out of later tests.
        GoogleApiClient.setSignedInAccount(null);
    }

    private static List<String> connect(boolean loginOnly) {
        // The recorder is created before the call, so it holds the calls that this connect
        // triggers.
        NativeCalls calls = new NativeCalls();
        GooglePlayGameManager.ConnectGooglePlayGame(loginOnly);
        // Without this idle the token result would still be queued, and the list would be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return calls.lines();
    }

    @Test
    public void signedInPlayerGetsATokenAndReachesLeaderboardsAndAchievements() {
        GoogleApiClient.setSignedInAccount("player@example.com");
        // A signed-in account yields exactly one native call, which carries success and a token.
        List<String> lines = connect(false);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("pushResultGooglePlus\\(1, true, ya29\\.[0-9a-f]{64}\\)"));
        assertTrue(GooglePlayGameManager.IsGooglePlayGameConnected());

        GooglePlayGameManager.SetLeaderboardPoint("dragon", 1200);
        GooglePlayGameManager.UnlockAchievement("CgkI_first_dragon");
        // The leaderboard name passed in is turned into its id before submitting, and both calls
        // carry the signed-in account.
        assertEquals(List.of("submitScore player@example.com CgkIleaderboard_dragon 1200",
                "unlock player@example.com CgkI_first_dragon"), Logs.of("Games"));
    }

    @Test
    public void refusedSignInAndFailedTokenReportFailureToTheGame() {
        // With no account, sign-in is refused, and the game gets failure with an empty token.
        assertEquals(List.of("pushResultGooglePlus(1, false, )"), connect(false));

        GoogleApiClient.setSignedInAccount("player@example.com");
        // A login-only connect reports success under code 3.
        assertTrue(connect(true).get(0).startsWith("pushResultGooglePlus(3, true, ya29."));
        // The device's account changed under the connected client: no token for it.
        GoogleApiClient.setSignedInAccount("other@example.com");
        assertEquals(List.of("pushResultGooglePlus(3, false, )"), connect(true));
    }
}
