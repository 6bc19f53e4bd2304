/*
 * A UserProgress-typed fragment whose view is just the fragment_test layout; nothing is bound to
 * it.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.braririx.R;
import com.braririx.data.SoftKeyboard;
import com.braririx.data.model.UserProgress;
import com.braririx.ui.base.BaseFragment;

public class TestFragment extends BaseFragment<UserProgress> {

    RelativeLayout toolbar;
    private SoftKeyboard softKeyboard;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the framework attaches the view to container.
        return inflater.inflate(R.layout.fragment_test, container, false);
    }

}
