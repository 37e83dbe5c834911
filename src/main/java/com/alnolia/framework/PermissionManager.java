package com.alnolia.framework;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runtime permission calls for MainActivity; the result arrives in its onRequestPermissionsResult.
 */
public class PermissionManager
{
	/**
	 * Only starts the request. The outcome arrives later through the activity's
	 * onRequestPermissionsResult.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
	{
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean hasPermission(Activity activity, String permission)
	{
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * An empty array gives true.
	 */
	public static boolean hasPermissions(Activity activity, String[] permissions)
	{
		for (String permission : permissions)
		{
			if (!hasPermission(activity, permission))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Never ask: not granted, and the platform has no rationale to show for it.
	 */
	public static boolean isPermissionNeverAsk(Activity activity, String permission)
	{
		// This is also true for a permission never requested, because no rationale exists before
		// the first request.
		return !hasPermission(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission);
	}
}
