/*
 * Static bridge that native game code calls for device identity, network state, app version,
 * locale, market links, alert dialogs, screenshots and album saves, with outcomes reported back
 * through the native pushResultBlock* methods and popuupUIButtonEvent. Methods that touch the
 * platform read the static mActivity, so registerActivity must run with a live Activity before any
 * of them, or they throw NullPointerException. Device identifiers follow fallback chains,
 * telephony ID first and serial number second. The MAC address and the emulator's generated ID are
 * cached in the "MKLibrary" shared preferences so later calls agree. Dialog work is posted to the
 * UI thread, and the chosen button returns to native as a 0-based index.
 */
package com.nhncorp.skdrgshy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.welnotor.engine.EngineActivity;
import com.welnotor.engine.EngineRenderer;
import com.welnotor.engine.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Bridges calls from native game code to Android platform services
 * and device information.
 */
public class AndroidHSPManager {
	private static final String	TAG		  = "AndroidHSPManager";
	
	/**
	 * Event codes passed as eventProcedureID to the native push methods; in the code shown,
	 * PROFILE_CHANGED, SCREENSHOT and SAVE_TO_ALBUM are sent. Native code receives these raw
	 * numbers, so changing an existing value changes what native sees; new codes go before
	 * HSP_MAX, which stays one greater than the last code.
	 */
	private static final int HSP_LOGIN = 0;
	private static final int HSP_LOGOUT = 1;
	private static final int HSP_RESET = 2;
	private static final int HSP_BEFORE_LOGOUT = 3;
	private static final int HSP_BEFORE_SESSION_EXPIRE = 4;
	private static final int HSP_SESSION_EXPIRED = 5;
	private static final int HSP_RECEIVE_MESSAGE = 6;
	private static final int HSP_RECEIVE_PACKET = 7;
	private static final int HSP_PROFILE_CHANGED = 8;
	private static final int HSP_BUY = 9;
	private static final int HSP_DELIVERY = 10;
	private static final int HSP_FINISH_ITEM = 11;
	private static final int HSP_FACEBOOK_LOGIN = 12;
	private static final int HSP_FACEBOOK_LOGOUT = 13;
	private static final int HSP_FACEBOOK_INVITE = 14;
	private static final int HSP_FACEBOOK_FEED = 15;
	private static final int HSP_CGP_SHOW = 16;
	private static final int HSP_CGP_REWARD = 17;
	private static final int HSP_TEST = 18;
	private static final int HSP_SCREENSHOT = 19;
	private static final int HSP_SAVE_TO_ALBUM = 20;
	private static final int HSP_OFFERWALL_SHOW = 21;
	private static final int HSP_OFFERWALL_REWARD = 22;
	// add new type

	private static final int HSP_MAX = 23;
	
	/**
	 * Preference file shared by getMACAddress, getMACID, getSHA1MacAddress (key "MacHash") and
	 * getTelephonyDeviceId (key "DeviceID"); all of them open it in private mode.
	 */
	private static final String  MK_LIBRARY_PREFERENCE = "MKLibrary";
	private final static String INVALID_ANDROID_ID = "9774d56d682e549c";

	/**
	 * Both are static, so the last Activity passed to registerActivity serves every static method,
	 * including those called before any instance exists.
	 */
	protected static AndroidHSPManager mInstance = null;
	protected static Activity mActivity = null;
	private static String mNickname = null;	
	private static KakaoLink  mKakaoLink = null;
	/**
	 * Written only by setHSPPushNotification.
	 */
	private static boolean   pushEnableToGame = false;

	private static String mFacebookRequestID = null;

	
	private static Timer mTimer;
	private static TimerTask mTask;

	/**
	 * Built during class initialization with the no-argument Handler constructor, which binds to
	 * the Looper of the thread that loads the class; checkCGPEvent posts to it.
	 */
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	
	protected AndroidHSPManager() {
	}

	/**
	 * Returns the singleton instance, creating it on first use.
	 *
	 * @return AndroidHSPManager
	 */
	public static AndroidHSPManager getInstance() {
		// Creates the instance on the first call and hands back that same object on every later
		// call.
		if(mInstance == null) {
	        mInstance = new AndroidHSPManager();
		}
		return mInstance;
	}
	
	/**
	 * Must run before the static helpers: it sets the Activity they all read and builds the
	 * KakaoLink that CanOpenKakaoLink and KakaoLink depend on.
	 */
	public void registerActivity(Activity activity) {
		mActivity = activity;
		mKakaoLink = KakaoLink.getLink(mActivity);
		
		registerHSPEventObserver();
		 
	}
	

