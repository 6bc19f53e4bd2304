/*
 * Keeps the last known connectivity in connected, starting from a check in the constructor, and
 * refreshes it whenever a CONNECTIVITY_ACTION broadcast arrives. The receiver compares the old
 * state with the new one and calls the listener only on an offline-to-online change, so repeated
 * broadcasts while online notify nothing. The receiver is registered on the Context given to the
 * constructor.
 */
package com.braririx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online and notifies a listener when the connectivity comes back.
 * The state is always read from the ConnectivityManager; connectivity broadcasts only trigger
 * the check.
 */
public class NetworkMonitor
{
	public interface INetworkAvailabilityChangedListener
	{
		/**
		 * Invoked on the main thread when the device goes from offline to online.
		 */
		void onNetworkConnected();
	}

	private ConnectivityManager connectivityManager;
	private INetworkAvailabilityChangedListener listener;
	private boolean connected;

	@SuppressWarnings("deprecation")
	public NetworkMonitor(Context context)
	{
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Initial state, so a broadcast that arrives while the device is already online does not
		// count as a reconnection.
		connected = isConnected();
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				boolean wasConnected = connected;
				connected = isConnected();
				// Going offline only updates connected; the listener hears nothing of it.
				if (connected && !wasConnected && listener != null)
				{
					listener.onNetworkConnected();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void setNetworkAvailabilityChangedListener(INetworkAvailabilityChangedListener listener)
	{
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	public boolean isConnected()
	{
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as offline, and so does a network that exists but is still
		// connecting.
		return networkInfo != null && networkInfo.isConnected();
	}
}
