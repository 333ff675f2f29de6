/*
 * Reads SKUs and an optional developer payload, then asks PurchasesManager to query the inventory.
 * It returns true only when a query was started.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

public class LoadProductInfo implements FREFunction
{
	public LoadProductInfo() { }

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		List<String> skus = new ArrayList<String>();

		FREArray arr = (FREArray)args[0];
		String developerPayload = "";
		// The payload is optional and stays empty when the second argument is missing or
		// unreadable.
		try { developerPayload = args[1].getAsString(); } catch (Exception e) {}
		String status = null;

		try
		{
			long arrayLength = arr.getLength();

			for (long i = 0; i < arrayLength; ++i)
			{
				String sku = arr.getObjectAt(i).getAsString();
				skus.add(sku);
			}
		}
		catch (Exception e)
		{
			// A single unreadable element drops the whole list, so no partial query is made.
			skus.clear();
		}

		if (skus.size() > 0)
		{
			status = "OK";
			PurchasesManager.instance().queryInventory(skus, developerPayload);
		}

		FREObject returnVal = null;
		// This returns null if the Boolean object cannot be created.
		try { returnVal = FREObject.newObject(status != null); } catch (Exception e) {}
		return returnVal;
	}
}
