/*
 * Sits between DataProvider and whichever screen is current: requests are started with this object
 * as their callback, and setListener changes the receiver without touching the requests still
 * running. Results are forwarded as they arrive, on whatever thread DataProvider calls back on,
 * and dropped while the listener is null. reset asks DataProvider to cancel everything registered
 * under this callback.
 */
package com.braririx;

import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.IDataProviderCallback;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;

/**
 * The callback shared by the screens for their DataProvider requests. It passes each result on to
 * the current listener (the screen in front), and drops it when there is none.
 */
public class DataProviderCallback implements IDataProviderCallback
{
	private DataProvider dataProvider;
	private IDataProviderCallback listener;

	public DataProviderCallback(DataProvider dataProvider)
	{
		this.dataProvider = dataProvider;
	}

	/**
	 * @param listener the receiver of the results, or null to drop them
	 */
	public void setListener(IDataProviderCallback listener)
	{
		this.listener = listener;
	}

	/**
	 * The requests still running for this callback are ignored: their results will reach no
	 * listener, whichever is set later. The listener itself is kept.
	 */
	public void reset()
	{
		// Cancellation is keyed on this object, so every screen sharing this callback loses its
		// pending results at once.
		dataProvider.cancelCallback(this);
	}

	@Override
	public void onDataReceived(WebServiceRequestType requestType, DataObject dataObject)
	{
		if (listener != null)
		{
			listener.onDataReceived(requestType, dataObject);
		}
	}

	@Override
	public void onDataProviderError(WebServiceRequestType requestType, DataError dataError)
	{
		if (listener != null)
		{
			listener.onDataProviderError(requestType, dataError);
		}
	}
}
