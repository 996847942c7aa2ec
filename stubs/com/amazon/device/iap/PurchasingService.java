/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * The Amazon store, without the service. Nothing is paid: purchase answers FAILED and
 * getPurchaseUpdates answers no receipts. Every answer goes to the registered listener later, on
 * the main Looper.
 */
public final class PurchasingService {
	private static final String TAG = "PurchasingService";

	/** This stand-in is a test store, never the live one. */
	public static final boolean IS_SANDBOX_MODE = true;

	private static PurchasingListener sListener = null;
	private static UserData sUserData = null;

	private PurchasingService() {
	}

	public static synchronized void registerListener(Context context, PurchasingListener listener) {
		sListener = listener;
	}

	public static synchronized RequestId purchase(String sku) {
		RequestId requestId = new RequestId();
		final PurchaseResponse response = new PurchaseResponse(requestId,
				PurchaseResponse.RequestStatus.FAILED, userData(), null);
		Log.d(TAG, "purchase " + sku + " : " + response.getRequestStatus());
		final PurchasingListener listener = sListener;
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
		Log.d(TAG, "notifyFulfillment " + receiptId + " : " + result);
	}

	public static synchronized RequestId getUserData() {
		RequestId requestId = new RequestId();
		final UserDataResponse response = new UserDataResponse(requestId,
				UserDataResponse.RequestStatus.SUCCESSFUL, userData());
		final PurchasingListener listener = sListener;
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onUserDataResponse(response);
			}
		});
		return requestId;
	}

	/** Answers one page without receipts: nothing was paid. */
	public static synchronized RequestId getPurchaseUpdates(boolean reset) {
		RequestId requestId = new RequestId();
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
				PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData(), new ArrayList<Receipt>(),
				false);
		final PurchasingListener listener = sListener;
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseUpdatesResponse(response);
			}
		});
		return requestId;
	}

	/** The store's user for this device, made on first use; the marketplace is the device's country. */
	private static UserData userData() {
		if (sUserData == null) {
			sUserData = new UserData(UUID.randomUUID().toString(),
					Locale.getDefault().getCountry());
		}
		return sUserData;
	}

	/** Posts an answer to the main Looper; without a registered listener there is nobody to answer. */
	private static void deliver(Runnable answer) {
		if (sListener == null) {
			Log.w(TAG, "no PurchasingListener registered");
			return;
		}
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
