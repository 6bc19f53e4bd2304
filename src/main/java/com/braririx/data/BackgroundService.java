/*
 * Each start asks the application's shared DataProvider for the news feed, with the service itself
 * as the callback. Either callback method calls stopSelf(), so one start leads to one fetch. The
 * service offers no binding.
 */
package com.braririx.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.braririx.Application;
import com.braririx.data.model.DataObject;

/**
 * Checks for news updates: requests the news feed through the DataProvider, which refreshes the
 * cached feed, and stops once the answer (or an error, e.g. no session yet) has come back.
 */
public class BackgroundService extends Service implements IDataProviderCallback {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DataProvider dataProvider = ((Application) getApplication()).getDataProvider();
		dataProvider.requestNewsFeed(this);
		// START_NOT_STICKY: if the process dies before the answer arrives, Android does not
		// restart the service, so that check is skipped.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDataReceived(WebServiceRequestType requestType, DataObject dataObject) {
		stopSelf();
	}

	@Override
	public void onDataProviderError(WebServiceRequestType requestType, DataError dataError) {
		stopSelf();
	}

}
