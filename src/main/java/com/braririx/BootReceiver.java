/*
 * Receives broadcasts and takes no action when one arrives.
 */
package com.braririx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
    }
}
