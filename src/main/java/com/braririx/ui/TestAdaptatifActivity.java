/*
 * Hosts TestAdaptatifFragment in R.id.container under a translated title. finishTest opens
 * WelcomeActivity and passes it the user's name.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.ui.base.BaseActivity;

public class TestAdaptatifActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_testadaptatif);
        super.onCreate(savedInstanceState);
        setTitle(Support.getText(this, "interface.ta_title", R.string.KEY_TA_TITLE));

        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            setFragment(new TestAdaptatifFragment());
        }
    }

    protected void setFragment(Fragment newFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        // replace removes any fragment already in the container before adding the new one.
        transaction.replace(R.id.container, newFragment);
        // Commit the transaction
        transaction.commit();
    }

    public void finishTest() {
        Intent intent = new Intent(TestAdaptatifActivity.this, WelcomeActivity.class);
        // WelcomeActivity receives the name from the data provider's user data under "user_name".
        intent.putExtra("user_name", Support.getDataProvider(this).getUserData().getName());
        startActivity(intent);
    }
}
