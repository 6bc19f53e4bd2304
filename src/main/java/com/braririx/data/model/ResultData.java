/*
 * Wraps the response JSONObject with a success flag that starts false, so isSuccess stays false
 * unless setSuccess(true) was called.
 */
package com.braririx.data.model;

import org.json.JSONObject;

/**
 * Keeps a raw JSON response for the caller to read. getResult returns the live object, not a
 * copy.
 */
public class ResultData extends DataObject {
	private JSONObject result;
	private boolean success;

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
