/*
 * Holds either a translation key with its fallback resource or a text already resolved. getMessage
 * returns the stored text when there is one; otherwise it asks Support.getText for the key, with
 * the resource as fallback. Utils.getImageAndColor reads the success flag to choose between the
 * check icon and the exclamation icon.
 */
package com.braririx;

import android.app.Activity;

/**
 * A text to show in a popup: a translation key with the string resource used when the key has no
 * translation, or a text already resolved together with the key it came from.
 */
public class TranslateText
{
	private String key;
	private int ressource;
	private String text;
	private boolean success;

	public TranslateText(String key, int ressource)
	{
		this.key = key;
		this.ressource = ressource;
	}

	/**
	 * @param text the text to show, already translated (and filled in)
	 * @param key the translation key the text came from
	 */
	public TranslateText(String text, String key)
	{
		// ressource stays 0 with this constructor, so if text is null getMessage calls
		// Support.getText(activity, key, 0).
		this.text = text;
		this.key = key;
	}

	/**
	 * @param success whether the message reports a success (for its icon and colour)
	 */
	public TranslateText(String key, int ressource, boolean success)
	{
		this(key, ressource);
		this.success = success;
	}

	public String getKey()
	{
		return key;
	}

	public int getRessource()
	{
		return ressource;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public String getMessage(Activity activity)
	{
		if (text != null)
		{
			return text;
		}
		return Support.getText(activity, key, ressource);
	}
}
