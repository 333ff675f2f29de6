/*
 * Parses one product JSON entry into sku, type, price and display texts. Absent fields become
 * empty strings or zero rather than errors, so only malformed JSON throws.
 */
package com.galrovex.splintr.ane.purchases.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it (one entry of DETAILS_LIST). The price is in micros.
 */
public class SkuDetails
{
	private final String mSku;
	private final String mType;
	private final long mPrice;
	private final String mPriceString;
	private final String mCurrencyCode;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mType = o.optString("type");
		// Micros are millionths of the currency unit; for example, 1990000 is 1.99, while the
		// formatted text such as "$1.99" is kept separately.
		mPrice = o.optLong("price_amount_micros");
		mPriceString = o.optString("price");
		mCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() { return mSku; }

	public String getType() { return mType; }

	public long getPrice() { return mPrice; }

	public String getPriceString() { return mPriceString; }

	public String getCurrencyCode() { return mCurrencyCode; }

	public String getTitle() { return mTitle; }

	public String getDescription() { return mDescription; }
}
