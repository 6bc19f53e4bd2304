/*
 * Reads settings from the properties resource R.raw.config and builds the web service JSON
 * settings, preferring the ws object of a logged-in user over the ws property. The url, appName
 * and channel getters each read one field from that JSON, with an empty string when the field is
 * missing.
 */
package com.braririx;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.braririx.data.API.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

public final class Helper {

  private static final String TAG = "Helper";

  public static String getConfigValue(Context context, String name) {
    Resources resources = context.getResources();

    try {
      // The resource is opened and parsed on every call; a missing name, a missing resource or a
      // read error gives null.
      InputStream rawResource = resources.openRawResource(R.raw.config);
      Properties properties = new Properties();
      properties.load(rawResource);
      return properties.getProperty(name);
    } catch (Resources.NotFoundException e) {
      Log.e(TAG, "Unable to find the config file: " + e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "Failed to open config file.");
    }

    return null;
  }

  public static JSONObject getConfigWs(Context context)
  {
    if (User.getInstance().isLoggedIn() && User.getInstance().getWs() != null)
    {
      return User.getInstance().getWs();
    }
    // A null or unparseable ws property makes the JSONObject constructor throw, and null is
    // returned; the getters below expect a non-null result.
    String ws = Helper.getConfigValue(context, "ws");
    JSONObject json = null;
    try
    {
      json = new JSONObject(ws);
    } catch (Exception e) {}
    return json;
  }

  public static String getWsUrl(Context context)
  {
    JSONObject json = getConfigWs(context);
    return json.optString("url", "");
  }

  public static String getWsAppName(Context context)
  {
    JSONObject json = getConfigWs(context);
    return json.optString("appName", "");
  }

  public static String getWsChannelFor(Context context, String chan)
  {
    JSONObject json = getConfigWs(context);
    // With no channels object optJSONObject returns null and the next line throws
    // NullPointerException.
    json = json.optJSONObject("channels");
    return json.optString(chan, "");
  }
}
