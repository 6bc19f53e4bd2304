/*
 * The request type passed back lets one receiver serve several requests and tell their answers
 * apart.
 */
package com.braririx.data;

import com.braririx.data.model.DataObject;

/**
 * Receives the outcome of a DataProvider request: either the parsed object or the error.
 */
public interface IDataProviderCallback {

	void onDataReceived(WebServiceRequestType requestType, DataObject dataObject);

	void onDataProviderError(WebServiceRequestType requestType, DataError dataError);

}
