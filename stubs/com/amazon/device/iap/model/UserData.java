/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap.model;

/** The store's user and marketplace. */
public final class UserData {
	private final String mUserId;
	private final String mMarketplace;

	public UserData(String userId, String marketplace) {
		mUserId = userId;
		mMarketplace = marketplace;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getMarketplace() {
		return mMarketplace;
	}
}
