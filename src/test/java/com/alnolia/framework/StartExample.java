package com.alnolia.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches MainActivity as the launcher does, and this plays
 * Unity's part by asking for the deep link. Run with
 * mvn -B test -Dtest=StartExample -Dlink=URI [-Dextra.KEY=VALUE ...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start()
	{
		// This prints log output, including the Unity stub's messages, to the console.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String link = System.getProperty("link");
		if (link != null)
		{
			intent.setData(Uri.parse(link));
		}
		for (String name : System.getProperties().stringPropertyNames())
		{
			if (name.startsWith("extra."))
			{
				// Every "extra.KEY" property becomes a string extra KEY, so it appears in the deep
				// link.
				intent.putExtra(name.substring("extra.".length()), System.getProperty(name));
			}
		}

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The link is cleared once read, so this is the only read that shows it.
		System.out.println("getDeeplinkUrl() = " + activity.getDeeplinkUrl());
	}
}
