/*
 * Runs the intro splash: it shows the app version and marks itself ready once translations exist
 * or the data provider finishes preparing. When the base class's wait ends, it opens LoginActivity
 * with no transition animation.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.ui.base.SplashActivity;

public class IntroActivity extends SplashActivity implements DataProvider.IOnPrepareListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_intro);
		super.onCreate(savedInstanceState);
		
		Support.getDataProvider(this).setOnPrepareListener(this);		
		updateTranslations(Support.getTextService(this));
		
		// When translations are already available, it becomes ready immediately instead of waiting
		// for the provider.
		if (Support.getTextService(this).hasTranslations())
			setReady(true);
	}
	
	protected void updateTranslations(TextService textService)
	{
		super.updateTranslations(textService);
		
		TextView versionView = (TextView)this.findViewById(R.id.version);
		Utils.setVersion(versionView, this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();		
		if (Support.getTextService(this).hasTranslations())
			setReady(true);
	}
	
	protected void onWaitFinished()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		this.overridePendingTransition(0, 0);
	}
	
	public void prepareReady()
	{
		// Provider callbacks may arrive off the UI thread, so setReady is posted to it.
		this.runOnUiThread(() -> setReady(true));
	}
	
	public void prepareError()
	{
		// An error also marks the splash ready, so startup continues even when preparation fails.
		this.runOnUiThread(() -> setReady(true));
	}
	
	@Override
	protected long getTimeout()
	{
		// Timeout in milliseconds handed to the base splash logic.
		return 3000;
	}
}
