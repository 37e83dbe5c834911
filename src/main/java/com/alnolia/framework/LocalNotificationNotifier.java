package com.alnolia.framework;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * This class schedules a local notification to display after a delay.
 */
public class LocalNotificationNotifier 
{
	private static final LocalNotificationNotifier localNotificationNotifier = new LocalNotificationNotifier();
	public static boolean m_backgroundMode = false;
	
	public static LocalNotificationNotifier getInstance ()
	{
		return localNotificationNotifier;
	}
	
	/**
	 * Sets a local notification after the given delay seconds.
	 * @param context
	 * @param notificationId
	 * @param delaySeconds
	 * @param contentTitle
	 * @param contentText
	 */
	static public void setLocalNotification(Context context, int notificationId, int delaySeconds, String contentTitle, String contentText)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Schedules a LocalNotificationReceiver broadcast after a delay; posting is left to the
		// receiver.
		Intent i=new Intent(context,LocalNotificationReceiver.class);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Supply a subset of parameters required to build notification. 
		// Notification instance will be built by LocalNotificationReceiver.
		i.putExtra("NotificationId", notificationId);
		i.putExtra("Title", contentTitle);
		i.putExtra("Message", contentText);
		
		// The notification id doubles as the request code, so each id gets its own alarm and
		// rescheduling the same id replaces its extras.
		PendingIntent pi = PendingIntent.getBroadcast(context,notificationId,i , PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Multiplied as long, so delays above about 24.8 days do not overflow int range.
		long delayMills = delaySeconds * 1000L;
		long timeInFuture = SystemClock.elapsedRealtime() + delayMills;

		// ELAPSED_REALTIME counts time since boot and does not wake the device, so the alarm may
		// fire late while asleep.
		am.set(AlarmManager.ELAPSED_REALTIME, timeInFuture, pi);
		
		Log.e("Alnolia", "Setting Local N after seconds " + delaySeconds);
	}
	
	public static void setBackgroundMode(boolean backgroundMode)
	{
		LocalNotificationNotifier.m_backgroundMode = backgroundMode;
	}
	
	public static void cancelNotification(Context context,int notificationId)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i=new Intent(context,LocalNotificationReceiver.class);
		// Must build an intent that matches the scheduled one by component and category and use
		// the same request code, otherwise the cancel finds no alarm.
		i.addCategory(Intent.CATEGORY_DEFAULT);
		PendingIntent pi = PendingIntent.getBroadcast(context,notificationId,i,PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);	
	}
	
	public static void CancelAll()
	{
		// Requires a current Unity activity; a null activity throws here.
		NotificationManager manager = (NotificationManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
}
