/*
 * Screen that shows the attendances list. It sets a localised title and puts an
 * AttendancesFragment, flagged fromLogin, into the container. Back press closes the whole
 * activity.
 */
package com.braririx.ui;

import android.os.Bundle;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ValuesMap;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.base.BaseFragment;

public class AttendancesActivity extends BaseActivity<ValuesMap> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendances);
		setTitle(Support.getText(this, "interface.attendances_title", R.string.KEY_ATTENDANCES_TITLE));
		// Runs after setContentView so that R.id.container exists.
		setContainer();
	}
	
	private void setContainer() {
		
		BaseFragment<DataObject> fragment = new AttendancesFragment();			
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromLogin", true);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.container, fragment).addToBackStack(null).commit();
		// Runs the commit now rather than asynchronously.
		getSupportFragmentManager().executePendingTransactions();

	}

	@Override
	public void onBackPressed() {
		// Finishing directly skips popping the back-stack entry added at 362.
		finish();
	}
}
