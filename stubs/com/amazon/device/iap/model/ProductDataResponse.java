/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap.model;

import java.util.Set;

/**
 * The answer to a product data request. The project never asks for product data, so this stand-in
 * never makes one; the type is here for PurchasingListener.
 */
public abstract class ProductDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	public abstract RequestStatus getRequestStatus();

	public abstract Set<String> getUnavailableSkus();
}