	public static void LoginFromNative(int bManualLogin) {
		// Native passes the flag as an int; any nonzero value, for example 2, maps to Login(true),
		// and only 0 maps to Login(false).
		if (bManualLogin != 0) {
			Login(true);
		} else {
			Login(false);
		}
	}
	public static void Login(final Boolean bManualLogin) {

	}

	public static void reqMyProfile() {

	}
	public static void Logout() {

	}

	public static void ResetAccount() {
		
	}

	public void MappingAccount() {
		

	}
	
	public void GetServiceProperties() {

	}

	public static int GetHSPStateFromNative() {
		return 3;
	}

	public static String GetAuthToken() {
		return "";
	}


	public static long GetMemberNo() {
		
		return 0;
	}


	public static String GetNickName() {
		return mNickname;
	}


	
	/**
	 * getRawOffset gives the standard offset in milliseconds and ignores daylight saving, so a
	 * zone at UTC+9 returns 32400000 all year.
	 */
	public static int GetTimeZoneOffset() {
		TimeZone timezonedefault =  TimeZone.getDefault();
		timezonedefault.getDisplayName();
		return timezonedefault.getRawOffset();
	}
	
	public static void OpenWebView(String url)
	{
	
	}


	/**
	 * Resolves the string resource named "market_code" by name at runtime; if the app has no such
	 * resource, getIdentifier yields 0 and getString throws Resources.NotFoundException.
	 */
	public static String GetMarketCode(){
		Resources res = mActivity.getResources();
		int resourceid = mActivity.getResources().getIdentifier("market_code", "string", mActivity.getPackageName());
		return res.getString(resourceid);
	}

	/**
	 * Picks the comma-separated product list stored in the string resource named after the market
	 * and returns the 0-based position of productID in it. For a list "a,b,c" and productID "c",
	 * the loop returns 2. A product that is not found also returns 0, the same value as the first
	 * entry.
	 */
	public static int FindIndexFromRes(String market,String productID){
		Resources res = mActivity.getResources();
		int resourceid = 0;
		String goodsParse = "";
		// An unrecognised market leaves goodsParse empty, so the split below yields a single empty
		// entry and only an empty productID can match it.
		if ("naver".equals(market)) {
			resourceid = mActivity.getResources().getIdentifier("naver", "string", mActivity.getPackageName());
			goodsParse = res.getString(resourceid);
		}else if ("google".equals(market)) {
			resourceid = mActivity.getResources().getIdentifier("google", "string", mActivity.getPackageName());
			goodsParse = res.getString(resourceid);
		}else if ("tstore".equals(market)) {
			resourceid = mActivity.getResources().getIdentifier("tstore", "string", mActivity.getPackageName());
			goodsParse = res.getString(resourceid);
		}
		// The escaped comma is a plain comma in regex terms; entries are not trimmed, so "a, b"
		// yields " b" and "b" will not match it.
		String[] goodslist = goodsParse.split("\\,");
		List<String> itemSequenceList = new ArrayList<String>(Arrays.asList(goodslist));

		int cnt = 0;
		for (final String item : itemSequenceList) {
			if (item.equals(productID)) {
				return cnt;
			}
			cnt++;
		}
		return 0;
	}
	public static void reqBuy(final String goodsCode, final long receiverPublisherID) {

		
	}

	public static void requestItemDelivery() {

	}

	public static void reqFinishItem(long deliverySeq , long[] itemSequences, int itemSequenceSize){
	
	}
	
	

	public boolean closePaymentService () {

		return false;
	}

	public void onResume() {
		Log.d(TAG, "HSPCore.onResume()");
	}
	
	public void onSuspend() {
		Log.d(TAG, "HSPCore.suspend()");
	}

	public static void didChangedProfile(){
		Log.d(TAG, " ");
		// Tells native code that the profile changed, with result code 1.
		pushResultBlock(HSP_PROFILE_CHANGED, 1);
	}


	public void registerHSPEventObserver() {

	}

	public void unregisterHSPEventObserver() {

	}

	public static void OpenProfile()
	{

	}

	public static void OpenFeedback() { 

	}

	

	public static boolean CanOpenKakaoLink()
	{
		// Depends on mKakaoLink from registerActivity; called earlier, it throws
		// NullPointerException.
		return mKakaoLink.isAvailableIntent();
	}
	
