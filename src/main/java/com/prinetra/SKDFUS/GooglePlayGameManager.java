/*
 * Bridges Google Play Games sign-in, leaderboards and achievements to native game code, and
 * reports outcomes through the native method pushResultGooglePlus. register must run first: it
 * builds the shared GooglePlayGameHelper once, registers this object as its listener and starts
 * connecting. The static entry points check mActivity and mIsGooglePlusSetup before touching the
 * helper. A connect request either fetches an OAuth token at once when already signed in, or
 * starts sign-in and waits for the helper to call onSignInSucceeded or onSignInFailed. The token
 * is fetched on a background AsyncTask, and the result is pushed back only while a connect request
 * is pending.
 */
package com.prinetra.SKDFUS;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

/**
 * The instance methods onSignInSucceeded and onSignInFailed act as the helper's listener
 * callbacks, while the entry points are static and share the static fields below, so every caller
 * sees one helper and one pending-request state.
 */
public class GooglePlayGameManager implements GooglePlayGameHelper.GameHelperListener {
	
    // The game helper object. This class is mainly a wrapper around this object.
    protected static GooglePlayGameHelper mHelper;

    // We expose these constants here because we don't want users of this class
    // to have to know about GameHelper at all.
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2; 
    public static final int CLIENT_ALL = 11;
    
	public static int REQUEST_CODE_TOKEN_AUTH = 9001;
    
	/**
	 * Replaced on every register call, but the helper keeps the activity it was created with on
	 * the first call that had a non-null activity.
	 */
	private static Activity mActivity = null;
	
	
    protected static GooglePlayGameManager mInstance = null;
    /**
     * The bitwise OR of 1 and 2 gives 3, which asks the helper for both the games and plus
     * clients; it is read only when register creates the helper.
     */
    protected int mRequestedClients = CLIENT_GAMES | CLIENT_PLUS;
    protected boolean mDebugLog = false;
    
	/**
	 * True while a ConnectGooglePlayGame request awaits its result; onSignInFailed and the token
	 * task push a result only while it is set and then clear it, so sign-ins started by register
	 * alone report nothing.
	 */
	private static boolean mIsConnectOrder = false;
	/**
	 * Selects GOOGLE_PLUS_LOGIN_ONLY (3) instead of GOOGLE_PLUS_CONNECT (1) for the next connect
	 * result, and is reset once that result is pushed.
	 */
	private static boolean mIsLoginOnly = false;
	
	/**
	 * Once register has set up and connected the helper, later register calls only replace
	 * mActivity.
	 */
	private static boolean mIsGooglePlusSetup = false;
	
	private static final String TAG = "GooglePlayGameManager";
	
	/**
	 * Passed as the api argument of pushResultGooglePlus so native code can tell which request a
	 * result answers.
	 */
	private static final int GOOGLE_PLUS_CONNECT = 1;
	private static final int GOOGLE_PLUS_DISCONNECT = 2;
	private static final int GOOGLE_PLUS_LOGIN_ONLY = 3;
	private static final int GOOGLE_PLUS_DISCONNECT_CLIENT_ONLY = 4;
	
	/**
	 * Request code for the leaderboard and achievement screens; onActivityResult checks it to
	 * detect a sign-out made from those screens.
	 */
	static final int RC_UNUSED = 5001;

	
	protected GooglePlayGameManager() {

	}

    public static GooglePlayGameManager getInstance() {
        // Our singleton. It's fine that a few instances might be created,
        // we just want to avoid having too many around.
        if (mInstance == null) {
            mInstance = new GooglePlayGameManager();
        }

        return mInstance;
    }
    
    
	/**
	 * With a null activity it only stores null. Otherwise, on the first call it creates the helper
	 * with mRequestedClients and the current debug flag, then calls setup before connect so this
	 * listener is attached before connecting starts.
	 */
	public void register(Activity activity)
	{
		mActivity = activity;

		if (mActivity != null)
		{
		if(!mIsGooglePlusSetup){
			// Create the game helper, passing it our activity and the
	        // desired clients (CLIENT_GAMES, CLIENT_PLUS, or both).
	        if (mHelper == null) {
	            mHelper = new GooglePlayGameHelper(mActivity, mRequestedClients);
	            mHelper.enableDebugLog(mDebugLog);
	        }
	        mHelper.setup(this);
			mHelper.connect();
			
			mIsGooglePlusSetup = true;
		}
		}
	}
	
