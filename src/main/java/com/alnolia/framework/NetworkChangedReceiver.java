/*
 * On every connectivity broadcast, asks DeviceHelper whether a network is available and sends
 * "true" or "false" to GameController.OnNetworkChange. If the Unity call throws, the failure is
 * logged and dropped.
 */
package com.alnolia.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        onNetworkChange(context);
    }

    private void onNetworkChange(Context context) {
        Log.i("NetReceiver", " Forcefully sending this data to unity");

        try {
            UnityPlayer.UnitySendMessage("GameController", "OnNetworkChange", String.valueOf(DeviceHelper.isNetworkAvailable(context)));
        } catch (Exception e) {
            Log.i("NetReceiver", "UnitySendMessage failed" + e.getMessage());
        }


    }
}
