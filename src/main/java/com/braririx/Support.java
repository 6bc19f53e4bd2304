/*
 * Static helpers that activities call for common chores. They cover typed view lookup and reaching
 * the app-wide services held by the Application object. They also turn a DataError into the
 * matching dialog, set localized text and classify the screen size and density. The rest build
 * device-information strings and JSON, format durations and supply image-loading options. Every
 * service getter goes through getApp, so each one needs the activity's application to be this
 * package's Application class.
 */
package com.braririx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.MyLocationManager;
import com.braririx.data.WebDownloader;
import com.braririx.data.cache.Cache;
import com.braririx.data.proxy.HTTPProxyServer;
import com.braririx.debug.Log;
import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.ui.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Support {

    /**
     * Implemented by activities that can return to their default screen. handleError shows the
     * unstable-connection dialog only for activities that implement it.
     */
    public static interface BackToDefaultActivityInterface {
        public void backToDefaultActivty();
    }

    // region Viewsupport

    public static final TextView findTextView(View view, int id) {
        // findViewById returns null when the id is absent, and the cast passes null through. An id
        // that names a different view type throws ClassCastException.
        return (TextView) view.findViewById(id);
    }

    public static final EditText findEditText(View view, int id) {
        return (EditText) view.findViewById(id);
    }

    public static final ImageView findImageView(View view, int id) {
        return (ImageView) view.findViewById(id);
    }

    public static final View findSubView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * The Activity overloads search the whole window content instead of one view's subtree.
     */
    public static final TextView findTextView(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    public static final EditText findEditText(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    // endregion

    public static boolean isConnection(Activity activity) {
        // Reads connectivity from the network monitor held by the Application.
        return getApp(activity).getNetworkMonitor().isConnected();
    }

    /**
     * Dialog button listener that opens the login screen. FLAG_ACTIVITY_CLEAR_TOP removes any
     * activities stacked above an existing login activity in the task.
     */
    private static class LoginCallback implements DialogInterface.OnClickListener {

        private Activity activity;

        public LoginCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.startActivity(new Intent(activity, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Dialog button listener that hands control back to the activity so it can return to its
     * default screen.
     */
    private static class ActivityBackCallback implements
            DialogInterface.OnClickListener {

        private BackToDefaultActivityInterface activity;

        public ActivityBackCallback(BackToDefaultActivityInterface activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.backToDefaultActivty();
        }

    }

    /**
     * Chooses a dialog by error type. An invalid session shows the session-expired text, and its
     * button leads to login. An unstable connection shows the error message only for activities
     * that implement BackToDefaultActivityInterface; other activities get no dialog. Any other
     * type falls to the message service's generic error, which receives canRetry.
     */
    public static void handleError(final Activity activity, DataError e,
            boolean canRetry) {
        switch (e.getType()) {
            case InvalidSession:
                getMessageService(activity).showError(
                        activity,
                        getText(activity, "interface.session_expired",
                                R.string.error_invalid_session),
                        new LoginCallback(activity));
                break;

            case UnstableConnection: {
                if (activity instanceof BackToDefaultActivityInterface) {
                    ActivityBackCallback callback = new ActivityBackCallback(
                            (BackToDefaultActivityInterface) activity);
                    getMessageService(activity).showError(activity,
                            e.getMessage(), callback);
                }
                break;
            }

            case ServiceError: {
                e.getMessage();

                // A service error whose message equals "invalid session", ignoring case, is
                // treated like InvalidSession. The message must be non-null because
                // equalsIgnoreCase is called on it directly.
                if (e.getMessage().equalsIgnoreCase("invalid session")) {

                    getMessageService(activity).showError(
                            activity,
                            getText(activity, "interface.session_expired",
                                    R.string.error_invalid_session),
                            new LoginCallback(activity));

                } else {
                    getMessageService(activity).showError(activity, e,
                            canRetry);
                }
                break;
            }

            default: {
                getMessageService(activity).showError(activity, e, canRetry);
            }
        }
    }

    // region Services

    public static Application getApp(Activity activity) {
        // Throws ClassCastException if the manifest names a different application class.
        return (Application) activity.getApplication();
    }

    public static HTTPProxyServer getProxyServer(Activity activity) {
        return getApp(activity).getProxyServer();
    }

    public static ScreenManager getScreenManager(Activity activity) {
        return getApp(activity).getScreenManager();
    }

    /**
     * Despite the parameter name, this takes an Activity and resolves the cache through getApp
     * like the other getters.
     */
    public static Cache getCache(Activity app) {
        return getApp(app).getCache();
    }

    /**
     * Get default web downloader.
     */
    public static WebDownloader getWebDownloader(Activity activity) {
        return getApp(activity).getWebDownloader();
    }

    /**
     * NoCache web downloader.
     */
    public static WebDownloader getNoCacheWebDownloader(Activity activity) {
        return getApp(activity).getNoCacheWebDownloader();
    }

    public static DataProvider getDataProvider(Activity activity) {
        return getApp(activity).getDataProvider();
    }

    public static DataProviderCallback getDataProviderCallback(Activity activity) {
        return getApp(activity).getDataProviderCallback();
    }

    /**
     * Get message service
     * 
     * @param activity
     * @return message service
     */
    public static MessageService getMessageService(Activity activity) {
        return getApp(activity).getMessageService();
    }

    /**
     * Incoming call message service.
     */
    public static IncomingCallMessageService getIncomingCallMessageService(
            Activity activity) {
        return getApp(activity).getIncomingCallMessageService();
    }

    public static OpenTokSupport getOpenTok(Activity activity) {
        return getApp(activity).getOpentok();
    }

    public static TextService getTextService(Activity activity) {
        return getApp(activity).getTextService();
    }

    public static UserService getUserService(Activity activity) {
        return getApp(activity).getUserService();
    }

    // endregion

    // region TextService

    public static String getText(Activity activity, String key, int defRes) {
        // Passes the activity, key and fallback resource id unchanged to the app's TextService.
        return getTextService(activity).getText(activity, key, defRes);
    }

    public static String getText(Activity activity, String key, int defRes,
            String languageCode) {
        return getTextService(activity).getText(activity, key, defRes,
                languageCode);
    }

    public static void setText(Activity activity, View view, int id,
            String key, int defRes) {
        // The overloads without a small flag pass false, so the text is shown as returned.
        setText(activity, view, id, key, defRes, false);
    }

    public static void setText(Activity activity, int id, String key, int defRes) {
        setText(activity, id, key, defRes, false);
    }

    /**
     * When small is true, the text is upper-cased with the configured locale, e.g. "Start" becomes
     * "START". Like getText, it throws NullPointerException if the id names no view in the
     * activity.
     */
    public static void setText(Activity activity, int id, String key,
            int defRes, boolean small) {
        TextView view = findTextView(activity, id);
        String text = getText(activity, key, defRes);
        view.setText(small ? text.toUpperCase(activity.getResources()
                .getConfiguration().locale) : text);
    }

    public static void setText(Activity activity, View view, int id,
            String key, int defRes, boolean small) {
        // Same as the Activity version, but it looks up the TextView inside the given view's
        // subtree.
        TextView textView = findTextView(view, id);
        String text = getText(activity, key, defRes);
        textView.setText(small ? text.toUpperCase(activity.getResources()
                .getConfiguration().locale) : text);
    }

    // endregion

    public static String formatDateShort(Activity activity, Date selectedValue) {
        // Pattern gives a two-digit day and month and a four-digit year, separated by dots. It is
        // built per call using the default locale.
        return new SimpleDateFormat("dd.MM.yyyy").format(selectedValue);
    }

    // region Densities

    public static boolean isExtraLarge(Context context) {
        // Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bits, and each size check is an
        // exact match. An xlarge device therefore reports false for isLarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isHDPI(Context context) {
        // Density checks compare densityDpi exactly, so a device with an intermediate dpi value
        // matches none of them.
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH;
    }

    public static boolean isLDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW;
    }

    public static boolean isLarge(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isMDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM;
    }

    public static boolean isNormal(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isSmall(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isXHDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * Scale factor, not a dpi value. isXXHDPI tests DisplayMetrics.density with float equality, so
     * only an exact 3.0 matches.
     */
    private static final float DENSITY_XXHDPI = 3.0f;

    public static boolean isXXHDPI(Context context) {
        return context.getResources().getDisplayMetrics().density == DENSITY_XXHDPI;
    }

    // endregion

    // region UserInfos

    public static String getUserInfos(Activity context) {
        // Builds a multi-line text block: a header, then one line per property, each starting with
        // a newline.
        String infos = "Debug-infos:";

        infos += "\n OS Version: " + System.getProperty("os.version") + "("
                + Build.VERSION.INCREMENTAL + ")";
        infos += "\n OS API Level: " + Build.VERSION.SDK_INT;
        infos += "\n Device: " + Build.DEVICE;
        infos += "\n MANUFACTURER: " + Build.MANUFACTURER;
        infos += "\n ScreenResolution: " + getScreenResolution(context);
        infos += "\n Model (and Product): " + Build.MODEL + " ("
                + Build.PRODUCT + ")";

        return infos;
    }

    @SuppressLint("NewApi")
    private static String getScreenResolution(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x + "x" + size.y;
    }

    public static String getApplicationVersion(Activity context) {
        try {
            // Looks up the app's own package, so the fallback "0.0" is reached only after a logged
            // NameNotFoundException.
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(context, ex);
        }

        return "0.0";
    }

    public static String getPackage(Activity context) {
        String version = context.getPackageName();
        // An empty result from Utils.isEmpty is normalized to "" so the JSON field is always a
        // string.
        return Utils.isEmpty(version) ? "" : version;
    }

    /**
     * Builds device and app details as a JSON string, with the locality from the MyLocationManager
     * instance. If a put throws JSONException, the trace is printed and the fields added before it
     * are still returned.
     */
    public static String getUserInfoAsJSON(final Activity activity) {
        JSONObject object = new JSONObject();

        try {
            object.put("appversion", getApplicationVersion(activity));
            object.put("geolocation", MyLocationManager.getIntance(activity)
                    .getLocality());
            object.put("devicetype", Build.MANUFACTURER + "-" + Build.MODEL);
            object.put("screenresolution", getScreenResolution(activity));
            object.put("systemversion", Build.VERSION.RELEASE);
            object.put("systemlanguage", Locale.getDefault().getLanguage());
            object.put("package", getPackage(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    // endregion

    public static String formatVideoChatTime(int minutes) {
        // Converts minutes to seconds, e.g. 90 becomes 5400 and formats as "01:30:00". Values
        // above Integer.MAX_VALUE / 60 overflow int.
        return Support.formatVideoChatTimeFromSeconds(minutes * 60);
    }

    public static String formatVideoChatTimeFromSeconds(int seconds) {
        // Splits into hours, minutes and seconds. For example, 3725 gives hours 1, remainder 125,
        // mins 2 and secs 5, which becomes "01:02:05". Each part below 10 gets a leading zero, and
        // hours of 100 or more print in full.
        int hours = seconds / 3600;
        int remainder = seconds - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;
        return (hours < 10 ? "0" + hours : hours) + ":"
                + (mins < 10 ? "0" + mins : mins) + ":"
                + (secs < 10 ? "0" + secs : secs);
    }

    public static DisplayImageOptions getOptions() {
        // A new options object is built on each call. Images are cached in memory and on disk, and
        // EXIF orientation data is applied when decoding.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        return options;
    }
        
}
