/*
 * The release method has an empty body and changes no state, so calling it twice has no effect.
 */
package com.braririx.data;

/**
 * Keyboard watcher that the forum and test screens keep in a field and release when they close.
 * No screen of this version creates one, so a release has nothing to drop.
 */
public class SoftKeyboard {

	public void unRegisterSoftKeyboardCallback() {
	}

}
