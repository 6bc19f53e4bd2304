/*
 * Splash screen that greets the user by the name passed in the intent, fills its labels with
 * translated text and the app version, and then marks itself ready. The base SplashActivity
 * receives setReady(true) and the value from getTimeout, and onWaitFinished starts MainActivity.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.ui.base.SplashActivity;

public class WelcomeActivity extends SplashActivity {

	private String userName;
	public final static String EXTRA_USER_NAME = "user_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userName = getIntent().getExtras().getString(EXTRA_USER_NAME);
		// The layout is set after the name is read but before updateTranslations, which looks up
		// the views by id.
		setContentView(R.layout.activity_welcome);
		updateTranslations(Support.getTextService(this));
		setReady(true);
	}

	@Override
	protected void updateTranslations(TextService titleService) {
		String name = Support.getText(this, "interface.email_part1", R.string.welcome_label_title);
		// The translated label and the user name are joined with a space, e.g. label L and name N
		// give "L N"; a missing name shows as "null".
		String title = String.format("%1$s %2$s", name, userName);
		TextView txv_title = Support.findTextView(this, R.id.welcome_title);
		txv_title.setText(title);
		Support.setText(this, R.id.welcome_subtitle, "interface.annonce_programme_personnel", R.string.welcome_label_subtitle, false);
		Support.setText(this, R.id.welcome_date, "interface.daydate", R.string.welcome_label_date, false);
		TextView txv_version = (TextView) findViewById(R.id.version);
		Utils.setVersion(txv_version, this);
	}

	@Override
	protected void onWaitFinished() {
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	protected long getTimeout() {
		return 3000;
	}
}
