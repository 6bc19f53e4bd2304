/*
 * Application that resets StandInServer and stores its URL under WSDOMAIN before the app's own
 * start-up runs.
 */
package com.braririx;

import android.preference.PreferenceManager;

import standin.StandInServer;

/**
 * The manifest's Application, pointed at the stand-in server before it boots: the tests and the
 * README's start command run under it (robolectric.properties). It sets the "WSDOMAIN" preference
 * that Utils.getWsDomain() reads, as a login does, so that even the first translations request goes
 * to this machine. Each boot starts the server's data afresh.
 */
public class ServerApplication extends Application
{
	@Override
	public void onCreate()
	{
		// Reset and commit come before super.onCreate, so the parent's start-up already sees fresh
		// data and the stored domain; commit writes synchronously.
		StandInServer.reset();
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("WSDOMAIN", StandInServer.url()).commit();
		super.onCreate();
	}
}
