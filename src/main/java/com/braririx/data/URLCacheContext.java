/*
 * getPath builds the path on every call from the parent's current path. The class is Serializable,
 * which at run time also requires the parent object to be serializable.
 */
package com.braririx.data;

import com.braririx.data.cache.ICacheContext;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Cache context of a file downloaded from a URL (media, subtitles, pages, *.links markers). The
 * file lies in the directory of its parent context, under a name derived from the whole URL
 * (a name-based UUID), so that any URL gives a valid, fixed-length file name and the same URL
 * always maps to the same file.
 */
public class URLCacheContext implements ICacheContext, Serializable {

	private ICacheContext parent;
	private String url;

	public URLCacheContext(ICacheContext parent, String url) {
		this.parent = parent;
		this.url = url;
	}

	@Override
	public String getPath() {
		String path = parent.getPath();
		// The parent may be a root context (path ending with a separator) or a context whose path
		// is a plain name, such as a SevenAPI method: the file always goes below it.
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		// The name is the version 3 (MD5-based) UUID of the URL's UTF-8 bytes, 36 characters in
		// 8-4-4-4-12 hex form. A parent path "media" gives "media" + separator + that UUID.
		return path + UUID.nameUUIDFromBytes(url.getBytes(Charset.forName("UTF-8"))).toString();
	}

}
