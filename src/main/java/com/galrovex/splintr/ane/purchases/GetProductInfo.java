/*
 * Turns an ActionScript array of SKU strings into a same-length array of product objects, taking
 * each product's details and its unconsumed-purchase flag from PurchasesManager's inventory.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galrovex.splintr.ane.purchases.util.SkuDetails;

public class GetProductInfo implements FREFunction
{
	public GetProductInfo() { }

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREArray skus = (FREArray) args[0];

		long arrayLength;
		FREArray arr;
		try
		{
			arrayLength = skus.getLength();
			arr = FREArray.newArray((int) arrayLength);
		}
		catch (Exception e)
		{
			// If the length cannot be read or the result array cannot be made, null is returned.
			return null;
		}

		for (long i = 0; i < arrayLength; ++i)
		{
			try
			{
				String sku = skus.getObjectAt(i).getAsString();
				SkuDetails details = PurchasesManager.instance().inventory.getSkuDetails(sku);

				// A SKU that inventory has no details for leaves its slot in the result unset.
				if (details != null)
				{
					// The stored price is in millionths of the currency unit, so a value of 990000
					// becomes 0.99.
					Double price = details.getPrice()/1000000d;
					FREObject obj = FREObject.newObject("Object", null);
					obj.setProperty("sku", FREObject.newObject(details.getSku()));
					obj.setProperty("type", FREObject.newObject(details.getType()));
					obj.setProperty("price", FREObject.newObject(price));
					obj.setProperty("priceString", FREObject.newObject(details.getPriceString()));
					obj.setProperty("currencyCode", FREObject.newObject(details.getCurrencyCode()));
					obj.setProperty("title", FREObject.newObject(details.getTitle()));
					obj.setProperty("description", FREObject.newObject(details.getDescription()));

					boolean owned = PurchasesManager.instance().inventory.hasPurchase(sku);
					obj.setProperty("unconsumed", FREObject.newObject(owned));  // Has been purchased but not consumed (consumable items)

					arr.setObjectAt(i, obj);
				}
			}
			catch (Exception e)
			{
				// Stop at the first failure and return what was filled so far
				break;
			}
		}

		return arr;
	}
}
