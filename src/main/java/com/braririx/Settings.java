/*
 * Application-wide constant values.
 */
package com.braririx;

public class Settings {

	public static final String DEFAULT_LANGUAGE = "ENG";

	public static final long SPLASH_SCREEN_TIMEOUT = 3000;
}
