/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap.model;

/** The answer to PurchasingService.getUserData. */
public final class UserDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestId mRequestId;
	private final RequestStatus mRequestStatus;
	private final UserData mUserData;

	public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
		mRequestId = requestId;
		mRequestStatus = requestStatus;
		mUserData = userData;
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
}
