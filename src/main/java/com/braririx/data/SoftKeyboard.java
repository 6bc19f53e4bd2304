package com.braririx.data;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the root layout of a screen and tells when the soft keyboard is shown or hidden: the
 * keyboard is taken as shown when it covers more than a quarter of the root view's height.
 */
public class SoftKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardChanged {
		void onSoftKeyboardShow();

		void onSoftKeyboardHide();
	}

	private View rootLayout;
	private SoftKeyboardChanged callback;
	private boolean shown;

	public SoftKeyboard(View rootLayout, SoftKeyboardChanged callback) {
		this.rootLayout = rootLayout;
		this.callback = callback;
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		rootLayout.getWindowVisibleDisplayFrame(visible);
		int height = rootLayout.getRootView().getHeight();
		boolean keyboardShown = height - visible.bottom > height / 4;
		if (keyboardShown != shown) {
			shown = keyboardShown;
			if (shown) {
				callback.onSoftKeyboardShow();
			} else {
				callback.onSoftKeyboardHide();
			}
		}
	}

	public void unRegisterSoftKeyboardCallback() {
		rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

}
