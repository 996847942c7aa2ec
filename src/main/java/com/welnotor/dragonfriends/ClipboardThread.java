/*
 * A thread that reads the current plain-text clipboard entry once and keeps it in a volatile
 * field, so another thread can fetch it with getValue after this thread ends.
 */
package com.welnotor.dragonfriends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.welnotor.engine.Log;

public class ClipboardThread extends Thread {
	
	private Activity mActivity = null;
	private volatile String value;
	
	public void register(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			Looper.prepare();
			super.run();
			// mActivity must be set through register before start, because it supplies the
			// clipboard service.
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 11 is required for the ClipDescription functionality
				if(clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType("text/plain")){
					// Only the first item of a text/plain clip is read; getValue stays null if
					// there is no such clip.
					ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
					this.value = item.getText().toString();
					Log.d("ClipboardThread", "data : " + this.value);
				}
			}
			// Quit before loop, so loop returns at once and the thread ends after its one read.
			Looper.myLooper().quit();
			Looper.loop();
			break;
		}
	}
	
	public String getValue() {
		return this.value;
	}
}
