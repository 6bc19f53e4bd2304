/*
 * Subclasses implement runTask. doInBackground passes it the first execute argument, and
 * onPostExecute hands the returned ResponseData to finishRequest together with the task itself, so
 * the callback can tell which of its tasks finished.
 */
package com.braririx.data;

import android.os.AsyncTask;

import com.braririx.data.model.DataObject;

/**
 * Runs one request in the background and hands the result to its callback on the main thread.
 * The callback may be null. An ignored task still reports to its callback, which decides what
 * to do with the result (see DataProvider.cancelCallback).
 */
public abstract class DataTask<T> extends AsyncTask<T, Void, ResponseData> {

	public interface IDataTaskCallback {
		/**
		 * Invoked on the background thread with every successfully parsed object.
		 */
		void processData(WebServiceRequest request, DataObject dataObject);

		/**
		 * Invoked on the main thread when the task is done, whatever the outcome.
		 */
		void finishRequest(DataTask task, ResponseData data);
	}

	protected IDataTaskCallback callback;
	/**
	 * volatile so a value set on one thread is seen when read on another, such as the worker
	 * thread.
	 */
	private volatile boolean ignored;

	public DataTask(IDataTaskCallback callback) {
		this.callback = callback;
	}

	public IDataTaskCallback getCallback() {
		return callback;
	}

	public void ignore() {
		ignored = true;
	}

	public boolean isIgnored() {
		return ignored;
	}

	/**
	 * Does the work for the given parameter and returns the result, an error included.
	 */
	protected abstract ResponseData runTask(T param);

	@Override
	protected ResponseData doInBackground(T... params) {
		// Extra arguments are dropped; calling execute() with none throws
		// ArrayIndexOutOfBoundsException.
		return runTask(params[0]);
	}

	@Override
	protected void onPostExecute(ResponseData result) {
		if (callback != null) {
			callback.finishRequest(this, result);
		}
	}

}
