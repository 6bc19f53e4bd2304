/*
 * A process-wide singleton that holds the last location handed to it. On demand it turns that
 * location into a locality through Android's Geocoder, asking for one address in the default
 * locale.
 */
package com.braririx.data;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.braririx.debug.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the last known location of the device (set by the login screen from the location
 * services) and gives its locality, which is sent with the user information.
 */
public class MyLocationManager {

	private static MyLocationManager instance;

	private Context context;
	private Location lastLocationGPS;

	private MyLocationManager(Context context) {
		this.context = context;
	}

	/**
	 * Stores the application context rather than the activity, so the singleton does not keep a
	 * screen alive. synchronized so two concurrent first calls create only one instance. The
	 * activity passed on later calls is not used.
	 */
	public static synchronized MyLocationManager getIntance(Activity activity) {
		if (instance == null) {
			instance = new MyLocationManager(activity.getApplicationContext());
		}
		return instance;
	}

	public void setLastLocationGPS(Location location) {
		this.lastLocationGPS = location;
	}

	/**
	 * Returns null when no location is known yet or the geocoder finds no locality for it.
	 */
	public String getLocality() {
		if (lastLocationGPS == null) {
			return null;
		}
		try {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(lastLocationGPS.getLatitude(), lastLocationGPS.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getLocality();
			}
		} catch (IOException e) {
			Log.e(this, e);
		}
		return null;
	}

}
