/*
 * Sends a password reminder for an email address. The email field is registered with a
 * MandatoryFieldsWatcher bound to the validate button, and doValidate triggers the base class's
 * post. The postData override then asks the data provider to send the reminder in the current
 * interface language, and the returned Status message is shown through the message service.
 * updateTranslations fills the labels, hint and buttons from the text service with a capitalised
 * first letter and writes the app version.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Status;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.support.MandatoryFieldsWatcher;
import com.braririx.ui.views.FontEditView;

public class RemindPasswordActivity extends BaseActivity<DataObject> {
	
	private MandatoryFieldsWatcher watcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_remind_password);
		
		super.onCreate(savedInstanceState);
		// This is called after setContentView and super.onCreate so that the views it looks up
		// already exist.
		this.updateTranslations(Support.getTextService(this));
		Button validate = (Button) findViewById(R.id.button_validate);
		watcher = new MandatoryFieldsWatcher(validate);
		watcher.addEditText(Support.findEditText(this, R.id.edit_email));
	}
	
	@Override
	protected boolean postData(DataProvider dataProvider, DataProviderCallback callback) {
		// The email text is sent as typed, together with the text service's language, so the
		// reminder follows the interface language.
		dataProvider.sendPasswordReminder(Support.findTextView(this, R.id.edit_email).getText().toString(), Support.getTextService(this).getLanguage(), callback);
		return true;
	}
	
	@Override
	protected void handlePostResponse(DataObject response) {
		Status s = (Status)response;
		Support.getMessageService(this).showInfo(this, s.getMessage(), true);
		// Passing 0,0 disables the transition animation for this step.
		overridePendingTransition(0,0);
	}
	
	public void doValidate(View view) {
		postData();
	}
	
	public void goBack(View view) {
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void updateTranslations(TextService s) {
		Support.setText(this, R.id.remind_password_label_email, "interface.password_forgotten", R.string.KEY_PASSWORD_FORGOTTEN, false);

		final FontEditView editEmail = (FontEditView) findViewById(R.id.edit_email);
		
		// Each looked-up view is null-checked, so a layout lacking one of them skips it instead of
		// failing.
		if (editEmail != null)
			editEmail.setHint(Utils.firstUCase(Support.getText(this, "interface.remember_email", R.string.KEY_REMEMBER_EMAIL)));
		
		Support.setText(this, R.id.remind_password_label_info, "interface.msg_confirmation", R.string.remind_password_label_info, false);
		
		Button login = (Button) findViewById(R.id.button_validate);
		if (login != null)
			login.setText(Utils.firstUCase(Support.getText(this, "interface.validate", R.string.login_button_validate)));
		
		Button back = (Button) findViewById(R.id.button_back);
		if (back != null)
			back.setText(Utils.firstUCase(Support.getText(this, "interface.back", R.string.KEY_BACK)));
		
		TextView version = (TextView) findViewById(R.id.version);
		Utils.setVersion(version, this);
	}
}
