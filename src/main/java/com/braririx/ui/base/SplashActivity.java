/*
 * Splash screen that holds until the data is ready and a minimum display time has passed, then
 * calls onWaitFinished once. The timer starts at the first onResume, and that start time and the
 * fired flag survive recreation through the saved state. setReady and onPostResume both call
 * doWait, whose isHandled guard schedules at most one callback. That callback is posted on a
 * Handler for whatever part of getTimeout remains.
 */
package com.braririx.ui.base;

import android.os.Bundle;
import android.os.Handler;

import com.braririx.data.model.DataObject;

public abstract class SplashActivity extends
		BaseActivity<DataObject> 
		implements Runnable {
	private static final String KEY_BOOLEAN_IS_CALLBACK_INVOKED = "splash.is_invoked";
	private static final String KEY_LONG_FOREGROUND_TIME = "splash.foreground_time";
	
	private Handler handler;
	private boolean isReady;
	private long foregroundTime;
	private boolean isInvoked;
	private boolean isHandled;
	
	public void setReady(boolean isReady) {
		this.isReady = isReady;
		if (this.isVisible()) {
			this.doWait();
		}
	}
	
	@Override
	public void run() {
		this.isInvoked = true;
		this.onWaitFinished();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			this.foregroundTime = savedInstanceState.getLong(
					KEY_LONG_FOREGROUND_TIME);
			this.isInvoked = savedInstanceState.getBoolean(
					KEY_BOOLEAN_IS_CALLBACK_INVOKED);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.handler != null) {
			this.handler.removeCallbacks(this);
			// Resetting isHandled lets a recreated instance schedule again; isReady is not saved,
			// so setReady must be called again after recreation.
			this.isHandled = false;
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (this.isReady) {
			this.doWait();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (this.foregroundTime == 0) {
			this.foregroundTime = System.currentTimeMillis();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_LONG_FOREGROUND_TIME, this.foregroundTime);
		outState.putBoolean(KEY_BOOLEAN_IS_CALLBACK_INVOKED, this.isInvoked);
	}
	
	private void doWait() {
		if (this.isHandled || this.isInvoked) {
			return;
		}
		
		this.isHandled = true;
		long time = System.currentTimeMillis() - this.foregroundTime;
		// With a 2000 ms timeout and 500 ms already shown, run is posted after 1500 ms; after 2500
		// ms it runs at once.
		long wait = this.getTimeout() - time;
		if (wait > 0) {
			this.handler = new Handler();
			this.handler.postDelayed(this, wait);
		} else {
			this.run();
		}
	}
	
	protected abstract void onWaitFinished();

	protected abstract long getTimeout();
}
