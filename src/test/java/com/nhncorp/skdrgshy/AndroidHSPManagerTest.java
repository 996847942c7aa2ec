/*
 * Drives AndroidHSPManager's static methods and Game.setDisplayOrientation against a WelnotorGame
 * activity that is built for each test, with device state set through Robolectric shadows. A
 * NativeCalls is created before the action to capture the calls the manager makes back into the
 * native game, and toGame reads them once the main looper has run its queued work. Permissions are
 * withdrawn by editing the package's requested list. Private parts, such as the popup runnable and
 * the renderer's pending callback, are reached by reflection.
 */
package com.nhncorp.skdrgshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welnotor.dragonfriends.WelnotorGame;
import com.welnotor.engine.EngineRenderer;
import com.welnotor.testing.NativeCalls;
import com.welnotor.testing.Statics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** AndroidHSPManager's up-calls, made as the native game makes them once WelnotorGame has registered it. */
@RunWith(RobolectricTestRunner.class)
public class AndroidHSPManagerTest {

    /**
     * Rebuilt in start for every test; started activities and broadcasts are read back from it and
     * its application.
     */
    private WelnotorGame game;

    @Before
    public void start() {
        Statics.resetSingletons(); // WelnotorGame's AndroidGlobalHSPManager.getInstance() casts whatever mInstance is left
        game = Robolectric.buildActivity(WelnotorGame.class).setup().get();
        // Emptied so that values an earlier test stored in these preferences cannot carry into
        // this one.
        game.getSharedPreferences("MKLibrary", 0).edit().clear().commit();
        // The code reads the Build.SERIAL field (ShadowBuild.setSerial sets only Build.getSerial());
        // Robolectric re-initialises Build after each test.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER123");
    }

    private static List<String> toGame(NativeCalls calls) {
        // Runs posted work first, so native calls the manager queues on the main thread are
        // recorded before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps only result-block and popup-button calls, so other native traffic does not change
        // the expected lists.
        return calls.lines().stream()
                .filter(l -> l.startsWith("pushResultBlock") || l.startsWith("popuupUIButtonEvent")).toList();
    }

