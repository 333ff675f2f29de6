/*
 * Writes a message from ActionScript to the Android debug log and returns null.
 */
package com.galrovex.splintr.ane.purchases;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LogPurchase implements FREFunction
{
	public LogPurchase() { }

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		String message = null;
		// If the argument cannot be read, the message stays null.
		try { message = args[0].getAsString(); } catch (Exception e) {}
		Log.d("NativePurchaser LOG:", message);

		return null;
	}
}
