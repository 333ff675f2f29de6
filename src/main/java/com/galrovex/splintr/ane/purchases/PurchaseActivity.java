/*
 * Hosts a purchase flow: on creation it hands itself to PurchasesManager to start the purchase,
 * sends activity results there first, and ends the purchase when destroyed.
 */
package com.galrovex.splintr.ane.purchases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity
{
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!PurchasesManager.instance().handlePurchaseResult(requestCode, resultCode, data))
		{
			// Only results that PurchasesManager did not handle go to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PurchasesManager.instance().activityStartPurchase(this);
	}
	
	@Override  
	public void onDestroy()  
	{  
		// endPurchase runs before super.onDestroy, while the activity is still alive.
		PurchasesManager.instance().endPurchase();
		super.onDestroy();  
	}
}
