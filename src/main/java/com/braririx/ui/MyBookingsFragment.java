/*
 * Inflates the bookings layout and returns it as the fragment's view; no data loading, adapter or
 * listeners are attached in this code.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.braririx.R;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.LessonItem;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.FontTextView;

public class MyBookingsFragment extends BaseFragment<DataObject>{
    public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;
    private SimpleListAdapter<LessonItem> listAdapter;
    private ListView localListView;
    private DisplayImageOptions options;
    private Glist<LessonItem> lessons;
    private LessonItem lessonCancel;
    private FontTextView noLessons;
    private RelativeLayout loader;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself, and attaching here as well would add it twice.
        View layout = inflater.inflate(R.layout.fragment_mybookings, container, false);

        return layout;

    }
}
