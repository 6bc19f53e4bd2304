/*
 * Callback for a click on a material at a list position, with extra arguments.
 */
package com.braririx.ui.support;

import android.os.Bundle;

public interface MaterialsListener
{
	void clickMaterial(int position, Bundle args);
}
