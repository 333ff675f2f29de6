package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PurchasesExtension implements FREExtension
{
	@Override
	public void initialize()
	{
	}

	/**
	 * Every request gets a new PurchasesContext; the type string is ignored.
	 */
	@Override
	public FREContext createContext(String contextType)
	{
		return new PurchasesContext();
	}

	@Override
	public void dispose()
	{
	}
}
