/*
 * Callback receiving a request code and the returned intent, with no result code.
 */
package com.alnolia.framework;

import android.content.Intent;

public interface OnActivityResultListener
{
    public void onActivityResult(int requestCode, Intent inData);
}
