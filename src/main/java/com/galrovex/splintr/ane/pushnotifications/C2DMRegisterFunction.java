/*
 * Registers the app for push notifications: it reads a client id and secret from the caller,
 * initialises the service with them and makes the current activity class the target for opened
 * pushes. It then saves the device installation in the background and records whether the app was
 * opened from a push.
 */
package com.galrovex.splintr.ane.pushnotifications;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

public class C2DMRegisterFunction implements FREFunction {

	private static String TAG = "PNRegisterFunction";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{			
		Context classContext = context.getActivity().getApplicationContext();
		
		String clientId = "";
		String clientSecret = "";
		
		try
		{
			// Both arguments are optional; any that are missing stay as empty strings.
			if (args.length > 0)
				clientId = args[0].getAsString();
			if (args.length > 1)
				clientSecret = args[1].getAsString();
		}
		catch (Exception e)
		{
			// An unreadable argument stops the call before anything is initialised.
			Log.e(TAG, "wrong parameters");
			return null;
		}
		
		Log.d(TAG, "call: " + clientId);
		Parse.initialize(classContext, clientId, clientSecret);
		PushService.setDefaultPushCallback(classContext, context.getActivity().getClass());
		ParseInstallation.getCurrentInstallation().saveInBackground();
		
		// Call the 'trackAppOpened' method so that we get to know when the app's opened from push
		ParseAnalytics.trackAppOpened(context.getActivity().getIntent());
		return null;
	}
}
