/*
 * Callback with one method per tab, switching to the first or second tab.
 */
package com.braririx.ui.support;

public interface SlideLeftRightListener
{
	public void switchTab1();
	public void switchTab2();
}
