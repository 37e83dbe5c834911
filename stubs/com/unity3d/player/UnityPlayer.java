// Stand-in for the Unity engine's player, which the game's Android build gets from Unity itself:
// a plain View, and a UnitySendMessage that only logs what the plugin sends to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View
{
	public static Activity currentActivity;

	public UnityPlayer(Activity activity)
	{
		super(activity);
		currentActivity = activity;
	}

	public void quit()
	{
		// This only clears currentActivity, whereas Unity's quit shuts the player down.
		currentActivity = null;
	}

	public static void UnitySendMessage(String obj, String method, String arg)
	{
		Log.i("Unity", obj + "." + method + "(" + arg + ")");
	}
}
