package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetupPurchases implements FREFunction 
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		// The FRE context must be the extension's PurchasesContext, or this cast throws.
		PurchasesContext purchasesContext = (PurchasesContext)context;
		
		// grab the google play key setup in Air, the args are FREObjects so we 
		// have to use getAsString() on them instead of using a simple getter
		String key = null;
		try {
			key = args[0].getAsString();
		} catch (Exception e) {
			// couldn't find key do nothing?
		}
		
		// grab the client version setup in Air
		String version = null;
		try {
			version = args[1].getAsString();
		} catch (Exception e) {
			// couldn't find version do nothing?
		}

		// Kept only when the third argument is missing or unreadable. A missing key or version
		// stays null, and init still runs.
		String verificationUrl = "https://store.example/app/purchases/verify?";
		try {
			verificationUrl = args[2].getAsString();
		} catch (Exception e) {
			// couldn't find url do nothing?
		}
		
		// init the PurchasesManager Instance which sets up android InAppPurchases,
		// passing our extended context that holds the FRE context
		PurchasesManager.instance().init(purchasesContext, key, version, verificationUrl);
		
		// Nothing returns to ActionScript; the outcome arrives later as a setup status event.
		return null;
	}
}
