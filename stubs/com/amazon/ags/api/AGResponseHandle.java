/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

/** The handle a GameCircle request returns; the callback set on it gets the response later, on the main Looper. */
public class AGResponseHandle<T> {
	private final T mResponse;

	public AGResponseHandle(T response) {
		mResponse = response;
	}

	public void setCallback(final AGResponseCallback<T> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete(mResponse);
			}
		});
	}
}
