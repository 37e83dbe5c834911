package com.alnolia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	static ActivityController<MainActivity> launch(Uri link)
	{
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.setData(link);
		intent.putExtra("source", "mail");
		intent.putExtra("count", 3);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	@Test
	public void launchCreatesPlayerAndKeepsScreenOn()
	{
		MainActivity activity = launch(null).get();

		assertSame(activity, MainActivity.currentActivity());
		assertSame(activity, UnityPlayer.currentActivity);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertNull(activity.getDeeplinkUrl());
	}

	@Test
	public void deepLinkGetsStringExtrasAndIsReadOnce()
	{
		ActivityController<MainActivity> controller = launch(Uri.parse("game://open?level=2"));
		MainActivity activity = controller.get();

		assertEquals("game://open?level=2&source=mail", activity.getDeeplinkUrl());
		assertNull(activity.getDeeplinkUrl());

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop")));
		activity.removeDeeplinkUrl();
		assertNull(activity.getDeeplinkUrl());

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop")));
		assertEquals("game://shop", activity.getDeeplinkUrl());
	}
}
