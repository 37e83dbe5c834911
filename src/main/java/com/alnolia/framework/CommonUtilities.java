/*
 * Reads notification icons and the app name from the application's manifest meta-data, and also
 * broadcasts a UI message and URL-decodes text. Each lookup asks the application context's
 * PackageManager with GET_META_DATA and reads one key from the metaData bundle. It falls back to a
 * null bitmap, 0 or "Game" when the context is null, the package is not found or the read throws.
 * The notification receiver uses these lookups to build its notifications.
 */
package com.alnolia.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class CommonUtilities {

	// give your server registration url here
	static final String SERVER_URL = "http://www.google.com";
	
	// Locate the Meta-data keys set in application so that you do not have to modify java code in multiple places.
	static final String LARGE_ICON = "com.alnolia.push_notification_large_icon_id"; 
	static final String SMALL_ICON = "com.alnolia.push_notification_small_icon_id";
	static final String APP_NAME = "com.alnolia.app_name";
	
    // Google project id
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 
    
    /**
     * Tag used on log messages.
     */
    static final String TAG = "trade";

    /**
     * Any receiver registered for this action gets the text from displayMessage in the
     * EXTRA_MESSAGE extra.
     */
    static final String DISPLAY_MESSAGE_ACTION ="com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    
    
    /**
     * Decode url 
     */
    static String decodeUrl(String urlEncodedString)
    {
    	// Stays null if UTF-8 is reported unsupported or an escape is malformed, so callers must
    	// handle a null result.
    	String urlDecodedString = null;
    	try 
        {
        	// Plus signs become spaces and %XX escapes are read as UTF-8 bytes, so "a%20b+c" gives
        	// "a b c".
        	urlDecodedString = URLDecoder.decode(urlEncodedString, "UTF-8");
		} 
        catch (UnsupportedEncodingException | IllegalArgumentException e) 
        {
			e.printStackTrace();
		}
        
        return urlDecodedString;
    }
    
    /**
     * Decodes the drawable whose resource id is stored as an int under LARGE_ICON; returns null if
     * the context is null, the package cannot be found, or the read or decode throws.
     */
    static Bitmap getLargeIcon(Context context)
    {
    	Bitmap largeIcon = null;
    	if(context != null)
    	{
			Context appContext = context.getApplicationContext ();
			ApplicationInfo ai;
			try 
			{
				ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
				if(ai != null && ai.metaData != null)
				{
					try
					{
						// A missing key gives id 0, which is passed on to decodeResource; any
						// exception from here lands in the empty catch and leaves null.
						int largeIconId = ai.metaData.getInt (LARGE_ICON);
						largeIcon = BitmapFactory.decodeResource(appContext.getResources(), largeIconId);
					}
					catch(Exception exception)
					{
						
					}
				}
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
    	}
    	
		return largeIcon;

    	
    }
    
    static int getSmallIcon(Context context)
    {
    	int imageId = 0;
    	if(context != null)
    	{
			Context appContext = context.getApplicationContext ();
			ApplicationInfo ai;
			try 
			{
				ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
				if(ai != null && ai.metaData != null)
				{
					try
					{
						imageId =  ai.metaData.getInt (SMALL_ICON);
						// The drawable lookup confirms the id resolves to a real resource; an
						// unknown id throws and is swallowed by the empty catch.
						if(appContext.getResources().getDrawable(imageId) != null)
							return imageId;
					}
					catch(Exception exception)
					{
						
					}
				}
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
    	}
    	
		// Reached whenever the early return above is not taken, so 0 means no usable small icon
		// was found.
		return 0;

    	
    }
    
    static String GetApplicationName(Context context)
    {
    	String appName = "Game";
    	if(context != null)
    	{
			Context appContext = context.getApplicationContext ();
			ApplicationInfo ai;
			try 
			{
				ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
				if(ai != null && ai.metaData != null)
				{
					try
					{
						// Bundle.getString returns null for a missing key, so "Game" survives only
						// when the context is null, the package is not found, metaData is null or
						// the read throws.
						appName =  ai.metaData.getString(APP_NAME);
					}
					catch(Exception exception)
					{
						
					}
				}
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
    	}
    	
    	
		return appName;
    }
}
