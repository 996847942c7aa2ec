/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap.model;

/** The answer to PurchasingService.purchase; the receipt is null unless the purchase succeeded. */
public final class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
	}

	private final RequestId mRequestId;
	private final RequestStatus mRequestStatus;
	private final UserData mUserData;
	private final Receipt mReceipt;

	public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData,
			Receipt receipt) {
		mRequestId = requestId;
		mRequestStatus = requestStatus;
		mUserData = userData;
		mReceipt = receipt;
	}

	public RequestId getRequestId() {
		return mRequestId;
	}

	public RequestStatus getRequestStatus() {
		return mRequestStatus;
	}

	public UserData getUserData() {
		return mUserData;
	}

	public Receipt getReceipt() {
		return mReceipt;
	}
}
