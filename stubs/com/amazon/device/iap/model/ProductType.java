/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap.model;

/** The kind of item a receipt is for. */
public enum ProductType {
	CONSUMABLE
}
