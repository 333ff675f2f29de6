/*
 * Maps the seven function names ActionScript can call on the purchases extension to their
 * handlers. Each call to getFunctions builds a new map with new handler instances, so handlers
 * keep no state between contexts.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class PurchasesContext extends FREContext
{
	@Override
	public void dispose()
	{
		
	}
	
	@Override
	public Map< String,FREFunction > getFunctions()
	{
		Map< String,FREFunction > functions = new HashMap< String,FREFunction >();
		functions.put( "setup", new SetupPurchases() );
		functions.put( "loadProductInfo", new LoadProductInfo());
		functions.put( "getProductInfo", new GetProductInfo());
		functions.put( "purchaseProduct", new PurchaseProduct());
		functions.put( "consumeProduct", new ConsumeProduct());
		functions.put( "verifyInterruptedPurchases", new VerifyInterruptedPurchases());
		functions.put( "logPurchase", new LogPurchase());

		return functions;
	}
}
