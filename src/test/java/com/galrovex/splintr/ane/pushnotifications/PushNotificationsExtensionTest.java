/*
 * Tests the push extension through AirHost, which loads it by class name and settles Android after
 * each call. registerPush must set up Parse with the given keys, save the installation and track
 * the app open. cancelLocalNotification must remove both the notification and the alarm made for
 * an id. With no argument, or on an Amazon device, it must leave them in place.
 */
package com.galrovex.splintr.ane.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

import host.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsExtensionTest {
    /**
     * AirHost builds and caches one context per class name, so every call in a test reaches the
     * same extension context.
     */
    private static final String PUSH = PushNotificationsExtension.class.getName();
    private AirHost host;
    private NotificationManager notifications;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // A new host per test means contexts, the billing store and the recorded events start
        // empty each time.
        host = new AirHost();
        notifications = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void registerInitializesParse() throws Exception {
        // Arguments are a JSON array that AirHost turns into FREObjects. Queued and background
        // work has already run when the call returns, so the saved installation can be checked at
        // once.
        host.call(PUSH, "registerPush", "[\"app-id\", \"client-key\"]");
        assertEquals("app-id", Parse.getApplicationId());
        assertEquals("client-key", Parse.getClientKey());
        assertEquals(Activity.class, PushService.getDefaultPushCallback());
        assertTrue(ParseInstallation.getCurrentInstallation().isSaved());
        assertTrue(ParseAnalytics.getTrackedAppOpens().contains(host.activity.getIntent()));
    }

    /** A local notification as it would be shown and scheduled for the id. */
    private void schedule(int id) {
        // Both the notification id and the PendingIntent request code are id + 192837, so
        // cancelling 5 is expected to hit 192842.
        notifications.notify(id + 192837, new Notification());
        Intent broadcast = new Intent(host.activity.getApplicationContext(), LocalBroadcastReceiver.class);
        // Building the broadcast on the same component with the same request code as the extension
        // is what lets its cancel match this alarm.
        alarms.set(AlarmManager.RTC, 1000L, PendingIntent.getBroadcast(host.activity.getApplicationContext(), id + 192837, broadcast, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Test
    public void cancelRemovesTheNotificationAndAlarmOfTheId() throws Exception {
        schedule(5);
        schedule(9);
        schedule(0);
        host.call(PUSH, "cancelLocalNotification", "[5]");
        host.call(PUSH, "cancelLocalNotification", "[9]");
        // After 5 and 9 are cancelled, only id 0 (192837) is left: one notification, one alarm.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // With an empty array nothing more goes, so id 0 is not taken as a default.
        host.call(PUSH, "cancelLocalNotification", "[]");
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void cancelDoesNothingOnAmazonDevices() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        schedule(5);
        host.call(PUSH, "cancelLocalNotification", "[5]");
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
