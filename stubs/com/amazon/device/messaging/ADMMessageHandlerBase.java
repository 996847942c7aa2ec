/* Stand-in for Amazon Device Messaging (not served by any registry): only the members this project calls. */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * The app's ADM service: an IntentService that hands each intent from ADMMessageReceiver, on its
 * worker thread, to onMessage (a message) or onRegistered (a registration). This stand-in's ADM
 * never fails a registration nor unregisters, so onRegistrationError and onUnregistered are not
 * called.
 */
public abstract class ADMMessageHandlerBase extends IntentService {

	public ADMMessageHandlerBase(String className) {
		super(className);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ADM.ACTION_RECEIVE.equals(action)) {
			onMessage(intent);
		} else if (ADM.ACTION_REGISTRATION.equals(action)) {
			onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
		}
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);
}
