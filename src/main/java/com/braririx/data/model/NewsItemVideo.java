/*
 * Holds the media URL of a video news item and logs each construction with the path of its cache
 * context.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;
import com.braririx.debug.Log;

public class NewsItemVideo extends DataObject {
	private String mediaURL;
	
	public NewsItemVideo(ICacheContext cacheContext) {
		super(cacheContext);
		
		// Guards against a null context, so the log line prints "null" instead of throwing.
		Log.d(getClass().toString(), "NewsItemm NewsItemVideo constructor "
				+ "cacheContext: " + (cacheContext != null ? cacheContext.getPath() : "null"));
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}
}
