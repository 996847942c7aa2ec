/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap.model;

import java.util.Set;

/**
 * The answer to a product data request. The project never asks for product data, so this stand-in
 * never sends one; the type is here for PurchasingListener.
 */
public final class ProductDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestStatus mRequestStatus;
	private final Set<String> mUnavailableSkus;

	public ProductDataResponse(RequestStatus requestStatus, Set<String> unavailableSkus) {
		mRequestStatus = requestStatus;
		mUnavailableSkus = unavailableSkus;
	}

	public RequestStatus getRequestStatus() {
		return mRequestStatus;
	}

	public Set<String> getUnavailableSkus() {
		return mUnavailableSkus;
	}
}
