/*
 * Holds what a query gathered: purchases and product details in two maps keyed by sku, so a second
 * entry for the same sku replaces the first.
 */
package com.galrovex.splintr.ane.purchases.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases, each keyed by sku.
 */
public class Inventory
{
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

	public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

	public void erasePurchase(String sku) { mPurchaseMap.remove(sku); }

	public void addPurchase(Purchase purchase) { mPurchaseMap.put(purchase.getSku(), purchase); }

	/**
	 * Package-private, so only code in this package, such as IabHelper's detail query, adds
	 * details.
	 */
	void addSkuDetails(SkuDetails details) { mSkuMap.put(details.getSku(), details); }

	/** A new list, so callers may erase purchases while they walk it. */
	public List<String> getAllOwnedSkus(String itemType)
	{
		List<String> skus = new ArrayList<String>();
		for (Purchase p : mPurchaseMap.values())
		{
			// Filters by the item type given when each Purchase was built, not by anything in its
			// JSON.
			if (p.getItemType().equals(itemType)) skus.add(p.getSku());
		}
		return skus;
	}

	public void merge(Inventory other)
	{
		// Entries from other win on shared skus; other itself is not changed.
		mSkuMap.putAll(other.mSkuMap);
		mPurchaseMap.putAll(other.mPurchaseMap);
	}

	@Override
	public String toString()
	{
		return "Inventory skus=" + mSkuMap.keySet() + " purchases=" + mPurchaseMap.keySet();
	}
}