	/**
	 * Builds one metadata map per platform, resolves the app's version name and label with
	 * fallbacks, and hands everything to the KakaoLink object for sending. Hashtable rejects null
	 * values, so a null iosLinkURL or androidLinkURL throws NullPointerException at the put.
	 */
	public static void KakaoLink(final String message, final String iosLinkURL, final String androidLinkURL) {

		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

		Log.d(TAG, "iosLinkURL : "+iosLinkURL +"    androidLinkURL" +androidLinkURL);

		// android
		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("installurl", androidLinkURL);
		metaInfoAndroid.put("executeurl", "kakaoLink://starActivity");

		// ios
		Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
		metaInfoIOS.put("os", "ios");
		metaInfoIOS.put("devicetype", "phone");
		metaInfoIOS.put("installurl", iosLinkURL);
		metaInfoIOS.put("executeurl", "example://example");


		// add
		metaInfoArray.add(metaInfoIOS);
		metaInfoArray.add(metaInfoAndroid);

		// version
		String versionName = "unknown";
		// A missing package record leaves versionName as "unknown" rather than aborting the link.
		try {
			versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "failed to get manifest version number");
		}
		// AppName
		String AppName = mActivity.getPackageName();

		// If the label lookup fails, AppName stays as the package name set just above.
		try{
			ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			AppName  =  (String) mActivity.getPackageManager().getApplicationLabel(ai);
		}catch (final PackageManager.NameNotFoundException e) {

		}