    /** Takes a permission out of the manifest's requests (with targetSdk 22, requested means granted). */
    private void revoke(String permission) {
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        // Nulling the entry keeps the rest of the array in place; if the permission is not
        // requested, indexOf gives -1 and the write throws.
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(permission)] = null;
    }

    @Test
    public void timeZoneOffset() {
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
            // Seoul is nine hours ahead of UTC, and 9 × 3,600,000 ms gives 32400000.
            assertEquals(32400000, AndroidHSPManager.GetTimeZoneOffset());
        } finally {
            // Restored in finally so that a failed assertion does not leave the zone changed for
            // later tests in the same JVM.
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void marketCodeAndProductIndex() {
        assertEquals("google", AndroidHSPManager.GetMarketCode());
        // The answer is the product's position in the list for the named market.
        assertEquals(2, AndroidHSPManager.FindIndexFromRes("naver", "df.naver.gem100"));
        assertEquals(1, AndroidHSPManager.FindIndexFromRes("google", "df.google.gem50"));
        assertEquals(2, AndroidHSPManager.FindIndexFromRes("tstore", "df.tstore.gem100"));
        // A missing product and an unknown market both answer 0, as the first item does.
        assertEquals(0, AndroidHSPManager.FindIndexFromRes("google", "df.naver.gem50"));
        assertEquals(0, AndroidHSPManager.FindIndexFromRes("amazon", "df.google.gem50"));
    }

    @Test
    public void deviceAndHashGetters() {
        // With the telephony feature present and a device id set, the unique identifier is that
        // device id and the device is not an emulator.
        shadowOf(game.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        shadowOf(((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("00:11:22:33:44:55");
        assertFalse(AndroidHSPManager.isEmulator());
        assertEquals("356938035643809", AndroidHSPManager.getUniqueIdentifier());
        assertEquals("31f455635a12252f8cedb39cd7533fc58a064bff", AndroidHSPManager.getSHA1UniqueIdentifier());
        // The MAC id drops the colons, so 00:11:22:33:44:55 becomes 001122334455.
        assertEquals("001122334455", AndroidHSPManager.getMACID());
        assertEquals("dc65c1338865eb1dd851d97295d29de90cfd4756", AndroidHSPManager.getSHA1MacAddress());
        // getSha1 and getSHA256WithString hash a given string, here abc, to lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AndroidHSPManager.getSha1("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                AndroidHSPManager.getSHA256WithString("abc"));
        // Hashes the Build.SERIAL value that start sets to SER123.
        assertEquals("bc37cf6f034742bc0b3cdb146b136887345100bc", AndroidHSPManager.getSerialNumberHash());
    }

    @Test
    public void deviceIdFallsBackOnEmulatorWithoutTelephonyAndWithoutPermission() {
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");

        // Emulator: a random id, kept for later calls.
        ShadowBuild.setFingerprint("generic/sdk/generic:4.4/KK/1:eng/test-keys");
        // The generic fingerprint makes the manager treat the device as an emulator, so the device
        // id set above is passed over for a generated 36-character id.
        String emulatorId = AndroidHSPManager.getUniqueIdentifier();
        assertEquals(36, emulatorId.length());
        // The telephony device id returns the same value, which shows the generated id is reused
        // and not drawn again.
        assertEquals(emulatorId, AndroidHSPManager.getTelephonyDeviceId());
        assertEquals("Emulator", AndroidHSPManager.getSysInfoByName());
        // Back to a release fingerprint, so the fallbacks below come from the feature and the
        // permission alone.
        ShadowBuild.setFingerprint("samsung/device/device:4.4/KK/1:user/release-keys");

        // No telephony: the serial number.
        shadowOf(game.getPackageManager()).setSystemFeature("android.hardware.telephony", false);
        assertEquals("SER123", AndroidHSPManager.getUniqueIdentifier());
        // This is the same hash that getSerialNumberHash gives, because the identifier is now the
        // serial.
        assertEquals("bc37cf6f034742bc0b3cdb146b136887345100bc", AndroidHSPManager.getSHA1UniqueIdentifier());

        // Telephony but no READ_PHONE_STATE: the serial number too.
        shadowOf(game.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        revoke(Manifest.permission.READ_PHONE_STATE);
        // The device id set at the top is still there, yet without READ_PHONE_STATE the serial is
        // used.
        assertEquals("SER123", AndroidHSPManager.getUniqueIdentifier());
    }

    @Test
    public void networkAndCarrierGettersWithAndWithoutPermission() {
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("SKTelecom");
        shadowOf(telephony).setSimCountryIso("kr");
        shadowOf(telephony).setNetworkCountryIso("kr");
        // From the operator code 45005 the mobile network comes out as 05, the part after its
        // first three digits.
        shadowOf(telephony).setNetworkOperator("45005");
        assertEquals("SKTelecom", AndroidHSPManager.getCarrier());
        assertEquals("kr", AndroidHSPManager.getIsoCountry());
        assertEquals("kr", AndroidHSPManager.getMobileCountry());
        assertEquals("05", AndroidHSPManager.getMobileNetwork());
        shadowOf(telephony).setNetworkOperator("");
        // An empty operator code gives the literal unknown.
        assertEquals("unknown", AndroidHSPManager.getMobileNetwork());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A connected mobile network set as the active one makes the device reachable and counts
        // it as cellular.
        assertTrue(AndroidHSPManager.isNetworkReachable());
        assertTrue(AndroidHSPManager.isCellNetwork());
        assertEquals("Celular", AndroidHSPManager.getCurrentNetwork());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once a connected Wi-Fi network is also registered, WIFI is reported over the
        // still-active mobile network.
        assertEquals("WIFI", AndroidHSPManager.getCurrentNetwork());

        // Withdrawing ACCESS_WIFI_STATE makes every network getter below fall back while both
        // networks stay connected: not reachable, not cellular, UNREACHABLE and an empty MAC id.
        revoke(Manifest.permission.ACCESS_WIFI_STATE);
        assertFalse(AndroidHSPManager.isNetworkReachable());
        assertFalse(AndroidHSPManager.isCellNetwork());
        assertEquals("UNREACHABLE", AndroidHSPManager.getCurrentNetwork());
        assertEquals("", AndroidHSPManager.getMACID());
    }

    /**
     * Runs the popup runnable on the test thread, so the dialog exists at once, then taps the
     * button given by which on the newest dialog.
     */
    private static void clickPopup(String button2, String button3, int which) throws Exception {
        // The runnable is a private nested class, so reflection builds it with a title, a message,
        // three button labels and popup code 9.
        Class<?> type = Class.forName("com.nhncorp.skdrgshy.AndroidHSPManager$RunnableForAlertDialog");
        Constructor<?> make = type.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class, int.class);
        make.setAccessible(true);
        ((Runnable) make.newInstance("T", "M", "Yes", button2, button3, 9)).run();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
    }

    @Test
    public void popupButtonsReachTheGame() throws Exception {
        NativeCalls calls = new NativeCalls();
        // The message carries a backslash and an n as two characters. The dialog shows a real line
        // break, so the manager turns that pair into a newline.
        AndroidHSPManager.showPopupUI("Title", "one\\ntwo", "OK", 7);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is read only after the looper has run, because the code above idles it first.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("one\ntwo", shadowOf(dialog).getMessage().toString());
        // With one button, the positive button reports 0 under code 7, which is the first expected
        // call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The two- and three-button mapping of the popup that showPopupUI builds with one button.
        clickPopup("No", null, DialogInterface.BUTTON_NEGATIVE);
        clickPopup("Later", "No", DialogInterface.BUTTON_POSITIVE);
        clickPopup("Later", "No", DialogInterface.BUTTON_NEUTRAL);
        clickPopup("Later", "No", DialogInterface.BUTTON_NEGATIVE);
        // With two buttons the negative one reports 1. With three buttons, positive, neutral and
        // negative report 0, 1 and 2, which matches the four calls under code 9.
        assertEquals(List.of("popuupUIButtonEvent(7, 0)", "popuupUIButtonEvent(9, 1)",
                "popuupUIButtonEvent(9, 0)", "popuupUIButtonEvent(9, 1)", "popuupUIButtonEvent(9, 2)"), toGame(calls));
    }

    @Test
    public void marketAndTransferLinksOpenTheUrl() {
        AndroidHSPManager.MarketProductView("market://details?id=com.welnotor.dragonfriends");
        // getNextStartedActivity consumes the intent it returns, so the second link is read from
        // the next intent.
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.welnotor.dragonfriends", market.getDataString());

        AndroidHSPManager.OpenWebviewForTransferToWelnotor("https://welnotor.example/transfer");
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://welnotor.example/transfer", web.getDataString());
        // Only the transfer link is checked for the browsable category.
        assertTrue(web.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void kakaoLinkSendsAnAppLink() throws Exception {
        assertFalse(AndroidHSPManager.CanOpenKakaoLink());
        ResolveInfo kakao = new ResolveInfo();
        kakao.activityInfo = new ActivityInfo();
        kakao.activityInfo.packageName = "com.kakao.talk";
        kakao.activityInfo.name = "com.kakao.talk.activity.SplashActivity";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendurl")), kakao);
        assertTrue(AndroidHSPManager.CanOpenKakaoLink());

        // The message becomes the msg query parameter, and the install URLs go into the metainfo
        // JSON.
        AndroidHSPManager.KakaoLink("Come play", "https://ios.example/app", "https://android.example/app");
        Uri link = shadowOf(game).getNextStartedActivity().getData();
        assertEquals("kakaolink", link.getScheme());
        assertEquals("Come play", link.getQueryParameter("msg"));
        // appid is the app's package name; appver and appname are what this build's package
        // reports.
        assertEquals("com.welnotor.dragonfriends", link.getQueryParameter("appid"));
        assertEquals("1.0", link.getQueryParameter("appver"));
        assertEquals("Dragon Friends", link.getQueryParameter("appname"));
        // The metainfo parameter is a JSON object whose metainfo array has the Android entry at
        // index 1.
        JSONObject android = new JSONObject(link.getQueryParameter("metainfo")).getJSONArray("metainfo").getJSONObject(1);
        assertEquals("android", android.getString("os"));
        assertEquals("https://android.example/app", android.getString("installurl"));
    }

    @Test
    public void screenshotCallbackWritesTheJpegAndReportsItsPath() throws Exception {
        AndroidHSPManager.GetScreenShot();
        // What onDrawFrame does with the captured frame: hand it to the callback GetScreenShot left.
        Field pending = EngineRenderer.class.getDeclaredField("callbackEvent");
        pending.setAccessible(true);
        EngineRenderer.CallbackEvent callback =
                (EngineRenderer.CallbackEvent) pending.get(game.getEngineView().mEngineRenderer);

        NativeCalls calls = new NativeCalls();
        // Any small bitmap works, since the test checks only the file's first bytes and the
        // reported path.
        callback.callbackMethod(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        File shot = new File(Environment.getExternalStorageDirectory(), "dfscreenshot.jpg");
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        // ffd8 is the JPEG start-of-image marker, so the saved file is JPEG-encoded.
        assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));
        // Message 19 with status 1 carries the saved file's path back to the game.
        assertEquals(List.of("pushResultBlockForMessage(19, 1, " + shot.getPath() + ")"), toGame(calls));
    }

    @Test
    public void saveToAlbumCopiesScansAndReports() throws Exception {
        File original = File.createTempFile("shot", ".jpg");
        Files.write(original.toPath(), new byte[] {1, 2, 3});
        NativeCalls calls = new NativeCalls();
        // The first call uses an existing file and the second a path that does not exist; they
        // report 20 with 1 and 20 with 0, in that order.
        AndroidHSPManager.SaveToAlbum(original.getPath());
        AndroidHSPManager.SaveToAlbum(original.getPath() + ".missing");
        assertEquals(List.of("pushResultBlock(20, 1)", "pushResultBlock(20, 0)"), toGame(calls));

        // The copy's location is taken from the media-scanner broadcast that SaveToAlbum sends for
        // it.
        Intent scan = shadowOf(game.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        File copy = new File(scan.getData().getPath());
        assertTrue(copy.getName().startsWith("dfscreenshot_"));
        // The byte arrays are compared through Arrays.toString, because assertEquals on arrays
        // compares references.
        assertEquals(Arrays.toString(new byte[] {1, 2, 3}), Arrays.toString(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void bluestacksIsFoundByItsPackages() {
        // Nothing is installed at first, and the named settings package alone is enough to change
        // the answer.
        assertFalse(AndroidHSPManager.isBluestacks());
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.bluestacks.settings";
        shadowOf(game.getPackageManager()).installPackage(settings);
        assertTrue(AndroidHSPManager.isBluestacks());
    }

    @Test
    public void displayOrientationFollowsTheCode() {
        Game.setDisplayOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        Game.setDisplayOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
        // The state after 0 and then 7 is checked only once, so this shows just that the pair ends
        // at full-sensor orientation.
        Game.setDisplayOrientation(0);
        Game.setDisplayOrientation(7);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, game.getRequestedOrientation());
    }
}
