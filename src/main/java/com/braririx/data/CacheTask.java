/*
 * Runs on the DataTask worker thread. It loads the bytes stored under the request's cache context,
 * decodes them as UTF-8 and parses them with its own JsonDataHandler. It lets the callback process
 * the object on that same thread, then wraps the object in a ResponseData.
 */
package com.braririx.data;

import com.braririx.data.cache.Cache;
import com.braririx.data.model.DataObject;

import java.io.IOException;

/**
 * Reads the cached response of a request and parses it the way WebServiceTask parses a network
 * response. Only parsed, non-error responses are ever cached, so the content is not checked for
 * a ServiceError.
 */
public class CacheTask extends DataTask<WebServiceRequest> {

	private Cache cache;
	private JsonDataHandler jsonDataHandler;

	public CacheTask(Cache cache, IDataTaskCallback callback) {
		super(callback);
		this.cache = cache;
		this.jsonDataHandler = new JsonDataHandler();
	}

	@Override
	protected ResponseData runTask(WebServiceRequest request) {
		try {
			byte[] content = cache.getContent(request.getCacheContext());
			String responseStr = new String(content, "UTF-8");

			DataObject dataObject = jsonDataHandler.parse(request, responseStr);

			if (callback != null) {
				callback.processData(request, dataObject);
			}

			return new ResponseData(request, dataObject);
		} catch (DataFormatException e) {
			return new ResponseData(request, new DataError(DataError.ErrorType.NetworkError, e.getMessage()));
		} catch (IOException e) {
			return new ResponseData(request, new DataError(DataError.ErrorType.NetworkError, e.getMessage()));
		}
	}

}
