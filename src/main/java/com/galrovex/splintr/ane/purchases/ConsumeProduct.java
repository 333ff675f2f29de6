/*
 * Native function that reads a sku from its first argument and asks the PurchasesManager singleton
 * to consume it, passing null when the argument is missing or unreadable.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ConsumeProduct implements FREFunction
{
	public ConsumeProduct() { }

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		String sku = null;

		try
		{
			sku = args[0].getAsString();
		}
		catch (Exception e)
		{
			sku = null;
		}

		PurchasesManager.instance().consumeProduct(sku);

		return null;
	}
}
