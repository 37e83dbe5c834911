/*
 * Drives LocalNotificationNotifier end to end. A notification is scheduled as an ELAPSED_REALTIME
 * alarm, the alarm's PendingIntent is fired, and the main looper is idled so the receiver runs.
 * The result is then read from the notification shadow, the receiver's unread store or the Unity
 * log. Background mode decides whether a fired alarm posts a notification or goes to the game.
 * Tapping a posted notification, whether by a fresh launch or by onNewIntent, removes it together
 * with its unread text.
 */
package com.alnolia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	/**
	 * Uses the application context, shared with the receiver and the activity, so the alarms and
	 * notifications seen here are the ones the code under test created.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Schedules a notification and fires its alarm as Android would. */
	private void fire(int id, String message) throws PendingIntent.CanceledException
	{
		// The 60 is the delay passed to the notifier. The alarm is fired by hand below, so its
		// value does not matter here.
		LocalNotificationNotifier.setLocalNotification(context, id, 60, "title", message);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		// send() delivers the saved broadcast intent, and idling the main looper lets the receiver
		// handle it before the caller checks results.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backgroundAlarmPostsGroupedNotificationThatATapClears() throws Exception
	{
		// Ids 1005 and 1998 both end up as the single notification with id 1000. That notification
		// shows the newest message, while the unread store keeps both messages joined by "||".
		LocalNotificationNotifier.setBackgroundMode(true);
		fire(1005, "first");
		fire(1998, "second");

		assertEquals(1, notifications.size());
		Notification notification = notifications.getNotification(1000);
		assertEquals("localnotification_100", notification.getChannelId());
		// The title shown is "My Game", not the "title" passed when scheduling.
		assertEquals("My Game", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0x7f060057, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		assertEquals("first||second", LocalNotificationReceiver.getUnReadNotifications(context, 1000));

		// Launching MainActivity with the notification's own content intent plays a tap. It
		// cancels the grouped notification and empties its unread text.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivity.class, tap).setup();

		assertEquals(0, notifications.size());
		assertEquals("", LocalNotificationReceiver.getUnReadNotifications(context, 1000));
	}

	@Test
	public void idsOutsideTheGroupKeepTheirOwnAndATapByNewIntentClearsOnlyThatOne() throws Exception
	{
		// The activity is launched before any alarm fires, so the tap can arrive through
		// onNewIntent on a running activity.
		ActivityController<MainActivity> controller = MainActivityTest.launch(null);
		LocalNotificationNotifier.setBackgroundMode(true);
		// Ids 1000 and 1999 are not folded into a group: each keeps its own notification.
		fire(1000, "a");
		fire(1999, "b");
		assertEquals(2, notifications.size());

		// Clearing uses the id carried in the NOTIFICATIONID extra, so only 1999's notification
		// and unread text are removed.
		Intent tap = new Intent(MainActivity.NOTIFICATION_CLICKED_ACTION).putExtra(MainActivity.NOTIFICATIONID, 1999);
		controller.newIntent(tap);

		assertNull(notifications.getNotification(1999));
		assertNotNull(notifications.getNotification(1000));
		assertEquals("", LocalNotificationReceiver.getUnReadNotifications(context, 1999));
		assertEquals("a", LocalNotificationReceiver.getUnReadNotifications(context, 1000));
	}

	@Test
	public void foregroundAlarmGoesToUnity() throws Exception
	{
		MainActivityTest.launch(null);
		// With background mode off, the fired alarm posts nothing. The message reaches
		// GameController.showTopNotification instead.
		LocalNotificationNotifier.setBackgroundMode(false);
		fire(7, "hello");

		assertEquals(0, notifications.size());
		assertTrue(MainActivityTest.sentToUnity().contains("GameController.showTopNotification(hello)"));
	}

	@Test
	public void cancelRemovesOnlyThatAlarmAndCancelAllClearsPosted() throws Exception
	{
		MainActivityTest.launch(null);
		LocalNotificationNotifier.setBackgroundMode(true);
		LocalNotificationNotifier.setLocalNotification(context, 55, 60, "title", "fifty-five");
		LocalNotificationNotifier.setLocalNotification(context, 56, 60, "title", "fifty-six");

		// Cancelling 55 removes only its alarm; the alarm left carries 56 in its NotificationId
		// extra.
		LocalNotificationNotifier.cancelNotification(context, 55);

		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm left = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(56, shadowOf(left.operation).getSavedIntent().getIntExtra("NotificationId", 0));

		left.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications.size());
		// CancelAll takes no context and still removes the notification already posted.
		LocalNotificationNotifier.CancelAll();
		assertEquals(0, notifications.size());
	}
}