		mKakaoLink.openKakaoAppLink(mActivity, "http://link.kakao.com/?test-android-app", message, mActivity.getPackageName(), versionName, AppName, "UTF-8", metaInfoArray);

	}
	


	/**
	 * Opens whatever activity handles the URL; when none does, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void MarketProductView(final String linkURL){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(linkURL));
		mActivity.startActivity(intent);
	}


	/**************************************************************************** Device ID *************************************************************************/

	/**** 기기 모델명을 반환한다. (에뮬레이터면 "Emulator")****/
	public static String getSysInfoByName() {
		// Uses the same fingerprint test as isEmulator, so any build whose fingerprint starts with
		// "generic" reports "Emulator".
		return isEmulator() ? "Emulator" : android.os.Build.MODEL;
	}

	/**** Timestamp ****/
	public static String getTimeStamp() {
		// Integer division truncates milliseconds to whole seconds, for example 12999 ms becomes
		// "12".
		long unixTime = System.currentTimeMillis() / 1000L;
		return Long.toString(unixTime);
	}

	/**
	 * Get SHA-256 hash code for string-formatted input.
	 * 
	 * @param string The string-formatted input.
	 * @return SHA-256 hash value. (Hash), The string-formatted hexadecimal hash value.
	 */
	public static String getSHA256WithString(final String string) {
		// Produces SHA-256 over the UTF-8 bytes, written as two lowercase hex digits per byte, so
		// the result is always 64 characters. Both checked exceptions are rethrown unchecked as
		// RuntimeException.
		if (string == null)
			throw new IllegalArgumentException("string cannot be null");

		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");

			final byte[] digest = md.digest(string.getBytes("UTF-8"));
			final StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF turns a negative byte into its unsigned value, for example -1
				// becomes 255 and prints "ff" instead of a sign-extended value.
				hexString.append(String.format("%02x", 0xFF & digest[i]));
			}

			return hexString.toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	

	/**** TelephonyManager Device ID 를 바탕으로 SHA-1 값을 반환한다.****/
	public static String getSHA1UniqueIdentifier() {
		// getTelephonyDeviceIdHash returns "" rather than null when no device ID exists, so the
		// empty check is what triggers the fallback to the serial-number hash.
		String id = getTelephonyDeviceIdHash();
		// If we don't have an ID, we fall back to the serial number
		if ((id == null) || (id.length() == 0)){
			id = getSerialNumberHash();
		}
		return id;
	}

	/**** TelephonyManager Device ID 를 반환한다.****/
	public static String getUniqueIdentifier() {
		// Unlike the hashed variant, only null triggers the fallback here; getSerialNumber itself
		// returns "" when no serial is available.
		String id = getTelephonyDeviceId();
		// If we don't have an ID, we fall back to the serial number
		if ( id == null) {
			id = getSerialNumber();
		}
		return id;
	}

	/**** MAC Address 를 반환 한다.****/
	public static String getMACAddress(){

		// 1. get HashString from SharedPreference
		SharedPreferences prefs = mActivity.getSharedPreferences(MK_LIBRARY_PREFERENCE, Context.MODE_PRIVATE);
		String macHashInPreference = prefs.getString("MacHash", null);

		// 2. read the MAC address from WifiManager
		{
			PackageManager pm = mActivity.getPackageManager();
			String pack = mActivity.getPackageName();
			int hasPerm = pm.checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, pack);
			if (hasPerm == PackageManager.PERMISSION_GRANTED) {
				WifiManager m = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = m.getConnectionInfo();
				String mac = wifiInfo.getMacAddress();
				if (mac != null)
				{
					// save to SharedPreference
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("MacHash", mac);
					// commit writes synchronously, so the value is on disk before the address is
					// returned.
					editor.commit();

					return mac;
				}
			} else{
				Log.w(TAG, "Application does not have permission ACCESS_WIFI_STATE; determining Wi-Fi connectivity is unavailable");
			}
		}
		return "";
	}

	/**** Mac Address 에 ':' 를 제거하여 반환한다.****/
	public static String getMACID(){

		// Prefers the stored address and reads Wi-Fi only when nothing is stored; colons are
		// removed either way, for example "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". If no
		// address can be read at all, the result is "".
		SharedPreferences prefs = mActivity.getSharedPreferences(MK_LIBRARY_PREFERENCE, Context.MODE_PRIVATE);
		String macHashInPreference = prefs.getString("MacHash", null);
		if (macHashInPreference != null) {
			macHashInPreference = macHashInPreference.replaceAll(":", "");
		}else{
			macHashInPreference = getMACAddress();
			macHashInPreference = macHashInPreference.replaceAll(":", "");
		}
		return macHashInPreference;
	}


	/**** Mac Address 값을 SHA-1 값으로 반환 ****/
	public static String getSHA1MacAddress(){
		// Hashes the stored address when present and otherwise the live reading, which may be ""
		// when Wi-Fi cannot be read.
		SharedPreferences prefs = mActivity.getSharedPreferences(MK_LIBRARY_PREFERENCE, Context.MODE_PRIVATE);
		String macHashInPreference = prefs.getString("MacHash", null);
		if (macHashInPreference != null) {
		 return getSha1(macHashInPreference);
		}
		return getSha1(getMACAddress());

	}

	/**** SharedPreference 나 TelephonyManager , Generate Random Device ID 순으로 Device ID 값을 반환 ****/
	public static String getTelephonyDeviceId(){
		String id = null;
		if (isEmulator())
		{
			SharedPreferences prefs = mActivity.getSharedPreferences(MK_LIBRARY_PREFERENCE, Context.MODE_PRIVATE);
			id = prefs.getString("DeviceID", null);

			if (id == null) {
				UUID uuid = UUID.randomUUID();
				id = uuid.toString();
				prefs.edit().putString("DeviceID", id).commit();
			}
		}
		else
		{
			if (getApiLevel() >= Build.VERSION_CODES.FROYO)
			{
				try
				{
					final android.content.pm.PackageManager pm = mActivity.getPackageManager();
					// noinspection ConstantConditions
					final Boolean hasTelephony = (Boolean) ReflectionUtils.tryInvokeInstance(pm, "hasSystemFeature", new Class[] { String.class }, new Object[] { PackageManager.FEATURE_TELEPHONY });
					if (!hasTelephony)
					{
						Log.i(TAG, "Device does not have telephony; cannot read telephony id");
						return id;
					}
				}
				catch (final Exception e)
				{
					return id;
				}
			}

			String pack = mActivity.getPackageName();
			int hasPerm = mActivity.getPackageManager().checkPermission(android.Manifest.permission.READ_PHONE_STATE, pack);
			if (hasPerm == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
				id = manager.getDeviceId();
				Log.i(TAG, "Device ID : "+id);

			} else{
				Log.w(TAG, "Application does not have permission READ_PHONE_STATE; determining device id is not possible.  Please consider requesting READ_PHONE_STATE in the AndroidManifest");
			}

		}
		return id;
	}

	/**** Device ID 값 을 SHA-1 uniqueID 값으로 반환 ****/
	public static String getTelephonyDeviceIdHash(){
		// A null device ID becomes "" instead of a hash, which getSHA1UniqueIdentifier relies on
		// to detect the missing ID.
		String id = getTelephonyDeviceId();
		if (id == null)
		{
			return "";
		}
		return getSha1(id);
	}
	
	/**** 해당 string 을 SHA-1 값으로 반환 ****/
	public static String getSha1(final String string){
		if (string == null)
		{
			throw new IllegalArgumentException("string cannot be null");
		}

		try
		{
			final MessageDigest md = MessageDigest.getInstance("SHA-1");
			final byte[] digest = md.digest(string.getBytes("UTF-8"));
			return new BigInteger(1, digest).toString(16);
		}
		catch (final NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**** SDK Version 값을 반환 ****/
	public static int getApiLevel(){
		// Reads the legacy string field SDK by reflection and parses it. If that fails it reads
		// SDK_INT, and if both fail it falls back to CUPCAKE (3), which makes the API-level gates
		// in getTelephonyDeviceId and getSerialNumber take their older-platform branch.
		try
		{
			final String sdkString = (String) Build.VERSION.class.getField("SDK").get(null);
			return Integer.parseInt(sdkString);
		}
		catch (final Exception e)
		{
			// This shouldn't happen, but warn about it anyway.
			Log.w(TAG, "Caught exception", e);
			try
			{
				return Build.VERSION.class.getField("SDK_INT").getInt(null); // can't access SDK_INT directly until API 4
			}
			catch (final Exception ignore)
			{
				Log.w(TAG, "Caught exception", ignore);
				return Build.VERSION_CODES.CUPCAKE;
			}
		}
	}

	/**** os serial number 를 반환 ****/
	public static String getSerialNumber(){

		String serialNumber = null;
		// Build.SERIAL is only available from API 9
		if (getApiLevel() >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				serialNumber = (String) Build.class.getField("SERIAL").get(null);
			}
			catch (final Exception e)
			{
				throw new RuntimeException(e);
			}
		}

		if (serialNumber == null)
		{
			serialNumber = "";
		}

		return serialNumber;
	}

	/**** serial number 에 대한 SHA-1 값을 반환 ****/
	public static String getSerialNumberHash(){
		final String number = getSerialNumber();
		return getSha1(number);
	}

	/**** isEmulator ****/
	public static Boolean isEmulator(){
		// Only the fingerprint prefix is tested; the result is a boxed Boolean, unboxed by the
		// callers' conditions.
		if (Build.FINGERPRINT.startsWith("generic"))
		{
			return true;
		}
		return false;
	}

	/**** Version 을 반환 ****/
	public static String getVersionNumber(){
		// Falls back to "unknown" when the package record cannot be found; KakaoLink repeats this
		// same lookup.
		String versionName = "unknown";
		try
		{
			versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		}
		catch (final android.content.pm.PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			Log.e(TAG, "failed to get manifest version number");
		}
		return versionName;
	}

	/**** versionCode 를 반환 ****/
	public static String getVersionCode(){
		// The integer versionCode is returned as text, for example 42 becomes "42", with "unknown"
		// on lookup failure.
		String versionCode = "unknown";
		try
		{
			versionCode = String.valueOf(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode);
		}
		catch (final android.content.pm.PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			Log.e(TAG, "failed to get manifest version code");
		}
		return versionCode;
	}
	
	/**** OSVersion 을 반환 ****/
	public static String getOSVersion(){
		return Build.VERSION.RELEASE;
	}

	/**** getLocale 을 CountryCode 값으로 반환 ****/
	public static String getLocale() {

		// Country of the default locale, for example "KR"; a locale with no country gives
		// "unknown".
		String countryCode = Locale.getDefault().getCountry();

		if (countryCode.length() == 0)
		{
			countryCode = "unknown";
		}

		return countryCode;
	}

	/**** getLanguage ****/
	public static String getLanguage() {
		String language = Locale.getDefault().getLanguage();
		if (language.length() == 0)
		{
			language = "unknown";
		}
		return language;
	}

	/**** 사용 중인 network 타입을 반환 ****/
	public static String getCurrentNetwork(){
		String networkType = "unknown";
		if (isNetworkReachable() == false)
		{
			networkType = "UNREACHABLE";
		}
		else
		{
			final NetworkInfo wifiInfo = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((wifiInfo != null) && wifiInfo.isConnectedOrConnecting())
			{
				networkType = "WIFI";
			}
			else
			{
				final TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null)
				{
					// Just assume 'cell' (we really don't know what radio maps to what network type)
					networkType = "Celular";
				}
			}
		}

		return networkType;
	}

	/**** 네트워크 체크 (WIFI 나 Celular) ****/
	public static boolean isNetworkReachable(){
		boolean reachable = false;

		final String pack = mActivity.getPackageName();
		final PackageManager pm = mActivity.getPackageManager();
		final int hasPerm = pm.checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, pack);
		if (hasPerm == PackageManager.PERMISSION_GRANTED){
			ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Check active network connectivity
			if ((cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isConnectedOrConnecting())
			{
				reachable = true;
			}
		}
		else{
			Log.w(TAG, "Application does not have permission ACCESS_WIFI_STATE; determining Wi-Fi connectivity is unavailable");
		}
		return reachable;
	}

	/**** 셀룰러 network 체크 ****/
	public static boolean isCellNetwork(){
		boolean cell = false;
		if (isNetworkReachable()){
			final TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
					cell = true;
			}
		}
		return cell;
	}

	/**** carrierName ****/
	public static String getCarrier(){
		final TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		// An empty operator name, for example with no SIM, becomes "unknown".
		String carrierName = manager.getNetworkOperatorName();
		if (carrierName.length() == 0)
		{
			carrierName = "unknown";
		}
		return carrierName;
	}

	/**** isoCountryCode ****/
	public static String getIsoCountry(){

		final TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		// Country taken from the SIM; getMobileCountry uses the registered network instead, so the
		// two can differ when roaming.
		String isoCountryCode = manager.getSimCountryIso();
		if (isoCountryCode.length() == 0)
		{
			isoCountryCode = "unknown";
		}

		return isoCountryCode;
	}

	/**** mobileCountryCode ****/
	public static String  getMobileCountry(){

		final TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		String mobileCountryCode = manager.getNetworkCountryIso();
		if (mobileCountryCode.length() == 0)
		{
			mobileCountryCode = "unknown";
		}
		return mobileCountryCode;
	}
	
	/**** mobileNetworkCode 을 반환 ****/
	public static String  getMobileNetwork(){

		final TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);


		// The operator string is MCC followed by MNC, and the MCC is always three digits, so
		// substring(3) keeps the MNC: "45005" gives "05".
		String networkCode = manager.getNetworkOperator();
		if (networkCode.length() == 0)
		{
			networkCode = "unknown";
		}
		else
		{
			networkCode = networkCode.substring(3);
		}
		return networkCode;
	}
	
	public static void setHSPPushNotification(boolean bflag)
	{
		Log.d(TAG, "setPushNotification() : " + bflag);
		// Only stores the flag.
		pushEnableToGame = bflag;
	}

	public static void setEntirePushNotification(boolean bflag) {
		Log.d(TAG, "setEntirePushNotification() : " + bflag);

	}

	/***** cgp *****/
	public static void checkCGPEvent() {
		// Posts message what=0 to mHandler on the thread that owns its Looper.
		mHandler.sendEmptyMessage(0);
	}

	public static void touchCGPEvent(){
		
	}
	public static void touchOfferwallEvent(){
		
	}
	
	public static void launchCGPPromotionInWeb(){
		
	}
	public static void completeCGPEvent(){

	}

	/***** UI related *****/
	public static class AlertDialogClickListener implements DialogInterface.OnClickListener {
		private int _eventDelegateID;
		private int _buttonCount = 2;
		
		public AlertDialogClickListener(int eventDelegateID, int buttonCount) {
			this._eventDelegateID = eventDelegateID;
			this._buttonCount = buttonCount;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is cancelled before native is told, so native sees the press only after
			// the dialog has been dismissed.
			dialog.cancel();
			int button = 0;
			if (_buttonCount <= 2) {	// only two button case
				if (which == DialogInterface.BUTTON_NEGATIVE) button = 1;
			}
			else if (_buttonCount == 3) {	// three button case
				if (which == DialogInterface.BUTTON_NEUTRAL) button = 1;
				else if (which == DialogInterface.BUTTON_NEGATIVE) button = 2;
			}
			popuupUIButtonEvent(_eventDelegateID, button);
		}
    }
	
	/**
	 * Must run on the UI thread, as showPopupUI ensures. With two labels, the second becomes the
	 * negative button; with three, the second becomes neutral and the third negative, which is the
	 * layout the listener's index mapping assumes.
	 */
	private static class RunnableForAlertDialog implements Runnable {
	    private int _eventDelegateID;
		private String _title;
		private String _message;
		private String _button1;
		private String _button2;
		private String _button3;
		
		public RunnableForAlertDialog(String title, String message, String button1, String button2, String button3, int eventDelegateID) {
			this._title = title;
			this._message = message;
			this._button1 = button1;
			this._button2 = button2;
			this._button3 = button3;
			this._eventDelegateID = eventDelegateID;
		}
		
	    public void run() {
	        AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
	        alt_bld.setMessage(_message);
	        // With no cancel path, the only way to close the dialog is a button press, so native
	        // always receives a button event.
	        alt_bld.setCancelable(false);
	        
	        // Counting starts at 1 whether or not _button1 is set, so the count passed to the
	        // listener reflects only the second and third labels.
	        int buttonCount = 1;
	        if (_button2 != null) buttonCount++;
	        if (_button3 != null) buttonCount++;
	        
	        if (_button1 != null) {
	        	alt_bld.setPositiveButton(_button1, new AlertDialogClickListener(_eventDelegateID, buttonCount));
	        }
	        if (_button2 != null) {
		        if (_button3 != null) {
		        	alt_bld.setNeutralButton(_button2, new AlertDialogClickListener(_eventDelegateID, buttonCount));
		        }
		        else {
		        	alt_bld.setNegativeButton(_button2, new AlertDialogClickListener(_eventDelegateID, buttonCount));
		        }
	        }
	        if (_button3 != null) {
	        	alt_bld.setNegativeButton(_button3, new AlertDialogClickListener(_eventDelegateID, buttonCount));
	        }
	        
	        AlertDialog alert = alt_bld.create();
	        alert.setTitle(_title);
	        alert.show();
	    }
	}
	
	public static void showPopupUI(String title, String message, String buttonName, int eventProcedureID) {
		// Native sends line breaks as a literal backslash followed by n; these become real
		// newlines, so "a\\nb" shows as two lines. A null message throws NullPointerException
		// here, on the caller's thread.
		String replacedMsg = message.replace("\\n", "\n");
		mActivity.runOnUiThread(new RunnableForAlertDialog(title, replacedMsg, buttonName, null, null, eventProcedureID));
	}
	
	public static void testSendPush(String receiverid, String msg){

	}
	
	/*********************************************** FACEBOOK *****************************************************************************/
	
	public static boolean isFacebookLinked(){

	     return  false;

	}

	public static void linkFacebook() {

	}
	
	public static void unlinkFacebook() {

	}
	
	public static void FacebookInvite(String facebookIds, String inviteMsg) {

	}
	public static void FacebookFeed(String message, String caption, String description, String imageURL) {

	}
	
	public static void FacebookFeedScreenshot(String message) {

	}
	
	public static void FacebookFeedScreenshotFromFile(String message, String path) {

	}
	public static void FacebookRequest(String message) {

	}
	
	public static void SetFacebookRequestId(String requestID) {
		mFacebookRequestID = requestID;
	}

	public static void ProcessFacebookRequest() {

	}
	
	public static String GetFacebookAuthToken() {
		return "";
	}
	
	/******************************* GAME SERVER SETTINGS *************************************/
	public static String getGameServerUrl() {
		return "";
	}


	/******************************* MAKE CRASH **********************************************/
	public static void makeCrash()
	{
		Log.d(TAG, "Make crash artificially.");
		String DragonFriendsCrashString = null;
		// Dereferencing the null reference throws NullPointerException, which produces the crash
		// this method logs.
		DragonFriendsCrashString.toString();
	}

	/******************************* SCREENSHOT **********************************************/
	public static void GetScreenShot()
	{
		// Runs asynchronously: the renderer calls callbackMethod with a bitmap, which is written
		// as JPEG at quality 60 to a fixed file on external storage, replacing any earlier one.
		// Native receives HSP_SCREENSHOT with code 1 and the absolute path, or code 0 with "" if
		// writing fails with IOException.
		EngineRenderer.CallbackEvent callbackEvent = new EngineRenderer.CallbackEvent()
		{
			public void callbackMethod(Bitmap screenshot){

				String screenpath = "dfscreenshot.jpg";
				File file = new File(Environment.getExternalStorageDirectory(), screenpath);
				if(file.exists()) {
					file.delete();
				}

				try {
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);

					screenshot.compress(Bitmap.CompressFormat.JPEG,60,fos);
					fos.close();
				} catch ( IOException e) {
					pushResultBlockForMessage(HSP_SCREENSHOT, 0, "");
					return;
				}
				// Native gets the full path, which SaveToAlbum can later take as its source.
				screenpath = Environment.getExternalStorageDirectory() + "/" + screenpath;
				pushResultBlockForMessage(HSP_SCREENSHOT,1,screenpath);
			}
		};
		EngineActivity.getEngineActivity().getEngineView().mEngineRenderer.GetScreenshot(callbackEvent);
		return;
	}

	/******************************* SAVE TO ALBUM **********************************************/
	public static void SaveToAlbum(String path)
	{
		// Copies the file to a new name stamped yyyyMMdd_HHmmss, so earlier saves are kept unless
		// two happen within the same second. Then it broadcasts a media-scan request so the copy
		// appears in the gallery. Native receives HSP_SAVE_TO_ALBUM with 1 on success; a missing
		// source or a failed copy gives 0.
		File original_file = new File(path);
		if (original_file.exists()) {
			String tstamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String screenpath = "dfscreenshot_"+tstamp+".jpg";
			File dest_file = new File(Environment.getExternalStorageDirectory(), screenpath);

			boolean copied = copyFile(original_file, dest_file);

			// Success needs both a finished copy and the destination file.
			if (copied && dest_file.exists())
			{
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File f = new File(dest_file.getAbsolutePath());
				Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
				mActivity.sendBroadcast(mediaScanIntent);

				pushResultBlock(HSP_SAVE_TO_ALBUM, 1);
				return;
			}
		}

		pushResultBlock(HSP_SAVE_TO_ALBUM, 0);
	}

	public static void OpenWebviewForTransferToWelnotor(String url)
	{
		// Unlike the other helpers, this one does nothing rather than throwing when no Activity is
		// registered yet.
		if (mActivity != null) {
			Uri uri = Uri.parse(url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			mActivity.startActivity(browserIntent);
		}
	}


	/**
	 * An IOException from opening or closing the source shows a warning dialog with delegate ID 1,
	 * whose button press reaches native through popuupUIButtonEvent, and returns false. A failure
	 * while writing the destination returns false from copyToFile without a dialog.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				result = copyToFile(in, destFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			result = false;
			showPopupUI("Warning", "Copying Image File is failed", "OK", 1);
		}
		return result;
	}


	/**
	 * Copies in 4096-byte chunks until read returns -1. It returns true only after every write and
	 * the close succeed, and any IOException gives false.
	 */
	private static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * Returns true as soon as any of the seven fixed package names below is installed, checked in
	 * order. It returns false only when every lookup throws.
	 */
	public static boolean isBluestacks(){
		boolean retValue = true;
		PackageInfo info  = null;

		PackageManager pm = mActivity.getPackageManager();
		try {
			info = pm.getPackageInfo("com.bluestacks.home", PackageManager.GET_ACTIVITIES);
			Log.d("GAME", info.packageName + " Executed");
		} catch (Exception e) {
			try {
				info = pm.getPackageInfo("com.bluestacks.BstCommandProcessor", PackageManager.GET_ACTIVITIES);
				Log.d("GAME", info.packageName + " Executed");
			} catch (Exception e1) {
				try {
					info = pm.getPackageInfo("com.bluestacks.accelerometerui", PackageManager.GET_ACTIVITIES);
					Log.d("GAME", info.packageName + " Executed");
				} catch (Exception e2) {
					try {
						info = pm.getPackageInfo("com.bluestacks.appmart", PackageManager.GET_ACTIVITIES);
						Log.d("GAME", info.packageName + " Executed");
					} catch (Exception e3) {
						try {
							info = pm.getPackageInfo("com.bluestacks.bstfolder", PackageManager.GET_ACTIVITIES);
							Log.d("GAME", info.packageName + " Executed");
						} catch (Exception e4) {
							try {
								info = pm.getPackageInfo("com.bluestacks.s2p", PackageManager.GET_ACTIVITIES);
								Log.d("GAME", info.packageName + " Executed");
							} catch (Exception e5) {
								try {
									info = pm.getPackageInfo("com.bluestacks.settings", PackageManager.GET_ACTIVITIES);
									Log.d("GAME", info.packageName + " Executed");
								} catch (Exception e6) {
									retValue = false;
								}
							}
						}
					}
				}
			}
		}
		return retValue;
	}
	
	/********************** Native Interface *************************/
	private native static void pushResultBlockForMessage(final int eventProcedureID, final int resultCode, final String result);
	private native static void pushResultBlockForPush(final int eventProcedureID, final int resultCode, final String result, final String result2, final String result3);
	private native static void pushResultBlockForPushEx(final int eventProcedureID, final int resultCode, final String result, final String result2, final String result3, final String result4, final String result5, final String result6, final String result7, final String result8, final String result9, final String result10, final String result11);
	private native static void pushResultBlock(final int eventProcedureID, final int resultCode);
	private native static void pushResultBlockForPurchase(final int eventProcedureID, final int resultCode, final int result);
	private native static void pushResultBlockForCgpReward(final int eventProcedureID, final int resultCode, final int result, final String result2, final int result3);
	private native static void pushResultBlockForOfferwall(final int eventProcedureID, final int resultCode, final String result, final int result2, final int result3);
	/**
	 * Receives the event delegate ID and the 0-based button index computed by
	 * AlertDialogClickListener.
	 */
	private native static void popuupUIButtonEvent(final int eventDelegateID, final int button);
	private native static void pushResultBlockForFacebookLink(final int eventProcedureID, final int resultCode, final String result);
	private native static void pushResultBlockForDelivery(final int eventProcedureID, final int resultCode, final long order_transaction_id, final String seq_no, final String[] ios_transaction_ids, final long[] delivery_meta_seq, final int[] delivery_seqs, final long[] itemSequences, final int itemSequenceSize);
}
