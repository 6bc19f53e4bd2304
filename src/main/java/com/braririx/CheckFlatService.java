/*
 * Handles queued intents off the main thread and drops one cache entry when the server's
 * Last-Modified date is later than the cached file's modification time; a missing file, a missing
 * header or any request error leaves the entry in place.
 */
package com.braririx;

import android.app.IntentService;
import android.content.Intent;

import com.braririx.data.cache.Cache;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Service qui compare la date de dernière mise en cache avec la date de modification sur le site
 */

public class CheckFlatService extends IntentService
{
	/**
	 * Intent extra keys: the URL to ask and the cache key whose file is checked.
	 */
	public static final String URL_FLAT = "flat";
	public static final String CACHECONTEXT = "cachecontext";

	public CheckFlatService()
	{
		super("CheckFlatService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String url = intent.getStringExtra(URL_FLAT);
		String timeStampCacheContext = intent.getStringExtra(CACHECONTEXT);
		Cache cache = ((Application)getApplication()).getCache();
		File file = cache.getFile(timeStampCacheContext);

		if (file != null)
		{
			Date dateCache = new Date(file.lastModified());

			try
			{
				// setFollowRedirects is static, so this turns off redirects for every
				// HttpURLConnection opened afterwards in the process.
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				long dateServer = con.getLastModified();

				// getLastModified returns 0 when the response has no Last-Modified header, and the
				// entry is then kept.
				if (dateServer != 0)
				{
					Date dateWeb = new Date(dateServer);
					if (dateCache.before(dateWeb))
					{
						cache.removeContent(timeStampCacheContext);
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}
}
