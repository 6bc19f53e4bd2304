/*
 * Base dialog fragment that holds one data object of type T and notifies subclasses through
 * onViewUpdated whenever it is replaced; subclasses override updateTranslations to apply texts
 * once the host activity exists.
 */
package com.braririx.ui.base;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.braririx.DataProviderCallback;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;

import java.util.Date;

public class BaseDialogFragment<T> extends DialogFragment {

	private T data;
	protected Date startDate;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startDate = new Date();
		// Translations are applied here because the text service needs the host activity.
		updateTranslations(Support.getTextService(getActivity()));

	}


	public boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
		return false;
	}
	
	public void updateView(T data) {
		this.data = data;
		onViewUpdated();
	}

	public void updateView(WebServiceRequestType webServiceRequestType,
			T data) {
		this.data = data;
		onViewUpdated();
		
	}
	

	/**
	 * updateView already stores the data; a ClassCastException from updateView or a subclass
	 * override is swallowed, skipping the second assignment.
	 */
	public void setData(T data) {
		try {
			updateView(data);
			this.data = data;
		} catch (ClassCastException ex) {

		}
	}
	
	public T getData() {
		return data;
	}
	
	public void onViewUpdated() {
	}

	protected void updateTranslations(TextService ts) {
		// Do nothing

	}


}
