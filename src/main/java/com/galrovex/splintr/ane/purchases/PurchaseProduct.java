/*
 * Passes a SKU, request code and callback name from ActionScript to PurchasesManager.purchase and
 * returns null.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PurchaseProduct implements FREFunction
{
	public PurchaseProduct() { }

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		String sku = null;
		int requestCode = 0;
		String callbackName = null;

		try
		{
			sku = args[0].getAsString();
			requestCode = args[1].getAsInt();
			callbackName = args[2].getAsString();
		}
		catch (Exception e)
		{
			sku = null;
			requestCode = 0;
		}

		PurchasesManager.instance().purchase(sku, requestCode, callbackName);

		return null;
	}
}
