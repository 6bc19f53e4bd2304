/*
 * Variant of Browser that loads URLs straight into the WebView with cookies accepted, bypassing
 * the downloader callbacks. It is its own BrowserActions listener: finished pages refresh the
 * buttons and intercepted links go to an optional InnerURLLoadingListener. Hosts call onPause to
 * sync cookies and onResume to stop syncing.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.braririx.data.cache.ICacheContext;

public class BrowserWithCookies extends Browser implements Browser.BrowserActions {

	public static interface InnerURLLoadingListener {
		public void onInnerLinkLoad(String link);
	}
	
	public BrowserWithCookies(Context context, AttributeSet attrs) {
		super(context, attrs);
		preapreCookies();
		setBrowserActionsListener(this);
	}

	private InnerURLLoadingListener innerURLLoadingListener = null;
	
	public void setInnerURLLoadingListener(InnerURLLoadingListener listener) {
		innerURLLoadingListener = listener;
	}
	
	private void preapreCookies() {
		CookieSyncManager.createInstance(getWebView().getContext());
		CookieManager.getInstance().setAcceptCookie(true);
	}

    public void onResume() {
		CookieSyncManager.getInstance().stopSync();
    }

    public void onPause() {
    	CookieSyncManager.getInstance().sync();
    }
    
	/**
	 * The WebDownloader is skipped, so onDownloadComplete never runs; updateButtons is called from
	 * onPageFinished instead.
	 */
	@Override
	protected void download(ICacheContext context, String url) {
		
		preDownload(url);		
		getWebView().loadUrl(url);
	}
	
	@Override
	public void onPageFinished(String url) {
		
		Log.d(getClass().toString(), "Cookie brow onPageFinished url:" + url);
		// The blank page leaves the spinner and back button untouched; only real pages update
		// them.
		if (!url.equals(EMPTY_PAGE_URL)) {
			updateButtons();
		}
	}
	
	public void clearCookies() {
		CookieManager.getInstance().removeAllCookie();
	}
	
	@Override
	public void onInnerUrlLoad(String url) {

		if(innerURLLoadingListener != null)
			innerURLLoadingListener.onInnerLinkLoad(url);
	}
	
	@Override
	public void onPageLoad(String url) { }
}
