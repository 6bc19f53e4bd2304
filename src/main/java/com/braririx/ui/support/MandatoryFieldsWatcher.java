/*
 * Keeps a submit button, and optionally a menu item, enabled only while every registered text
 * field holds non-blank text and every registered radio group has a selection. Each registration
 * attaches a change listener that calls revalidate, and revalidate both computes the filled state
 * and pushes it to whichever controls are set, so they stay in sync without polling. The
 * constructor disables the button until the first check runs.
 */
package com.braririx.ui.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class MandatoryFieldsWatcher
{
	private List<EditText> editTextViews;
	private List<RadioGroup> radioGroupViews;

	private Button submitButton;
	/**
	 * Null until setSubmitAction is called; revalidate skips it while null.
	 */
	private android.view.MenuItem item;

	public MandatoryFieldsWatcher(Button submit)
	{
		editTextViews = new ArrayList<EditText>();
		radioGroupViews = new ArrayList<RadioGroup>();

		submitButton = submit;
		submitButton.setEnabled(false);
	}

	public void addEditText(EditText editText)
	{
		editTextViews.add(editText);
		// Checking at once makes the controls reflect text the field already holds when it is
		// registered.
		editText.addTextChangedListener(new Watcher(editText));

		revalidate();
	}

	public void addRadioGroup(RadioGroup radioGroup)
	{
		radioGroupViews.add(radioGroup);
		// Every selection re-runs the check, just as typing does for the text fields.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				revalidate();
			}
		});

		revalidate();
	}

	public boolean isFilled()
	{
		// Not a pure query: it also enables or disables the button and menu item as a side effect.
		return revalidate();
	}

	public void setSubmitAction(android.view.MenuItem item)
	{
		this.item = item;

		this.item.setEnabled(isFilled());
	}

	public void setSubmitButton(Button submitButton)
	{
		this.submitButton = submitButton;

		this.submitButton.setEnabled(isFilled());
	}

	private boolean revalidate()
	{
		// Starts true, so with no fields or groups registered the form counts as filled.
		boolean isFilled = true;

		for(EditText editText : editTextViews)
		{
			// Whitespace-only text counts as empty, e.g. "   " trims to "" and disables the
			// controls.
			if(editText.getText().toString().trim().isEmpty())
			{
				isFilled = false;

				break;
			}
		}

		// Radio groups are scanned only when every text field passed.
		if(isFilled)
		{
			for(RadioGroup radioGroup : radioGroupViews)
			{
				if(radioGroup.getCheckedRadioButtonId() == View.NO_ID)
				{
					isFilled = false;

					break;
				}
			}
		}

		if(submitButton != null)
		{
			submitButton.setEnabled(isFilled);
		}

		if(item != null)
		{
			item.setEnabled(isFilled);
		}

		return isFilled;
	}

	private class Watcher implements TextWatcher
	{
		/**
		 * The field passed in is not stored; every watcher triggers the same whole-form check.
		 */
		public Watcher(EditText editTextParam)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			revalidate();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}
}
