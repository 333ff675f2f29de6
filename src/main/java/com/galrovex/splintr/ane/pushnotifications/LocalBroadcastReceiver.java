package com.galrovex.splintr.ane.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the broadcasts of local notification alarms; CancelLocalNotificationFunction cancels an
 * alarm by matching an intent for this receiver.
 */
public class LocalBroadcastReceiver extends BroadcastReceiver {

	private static String TAG = "LocalBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "local notification alarm received: " + intent);
	}
}
