/* Stand-in for Amazon Device Messaging (not served by any registry): only the members this project calls. */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives ADM's broadcasts for the app and starts the app's handler service with them. */
public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<? extends ADMMessageHandlerBase> mHandlerClass;

	public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
		mHandlerClass = handlerClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClass(context, mHandlerClass);
		context.startService(serviceIntent);
	}
}
