/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The Amazon store, without the service. Nothing is paid: purchase answers FAILED, unless a test
 * has marked purchases paid with {@link #setPaidForTests(boolean)}; then it answers SUCCESSFUL with
 * a CONSUMABLE receipt for the SKU, under a new receipt id. notifyFulfillment records the receipt
 * as fulfilled; getPurchaseUpdates answers the paid receipts not yet fulfilled. Every answer goes
 * to the registered listener later, on the main Looper.
 */
public final class PurchasingService {
	private static final String TAG = "PurchasingService";

	/** This stand-in is a test store, never the live one. */
	public static final boolean IS_SANDBOX_MODE = true;

	private static PurchasingListener sListener = null;
	private static UserData sUserData = null;
	private static boolean sPaid = false;
	/** Receipts of paid purchases, in purchase order. */
	private static final List<Receipt> sReceipts = new ArrayList<Receipt>();
	private static final Set<String> sFulfilledReceiptIds = new HashSet<String>();

	private PurchasingService() {
	}

	/** Only tests call this: true makes the store take payment for the purchases that follow. */
	public static synchronized void setPaidForTests(boolean paid) {
		sPaid = paid;
	}

	/** Whether notifyFulfillment has recorded the receipt as fulfilled. For runs and tests. */
	public static synchronized boolean isFulfilled(String receiptId) {
		return sFulfilledReceiptIds.contains(receiptId);
	}

	public static synchronized void registerListener(Context context, PurchasingListener listener) {
		sListener = listener;
	}

	public static synchronized RequestId purchase(String sku) {
		RequestId requestId = new RequestId();
		final PurchaseResponse response;
		if (sPaid) {
			Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku,
					ProductType.CONSUMABLE, false);
			sReceipts.add(receipt);
			response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL,
					userData(), receipt);
		} else {
			response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED,
					userData(), null);
		}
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
		sFulfilledReceiptIds.add(receiptId);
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

	/** Answers, in one page, the paid receipts that are not fulfilled yet. */
	public static synchronized RequestId getPurchaseUpdates(boolean reset) {
		RequestId requestId = new RequestId();
		List<Receipt> unfulfilled = new ArrayList<Receipt>();
		for (Receipt receipt : sReceipts) {
			if (!sFulfilledReceiptIds.contains(receipt.getReceiptId())) {
				unfulfilled.add(receipt);
			}
		}
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
				PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData(), unfulfilled, false);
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
