/*
 * Covers PluginInterface, the object the game calls into. It formats numbers and currency by
 * locale, decodes URLs and checks emails. It also runs a connectivity receiver that reports
 * changes to the game, and shows a native dialog whose button clicks are sent back to a named
 * object. Results are read from return values, dialog shadows and the messages logged for Unity.
 */
package com.alnolia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginInterfaceTest
{
	private final PluginInterface plugin = PluginInterface.getInstance();

	@Test
	public void formatsFollowTheLocaleAndDecodeUrls()
	{
		// NumberFormatter keeps its locale in a static, so every call that depends on it is here.
		assertEquals("1234", plugin.formatNumberWithoutCurrency(1234));
		// Under the default test locale, the currency format groups thousands with a comma and
		// puts $ first. The plain integer format at this point shows no grouping at all.
		assertEquals("$1,234", plugin.formatNumber(1234));
		// The float format rounds to two decimals: 1234.567 gives 1,234.57.
		assertEquals("1,234.57", plugin.formatNumberWithoutCurrencyInFloat(1234.567f));

		// The qualifiers switch the configuration to German, and setLocale is given the launched
		// activity that carries it. From then on grouping uses "." and the euro sign follows after
		// a no-break space.
		RuntimeEnvironment.setQualifiers("de-rDE");
		plugin.setLocale(MainActivityTest.launch(null).get());
		assertEquals("1.234\u00a0€", plugin.formatNumber(1234));
		// After setLocale, the plain integer format does group thousands: 1234 gives 1.234.
		assertEquals("1.234", plugin.formatNumberWithoutCurrency(1234));
		// Trailing zeros are dropped: 0.5 shows as 0,5, not 0,50.
		assertEquals("0,5", plugin.formatNumberWithoutCurrencyInFloat(0.5f));

		assertTrue(NumberFormatter.isValidEmail("player@example.com"));
		assertFalse(NumberFormatter.isValidEmail(""));
		assertFalse(NumberFormatter.isValidEmail("player@"));
		// Both %20 and + decode to a space.
		assertEquals("a b c", plugin.decodeUrl("a%20b+c"));
	}

	@Test
	public void networkChangesGoToUnityUntilTheReceiverIsDestroyed()
	{
		Context context = MainActivityTest.launch(null).get();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

		// Registering returns true. Each CONNECTIVITY_CHANGE broadcast, once the main looper is
		// idled, sends OnNetworkChange with the availability at that moment: true with Wi-Fi
		// active, false with no active network.
		assertTrue(plugin.registerNetworkReceiver(context));
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		assertTrue(plugin.isNetworkAvailable(context));
		context.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(plugin.isNetworkAvailable(context));
		context.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();

		// After destroyNetworkReceiver returns true, a third broadcast sends nothing, so the log
		// holds just the two messages.
		assertTrue(plugin.destroyNetworkReceiver(context));
		context.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("GameController.OnNetworkChange(true)", "GameController.OnNetworkChange(false)"),
				MainActivityTest.sentToUnity());
	}

	@Test
	public void nativeDialogShowsTheChosenButtonsAndReportsClicks()
	{
		Context context = MainActivityTest.launch(null).get();
		// Flags (true, false, true) show the negative button and hide the neutral one, and the
		// dialog is not cancelable.
		plugin.CreateNativeDialogue(context, "Obj", "No", "Later", "Yes", "Title", "Message", true, false, true);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The negative click reports 0 to the named object and dismisses the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// Flags (false, true, true) hide the negative button instead. Neutral reports 1 and
		// positive reports 2, so the three buttons map to 0, 1 and 2.
		plugin.CreateNativeDialogue(context, "Obj", "No", "Later", "Yes", "Title", "Message", false, true, true);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("Obj.RecieveMessageFromPluginInterface(0)", "Obj.RecieveMessageFromPluginInterface(1)",
				"Obj.RecieveMessageFromPluginInterface(2)"), MainActivityTest.sentToUnity());
	}
}
