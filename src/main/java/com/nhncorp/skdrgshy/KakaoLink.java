package com.nhncorp.skdrgshy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends a link through KakaoTalk as an app link: a VIEW intent on
 * "kakaolink://sendurl?url=..&msg=..&appid=..&appver=..&appname=..&apiver=2.0&type=app&metainfo=..",
 * each value URL-encoded in the encoding asked. metainfo is the JSON {"metainfo":[{..},..]} of the
 * per-platform maps (os, devicetype, installurl, executeurl) that tell KakaoTalk how to install or
 * start the app on each platform.
 */
public class KakaoLink {
	private static final String KAKAO_LINK_URI = "kakaolink://sendurl";
	private static final String API_VERSION = "2.0";
	private static final String LINK_TYPE_APP = "app";

	private final Context mContext;

	private KakaoLink(Context context) {
		mContext = context;
	}

	public static KakaoLink getLink(Activity activity) {
		return new KakaoLink(activity.getApplicationContext());
	}

	/**
	 * True when some installed app (KakaoTalk) handles kakaolink:// links.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KAKAO_LINK_URI));
		List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		StringBuilder link = new StringBuilder(KAKAO_LINK_URI);
		appendParameter(link, "url", url, encoding);
		appendParameter(link, "msg", message, encoding);
		appendParameter(link, "appid", appId, encoding);
		appendParameter(link, "appver", appVer, encoding);
		appendParameter(link, "appname", appName, encoding);
		appendParameter(link, "apiver", API_VERSION, encoding);
		appendParameter(link, "type", LINK_TYPE_APP, encoding);
		appendParameter(link, "metainfo", metaInfoJson(metaInfoArray), encoding);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString()));
		activity.startActivity(intent);
	}

	/**
	 * Adds "name=value" to the link, the first with "?" and the rest with "&". A null value is left
	 * out.
	 */
	private static void appendParameter(StringBuilder link, String name, String value, String encoding) {
		if (value == null) {
			return;
		}
		try {
			link.append(link.indexOf("?") < 0 ? '?' : '&');
			link.append(name).append('=').append(URLEncoder.encode(value, encoding));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported encoding: " + encoding, e);
		}
	}

	private static String metaInfoJson(ArrayList<Map<String, String>> metaInfoArray) {
		JSONArray array = new JSONArray();
		for (Map<String, String> metaInfo : metaInfoArray) {
			array.put(new JSONObject(metaInfo));
		}
		try {
			return new JSONObject().put("metainfo", array).toString();
		} catch (JSONException e) {
			// put only fails for a null name.
			throw new IllegalStateException(e);
		}
	}
}
