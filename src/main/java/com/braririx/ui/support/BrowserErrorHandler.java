/*
 * Builds the HTML page the browser view shows when a download fails, choosing the message text by
 * the error's type. Closing the browser needs no cleanup from this handler.
 */
package com.braririx.ui.support;

import android.app.Activity;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.ui.views.Browser;

public class BrowserErrorHandler implements Browser.ErrorHandler {
    private Activity activity;

    public BrowserErrorHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
    }

    @Override
    public String onBrowserDownloadError(DataError de) {
        String msg;
        // A NoNetwork error gets the no-connection text and every other type gets the generic page
        // error text. Each text comes from Support.getText with a string resource as the second
        // source.
        switch (de.getType()) {
            case NoNetwork:
                msg = Support.getText(activity, "interface.no_internet_connection", R.string.error_no_network);
                break;
            default:
                msg = Support.getText(activity, "interface.web_error", R.string.error_no_webpage);
                break;
        }
        // The message is wrapped in a minimal HTML body with white text and returned as the page
        // to render.
        return String.format("<html><body text='white'>%1$s</body></html>", msg);
    }

}
