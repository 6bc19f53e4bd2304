/*
 * Wraps android.util.Log: every method turns its tag object into a string through tag() and its
 * message through format(). The debug and verbose levels check BuildConfig.DEBUG first, so in
 * release builds they skip the formatting as well as the write.
 */
package com.braririx.debug;

import com.braririx.BuildConfig;

/**
 * Logging front of the app over android.util.Log. The tag is a String or any object, whose
 * simple class name is then used. Messages with arguments are formatted with String.format.
 * Debug and verbose messages are written only in debug builds.
 */
public final class Log {

	private Log() {
	}

	public static boolean isDebugOn() {
		return BuildConfig.DEBUG;
	}

	public static void d(Object tag, String message, Object... args) {
		if (isDebugOn()) {
			android.util.Log.d(tag(tag), format(message, args));
		}
	}

	public static void v(Object tag, String message, Object... args) {
		if (isDebugOn()) {
			android.util.Log.v(tag(tag), format(message, args));
		}
	}

	public static void i(Object tag, String message, Object... args) {
		android.util.Log.i(tag(tag), format(message, args));
	}

	public static void e(Object tag, String message, Object... args) {
		android.util.Log.e(tag(tag), format(message, args));
	}

	public static void e(Object tag, Throwable throwable) {
		// String.valueOf turns a null exception message into "null", as format does for a null
		// message.
		android.util.Log.e(tag(tag), String.valueOf(throwable.getMessage()), throwable);
	}

	private static String tag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		// The tag must not be null here; any other object gives its class name, e.g. passing an
		// HTTPProxyServer as tag gives "HTTPProxyServer".
		Class<?> type = tag.getClass();
		// anonymous classes have an empty simple name
		return type.getSimpleName().isEmpty() ? type.getName() : type.getSimpleName();
	}

	/**
	 * A message without arguments is written as it is, so a '%' in it needs no escaping. android
	 * Log does not accept a null message, hence "null".
	 */
	private static String format(String message, Object... args) {
		if (message == null) {
			return "null";
		}
		// With arguments, e.g. ("page %d of %d", 2, 5), the text becomes "page 2 of 5"; a pattern
		// that does not match its arguments makes String.format throw.
		return args.length == 0 ? message : String.format(message, args);
	}

}
