/*
 * Cancels a local notification by id, removing both a notification already shown and an alarm that
 * is still pending for it. It does nothing on devices whose manufacturer is exactly "Amazon". The
 * caller's id is shifted by a fixed offset first, and that shifted value serves as both the
 * notification id and the alarm's request code.
 */
package com.galrovex.splintr.ane.pushnotifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class CancelLocalNotificationFunction implements FREFunction {

	private static String TAG = "CancelLocalNotificationFunction";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
			
		// This is an exact, case-sensitive comparison, so other spellings of the manufacturer go
		// on to cancel normally.
		if (Build.MANUFACTURER.equals("Amazon")){
			Log.d(TAG, "push notifications disabled on amazon devices, ignoring local notification");
		} else {
			int notificationId = 0;
			if (args.length >= 1)
				try {notificationId = args[0].getAsInt();}catch(Exception ignored){}

			Context classContext = context.getActivity().getApplicationContext();

			// Checked before the offset is added, so a missing or unreadable argument (left at 0)
			// cancels nothing.
			if (classContext == null || notificationId == 0) {
				Log.d(TAG, "cannot clear local notification, not enough params");
				return null;
			}
			// For example, argument 5 becomes 192842 for both the notification and the
			// PendingIntent request code.
			notificationId += 192837;

			NotificationManager notificationManager = (NotificationManager) classContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);

			//cancel pending if exists
			Intent broadcastIntent = new Intent(classContext, LocalBroadcastReceiver.class);
			// AlarmManager.cancel removes only an alarm whose PendingIntent matches this receiver
			// intent and request code. FLAG_UPDATE_CURRENT builds such a PendingIntent even when
			// none was scheduled, so the cancel is harmless in that case.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(classContext, notificationId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) classContext.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		}
		return null;
	}

}
