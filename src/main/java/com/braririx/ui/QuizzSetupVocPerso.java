/*
 * Lets the user configure a quiz on their personal vocabulary list. Two radio buttons choose the
 * kind of quiz (1 for random words, 2 for recently added words), and a spinner filled from a
 * string array chooses the number of questions. The validate menu item hands both values to
 * goToQuizzMyVocabulary, but only after a radio button has set a type. When the activity started
 * with request code 700 returns RESULT_OK, this screen finishes as well. postData reports success
 * without sending anything.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Status;
import com.braririx.ui.base.BaseActivity;

public class QuizzSetupVocPerso extends BaseActivity<DataObject> {
	/**
	 * Result Code.
	 */
	private final static int RES_CODE = 234;
	private MenuItem validate;
	private Menu menu;
	RadioButton random, recent;
	Spinner dropdown;
	/**
	 * 0 means no type has been picked yet, which blocks validation; 1 is random words and 2 is
	 * recent words.
	 */
	private int quizzType = 0;
	private int quizzNb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_quizz_setup_voc_perso);
		super.onCreate(savedInstanceState);

		random = (RadioButton)findViewById(R.id.radio_random);
		recent = (RadioButton)findViewById(R.id.radio_recent);
		dropdown = (Spinner)findViewById(R.id.sp_number);

		String[] items = this.getResources().getStringArray(R.array.quizzvocperso);
		// Ten questions are used until the spinner reports a selection.
		quizzNb = 10;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		dropdown.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Entries are parsed as integers, and an entry that is not a number falls back
					// to 10; for example, "15" gives 15 and a text label gives 10.
					quizzNb = Integer.parseInt(parent.getItemAtPosition(position).toString());
				} catch (Exception e) {
					quizzNb = 10;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		updateTranslations(Support.getTextService(this));
	}


	@Override
	protected void updateTranslations(TextService s) {
		Support.setText(this, R.id.text_title, "interface.ma_liste_vocabulaire", R.string.voc_perso_title);
		Support.setText(this, R.id.text_description, "interface.configurez_le_test", R.string.voc_quizz_configure_desc);
		Support.setText(this, R.id.text_random, "interface.mots_au_hasard", R.string.voc_quizz_configure_random);
		Support.setText(this, R.id.text_recent, "interface.derniers_mots_ajoutes", R.string.voc_quizz_configure_recent);
		Support.setText(this, R.id.text_number, "interface.nombre_de_questions", R.string.voc_quizz_configure_number_questions);
		setTitle(Support.getText(this, "interface.vocabulary_title", R.string.drawer_title_vocabulary));
	}

	public void onRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();
		// The two buttons are kept exclusive by hand, and any id other than radio_random is
		// treated as the recent button. Clicking random always clears recent, while clicking
		// recent clears random only when recent ends up checked.
		switch(view.getId()) {
		case R.id.radio_random:
			if (checked)
				quizzType = 1;
			recent.setChecked(false);
			break;
		default:
			if (checked) {
				quizzType = 2;
				random.setChecked(false);
			}
			break;
		}
	}

	private void updateMenuTitles() {
		validate.setTitle(Utils.capitalize(Support.getText(this, "interface.validate", R.string.menu_validate)));
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vocabulary_validate, menu);

		MenuItem close = menu.findItem(R.id.menu_validate);
		close.setTitle(Utils.capitalize(Support.getText(this,"interface.validate", R.string.menu_validate)));

		this.menu = menu;
		validate = menu.findItem(R.id.menu_validate);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_validate:
			// Both conditions must hold. With no radio button chosen, the item is still consumed
			// but nothing happens.
			if (quizzType > 0 && quizzNb > 0) {
				goToQuizzMyVocabulary(quizzType,quizzNb);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected boolean postData(DataProvider dataProvider, DataProviderCallback callback) {
		return true;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 700 with RESULT_OK closes the setup; any other result leaves it open.
		if (requestCode == 700  && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void handlePostResponse(DataObject response) {
		((Status)response).isSuccess();
	}


	@Override
	public String currentPageName() {
		return "vocpersogeneratequiz";
	}


}
