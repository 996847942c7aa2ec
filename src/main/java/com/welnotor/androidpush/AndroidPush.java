/*
 * Keeps the app's Google Cloud Messaging registration in one shared instance. register checks Play
 * Services and reuses a registration id cached in SharedPreferences, provided it was stored under
 * the current versionCode. Otherwise it registers on a background thread. Every id obtained is
 * passed to callbackRegEvent and to AndroidHelpShiftManager. Foreground pushes from
 * GcmBroadcastReceiver are passed to callbackEvent. register sets the static activity and the
 * context that the preference helpers and callbacks depend on, so it has to run before ids can be
 * stored.
 */
package com.welnotor.androidpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welnotor.dragonfriends.AndroidHelpShiftManager;
import com.welnotor.dragonfriends.AndroidISPHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidPush {
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * This is the SharedPreferences key under which the app's versionCode is stored; its value is
     * not itself a version.
     */
    private static final String PROPERTY_APP_VERSION = "1";
    /**
     * Request code given to the Play Services error dialog so the activity can identify its
     * result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    private static String TAG = "AndroidPush";
    private static AndroidPush mInstance = null;
    private static android.app.Activity mActivity = null;
    
    Context context;
    /**
     * Default sender id, replaced by the senderID argument each time register runs.
     */
    String SENDER_ID = "86431944656";
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    String regid;
    
    private AndroidISPHandler.CallbackPushEvent        callbackEvent;
    private AndroidISPHandler.CallbackPushEvent        callbackRegEvent;

    protected AndroidPush() {
    }

    /**
     * Created on the first call; later calls return the same instance, so callbacks and cached ids
     * are shared across callers.
     */
    public static AndroidPush getInstance() {
        if (mInstance == null) {
            mInstance = new AndroidPush();
        }
        return mInstance;
    }

    public void register(android.app.Activity activity, String senderID, AndroidISPHandler.CallbackPushEvent event, AndroidISPHandler.CallbackPushEvent regEvent) {
    	mActivity = activity;
    	context = mActivity.getApplicationContext();
    	this.callbackEvent = event;
    	this.callbackRegEvent = regEvent;
    	this.SENDER_ID = senderID;
    	
    	// Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(mActivity);
            regid = getRegistrationId(context);
            Log.d(TAG, "regid : " + regid);
            // A cached id is not stored again; it is only handed to the callback and to
            // AndroidHelpShiftManager.
            if (regid.isEmpty()) {
                registerInBackground();
            }else {
            	sendRegistrationIdToBackend(regid);
            	AndroidHelpShiftManager.getInstance().sendRegistrationIdToBackend(regid);
            }
        } else {
        	Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Called by GcmBroadcastReceiver when an intent carries registration_id. The id is stored only
     * once register has set context, because getGcmPreferences reads the static activity that
     * register also sets.
     */
    public void registerIdByOnRecieve(String registrationId) {
    	Log.d(TAG, "registerIdByOnRecieve - registrationId : " + registrationId);
        regid = registrationId;
        sendRegistrationIdToBackend(regid);
        if (context != null) {
        	storeRegistrationId(context, regid);
        }
    }
    
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }        
 	
    /**
     * gcm.register blocks on network I/O, so it runs in an AsyncTask, and the callback and the
     * store below also run on that worker thread.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    Log.d(TAG, msg);

                    // Hand the registration ID to the registered callback.
                    sendRegistrationIdToBackend(regid);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.e(TAG, msg);
                } catch (RuntimeException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.e(TAG, msg);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }    

    private boolean checkPlayServices() {
        // Returns false whenever Play Services is unavailable; only a user-recoverable error also
        // shows the resolution dialog.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
            	Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    
    private void sendRegistrationIdToBackend(String regID) {
		if (this.callbackRegEvent != null) {
			this.callbackRegEvent.callbackMethod(regID);
		}
    }  
        
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
        
        // This reads the regid field, not the regId parameter; both callers pass the field, so the
        // values match.
        AndroidHelpShiftManager.getInstance().sendRegistrationIdToBackend(regid);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is the number saved next to the id and compared by getRegistrationId.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGcmPreferences(Context context) {
        // The preference file is named after the activity's package and opened privately, ignoring
        // the context argument.
        return mActivity.getSharedPreferences(mActivity.getPackageName(),
                Context.MODE_PRIVATE);
    }

    public void receivePushInForeground(String msg){
    	Log.d(TAG, "receivePushInForeground");
		if (this.callbackEvent!=null) {
			this.callbackEvent.callbackMethod(msg);
		}        		
    }

	/**
	 * Returns the "push_running_packageName" meta-data value from the manifest, "" when the
	 * application has no meta-data, or null when the meta-data lacks that key.
	 */
	public String getPackageName(Context context) {
		ApplicationInfo ai = null;

		String myPackageName = "";

		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(ai != null && ai.metaData != null){
			myPackageName = ai.metaData.getString("push_running_packageName");
		}

		return myPackageName;


	}

	/**
	 * Resolves the launch activity of the package named in that meta-data and loads its class;
	 * returns null if the class cannot be loaded.
	 */
	public Class getActivityClass(Context context) {
		String packageName = getPackageName(context);

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		String StringClassname = launchIntent.getComponent().getClassName();

		Class<?> c = null;
		if (StringClassname != null ) {
			try {
				c = Class.forName(StringClassname);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return c;
	}
}
