package com.obdano.hsp.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Image loading for the SNS friend lists.
 */
public class ImageDownloadUtil {
	private static final String TAG = "HSP ImageDownloadUtil";

	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * Loads the image at the URL synchronously, so it must run off the UI thread. With circle set
	 * the image is cut to a circle, as the profile photos are. Returns null when the image cannot
	 * be loaded or decoded.
	 */
	public static Drawable downloadImage(String imageUrl, boolean circle) {
		InputStream in = null;
		try {
			URLConnection connection = new URL(imageUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			if (circle) {
				return BitmapUtil.getCirclePicture(bitmap);
			}
			return new BitmapDrawable(ResourceUtil.getContext().getResources(), bitmap);
		} catch (Exception e) {
			Log.w(TAG, "downloadImage fail :: " + imageUrl + " :: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
	}
}
