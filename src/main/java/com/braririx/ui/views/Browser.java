/*
 * Shows web content inside a LinearLayout with a spinner and back, sound, favorite and close
 * buttons. A URL given to setUrl or setURL goes to the WebDownloader, which calls back
 * onDownloadComplete or onDownloadError. Those callbacks prefix a style block to the HTML (and,
 * when a MediaPlayer exists, a script) and load it into the WebView. Links tapped in the page are
 * caught by DefaultWebViewClient and sent to loadInnerUrl, which pushes the current URL onto
 * history and downloads the link; goBack pops it. The mp field switches modes: once initMp creates
 * it, the page gets the AndroidBridge interface and the favorite button runs page script instead
 * of calling the activity.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.AndroidBridge;
import com.braririx.data.DataError;
import com.braririx.data.WebDownloader;
import com.braririx.data.cache.ICacheContext;
import com.braririx.ui.NewsItemActivity;

import java.io.UnsupportedEncodingException;
import java.util.Stack;

public class Browser extends LinearLayout implements WebDownloader.IDownloadListener {

	private View traitAide;

	private static final String DEBUG_TIMESTAMP_SUFIX = "[{ts";
	private static final String ERROR_EMPTY_CONTENT_PREFIX = "[error404]";
	
	/**
	 * onBrowserDownloadError returns the HTML shown in place of a failed page; onClose runs after
	 * actionClose has hidden the view and released the player.
	 */
	public static interface ErrorHandler {
		public String onBrowserDownloadError(DataError error);
		public void onClose();
	} 
		
	private WebDownloader downloader;
	
	private CustomWebView webView;
	private ProgressBar spinnerView;
	private ImageView backButton;
	public ImageView playsound,addfavorite;
	private ImageView closeButton;
	private ICacheContext cacheContext;
	/**
	 * url is set in preDownload before the download starts, so it names the page being loaded; a
	 * non-empty source selects the dictionary path in onDownloadComplete, and word and source are
	 * written into its script.
	 */
	private String url,source,trad,word;
	/**
	 * Pushed only by loadInnerUrl and popped by goBack; a non-empty stack is what makes
	 * updateButtons show the back button.
	 */
	private Stack<String> history = new Stack<String>();
	/**
	 * Suffix added to every intercepted link before it is downloaded; null adds nothing.
	 */
	private String innerUrlAppend = null;
	private boolean isBackButtonEnabled = true;
	private BrowserActions browserActionsListener = null;
	private ErrorHandler errorHandler;
	/**
	 * Non-null only between initMp and actionClose; while set, setUrl registers AndroidBridge,
	 * onDownloadComplete injects the script, and addfavorite goes through JavaScript.
	 */
	private MediaPlayer mp;
	private NewsItemActivity act;
	/**
	 * The finish callbacks compare against this value so the blank page does not trigger
	 * forceInvalidate or updateButtons.
	 */
	protected final String EMPTY_PAGE_URL = "data:text/html,";

	public void setVisibilityTraitAide(boolean visibility) {
		traitAide.setVisibility(visibility ? VISIBLE : GONE);
	}

	/**
	 * Converts 39 dp to pixels with the current density, e.g. density 2.0 gives 78 px, truncated
	 * by the cast. The close button must sit in a RelativeLayout, or the cast of its layout params
	 * throws ClassCastException.
	 */
	public void increaseClose() {
		if (closeButton != null) {
			int sizeInDp = 39;
			int sizeInpx =   (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP ,    sizeInDp,    getResources().getDisplayMetrics ());
			RelativeLayout.LayoutParams btnCloseLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
			btnCloseLayoutParams.width = sizeInpx;
			btnCloseLayoutParams.height = sizeInpx;
			closeButton.setLayoutParams(btnCloseLayoutParams);
		}
	}

	/**
	 * Same 39 dp sizing as increaseClose, applied to the favorite button, with the same
	 * RelativeLayout requirement.
	 */
	public void increaseFavorite() {
		if (addfavorite != null) {
			int sizeInDp = 39;
			int sizeInpx =   (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP ,    sizeInDp,    getResources().getDisplayMetrics ());
			RelativeLayout.LayoutParams btnFavoriteLayoutParams = (RelativeLayout.LayoutParams) addfavorite.getLayoutParams();
			btnFavoriteLayoutParams.width = sizeInpx;
			btnFavoriteLayoutParams.height = sizeInpx;
			addfavorite.setLayoutParams(btnFavoriteLayoutParams);
		}
	}
	// Listener for browser page and link events
	public interface BrowserActions {		
		public void onPageLoad(String url);
		public void onInnerUrlLoad(String url);
		public void onPageFinished(String url);
	}
	
	/**
	 * Inflates view_browser into this view, then finds the child views and wires each button to
	 * its handler.
	 */
	public Browser( Context cnt,   AttributeSet attrs) {
		super(cnt, attrs);
		int xlargeScreenSize = Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean xlarge = ((getResources().getConfiguration().screenLayout & xlargeScreenSize) != 0);
		LayoutInflater inflater = LayoutInflater.from(cnt);
		inflater.inflate(R.layout.view_browser, this);
		
		webView = (CustomWebView)findViewById(R.id.web_view);
		// On extra-large screens from API 14, text zoom is scaled by 1.25 and truncated, e.g. 100
		// becomes 125.
		if(xlarge) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				int zoom = (int) (webView.getSettings().getTextZoom() * 1.25);
				webView.getSettings().setTextZoom(zoom);
			}
		}
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// This client routes every link through loadInnerUrl, so navigation goes through the
		// downloader instead of the WebView loading it itself.
		DefaultWebViewClient defaultClient = new DefaultWebViewClient();
		
	    webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(defaultClient);
		
		spinnerView = (ProgressBar)findViewById(R.id.spinner);
		
		backButton = (ImageView)findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				goBack();
			}
		});
		playsound = (ImageView)findViewById(R.id.playsound);
		playsound.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				playSound();
			}
		});
		addfavorite = (ImageView)findViewById(R.id.addfavorite);
		addfavorite.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				addfavorite();
			}
		});
		closeButton = (ImageView)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				actionClose();
			}
		});

		traitAide = findViewById(R.id.traitAide);
	}
	
	/**
	 * The player is stopped, released and set to null, so later calls see no player and initMp
	 * builds a new one.
	 */
	public void actionClose() {		
		if(mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		
		setVisibility(View.GONE);

		if(errorHandler != null) {
			errorHandler.onClose();
		}
	}
	
	public void onPageStartedCall(String url) {
		
		if(browserActionsListener != null)
			browserActionsListener.onPageLoad(url);
	}

	/**
	 * forceInvalidate runs only when a listener is set and the finished URL is not the blank page.
	 */
	public void onPageFinishedCall(String url) {

		if(browserActionsListener != null)
		{
			browserActionsListener.onPageFinished(url);
			if (!url.equals(EMPTY_PAGE_URL)) {
				webView.forceInvalidate();
			}
		}
	}
	
	public CustomWebView getWebView()
	{
		return webView;
	}

	/**
	 * Fits the page width to the screen and turns zoom off.
	 */
	public void doProperScale() {
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
	}

	/**
	 * JavaScript and DOM storage change together; the addVoc and isPlayable calls made on the
	 * player path need JavaScript.
	 */
	public void enableJavaScript(boolean isEnabled) {
		webView.getSettings().setJavaScriptEnabled(isEnabled);
		webView.getSettings().setDomStorageEnabled(isEnabled);
	}

	public void setInnerUrlAppend(String append) {
		innerUrlAppend = append;
	}
	
	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}
	
	private class DefaultWebViewClient extends WebViewClient
	{
		/**
		 * Returning true stops the WebView's own load; loadInnerUrl then fetches the link through
		 * download.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
			loadInnerUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onPageFinishedCall(url);
		}
	    
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			onPageStartedCall(url);
			CustomWebView wv = (CustomWebView)view;

		}
	    
	}
	
	public void setWebViewClient(WebViewClient client)
	{
		webView.setWebViewClient(client);
	}
	
	public void setTitleHeaderVisiblity(int visiblity) {		
		findViewById(R.id.view_title).setVisibility(visiblity);
	}
	
	public void setButtonsVisiblity(int visiblity) {
		findViewById(R.id.view_buttons).setVisibility(visiblity);
	}
	
	public void setTitle(String title) {
		Support.findTextView(this, R.id.title).setText(title);
	}

	public void setDownloader(WebDownloader downloader) {
		this.downloader = downloader;
	}
	
	public String getURL() {
		return url;
	}
	
	public ICacheContext getCacheContext() {
		return cacheContext;
	}
	
	/**
	 * Keeps word, trad, source and the activity for the favorite action and the injected script.
	 * If the URL matches the current one, the page is only shown again; otherwise a downloader is
	 * required.
	 */
	public void setUrl(ICacheContext context, final String url,NewsItemActivity act,String word,String trad,String source) {
        this.source = source;
        this.word = word;
        this.trad = trad;
        this.act = act;

		addfavorite.setVisibility(View.VISIBLE);

        // The bridge is registered here only when a player already exists; the player branch of
        // onDownloadComplete registers it again after loading.
        if(mp!=null){
            webView.addJavascriptInterface(new AndroidBridge(act), "AndroidBridge");
        }

		if (url.equals(this.url)) {
			webView.setVisibility(View.VISIBLE);
		} else if (downloader == null) {
			throw new RuntimeException("WebDownloader not set");
		} else {
			download(context, url);
		}
	}
	
	public void setURL(ICacheContext context, final String url) {
		// Clearing source sends the next completed download down the plain style-only path.
		source = null;
		if (url.equals(this.url)) {
			webView.setVisibility(View.VISIBLE);
		} else if (downloader == null) {
			throw new RuntimeException("WebDownloader not set");
		} else {
			download(context, url);
		}
	}
	
	/**
	 * Unlike the other setters, this one always downloads, even for the current URL, and uses a
	 * null cache context.
	 */
	public void setURL(final String url) {
		if (downloader == null) {
			throw new RuntimeException("WebDownloader not set");
		} else {
			download(null, url);
		}
	}
	
	public void hideSpinner() {
		spinnerView.setVisibility(View.GONE);
	}
	
	/**
	 * Loads the given HTML directly, outside the downloader and history, with a null base URL,
	 * then scrolls to the top.
	 */
	public void setContent(String content)
	{
		spinnerView.setVisibility(View.GONE);
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		webView.scrollTo(0, 0);
	}

	/**
	 * Without an errorHandler the WebView keeps the blank page that preDownload loaded;
	 * updateButtons hides the spinner in both cases.
	 */
	@Override
	public void onDownloadError(String url, DataError error) {
				
		if(errorHandler != null) {
			String errorPage = errorHandler.onBrowserDownloadError(error);
			webView.loadData(errorPage, "text/html", "utf-8");
		}
		
		updateButtons();
	}

	@Override
	public void onDownloadComplete(final String url, byte[] content)
	{
        // Three paths: no source gives style plus content; source with no player gives style,
        // color rewrites and the page URL as base; source with a player adds the script and
        // cleaned content.
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below should not
            // be reached.
            String cont = new String(content, "UTF-8");
            if(!Utils.isEmpty(source)){
                if(mp==null){

					String result = "<style>\n" +
							".word{font-weight:bold;color:#018fb0;font-size:25px;position: absolute;top: 17;left: 80;}\n" +
							".mot7s{font-size:25px;}\n" +
							".type7s{\n" +
							"    padding-right: 4px;\n" +
							"    font-size: 15px;\n" +
							"    line-height: 24px;\n" +
							"    color:rgb(97, 98, 99) !important;\n" +
							"}\n" +
							".genre7s{\n" +
							"    color: rgb(97, 98, 99);\n" +
							"    font-family: Arial;\n" +
							"    font-style: normal;\n" +
							"    font-weight: normal;\n" +
							"    vertical-align: bottom;\n" +
							"    font-size: 15px;\n" +
							"    line-height: 24px;\n" +
							"    padding-right: 5px;\n" +
							"    padding-left: 5px;\n" +
							"}\n" +
							".genre27s{\n" +
							"    padding-right: 5px;\n" +
							"}\n" +
							".trad7s{\n" +
							"    font-weight:bold;color: rgb(253, 0, 66);font-size: 15px;line-height: 24px;margin-left:5px;\n" +
							"}\n" +
							".ex7s{\n" +
							"    padding: 0px 4px 0px 0px;\n" +
							"    margin: 0px;\n" +
							"    color: rgb(1, 143, 176);\n" +
							"    font-size: 15px;\n" +
							"    line-height: 24px;\n" +
							"}\n" +
							"</style>";
                    cont = result+cont;
                    // Rewrites the served color attributes: the black-background, white-text pair
                    // becomes black text, white font colors are removed, and one link color is
                    // swapped for another.
                    cont = cont.replace("bgcolor='#000000' text='#ffffff'","text='#000000'");
                    cont = cont.replace("color='#ffffff'","");
                    cont = cont.replace("color='#03C5F8'","color='#0296CA'");

                  webView.loadDataWithBaseURL(url, cont, "text/html","utf-8",url);

                }
                else
            	{
                    // getTrad takes the first trad7s text with every genre7s text removed,
                    // trimmed; getExemples joins trimmed ex7s texts with '|', e.g. "a" and "b"
                    // give "a|b"; addVoc passes word, translation, examples and source to
                    // AndroidBridge if it exists.
                    String java = "<script>\n" +
                            "\t var getTrad = function(){\n" +
                            "    var genders = document.getElementsByClassName('genre7s');\n" +
                            "    var trad = document.getElementsByClassName('trad7s');\n" +
                            "    if(trad != null && trad.length>0){\n" +
                            "        trad = trad[0].innerText;\n" +
                            "        for(i=0;i<genders.length;i++){\n" +
                            "            trad = trad.replace(genders[i].innerText,'');\n" +
                            "        }\n" +
                            "    }else{\n" +
                            "        trad = '';\n" +
                            "    }\n" +
                            "    return trad.trim();\n" +
                            "}\n" +
                            "\n" +
                            "var getExemples = function(){\n" +
                            "    var res = '';\n" +
                            "    var sep= '';\n" +
                            "    var ex = document.getElementsByClassName('ex7s');\n" +
                            "    if(ex != null && ex.length>0){\n" +
                            "        for(i=0;i<ex.length;i++){\n" +
                            "            res = res + sep + ex[i].innerText.trim();\n" +
                            "            sep ='|';\n" +
                            "        }\n" +
                            "    }\n" +
                            "    return res;\n" +
                            "}\n" +
                            "\n" +
                            "var addVoc = function(){\n" +
                            "    if(window.AndroidBridge){\n" +
                            "        window.AndroidBridge.addVocPersoReversoSubtitle(\""+jsEscape(word)+"\",getTrad(),getExemples(),'"+jsEscape(source)+"');\n" +
                            "    }\n" +
                            "}\n" +
                            "</script>\n";

                    loadBlankPage();

					String result = "<style>\n" +
							".word{font-weight:bold;color:#018fb0;font-size:25px;position: absolute;top: 17;left: 80;}\n" +
							".mot7s{font-size:25px;}\n" +
							".type7s{\n" +
							"    padding-right: 4px;\n" +
							"    font-size: 15px;\n" +
							"    line-height: 24px;\n" +
							"    color:rgb(97, 98, 99) !important;\n" +
							"}\n" +
							".genre7s{\n" +
							"    color: rgb(97, 98, 99);\n" +
							"    font-family: Arial;\n" +
							"    font-style: normal;\n" +
							"    font-weight: normal;\n" +
							"    vertical-align: bottom;\n" +
							"    font-size: 15px;\n" +
							"    line-height: 24px;\n" +
							"    padding-right: 5px;\n" +
							"    padding-left: 5px;\n" +
							"}\n" +
							".genre27s{\n" +
							"    padding-right: 5px;\n" +
							"}\n" +
							".trad7s{\n" +
							"    font-weight:bold;color: rgb(253, 0, 66);font-size: 15px;line-height: 24px;margin-left:5px;\n" +
							"}\n" +
							".ex7s{\n" +
							"    padding: 0px 4px 0px 0px;\n" +
							"    margin: 0px;\n" +
							"    color: rgb(1, 143, 176);\n" +
							"    font-size: 15px;\n" +
							"    line-height: 24px;\n" +
							"}\n" +
							"</style>";
                    // The downloaded content is cleaned by a Utils helper, then receives the same
                    // color rewrites as the no-player path.
                    String html = result+java+ Utils.cleanReversoServerContent(cont);
                    html = html.replace("bgcolor='#000000' text='#ffffff'","text='#000000'");
                    html = html.replace("color='#ffffff'","");
                    html = html.replace("color='#03C5F8'","color='#0296CA'");

                    // The view stays hidden while its cache and drawing are cleared and
                    // about:blank loads, and becomes visible once the new HTML is queued.
                    webView.setVisibility(View.GONE);
					webView.clearCache(true);
					webView.clearView();
                    webView.reload();
					webView.loadUrl("about:blank");
					// The fixed base URL is passed as the document base, and the real page URL as
					// the history URL.
					webView.loadDataWithBaseURL("blarg://ignored",html, "text/html","UTF-8",url);
                    webView.addJavascriptInterface(new AndroidBridge(act), "AndroidBridge");
                    // onPrepared calls isPlayable only once, so if the audio was ready before this
                    // page existed, the call is repeated here.
                    if(loaded){
                        webView.loadUrl("javascript:isPlayable(true);");
                    }
                    webView.setVisibility(View.VISIBLE);
                }
            }else{
                //append style
                String result = "<style>\n" +
                        ".word{font-weight:bold;color:#018fb0;font-size:25px;position: absolute;top: 17;left: 80;}\n" +
                        ".mot7s{font-size:25px;}\n" +
                        ".type7s{\n" +
                        "    padding-right: 4px;\n" +
                        "    font-size: 15px;\n" +
                        "    line-height: 24px;\n" +
                        "    color:rgb(97, 98, 99) !important;\n" +
                        "}\n" +
                        ".genre7s{\n" +
                        "    color: rgb(97, 98, 99);\n" +
                        "    font-family: Arial;\n" +
                        "    font-style: normal;\n" +
                        "    font-weight: normal;\n" +
                        "    vertical-align: bottom;\n" +
                        "    font-size: 15px;\n" +
                        "    line-height: 24px;\n" +
                        "    padding-right: 5px;\n" +
                        "    padding-left: 5px;\n" +
                        "}\n" +
                        ".genre27s{\n" +
                        "    padding-right: 5px;\n" +
                        "}\n" +
                        ".trad7s{\n" +
                        "    font-weight:bold;color: rgb(253, 0, 66);font-size: 15px;line-height: 24px;margin-left:5px;\n" +
                        "}\n" +
                        ".ex7s{\n" +
                        "    padding: 0px 4px 0px 0px;\n" +
                        "    margin: 0px;\n" +
                        "    color: rgb(1, 143, 176);\n" +
                        "    font-size: 15px;\n" +
                        "    line-height: 24px;\n" +
                        "}\n" +
                        "</style>";
                webView.loadDataWithBaseURL(url, result+cont, "text/html", "utf-8",url);
            }


            // Show the web view once all pending page loads have finished
			webView.setWebViewClient(new DefaultWebViewClient() {
				int running = 0;

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					running = Math.max(running, 1);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if(--running == 0) {
						webView.setVisibility(View.VISIBLE);
					}
				}
			});

        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // Runs after every path to hide the spinner and refresh the back button.
        updateButtons();
	}
	
	@Override
	public void onDownloadingProgress(Long progress) { }

	/**
	 * Backslashes are escaped first so the backslashes added for quotes are not doubled, e.g. it's
	 * becomes it\'s and a"b becomes a\"b. A null word or source throws NullPointerException.
	 */
	private static String jsEscape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
	}
	
	private String getDebugTimeStamp(String content) {
		int start = content.indexOf(DEBUG_TIMESTAMP_SUFIX);
		return content.substring(start);
	}
	
	
	/**
	 * preDownload runs first so url is current before any callback arrives; the cache context is
	 * kept for later links and goBack.
	 */
	protected void download(ICacheContext context, String url)
	{
		preDownload(url);
		cacheContext = context;
		downloader.download(context, url, this);
	}
	
	/**
	 * Empties the WebView and shows the spinner, which stays until updateButtons hides it.
	 */
	protected void preDownload(String url) {
		this.url = url;
		webView.loadData("", "text/html", "utf-8");
		spinnerView.setVisibility(View.VISIBLE);
	}
	
	public void loadBlankPage() {
		webView.loadData("", "text/html", "utf-8");
	}
	
	/**
	 * The suffix is added before the listener sees the URL. The flag is cleared after every call,
	 * so interrupInnerURLloadingOnce skips exactly one link, including its history push.
	 */
	protected void loadInnerUrl(String url) {
		if(innerUrlAppend != null)
			url += innerUrlAppend;

		if(browserActionsListener != null)
			browserActionsListener.onInnerUrlLoad(url);
		
		if(innerURLLoadingListener == false)
		{
			history.push(this.url);
			download(cacheContext, url);
		}

		innerURLLoadingListener = false;
	}
	private boolean innerURLLoadingListener = false;
	
	public void interrupInnerURLloadingOnce() {
		innerURLLoadingListener = true;
	}

	/**
	 * Pops without pushing, so each back press shortens history by one; popping an empty stack
	 * throws EmptyStackException, and updateButtons hides the button when history is empty.
	 */
	protected void goBack()	{
		String prevUrl = history.pop();
		download(cacheContext, prevUrl);
	}
	
	protected void updateButtons() {
		spinnerView.setVisibility(View.GONE);
		backButton.setVisibility((history.size() > 0) && isBackButtonEnabled ? View.VISIBLE : View.GONE);
	}
	
	public WebSettings getSettings() {
		return webView.getSettings();
	}
	
	public void enableBackButton(boolean enable) {
		isBackButtonEnabled = enable;
	}
	
	public void setBrowserActionsListener(BrowserActions listener)
	{
		browserActionsListener = listener;
	}
	
	/**
	 * CookieSyncManager is created only when enabling, while file-scheme cookies are allowed in
	 * both cases.
	 */
	@SuppressWarnings("deprecation")
	public void enableCookies(boolean enable)
	{
		if(enable)
			CookieSyncManager.createInstance(getContext());

		CookieManager.getInstance().setAcceptCookie(enable);
		CookieManager.setAcceptFileSchemeCookies(true);
	}


	/**
	 * Does nothing until onPrepared has set loaded; each press restarts playback from the
	 * beginning.
	 */
	public void playSound(){
		if(mp!=null && loaded){
			mp.seekTo(0);
			mp.start();
		}
	}

	/**
	 * With no player, the activity stores word, trad and source directly; with a player, the
	 * page's addVoc reads translation and examples from the DOM and calls back through
	 * AndroidBridge. Nothing happens until setUrl has provided an activity.
	 */
	private void addfavorite(){
		if(act!=null) {
            if(mp==null){
                act.addVocPersoSubtitle(word, trad, source);
            }else{
                webView.loadUrl("javascript:addVoc();");
            }
		}
	}

	/**
	 * Cleared by every initMp call that has a URL, and set only when that source has been
	 * prepared.
	 */
	private boolean loaded = false;
	/**
	 * A blank or whitespace-only URL hides the play button. Otherwise one player is created, then
	 * reused: it is reset, given the new source and prepared asynchronously, and onPrepared swaps
	 * the icon and tells the page through isPlayable.
	 */
	public void initMp(String url){
		if(Utils.isEmpty(url.trim())){
			playsound.setVisibility(View.GONE);
		}else{
			playsound.setVisibility(View.VISIBLE);
			loaded = false;
			playsound.setImageDrawable( getResources().getDrawable(R.drawable.ic_audio_play));
			if(mp==null){
				mp = new MediaPlayer();

				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if(webView!=null){
							webView.loadUrl("javascript:isPlayable(true);");
						}
						playsound.setImageDrawable( getResources().getDrawable(R.drawable.ic_audio_play_pressed));
						loaded = true;
					}
				});
			}
			try{
				try{
					// IllegalStateException from reset is ignored so setDataSource is still tried.
					mp.reset();
				}catch (IllegalStateException e){

				}
				// Any failure in setDataSource or prepareAsync is ignored, leaving loaded false so
				// playSound does nothing.
				mp.setDataSource(url);
				mp.prepareAsync();
			}catch (Exception e){

			}

		}
	}
}
