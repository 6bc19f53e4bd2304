/*
 * Hosts the teacher list fragment, filtered by the activity sheet and, when both are present, by
 * the date and slot given in the intent. Any non-cancelled result from a screen it started, such
 * as a booking or a CANCEL_CRIT from the teacher profile, is passed back unchanged, and this
 * screen then finishes.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.model.ActivitySheet;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Slot;
import com.braririx.ui.base.BaseActivity;

import java.util.Date;

public class CoursTelTeachersActivity extends BaseActivity<DataObject> {
    private FrameLayout container;
    /**
     * Request code also checked by CoursTelTeacherProfile, which finishes with RESULT_OK when a
     * booking started under it succeeds.
     */
    public static final int BOOK_FROM_LIST = 952;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setSuppressProgressDialog(true);
        setContentView(R.layout.activity_courstel_teachers);

        setTitle(Support.getText(this, "interface.individual_lessons", R.string.drawer_title_individual_lessons));

        CoursTelTabTeachersFragment fragment = new CoursTelTabTeachersFragment();
        // The sheet is passed even when it is null. The date filter is only set when both "dte"
        // and "slot" extras are present.
        ActivitySheet aSheet = (ActivitySheet) getIntent().getExtras().get("activitySheet");
        fragment.setFilter(aSheet);

        Date critDate = (Date)getIntent().getExtras().get("dte");
        Slot critSlot = (Slot) getIntent().getExtras().get("slot");
        if (critDate != null && critSlot != null) {
            fragment.setFilter(critDate, critSlot);
        }

        setFragment(fragment);
    }

    @Override
    public String currentPageName() {
        return "coursTelTeacher";
    }

    protected void setFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Ends this screen with RESULT_OK so that the caller sees the booking as done.
     */
    public void bookComplete() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except RESULT_CANCELED, for example RESULT_OK or CANCEL_CRIT (999), is passed
        // back unchanged, and this screen closes too.
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode, new Intent());
            finish();
        }
    }
}