	/**
	 * Without prior setup it fails at once with an empty result, under the code matching
	 * is_login_only. When signed in, it fetches the token straight away. Otherwise it sets the
	 * helper's static mConnectOnStart flag and calls its onStart, and the result is later pushed
	 * from onSignInFailed or from the token task after onSignInSucceeded.
	 */
	public static void ConnectGooglePlayGame(boolean is_login_only)
	{
		mIsLoginOnly = is_login_only;
		
		Log.d(TAG, "ConnectGooglePlayGame");
		if (mActivity != null && mIsGooglePlusSetup)
		{
			if (mHelper.isSignedIn()){
				mIsConnectOrder = true;
				GetAccessToken();	
			}else{
				mIsConnectOrder = true;
				GooglePlayGameHelper.mConnectOnStart = true;
				mHelper.onStart(mActivity);
			}
		}
		else
		{
			if(mIsLoginOnly){
				pushResultGooglePlus(GOOGLE_PLUS_LOGIN_ONLY, false, "");
				mIsLoginOnly = false;
			}else{
				pushResultGooglePlus(GOOGLE_PLUS_CONNECT, false, "");	
			}		
		}
	}
	
	/**
	 * Every path pushes a result with "-1". Success is true whenever the helper was set up,
	 * whether or not a sign-out happened. is_google_plus_connected picks code 4 over code 2.
	 */
	public static void DisconnectGooglePlayGame(boolean is_google_plus_connected)
	{
		Log.d(TAG, "DisconnectGooglePlayGame");
		
		if (mActivity != null && mIsGooglePlusSetup)
		{
			if (mHelper.isSignedIn()){
				mHelper.signOut();	
			}
			
			if(is_google_plus_connected){			
				pushResultGooglePlus(GOOGLE_PLUS_DISCONNECT_CLIENT_ONLY, true, "-1");		
			}else{
				pushResultGooglePlus(GOOGLE_PLUS_DISCONNECT, true, "-1");			
			}	
		}
		else
		{
			if(is_google_plus_connected){
				pushResultGooglePlus(GOOGLE_PLUS_DISCONNECT_CLIENT_ONLY, false, "-1");			
			}
			else
			{
				pushResultGooglePlus(GOOGLE_PLUS_DISCONNECT, false, "-1");			
			}		
		}
	}
	
	/**
	 * Returns false until register has set up the helper, so the leaderboard and achievement
	 * methods below do nothing before then.
	 */
	public static boolean IsGooglePlayGameConnected()
	{
		boolean is_connected = false;
		Log.d(TAG, "IsGooglePlayGameConnected");
		
		if (mActivity != null && mIsGooglePlusSetup)
		{
			if (mHelper.isSignedIn())
			{
				Log.d(TAG, "IsGooglePlusConnected : return true");			
				is_connected = true;		
			}else{
				Log.d(TAG, "IsGooglePlusConnected : return false");			
			}
		}
		
		return is_connected;
	}
	
	
	
	
	/**
	 * Each known type names a string resource resolved by name at runtime, whose value is the
	 * leaderboard ID; for example "dragon" looks up leaderboard_dragon. Unrecognised types and
	 * calls made while not signed in submit nothing. The named resource must exist in the app
	 * package.
	 */
	public static void SetLeaderboardPoint(String type, int point)
	{
		Log.d(TAG, "SetLeaderboardPoint. Type :" + type + "Point :" + point);
		
		if(true == IsGooglePlayGameConnected())
		{
			if (type.equals("exp")) {
				int leaderboardID = mActivity.getResources().getIdentifier("leaderboard_exp", "string", mActivity.getPackageName());
	            String leaderboard =  mActivity.getString(leaderboardID);
				Games.Leaderboards.submitScore(getApiClient(), leaderboard, point);
			}
			else if (type.equals("dragon"))
			{
				int leaderboardID = mActivity.getResources().getIdentifier("leaderboard_dragon", "string", mActivity.getPackageName());
	            String leaderboard =  mActivity.getString(leaderboardID);
				Games.Leaderboards.submitScore(getApiClient(), leaderboard, point);
			}
			else if (type.equals("social"))
			{
				int leaderboardID = mActivity.getResources().getIdentifier("leaderboard_social", "string", mActivity.getPackageName());
	            String leaderboard =  mActivity.getString(leaderboardID);
				Games.Leaderboards.submitScore(getApiClient(), leaderboard, point);
			}
			else if (type.equals("heart"))
			{
				int leaderboardID = mActivity.getResources().getIdentifier("leaderboard_heart", "string", mActivity.getPackageName());
	            String leaderboard =  mActivity.getString(leaderboardID);
				Games.Leaderboards.submitScore(getApiClient(), leaderboard, point);				
			}
		}	
	}
	
