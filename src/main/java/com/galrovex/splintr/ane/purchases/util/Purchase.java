/*
 * Parses a purchase JSON string into order id, sku, payload and token; the item type comes from
 * the caller, not from the JSON.
 */
package com.galrovex.splintr.ane.purchases.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it (INAPP_PURCHASE_DATA), after its signature was checked.
 */
public class Purchase
{
	private final String mItemType;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		// optString gives an empty string for absent keys, so only invalid JSON throws.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// token is preferred, falling back to purchaseToken and then to an empty string.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemType() { return mItemType; }

	public String getOrderId() { return mOrderId; }

	public String getSku() { return mSku; }

	public String getDeveloperPayload() { return mDeveloperPayload; }

	public String getToken() { return mToken; }
}
