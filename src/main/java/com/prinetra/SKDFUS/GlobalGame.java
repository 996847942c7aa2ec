/*
 * The main game Activity. A static block loads the native library, and onCreate wires the
 * singleton managers to this Activity. onCreate also decides for AdX whether this launch is a
 * fresh install or an update, then reports launch and deep-link events. onResume and onPause pair
 * the battery receiver registration, and onResume also starts crash reporting, Facebook app
 * activation and the one-day local push. onNativeCrashed relies on the static activity set in
 * onCreate to open the crash screen.
 */
package com.prinetra.SKDFUS;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import com.AdX.tag.AdXConnect;
import com.facebook.AppEventsLogger;
import com.welnotor.engine.Log;
import com.nhncorp.skdrgshy.AndroidLocalPushManager;
import com.nhncorp.skdrgshy.Game;

import java.io.File;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class GlobalGame extends Game
{
    private MKView gameView = null;    
	
	static
	{
		// Runs once when the class loads, before any native method of this class or its base can
		// be called.
		System.loadLibrary("magickingdom");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreateFromGlobal(savedInstanceState);
		
        // This is the static field used by onNativeCrashed, which has no instance of its own.
        activity = this;
        
		Log.checkDebuggable(this);
		
		AndroidGlobalHSPManager.getInstance().registerActivity(this);
		GlobalSelectPhotoDelegate.getInstance().register(this);
		AndroidGlobalLocalPushManager.getInstance().register(this);
		
		// ADXTODO : AdX ActivityCreate
		AndroidAdXManager.getInstance().register(this);
		
		// Despite its name, the isClientFirstInstall preference is true only after a first run has
		// recorded itself, so false here means no earlier launch was seen.
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		boolean isClientFirstExecute = sharedPref.getBoolean("isClientFirstInstall", false);
		boolean adXisUpdateFlag = false;
		
		if(isClientFirstExecute)
		{
			//이미 실행 기록이 저장되어 있음
			adXisUpdateFlag = false;
			Log.d("isClientFirstExecute", "true");
			Log.d("adXisUpdateFlag", "false");
		}
		else
		{
			Log.d("isClientFirstExecute", "false");
			
			// The path is fixed to this package's data directory rather than derived from the
			// context.
			File filesDir = new File("/data/data/com.prinetra.SKDFUS/app_assets/resources/");
			if(filesDir.isDirectory())			
			{
				//리소스 폴더가 이미 있으면 기존 설치에서의 업데이트로 봄
				adXisUpdateFlag = true;
				Log.d("app_assets/resources/", "있음");
				Log.d("adXisUpdateFlag", "true");
			}
			else
			{
				//리소스 폴더가 없으면 업데이트가 아닌 것으로 봄
				adXisUpdateFlag = false;
				Log.d("app_assets/resources/", "없음");
				Log.d("adXisUpdateFlag", "false");
			}
			
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("isClientFirstInstall", true);
			// commit writes synchronously, so the flag is stored before AdX is initialised below.
			editor.commit();
		}

		AdXConnect.getAdXConnectInstance(this, adXisUpdateFlag, 0);
		// Must follow register, since SendLaunchEvent passes the stored Activity to AdX.
		AndroidAdXManager.getInstance().SendLaunchEvent();
		
		Uri appLinkData = getIntent().getData();
		if (appLinkData != null) 
		{ 
		     String adxid = appLinkData.getQueryParameter("ADXID");
		     // For a link ending in ?ADXID=abc, the value abc is sent as a DeepLinkLaunch event; a
		     // missing or empty parameter sends nothing.
		     if(adxid != null && adxid.length() > 0)
		     {
		    	 AdXConnect.getAdXConnectEventInstance(this, "DeepLinkLaunch", adxid, "");
		     }
		}
		// ADXTODO END
		
		
		GooglePlayGameManager.getInstance().register(this);
		AndroidAnalyticsManager.getInstance().register(this);
		audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void onResume()
	{
		super.onResumeFromGlobal();
		
		CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener()
		{
			@Override
			public boolean shouldAutoUploadCrashes()
			{
	            return true;
			}
		});
		
		 AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
		 
		AndroidLocalPushManager.getInstance().SetOneDayLocalPush();
		
		/*
           현재 배터리 상태에 대한 정보를 받아오기 위해서 
           Receiver 클래스를 등록시켜서, 
           BroadcastReceiver 가 발생할때 해당 구문을 실행시킨다.
        */
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	@Override
	protected void onPause()
	{
		super.onPauseFromGlobal();
		
		// Unregistering relies on the matching register in onResume; in the Activity lifecycle
		// every pause follows a resume.
		unregisterReceiver(mBatteryInfoReceiver);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		GooglePlayGameManager.getInstance();
		// Passes every activity result on to GooglePlayGameManager after the base class has seen
		// it.
		GooglePlayGameManager.onActivityResult(requestCode, resultCode, data);
	}	
	
    public static void onNativeCrashed(String version, String nativeCallstack)
    {
        // The exception is printed, not thrown, to put the Java stack in the log ahead of the
        // native trace.
        new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
        
        Log.d("NATIVE CALLSTACK", nativeCallstack);
        
        // Intent를 통해 GlobalCrashHandler로 crash정보 전송 및 실행
        Intent intent = new Intent(activity, GlobalCrashHandler.class);
        intent.putExtra("version", version);
        intent.putExtra("nativeCallstack", nativeCallstack);
        
        // activity is the static set in onCreate; the crash screen starts from it with the version
        // and native stack as extras.
        activity.startActivity(intent);
    }
}
