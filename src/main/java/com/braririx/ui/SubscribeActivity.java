/*
 * Runs the registration screen: it sizes the logo, button and margins from percent values, fetches
 * a language list and then a country list through the data provider, fills two spinners with them
 * sorted by display text, and sends the form as a RegistrationData through subscribe. Choosing a
 * language preselects the country whose key is that language's second value, unless it is the
 * language restored from saved state. The spinners and their adapters must exist before saved
 * state is restored or any list arrives, because both paths push items into the adapters. After a
 * successful post, any stored account with a name is replaced and the quiz screen opens.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.UserService;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.RegistrationData;
import com.braririx.data.model.ValuesMap;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.MandatoryFieldsWatcher;
import com.braririx.ui.support.SimpleListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscribeActivity extends BaseActivity<ValuesMap>{
	/**
	 * Bundle keys. The whole language list is saved, but countries are saved only as the selected
	 * key, so the country list is fetched again after a restore.
	 */
	private static final String STATE_LANGUAGES = "languages";
	private static final String STATE_SELECTED_LANGUAGE = "language";
	private static final String STATE_SELECTED_COUNTRY = "country";
	/**
	 * Null means the list has not arrived yet; isLoadingFinished and loadData rely on this. Each
	 * list is sorted by value and handed to its adapter as is, so spinner position i is list index
	 * i.
	 */
	private List<Mapping> languages;
	private List<Mapping> countries;
	private Spinner languagesSpinner;
	private Spinner countriesSpinner;
	private SimpleListAdapter<Mapping> languagesAdapter;
	private SimpleListAdapter<Mapping> countriesAdapter;
	private MandatoryFieldsWatcher watcher;
	/**
	 * Assigned only when restoring state; the language listener compares the selection with it so
	 * the restored language does not override the country.
	 */
	private String selectedLanguage;
	/**
	 * Restored country key, held until the country list arrives in setData.
	 */
	private String selectedCountry;

	/**
	 * Checks only that the two password fields match; on a mismatch an error is shown and nothing
	 * is posted.
	 */
	public void doValidate(View view) {
		String password = Support.findEditText(this, R.id.edit_password).getText().toString();
		String confirmation = Support.findEditText(this, R.id.edit_password_confirmation).getText().toString();
		if (password.equals(confirmation)) {
			postData();
		} else {
			String text = Support.getText(this, "interface.reg_passwords_mismatch", R.string.error_passwords_dont_match);
			Support.getMessageService(this).showError(this, text, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		updateUIPercent();
		updateTranslations(Support.getTextService(this));
		// Must run before the restore block below, which calls languagesAdapter.setItems.
		setupSpinners();


		Button buttonValidate = (Button)findViewById(R.id.register_button_validate);
		watcher = new MandatoryFieldsWatcher(buttonValidate);
		watcher.addEditText(Support.findEditText(this, R.id.edit_last_name));
		watcher.addEditText(Support.findEditText(this, R.id.edit_user_name));
		watcher.addEditText(Support.findEditText(this, R.id.edit_password));
		watcher.addEditText(Support.findEditText(this, R.id.edit_password_confirmation));
		watcher.addEditText(Support.findEditText(this, R.id.edit_email));
		watcher.addEditText(Support.findEditText(this, R.id.edit_activation_code));

		// Only languages are rebuilt here; countries stays null, so loadData requests countries
		// next and setData applies selectedCountry once they arrive.
		if (savedInstanceState != null){
			if (savedInstanceState.containsKey(STATE_LANGUAGES)){
				Parcelable[] languagesState = savedInstanceState.getParcelableArray(STATE_LANGUAGES);
				languages = new ArrayList<>();
				for(int i = 0; i < languagesState.length; i++)
					languages.add((Mapping)languagesState[i]);
				languagesAdapter.setItems(languages);
				selectedLanguage = savedInstanceState.getString(STATE_SELECTED_LANGUAGE);
				// selectedLanguage is set first, so the listener fired by this selection sees the
				// same key and leaves the restored country alone.
				selectLangage(selectedLanguage);
			}
			if (savedInstanceState.containsKey(STATE_SELECTED_COUNTRY)) {
				selectedCountry = savedInstanceState.getString(STATE_SELECTED_COUNTRY);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each list is saved only if it has arrived, so a screen saved mid-load stores only what
		// it has.
		if (languages != null){
			outState.putParcelableArray(STATE_LANGUAGES, languages.toArray(new Mapping[languages.size()]));
			Mapping selectedLanguage = (Mapping)languagesSpinner.getSelectedItem();
			outState.putString(STATE_SELECTED_LANGUAGE, selectedLanguage.getKey());
		}
		if (countries != null){
			Mapping selectedCountry = (Mapping)countriesSpinner.getSelectedItem();
			outState.putString(STATE_SELECTED_COUNTRY, selectedCountry.getKey());
		}
	}

	@Override
	protected void updateTranslations(TextService texts) {
		Support.setText(this, R.id.register_label_first_name, "interface.reg_first_name", R.string.register_label_first_name);
		Support.setText(this, R.id.register_label_last_name, "interface.reg_family_name", R.string.register_label_last_name);
		Support.setText(this, R.id.register_label_user_name, "interface.reg_login", R.string.register_label_user_name);
		Support.setText(this, R.id.register_label_password, "interface.reg_password", R.string.register_label_password);
		Support.setText(this, R.id.register_label_password_confirmation, "interface.reg_confirm_password", R.string.register_label_password_confirmation);
		Support.setText(this, R.id.register_label_email, "interface.reg_email", R.string.register_label_email);
		Support.setText(this, R.id.register_label_activation_code, "interface.reg_access_code", R.string.register_label_activation_code);
		Support.setText(this, R.id.register_label_language, "interface.reg_mother_tongue", R.string.register_label_language);
		Support.setText(this, R.id.register_label_country, "interface.reg_country", R.string.register_label_country);
		Support.setText(this, R.id.register_button_validate, "interface.validate", R.string.register_button_validate);
	}

	@Override
	protected boolean isLoadingFinished() {
		return languages != null && countries != null;
	}

	@Override
	protected boolean loadData(DataProvider dp, DataProviderCallback callback) {
		// Requests one list per call: languages while they are missing, countries once languages
		// are set.
		if (languages == null) {
			dp.requestLanguages(callback);
		} else {
			dp.requestCountries(callback);
		}
		return true;
	}

	@Override
	protected boolean postData(DataProvider dataProvider, DataProviderCallback callback) {
		RegistrationData data = new RegistrationData();
		data.setFirstName(Support.findTextView(this, R.id.edit_first_name).getText().toString());
		data.setLastName(Support.findTextView(this, R.id.edit_last_name).getText().toString());
		data.setUserName(Support.findTextView(this, R.id.edit_user_name).getText().toString());
		data.setPassword(Support.findTextView(this, R.id.edit_password).getText().toString());
		data.setEmail(Support.findTextView(this, R.id.edit_email).getText().toString());
		data.setActivationCode(Support.findTextView(this, R.id.edit_activation_code).getText().toString());
		// Indexing the lists by spinner position works because each adapter holds the same list in
		// the same order.
		data.setLanguage(languages.get(languagesSpinner.getSelectedItemPosition()).getKey());
		data.setCountry(countries.get(countriesSpinner.getSelectedItemPosition()).getKey());

		dataProvider.subscribe(data, callback);
		return true;
	}

	@Override
	protected void handlePostResponse(DataObject object) {
		RegistrationData newAccount = (RegistrationData) object;
		final UserService userService = Support.getUserService(this);
		UserService.UserAccount account = userService.getUserAccount();
		// A new account replaces the stored one only when that one exists and has a non-empty
		// name; the old switchCoursTel flag is carried over. With no such account nothing is
		// stored here.
		if (account != null && !account.getName().isEmpty()) {
			// override existing account.
			account = new UserService.UserAccount(newAccount.getId(), newAccount.getUserName(), newAccount.getFirstName(),
					newAccount.getLastName(), newAccount.getPassword(), newAccount.getLanguage(),
					false, false, false, "", "", 0, account.isSwitchCoursTel());
			userService.updateUserAccount(account);
		}
		startActivity(new Intent(this, QuizActivity.class));
	}

	@Override
	protected void setData(WebServiceRequestType request, ValuesMap values) {
		if (request == WebServiceRequestType.LanguageList) {
			// True only on the first arrival, so a later reload of the list does not reselect the
			// language.
			boolean shouldBeSynchronized = languages == null;
			languages = makeMappings(values);
			languagesAdapter.setItems(languages);
			if (shouldBeSynchronized) {
				// Starts on the language the TextService currently uses.
				selectLangage(Support.getTextService(this).getLanguage());
			}
		} else {
			// country list
			boolean shouldBeSynchronized = countries == null;
			countries = makeMappings(values);
			countriesAdapter.setItems(countries);
			if (shouldBeSynchronized) {
				// With no restored key, the country follows the selected language; otherwise the
				// restored key wins.
				if (selectedCountry == null)
					sychronizeCountry();
				else
					selectCountry(selectedCountry);
			}
		}
	}

	private void setupSpinners(){
		languagesAdapter = new SimpleListAdapter<Mapping>(this, R.layout.list_item_spinner_register, new SpinnerHolder());
		languagesSpinner = (Spinner)findViewById(R.id.spinner_language);
		languagesSpinner.setAdapter(languagesAdapter);
		languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final Mapping selectedItem = (Mapping)languagesSpinner.getSelectedItem();
				// Fires on every selection, including the ones made in code; only a key different
				// from the restored language resyncs the country.
				if (!selectedItem.getKey().equals(selectedLanguage)){
					sychronizeCountry();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				sychronizeCountry();
			}
		});
		countriesAdapter = new SimpleListAdapter<Mapping>(this, R.layout.list_item_spinner_register, new SpinnerHolder());
		countriesSpinner = (Spinner)findViewById(R.id.spinner_country);
		countriesSpinner.setAdapter(countriesAdapter);
	}

	/**
	 * A key that is not in the list gives -1, which is passed to setSelection unchanged.
	 */
	private void selectLangage(String key){
		int position = findKeyIndex(languages, key);
		languagesSpinner.setSelection(position);
	}

	/**
	 * Uses the selected language's second value as a country key. It does nothing while no
	 * language is selected (position -1) or the countries have not arrived.
	 */
	private void sychronizeCountry(){
		int selectedPosition = languagesSpinner.getSelectedItemPosition();
		if (selectedPosition > -1 && countries != null){
			String selectedCountry = languages.get(selectedPosition).getSecondValue();
			selectCountry(selectedCountry);
		}
	}

	private void selectCountry(String key){
		int position = findKeyIndex(countries, key);
		countriesSpinner.setSelection(position);
	}

	/**
	 * Linear search that returns the index of the first matching key, or -1 if none matches or the
	 * list is empty.
	 */
	private int findKeyIndex(List<Mapping> items, String key){
		int i = 0;
		for(Mapping mapping: items){
			if (mapping.getKey().equals(key)){
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * One Mapping per key of the primary map; the second value is looked up under the same key in
	 * the secondary map. Sorting uses the display value and String.compareTo, so the order is
	 * case-sensitive, e.g. "Zulu" sorts before "arabic".
	 */
	private List<Mapping> makeMappings(ValuesMap values){
		List<Mapping> mappings = new ArrayList<Mapping>();
		for(String key: values.getMap().keySet()){
            String keyValue = values.getMap().get(key);
            String secondValue = values.getSecondaryValuesMap().get(key);
            Mapping item = new Mapping(key, keyValue, secondValue);
			mappings.add(item);
		}
		Collections.sort(mappings);
		return mappings;
	}

	private void updateUIPercent() {
		Utils.setVersion((TextView) findViewById(R.id.version), this);
		LinearLayout layoutRegister = (LinearLayout) findViewById(R.id.ct_register);
		if (layoutRegister != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutRegister.getLayoutParams();
			// The same horizontal margin, 13.3 percent of the width, is set on both sides of the
			// form container.
			int margin = Utils.percentWidthToPixels(this, 13.3);
			lp.setMargins(margin, 0, margin, 0);
		}
		ImageView logo = (ImageView) findViewById(R.id.logo);
		if (logo != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) logo.getLayoutParams();
			int height = Utils.percentHeightToPixels(this, 10);
			// Width keeps a fixed 349:97 ratio to height. Multiplying first keeps the precision,
			// e.g. a height of 200 gives 69800 / 97 = 719 after integer truncation.
			int width = height * 349 / 97;
			lp.height = height;
			lp.width = width;
			lp.setMargins(0, Utils.percentHeightToPixels(this, 19), 0, Utils.percentHeightToPixels(this, 5));
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			logo.setLayoutParams(lp);
		}

		// Every label after the first two gets the same top margin, 5 percent of the height.
		int margin = Utils.percentHeightToPixels(this, 5);
		percentTop(R.id.register_label_user_name, margin);
		percentTop(R.id.register_label_password, margin);
		percentTop(R.id.register_label_password_confirmation, margin);
		percentTop(R.id.register_label_email, margin);
		percentTop(R.id.register_label_activation_code, margin);
		percentTop(R.id.register_label_language, margin);
		percentTop(R.id.register_label_country, margin);

		// margin-top: 3%;
		Button validate = (Button) findViewById(R.id.register_button_validate);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) validate.getLayoutParams();
		int height = Utils.percentHeightToPixels(this, 4.8);
		// Same fixed-ratio sizing with 404:66, e.g. a height of 96 gives 38784 / 66 = 587 after
		// truncation.
		int width = height * 404 / 66;
		lp.height = height;
		lp.width = width;
		lp.setMargins(0, Utils.percentHeightToPixels(this, 3), 0, Utils.percentHeightToPixels(this, 6.5));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		validate.setLayoutParams(lp);

		// registerVersion
		TextView version = (TextView) findViewById(R.id.version);
		lp = (LinearLayout.LayoutParams) version.getLayoutParams();
		lp.setMargins(0, 0, 0, Utils.percentHeightToPixels(this, 2));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		version.setLayoutParams(lp);

	}

	/**
	 * Sets only the top margin and zeroes the other three; an id with no view is skipped.
	 */
	private void percentTop(int resId, int margin) {
		TextView tv = (TextView) findViewById(resId);
		if (tv != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			lp.setMargins(0, margin, 0, 0);
		}
	}

	/**
	 * A spinner entry: key is what gets posted and looked up, value is the text shown and sorted
	 * on, and secondValue links a language to a country key.
	 */
	private static class Mapping implements Comparable<Mapping>, Parcelable {


		private String key;
		private String value;
		private String secondValue;

		public Mapping(String key, String value, String secondValue){
			this.key = key;
			this.value = value;
			this.secondValue = secondValue;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public String getSecondValue() {
			return secondValue;
		}

		@Override
		public int compareTo(Mapping another) {
			// Sorts by display text, not by key.
			return getValue().compareTo(another.getValue());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Write order must match the read order in createFromParcel: key, value, secondValue.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(key);
			dest.writeString(value);
			dest.writeString(secondValue);
		}

		public static final Parcelable.Creator<Mapping> CREATOR = new Parcelable.Creator<Mapping>() {
			@Override
			public Mapping createFromParcel(Parcel source) {
				// Java evaluates arguments left to right, so the three reads fill key, value and
				// secondValue in the order they were written.
				return new Mapping(source.readString(), source.readString(), source.readString());
			}

			@Override
			public Mapping[] newArray(int size) {
				return new Mapping[size];
			}
		};
	}

	/**
	 * The instance passed to each adapter serves as a factory: createForView makes a new holder
	 * bound to one row's item_name, and the factory's own name stays null.
	 */
	private class SpinnerHolder implements IViewHolder<Mapping>{
		private TextView name;
		@Override
		public IViewHolder<Mapping> createForView(View view) {
			SpinnerHolder holder = new SpinnerHolder();
			holder.name = (TextView)view.findViewById(R.id.item_name);
			return holder;
		}

		@Override
		public void update(Mapping item, int position) {
			// Shows the value, never the key.
			name.setText(item.getValue());
		}
	}
}
