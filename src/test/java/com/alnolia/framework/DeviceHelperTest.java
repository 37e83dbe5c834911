/*
 * Checks DeviceHelper's static queries against a device simulated under Robolectric: network kind
 * and speed, device id, app version, build values and hardware features. Each test writes shadow
 * state (networks, telephony type, secure settings, accounts, package features, resolvable
 * intents) and then reads the matching DeviceHelper answer. The expected values therefore come
 * from what the test wrote, not from real hardware.
 */
package com.alnolia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest
{
	/**
	 * A launched MainActivity serves as the Context, so each test runs with the app's activity
	 * already created and resumed.
	 */
	private final Context context = MainActivityTest.launch(null).get();

	/** A network as Android describes it, named by its type. */
	private static NetworkInfo network(int type, String typeName, boolean connected)
	{
		// The arguments are detailed state (null here), type, subtype 0, available and connected.
		// Only the connected flag differs between the networks the tests build.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
		// NetworkInfo keeps its type name in the private field mTypeName. Setting it by reflection
		// makes getTypeName() return the given name.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	@Test
	public void networkKindFollowsTheConnectedNetworks()
	{
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Starts from no networks, so only the WIFI and MOBILE entries set below can answer the
		// queries.
		connectivity.clearAllNetworks();
		// Wi-Fi is connected and mobile is present but disconnected, so only the Wi-Fi check
		// should pass.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		assertTrue(DeviceHelper.hasWifiNetworkConnection(context));
		assertFalse(DeviceHelper.hasMobileNetworkConnection(context));

		// Swapping the connected flags flips both answers. Each check therefore depends on its own
		// network being connected, not merely on that network existing.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		assertFalse(DeviceHelper.hasWifiNetworkConnection(context));
		assertTrue(DeviceHelper.hasMobileNetworkConnection(context));

		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// EDGE, GPRS and CDMA each count as slow; LTE, set after the loop, does not.
		for (int slow : new int[] {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA})
		{
			shadowOf(telephony).setNetworkType(slow);
			assertTrue(DeviceHelper.isSlowNetwork(context));
		}
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertFalse(DeviceHelper.isSlowNetwork(context));

		// A null context is not guarded against: each network query throws NullPointerException
		// instead of returning false.
		assertThrows(NullPointerException.class, () -> DeviceHelper.isNetworkAvailable(null));
		assertThrows(NullPointerException.class, () -> DeviceHelper.isSlowNetwork(null));
		assertThrows(NullPointerException.class, () -> DeviceHelper.hasWifiNetworkConnection(null));
		assertThrows(NullPointerException.class, () -> DeviceHelper.hasMobileNetworkConnection(null));
	}

	@Test
	public void deviceAndAppInfo()
	{
		// A non-blank ANDROID_ID is returned as the device id unchanged.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", DeviceHelper.getDeviceId(context));
		// A blank ANDROID_ID, with no accounts on the device yet, gives null.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, " ");
		assertNull(DeviceHelper.getDeviceId(context));
		// With ANDROID_ID still blank, the name of the com.google account is returned. The
		// com.example account is passed over even though it was added first.
		shadowOf(AccountManager.get(context)).addAccount(new Account("other@example.com", "com.example"));
		shadowOf(AccountManager.get(context)).addAccount(new Account("player@gmail.com", "com.google"));
		assertEquals("player@gmail.com", DeviceHelper.getDeviceId(context));

		// Version code 7 and name "1.0.7" come from the app's package info. A null context gives
		// -1 and null here rather than throwing.
		assertEquals(7, DeviceHelper.getAppVersionCode(context));
		assertEquals("1.0.7", DeviceHelper.getAppVersionName(context));
		assertEquals(-1, DeviceHelper.getAppVersionCode(null));
		assertNull(DeviceHelper.getAppVersionName(null));

		// ShadowBuild replaces the build model and manufacturer, and the model and OEM getters
		// return them unchanged.
		ShadowBuild.setModel("Tab 9");
		ShadowBuild.setManufacturer("Maker");
		assertEquals("Tab 9", DeviceHelper.getDeviceModel());
		assertEquals("Maker", DeviceHelper.getDeviceOEM());
		// 35 is the API level this test setup runs under.
		assertEquals(35, DeviceHelper.getDeviceSupportedApiVersion());
		assertFalse(DeviceHelper.isADMSupported());
	}

	@Test
	public void deviceFeatures()
	{
		PackageManager packageManager = context.getPackageManager();
		// With both camera features off, hasCamera is false. Turning on only the front camera is
		// then enough to make hasCamera true.
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
		assertFalse(DeviceHelper.hasCamera(context));
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		assertTrue(DeviceHelper.hasCamera(context));
		assertTrue(DeviceHelper.hasFrontCamera(context));
		// FEATURE_CAMERA is still off, so no rear camera is reported.
		assertFalse(DeviceHelper.hasRearCamera(context));

		assertFalse(DeviceHelper.isAmazonDevice(context));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s=dummy")), store);
		assertTrue(DeviceHelper.isAmazonDevice(context));
	}
}
