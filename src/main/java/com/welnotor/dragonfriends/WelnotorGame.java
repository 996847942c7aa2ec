/*
 * The main game activity: it loads the native library when the class loads, then connects the
 * Android lifecycle to the Game base class and many SDK managers. onCreate stores this activity in
 * the shared activity field and registers each manager. onResume and onPause start and stop ads,
 * crash reporting, analytics and battery tracking. onActivityResult and onNewIntent route results
 * and deep links to the matching managers, and onNativeCrashed turns a native crash into a launch
 * of WelnotorCrashHandler.
 */
package com.welnotor.dragonfriends;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.welnotor.engine.Log;
import com.nhncorp.skdrgshy.AndroidAdManager;
import com.nhncorp.skdrgshy.AndroidAnalyticsManager;
import com.nhncorp.skdrgshy.AndroidLocalPushManager;
import com.nhncorp.skdrgshy.Game;
import com.nhncorp.skdrgshy.SelectPhotoDelegate;
import com.prinetra.SKDFUS.AndroidGlobalHSPManager;
import com.prinetra.SKDFUS.AndroidGlobalLocalPushManager;
import com.prinetra.SKDFUS.GooglePlayGameManager;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class WelnotorGame extends Game {

    static {
        // Runs once when the class loads, so the native library is present before any activity
        // code runs.
        System.loadLibrary("magickingdom");
    }

    private MKView gameView = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateFromGlobal(savedInstanceState);

        // onNativeCrashed is static and launches its crash screen from this field, so onCreate
        // must have run first.
        activity = this;

        AndroidISPHandler.getInstance().register(this);
        AndroidGlobalHSPManager.getInstance().registerActivity(this);
        WelnotorSelectPhotoDelegate.getInstance().register(this);
        AndroidGlobalLocalPushManager.getInstance().register(this);

        {
            // The market_code string resource must exist; when its value is AMAZON, the Google
            // Play games manager is never registered.
            int marketCodeID = this.getResources().getIdentifier("market_code", "string", this.getPackageName());
            String marketCode = this.getString(marketCodeID);

            if(marketCode.equals("AMAZON") == false)
            {
                GooglePlayGameManager.getInstance().register(this);
            }
        }

        AndroidAdManager.getInstance().register(this);

        AndroidAnalyticsManager.getInstance().register(this);

        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.sendTracking(getApplicationContext());

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResumeFromGlobal();
        AndroidAdManager.getInstance().onResume ();

        int resourceid = activity.getResources().getIdentifier("hockeyapp_id", "string", activity.getPackageName());
        String HockeyAppId = activity.getResources().getString(resourceid);

        // Runs on every resume; because auto upload returns true, saved crash reports are sent
        // without asking the user.
        CrashManager.register(this, HockeyAppId, new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });

        // Facebook SDK
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");

        AndroidLocalPushManager.getInstance().SetOneDayLocalPush();

        // Registered here and removed in onPause, so battery updates arrive only while the game is
        // in the foreground.
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        AndroidISPHandler.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        AndroidAdManager.getInstance().onPause();
        super.onPauseFromGlobal();

        // Facebook SDK
        AppEventsLogger.deactivateApp(this);

        if(mBatteryInfoReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // currently registered; catching it lets the rest of onPause, including the ISP
                // handler pause, still run.
                unregisterReceiver(mBatteryInfoReceiver);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        AndroidISPHandler.getInstance().onPause();
    }

    @Override
    public void onNewIntent(Intent intent){
        if(intent != null) {
            Uri uri = intent.getData();
            if(uri != null) {
                // Only intents that carry a data URI reach the handlers; the same URI goes to the
                // Facebook request handler and to analytics as a deep link.
                AndroidISPHandler.getInstance().ProcessFacebookRequest(uri);
                // For AppsFlyer BI
                AndroidAnalyticsManager.getInstance().SetDeepLink(uri);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result goes to the ISP handler and to the Google Play games manager; the photo
        // delegate sees only the three photo request codes and 291.
        AndroidISPHandler.getInstance().onActivityResult (requestCode, resultCode, data);

        // Request codes used by text input and photo selection
        if(requestCode == SelectPhotoDelegate.CROP_FROM_CAMERA ||
           requestCode == SelectPhotoDelegate.PICK_FROM_CAMERA ||
           requestCode == SelectPhotoDelegate.PICK_FROM_FILE ||
           requestCode == 291)
        {
            WelnotorSelectPhotoDelegate.getInstance().onActivityResult (requestCode, resultCode, data);
        }

        GooglePlayGameManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onNativeCrashed(String version, String nativeCallstack)
    {
        // The exception is only printed, never thrown, so the Java stack at the crash point
        // appears in the log ahead of the native stack.
        new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();

        Log.d("NATIVE CALLSTACK", nativeCallstack);

        Intent i = new Intent(activity, WelnotorCrashHandler.class);
        i.putExtra("version", version);
        i.putExtra("nativeCallstack", nativeCallstack);
        activity.startActivity(i);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AndroidISPHandler.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onStart () {
        super.onStart();
        AndroidISPHandler.getInstance().onStart();
    }

    @Override
    public void onStop () {
        super.onStop();
        AndroidISPHandler.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // The ad manager is torn down before the base class's global teardown, the reverse of its
        // setup after onCreateFromGlobal.
        AndroidAdManager.getInstance().onDestroy();
        super.onDestroyFromGlobal();
    }
}
