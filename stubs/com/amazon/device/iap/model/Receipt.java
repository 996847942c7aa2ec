/* Stand-in for Amazon In-App Purchasing v2 (not served by any registry): only the members this project calls. */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The store's record of one purchase. */
public final class Receipt {
	private final String mReceiptId;
	private final String mSku;
	private final ProductType mProductType;
	private final boolean mCanceled;

	public Receipt(String receiptId, String sku, ProductType productType, boolean canceled) {
		mReceiptId = receiptId;
		mSku = sku;
		mProductType = productType;
		mCanceled = canceled;
	}

	public String getReceiptId() {
		return mReceiptId;
	}

	public String getSku() {
		return mSku;
	}

	public ProductType getProductType() {
		return mProductType;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("receiptId", mReceiptId);
			json.put("sku", mSku);
			json.put("productType", mProductType.name());
			json.put("canceled", mCanceled);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
