/*
 * The constructor chosen decides which of object and error is set, and the other stays null. The
 * request is kept so the receiver can match a result to what it asked for.
 */
package com.braririx.data;

import com.braririx.data.model.DataObject;

/**
 * Result of a DataTask: the request together with either the parsed object or the error.
 */
public class ResponseData {

	private WebServiceRequest request;
	private DataObject dataObject;
	private DataError error;

	public ResponseData(WebServiceRequest request, DataObject dataObject) {
		this.request = request;
		this.dataObject = dataObject;
	}

	public ResponseData(WebServiceRequest request, DataError error) {
		this.request = request;
		this.error = error;
	}

	public WebServiceRequest getRequest() {
		return request;
	}

	/**
	 * Null when the request succeeded.
	 */
	public DataError getError() {
		return error;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

}
