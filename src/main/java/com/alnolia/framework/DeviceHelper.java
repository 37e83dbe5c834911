/*
 * Answers questions about the device and the running app by asking Android system services: an
 * identifier, version name and code, model and maker, camera features, store presence and network
 * state. getDeviceId prefers ANDROID_ID and falls back to the first account of a fixed type only
 * through getPrimaryAccount. The version lookups return null or -1 on a null context or an unknown
 * package. The four network checks instead throw a NullPointerException for a null context before
 * they touch ConnectivityManager or TelephonyManager.
 */
package com.alnolia.framework;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

public class DeviceHelper 
{
	public static String getDeviceId(Context context)
	{
		String android_id = Settings.Secure.getString(
				context.getContentResolver(),
		        Settings.Secure.ANDROID_ID); 
		
		// An empty or whitespace-only id counts as missing; the fallback can itself return null
		// when no matching account exists.
		if(android_id == null || android_id.trim().equals(""))
		{
			return getPrimaryAccount(context);
		}
		else
		{
			return android_id;
		}
	}
	
	/**
	 * Null when the context is null or the package lookup fails.
	 */
	static String getAppVersionName(Context context)
	{
		String appVersion = null;
		try 
		{
			if(context != null)
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return appVersion;
	}
	
	
	public static String getDeviceModel()
	{
		try
		{
			return Build.MODEL;
		}
		catch(Exception exception)
		{
		}
		return "";
	}
	
	public static String getDeviceOEM()
	{
		try
		{
			return Build.MANUFACTURER;
		}
		catch(Exception exception)
		{
		}
		
		return "";
	}
	
	
	/**
	 * Returns the name of the first account AccountManager lists for the type, in the order it
	 * returns them, or null when there is none.
	 */
	private static String  getPrimaryAccount (Context context) 
	{
	    AccountManager manager = AccountManager.get(context); 
	    
	    Account[] accounts = manager.getAccountsByType("com.google"); 

	    if(accounts != null && accounts.length > 0)
	    {
	    	return accounts[0].name;
	    }
	    return null;
	}
	
	public static boolean hasCamera(Context context)
	{
		// Short-circuits: the front-camera feature is queried only when no rear camera is
		// reported.
		return hasRearCamera(context) || hasFrontCamera(context);
	}
	
	public static boolean hasRearCamera(Context context)
	{
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}
	
	public static boolean hasFrontCamera(Context context)
	{
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FRONT);
	}
	
	
	public static boolean isAmazonDevice(Context context)
	{
		// True when at least one activity that accepts CATEGORY_DEFAULT (MATCH_DEFAULT_ONLY) can
		// open this URI scheme, meaning some installed app claims it.
		Intent iStore = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s=dummy")); 
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(iStore, PackageManager.MATCH_DEFAULT_ONLY); 
		
		if(list.size() > 0)
			return true;
		else
			return false;
	}
	
	
	public static boolean isNetworkAvailable(Context context)
	{
		if(context == null)
		{
			throw new NullPointerException("Context is Null");
		}
		ConnectivityManager conMgr =  (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and the check below
		// treats that as unavailable.
		NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
		
		if(activeNetworkInfo!=null && activeNetworkInfo.isConnected())
			return true;
		else
			return false;
	}
	
	
	public static boolean isSlowNetwork(Context context)
	{
		if(context == null)
		{
			throw new NullPointerException("Context is Null");
		}
		
		TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = teleManager.getNetworkType();
		
		// Only these three radio types count as slow; every other type, including unknown, returns
		// false.
		if(networkType == TelephonyManager.NETWORK_TYPE_EDGE  ||
				networkType == TelephonyManager.NETWORK_TYPE_GPRS ||
				networkType == TelephonyManager.NETWORK_TYPE_CDMA)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	public static boolean hasWifiNetworkConnection(Context context)
	{
		if(context == null)
		{
			throw new NullPointerException("Context is Null");
		}
		ConnectivityManager conMgr =  (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = conMgr.getAllNetworkInfo();
		
		boolean wifiFound = false;
		
		// Matches by type name ignoring case and stops at the first connected WIFI entry; an empty
		// array leaves false.
		for(NetworkInfo eachNetwork : networkInfo)
		{
			if(eachNetwork.getTypeName().equalsIgnoreCase("WIFI"))
			{
				if(eachNetwork.isConnected())
				{
					wifiFound = true;
					break;
				}
			}
		}
		
		return wifiFound;
	}
	
	
	public static boolean hasMobileNetworkConnection(Context context)
	{
		if(context == null)
		{
			throw new NullPointerException("Context is Null");
		}
		ConnectivityManager conMgr =  (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = conMgr.getAllNetworkInfo();
		
		boolean mobileFound = false;
		
		for(NetworkInfo eachNetwork : networkInfo)
		{
			// Same scan as the Wi-Fi check, keyed on the MOBILE type name.
			if(eachNetwork.getTypeName().equalsIgnoreCase("MOBILE"))
			{
				if(eachNetwork.isConnected())
				{
					mobileFound = true;
					break;
				}
			}
		}
		
		return mobileFound;
	}
	
	
	public static int getAppVersionCode(Context context)
	{
		// -1 is kept when the context is null or the package cannot be found.
		int versionCode = -1;
		try 
		{
			if(context != null)
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	
	public static int getDeviceSupportedApiVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public static boolean isADMSupported()
	{
		return false;
	}
}
