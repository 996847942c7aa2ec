/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap.model;

import java.util.UUID;

/** Names one PurchasingService request; each is unique. */
public final class RequestId {
	private final String mId = UUID.randomUUID().toString();

	@Override
	public String toString() {
		return mId;
	}
}
