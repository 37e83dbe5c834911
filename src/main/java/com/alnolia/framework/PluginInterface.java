/*
 * Singleton facade that Unity calls through getInstance. Formatting goes to NumberFormatter and
 * the network check to DeviceHelper. registerNetworkReceiver keeps the receiver it registers so
 * destroyNetworkReceiver can unregister that same instance and clear the reference.
 * CreateNativeDialogue builds a blocking alert whose buttons report their index back to a named
 * Unity object.
 */
package com.alnolia.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PluginInterface
{
    public static String value;

    private static final PluginInterface instance_ = new PluginInterface();

    public static PluginInterface getInstance()
    {
        return instance_;
    }

    /**
     * Held only between register and destroy; null means nothing is registered here.
     */
    private NetworkChangedReceiver networkReceiver_;

    public void setLocale(Context mContext)
    {
        NumberFormatter.setLocale(mContext);
    }

    public String formatNumber(long value)
    {
        return NumberFormatter.formatNumber(value);
    }

    public String formatNumberWithoutCurrency(long value)
    {
        return NumberFormatter.formatNumberWithoutCurrency(value);
    }

    public String formatNumberWithoutCurrencyInFloat(float value)
    {
        return NumberFormatter.formatNumberWithoutCurrencyInFloat(value);
    }

    public boolean isNetworkAvailable(Context context)
    {
        return DeviceHelper.isNetworkAvailable(context);
    }

    /**
     * Decodes percent escapes and "+" as UTF-8, e.g. "a%20b+c" becomes "a b c"; returns null if
     * UTF-8 is unavailable or an escape is malformed, e.g. "100%".
     */
    public String decodeUrl(String url)
    {
        String decodedString = null;

        try
        {
            decodedString = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        return decodedString;
    }

    public boolean registerNetworkReceiver(Context mContext)
    {
        try
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            networkReceiver_ = new NetworkChangedReceiver();
            // Registration failures are caught and reported as false.
            mContext.registerReceiver(networkReceiver_, intentFilter);

            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public boolean destroyNetworkReceiver(Context mContext)
    {
        // With no receiver registered this returns true without doing anything. The reference is
        // kept when unregistering throws.
        if(networkReceiver_ != null)
        {
            try
            {
                mContext.unregisterReceiver(networkReceiver_);
                networkReceiver_ = null;
            }
            catch(Exception e)
            {
                return false;
            }
        }

        return true;
    }


    //Sends the pressed button's index to RecieveMessageFromPluginInterface on the object named objName
    public void CreateNativeDialogue(
            Context context,
            final  String objName,
            String  negativeStr,
            String neutralStr,
            String positiveStr,
            String title,
            String message,
            boolean buttonNeeded1,
            boolean buttonNeeded2,
            boolean buttonNeeded3
    )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        // Each flag adds one button independently. Indices are fixed per slot: negative 0, neutral
        // 1, positive 2.
        if (buttonNeeded1)
            builder.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("setNegativeButton", "");
                    UnityPlayer.UnitySendMessage(objName, "RecieveMessageFromPluginInterface", "0");

                }
            });

        if (buttonNeeded2)
            builder.setNeutralButton(neutralStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("setNeutralButton", "");
                    UnityPlayer.UnitySendMessage(objName, "RecieveMessageFromPluginInterface", "1");
                }
            });

        if (buttonNeeded3)
            builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("setPositiveButton", "");
                    UnityPlayer.UnitySendMessage(objName, "RecieveMessageFromPluginInterface", "2");
                }
            });

        // Back and outside touches do not close the dialog, so it ends only through a button and
        // its message.
        builder.setCancelable(false);

        builder.show();

        Log.i("CreateNativeDialogue"," Ended");
    }
}
