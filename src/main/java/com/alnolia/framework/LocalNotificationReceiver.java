/*
 * Handles the alarm broadcast that LocalNotificationNotifier schedules. While the game is in the
 * foreground (background mode off and a Unity activity present), the message goes to Unity's
 * GameController and no system notification is posted. Otherwise the id is folded into a group,
 * and the message is appended to that group's unread list in SharedPreferences. A notification is
 * then built on CHANNEL_ID, with icons and title read from manifest meta-data through
 * CommonUtilities. Posting under the group id replaces an earlier notification of the same group.
 */
package com.alnolia.framework;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	public static final String NOTIFICATIONID = "notificationid";
	public static final String NOTIFICATION_CLICKED_ACTION = "notificationclicked";
	private static final String NOTIFICATION_DELETED_ACTION = "notificationdeleted";
	public static final String PREFS_NAME = "PUSH_NOTIFICATIONS";
	
	private static String CHANNEL_ID = "localnotification_100";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(!LocalNotificationNotifier.m_backgroundMode && UnityPlayer.currentActivity != null)
		{	
			UnityPlayer.UnitySendMessage("GameController", "showTopNotification",intent.getStringExtra("Message"));
		}
			
		else
		{
			Log.e("Alnolia", "onReceive LocalNotificationReceiver");
			NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


			// Reads the extras the scheduler put in; a missing id defaults to 100.
			int intentID=intent.getIntExtra("NotificationId", 100);
			int notificationId = getGroupID(intentID);

			String notificationText=intent.getStringExtra("Message");

			// The append comes before the read, so data already includes this message.
			LocalNotificationReceiver.setUnReadNotifications(context,notificationText,notificationId);
			String data = LocalNotificationReceiver.getUnReadNotifications(context,notificationId);

			Bitmap largeIcon = CommonUtilities.getLargeIcon(context);
            int smallIcon = CommonUtilities.getSmallIcon(context);

			Log.e("Alnolia", String.format("SmallIcon ID - %d",smallIcon));

			if(context.getClass() != null)
			{
				Log.e("Alnolia", "activityClass != null");

				Log.e("Alnolia", "package name " + context.getApplicationInfo().packageName);

				// Runs before notify on every receive; on API 26 and later a notification posted
				// to a channel that was never created is not shown.
				CreateNotificationChannel(context);

				Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);


				notificationIntent.setAction(NOTIFICATION_CLICKED_ACTION);
				notificationIntent.putExtra(NOTIFICATIONID, notificationId);
				// With SINGLE_TOP and CLEAR_TOP, a running instance of the launch activity is
				// brought to the front and receives this intent, instead of a new copy being
				// started.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
				// PendingIntent, so its extras, including NOTIFICATIONID, are overwritten by the
				// latest notification.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

				String appName = CommonUtilities.GetApplicationName(context);

				builder.setContentIntent(contentIntent)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentTitle(appName)
						.setSmallIcon(smallIcon)
						.setLargeIcon(largeIcon)
						.setTicker(notificationText)
						.setContentText(notificationText);

				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				inboxStyle.setBigContentTitle(appName);
				builder.setStyle(inboxStyle);


				// Splits the stored list on the literal "||" separator written by
				// setUnReadNotifications; the pipes are escaped because split takes a regex.
				String [] dataList = data.split("\\|\\|");

				inboxStyle.addLine(notificationText);
				Log.e("Alnolia", "dataCount " + dataList.length);
				builder.setContentText(notificationText).setNumber(1);

				inboxStyle.setSummaryText("Messages from " + appName);

				Log.e("Alnolia", "last");
				Notification notification= builder.build();
				// Notifying with an id already shown replaces that notification rather than adding
				// a new one.
				notificationManager.notify(notificationId, notification);
			}
		}
	}


    /**
     * Read-modify-write of one preference key, the id as a decimal string: with "a" stored and
     * message "b" the key becomes "a||b", and with nothing stored it becomes just the message;
     * commit writes synchronously.
     */
    public static void setUnReadNotifications(Context context, String message,int id)
    {
    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String startStr;
        String currentData = getUnReadNotifications(context,id);
        if(currentData.length() > 0)
        	startStr = currentData.concat("||" + message);
        else
        	startStr = message;

        editor.putString(Integer.toString(id), startStr);

        // Commit the edits!
        editor.commit();
    }
    
    public static String getUnReadNotifications(Context context, int id)
    {
    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string for an id with nothing stored.
        return settings.getString(Integer.toString(id), "");
    }

    private void CreateNotificationChannel(Context context)
	{
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


			CharSequence name = "Game Notifications";
			String description = "Game Notifications";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

	// Ids in the 1001..1998 range share one notification group
	private int getGroupID(int notificationId)
	{
		// For example, 1500 maps to 1000, so its message joins the unread list and notification of
		// key 1000; 1000 and 1999 fall outside the bounds and are returned unchanged.
		if(notificationId > 1000 && notificationId < 1999)
		{
			return 1000;
		}

		return notificationId;

	}
}
