/*
 * Callbacks for a personal vocabulary row: delete, update its reminder from an EditText's text, or
 * complete a translation, each with row position and item, plus close.
 */
package com.braririx.ui.support;

import android.widget.EditText;

import com.braririx.data.model.VocPerso;

public interface VocPersoItemInterface
{
	void deleteItem(int position, VocPerso item);
	void updateReminder(int position, VocPerso item, String text, EditText edt);
	void completeTranslation(int position, VocPerso item);
	void actionClose();
}