	/**
	 * Uses the same type-to-resource mapping as SetLeaderboardPoint, plus "list" for the
	 * all-leaderboards screen. Each screen is started with RC_UNUSED so onActivityResult can catch
	 * a sign-out made inside it.
	 */
	public static void ShowLeaderboard(String type)
	{
		Log.d(TAG, "ShowLeaderboard" + " Type:" + type);
		
        if(true == IsGooglePlayGameConnected())
        {
        	if (mHelper.isSignedIn()) {
        		if (type.equals("exp")) {
    				int leaderboardID = mActivity.getResources().getIdentifier("leaderboard_exp", "string", mActivity.getPackageName());
    	            String leaderboard =  mActivity.getString(leaderboardID);
                    mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboard), RC_UNUSED);
    			}
    			else if (type.equals("dragon"))
    			{
    				int leaderboardID = mActivity.getResources().getIdentifier("leaderboard_dragon", "string", mActivity.getPackageName());
    	            String leaderboard =  mActivity.getString(leaderboardID);
    	        	mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboard), RC_UNUSED);
    			}
    			else if (type.equals("social"))
    			{
    				int leaderboardID = mActivity.getResources().getIdentifier("leaderboard_social", "string", mActivity.getPackageName());
    	            String leaderboard =  mActivity.getString(leaderboardID);
    	        	mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboard), RC_UNUSED);
    			}
    			else if (type.equals("heart"))
    			{
    				int leaderboardID = mActivity.getResources().getIdentifier("leaderboard_heart", "string", mActivity.getPackageName());
    	            String leaderboard =  mActivity.getString(leaderboardID);
    	        	mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboard), RC_UNUSED);				
    			}
    			else if (type.equals("list"))
    			{
    	        	mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);				
    			}     			
            } else {
                mHelper.makeSimpleDialog("leaderboards not available").show();
            }
        }
	}
	
	
	
	/**
	 * achievementID is passed as given, not resolved through a string resource as leaderboard
	 * types are.
	 */
	public static void UnlockAchievement(String achievementID)
	{
		Log.d(TAG, "UnlockAchievement. ID :" + achievementID);
		
		if(true == IsGooglePlayGameConnected())
		{
			Games.Achievements.unlock(getApiClient(),  achievementID);			
		}
	}
	
	public static void ShowAchievements()
	{
		Log.d(TAG, "ShowAchievements");
		
        if(true == IsGooglePlayGameConnected())
        {
        	if (mHelper.isSignedIn())
        		mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
            else
                mHelper.makeSimpleDialog("Achievements not available").show();
        }
	}
	
		
	/**
	 * Every result goes to the helper before the RC_UNUSED check, so results of the helper's own
	 * requests and of the token recovery request (REQUEST_CODE_TOKEN_AUTH) pass through it too.
	 */
	public static void onActivityResult(int requestCode, int responseCode, Intent intent)
	{		
		Log.d(TAG, "onActivityResult");

		
		if (mActivity != null && mIsGooglePlusSetup)
		{
			mHelper.onActivityResult(requestCode, responseCode, intent);		
			if(requestCode == RC_UNUSED){
				// The user signed out from inside a Games UI screen
				if(responseCode == 10001){
					mHelper.signOutByClientGameLogout();
				}
			}
		}
	}

	/**
	 * Forwarded only after setup, because mHelper stays null until register runs with an activity.
	 */
	public static void onStop()
	{
		Log.d(TAG, "onStop");

		if (mActivity != null && mIsGooglePlusSetup)
		{
			mHelper.onStop();
		}	
	}

	/**
	 * Pushes a failure with an empty result only for a pending connect request; failures of
	 * register's initial connect are not reported.
	 */
	@Override
	public void onSignInFailed() {
		Log.d(TAG, "onSignInFailed");
		if (mIsConnectOrder)
		{
			if(mIsLoginOnly){
				pushResultGooglePlus(GOOGLE_PLUS_LOGIN_ONLY, false, "");
				mIsLoginOnly = false;
			}else{			
				pushResultGooglePlus(GOOGLE_PLUS_CONNECT, false, "");
			}
			mIsConnectOrder = false;
		}
	}

	/**
	 * Fetches a token after every successful sign-in, including the one started by register;
	 * onPostExecute discards it unless a connect request is pending.
	 */
	@Override
	public void onSignInSucceeded() {
		Log.d(TAG, "onSignInSucceeded");
	
		if (mActivity != null)
		{
			GetAccessToken();	
		}
	}
	
	/**
	 * The tag argument is ignored.
	 */
	@Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
        Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
        enableDebugLog(enabled);
    }
	
	
    /**
     * GoogleAuthUtil.getToken blocks on network I/O, so it runs in doInBackground, and alerts are
     * posted with runOnUiThread because that method runs off the UI thread. The account name is
     * read from Plus.AccountApi, so the helper's plus client must be connected.
     */
    private static void GetAccessToken() {
        Log.d(TAG, "getAccountName : " + Plus.AccountApi.getAccountName(getApiClient()));
        
        if (mActivity != null)
        {
        // ASYNC BACKGROUND TASK
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            String accessToken = null;

            @Override
            protected String doInBackground(Void... params) {
            	try 
            	{
            		// The oauth2: prefix makes getToken return an OAuth 2 access token for the
            		// Google+ login scope.
            		String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";
                	accessToken = GoogleAuthUtil.getToken(mActivity, Plus.AccountApi.getAccountName(getApiClient()), SCOPE);
                	Log.d(TAG, "AccessToken : " + (accessToken != null ? "received" : "null"));
            	}
                catch (IOException e) 
                {
                    Log.d("", e.toString());
                    mActivity.runOnUiThread(new Runnable() 
                	{    
        	             public void run() 
        	             {
                    		showAlert("IOException. Network or server error, try later");
        	             }
        	        });
                }
                catch (UserRecoverableAuthException e) 
                {
                    Log.d("", e.toString());
                    // The recovery screen is started with REQUEST_CODE_TOKEN_AUTH, but this
                    // attempt still returns null and is reported as a failure.
                    Intent recover = e.getIntent();
                    mActivity.startActivityForResult(recover, REQUEST_CODE_TOKEN_AUTH);
                    
                    mActivity.runOnUiThread(new Runnable() 
                	{
        	             public void run() 
        	             {
        	            	 showAlert("UserRecoverableAuthException");
        	             }
        	        });
                } 
                catch (GoogleAuthException e) 
                {
                    Log.d("", e.toString());
                    
                    mActivity.runOnUiThread(new Runnable() 
                	{
        	             public void run() 
        	             {
        	            	 showAlert("GoogleAuthException");
        	             }
        	        });
                } 
                catch (SecurityException e) 
                {
                    Log.d("", e.toString());
                    
                    mActivity.runOnUiThread(new Runnable() 
                	{
        	             public void run()
        	             {
        	            	 showAlert("SecurityException");
        	             }
        	        });
                }
                // After any caught exception this returns null, which onPostExecute reports as a failure.
                return accessToken;
            }
            
            // Runs on the UI thread. A null token is pushed as a failure with an empty string;
            // otherwise it pushes success with the token, for example code 1 with the token after
            // an ordinary connect.
            @Override
            protected void onPostExecute(String accessToken) 
            {
                Log.d(TAG, "Access token retrieved: " + (accessToken != null));
                
        		if (mIsConnectOrder)
        		{
        			if(mIsLoginOnly){
        				pushResultGooglePlus(GOOGLE_PLUS_LOGIN_ONLY, accessToken != null, accessToken != null ? accessToken : "");
        				mIsLoginOnly = false;
        			}else{
        				pushResultGooglePlus(GOOGLE_PLUS_CONNECT, accessToken != null, accessToken != null ? accessToken : ""); 
        			}
        			mIsConnectOrder = false;
        		}	
            }
        };
        
        task.execute();
    }
    }
	
	/**
     * Returns the GoogleApiClient object of the game helper.
     *
     * @return the GoogleApiClient object
     */
    protected static GoogleApiClient getApiClient() {
        // Requires register to have created mHelper.
        return mHelper.getApiClient();
    }
	
  /**
   * Static so the token task's runnables can call it without an instance.
   */
  protected static void showAlert(String message) {
      mHelper.makeSimpleDialog(message).show();
  }

  protected void showAlert(String title, String message) {
      mHelper.makeSimpleDialog(title, message).show();
  }
	
  /**
   * Enables debug logging
   */
  protected void enableDebugLog(boolean enabled) {
      // Stored so a helper created later by register picks up the same setting.
      mDebugLog = enabled;
      if (mHelper != null) {
          mHelper.enableDebugLog(enabled);
      }
  }

  protected String getInvitationId() {
      return mHelper.getInvitationId();
  }
  
  protected void reconnectClient() {
  	 mHelper.reconnectClient();
  }
  
  protected boolean hasSignInError() {
      return mHelper.hasSignInError();
  }

  protected GooglePlayGameHelper.SignInFailureReason getSignInError() {
      return mHelper.getSignInError();
  }
  
	/**
	 * Implemented in native code. api is one of codes 1 to 4 above, and result carries the token,
	 * an empty string on connect failure, or "-1" for disconnects.
	 */
	private static native void pushResultGooglePlus(int api, boolean is_success, String result);

}
