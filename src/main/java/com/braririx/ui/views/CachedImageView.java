/*
 * Image view that fetches bytes through the application's shared WebDownloader and shows the
 * decoded bitmap. setURL clears the current image first, so a failed download leaves it empty.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.braririx.Application;
import com.braririx.data.DataError;
import com.braririx.data.WebDownloader;
import com.braririx.data.cache.ICacheContext;

public class CachedImageView extends AppCompatImageView implements WebDownloader.IDownloadListener {

	public CachedImageView( Context ctx,   AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	public void setURL(ICacheContext context, String url) {
		setImageBitmap(null);
		Application app = (Application)getContext().getApplicationContext();
		app.getWebDownloader().download(context, url, this);
	}

	@Override
	public void onDownloadError(String url, DataError error) { }

	@Override
	public void onDownloadComplete(String url, byte[] data) {

		try{
			// decodeByteArray returns null for bytes it cannot decode, which leaves the view
			// empty; OutOfMemoryError during decoding is ignored with the same result.
			setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		}catch(OutOfMemoryError ooo){

		}
	}

	@Override
	public void onDownloadingProgress(Long progress) { }
}
