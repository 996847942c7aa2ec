/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap.model;

/** What the app reports about a receipt in PurchasingService.notifyFulfillment. */
public enum FulfillmentResult {
	FULFILLED
}
