/*
 * Runs the game as an engine activity and connects it to native code. The class loads the native
 * library, gives this activity to the helper singletons in onCreate, and passes photo and chooser
 * results on to SelectPhotoDelegate. While the activity is resumed, a battery receiver sends
 * native code a 0/1 flag. The receiver is registered in onResume and unregistered in onPause, so
 * the two calls always pair. The static activity field lets the static entry points (native crash
 * reporting and orientation change) reach the current instance. Volume keys are consumed and
 * applied to the music stream.
 */
package com.nhncorp.skdrgshy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.facebook.AppEventsLogger;
import com.welnotor.engine.EngineActivity;
import com.welnotor.engine.EngineGLSurfaceView;
import com.welnotor.engine.Log;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class Game extends EngineActivity{
    protected AudioManager audio;
    private MKView gameView = null;
    
    static {
        // Runs when the class is first loaded, before any native method below can be called;
        // without it those calls throw UnsatisfiedLinkError.
        System.loadLibrary("magickingdom");
    }

    private static native void nativeInit();
    private static native void nativeSetBatteryLevel(int batteryLevel);

    /**
     * Set in onCreate; onNativeCrashed and setDisplayOrientation dereference it, so they depend on
     * onCreate having run.
     */
    static public Activity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the helpers register, so any static entry point reached during their
        // setup already sees this instance.
        activity = this;

        Log.checkDebuggable(this);
        // Each helper singleton keeps this activity; SelectPhotoDelegate stores it as mActivity
        // for its dialogs, queries and startActivityForResult calls.
        AndroidHSPManager.getInstance().registerActivity(this);
        SelectPhotoDelegate.getInstance().register(this);
        AndroidLocalPushManager.getInstance().register(this);
        AndroidAdManager.getInstance().register(this);
        AndroidAnalyticsManager.getInstance().register(this);

        // Additional Code for Volume controll
        audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();        

        // Registered on every resume; the listener returns true so pending crash reports upload
        // without asking the user.
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener()
        {
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
        AndroidLocalPushManager.getInstance().SetOneDayLocalPush();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered, not only at the next change.
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(mBatteryInfoReceiver);
    }

    /**
     * These helpers call EngineActivity's lifecycle methods directly, skipping this class's
     * overrides, so no helper registration, receiver or teardown happens through them.
     */
    protected void onCreateFromGlobal(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onResumeFromGlobal() {
        super.onResume();
    }

    protected void onPauseFromGlobal() {
        super.onPause();
    }

    protected void onDestroyFromGlobal() {
        super.onDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the HSP event observer and payment service after the engine's own onDestroy.
        AndroidHSPManager.getInstance().unregisterHSPEventObserver();        
        AndroidHSPManager.getInstance().closePaymentService();        
    }
    
    @Override
    public EngineGLSurfaceView onCreateGLSurfaceView() {
        gameView = new MKView(this);
        return gameView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateGame() {
        // The native side is initialised before the display metrics are read; the density is only
        // logged.
        nativeInit();
        
        DisplayMetrics dm;
        
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        float densityDpi = dm.densityDpi;
        
        Log.d("GAME", "DPI check : " + String.valueOf(densityDpi));
    }

    
////------------------------------------------------------------------
////  onKeyDown() for Volume control
////------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume up and down step STREAM_MUSIC by one notch and show the system volume UI. Other
        // keys go to the engine, but its result is ignored and true is returned for every key.
        switch( keyCode )
        {
        // Handle Volume buttons explicitly to play in our SurfaceView
        case KeyEvent.KEYCODE_VOLUME_UP:
            // Request Audio Manager to step up the volume
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Request Audio Manager to step down the volume
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            break;
        default:
            super.onKeyDown(keyCode,event);
            break;
        }
        return true;
    }
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only SelectPhotoDelegate's three request codes and 291, the code its image chooser uses,
        // are forwarded; other results are dropped without calling super.
        if( requestCode == SelectPhotoDelegate.PICK_FROM_CAMERA || requestCode == SelectPhotoDelegate.PICK_FROM_FILE
                || requestCode == SelectPhotoDelegate.CROP_FROM_CAMERA || requestCode == 291 )
        {
            SelectPhotoDelegate.getInstance().onActivityResult(requestCode, resultCode, data);                               

        }
    }

    
////------------------------------------------------------------------------------------------
//// Battery Checker
////------------------------------------------------------------------------------------------
	//배터리의 상태를 확인하는 BroadcastReceiver
	protected BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver()
	{
		// Sends native code 0 only when the device is unplugged (EXTRA_PLUGGED 0) and below half
		// charge, otherwise 1. Example: level 40 of scale 100, unplugged → 0.4 < 0.5 → 0; level 60
		// → 1; plugged in at any level → 1. The float casts avoid integer division, which would
		// turn 40/100 into 0. A missing scale defaults to 100, and a missing level to 0.
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);	//PC 충전기(2), Charger(1), 건전지(0)

				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);		//배터리 잔량
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);	//배터리용량

				if (plugType == 0 && (float)level / (float)scale < 0.5f)
				{
					nativeSetBatteryLevel(0);	//충전 중이 아니고 배터리 잔량 50% 미만
				}
				else
				{
					nativeSetBatteryLevel(1);	//충전 중이거나 배터리 잔량 충분
				}
			}
		}
	};
	
////------------------------------------------------------------------------------------------
//// Get Native Crash info
////------------------------------------------------------------------------------------------
    public static void onNativeCrashed(final String version, final String nativeCallstack)
    {
        // Prints a Java stack trace first so the native trace logged next follows it, then opens
        // CrashHandler with the "version" and "nativeCallstack" extras.
        new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
        
        Log.d("NATIVE CALLSTACK", nativeCallstack);

        Intent intent = new Intent(activity, CrashHandler.class);
        intent.putExtra("version", version);
        intent.putExtra("nativeCallstack", nativeCallstack);
        activity.startActivity(intent);
    }
	
////------------------------------------------------------------------------------------------
//// Change Display Orientation (for Portrait/Landscape UI flipping)
////------------------------------------------------------------------------------------------
    public static void setDisplayOrientation(final int orientationCode)
    {
	// Posted to the UI thread because the caller may be on another thread. Code 0 follows the
	// sensor in any orientation, 1 sensor landscape, 2 sensor portrait; any other value changes
	// nothing.
	activity.runOnUiThread(new Runnable(){@Override public void run()
	    {
		switch(orientationCode)
		{
		case 0:
		    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		    break;
		case 1:
		    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		    break;
		case 2:
		    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		    break;
		}
	    }
	});
    }
}
