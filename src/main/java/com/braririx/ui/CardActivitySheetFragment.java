/*
 * A card page showing one ActivitySheet's image, title and objective. newInstance copies these
 * three strings into the fragment arguments, and onCreateView reads them back to fill the views.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.R;
import com.braririx.data.model.ActivitySheet;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

public class CardActivitySheetFragment extends Fragment {
    private static final String KEY_DESC = "desc";
    private static final String KEY_IMG = "img";
    private static final String KEY_TITLE = "title";

    /**
     * Build instances through this method; a fragment created otherwise has no arguments, and
     * onCreateView would fail on getArguments().
     */
    public static CardActivitySheetFragment newInstance(ActivitySheet obj) {
        CardActivitySheetFragment f = new CardActivitySheetFragment();
        Bundle args = new Bundle();
        args.putString(KEY_IMG, obj.getImage());
        // The literal equals KEY_TITLE.
        args.putString("title", obj.getTitle());
        // The description slot carries the sheet's objective.
        args.putString(KEY_DESC, obj.getObjective());
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_activitysheet, container, false);
        // Options are built for each view: images are cached in memory and on disk, and EXIF
        // orientation is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        CachedImageView imageView = (CachedImageView) v.findViewById(R.id.bg);
        // The image loads asynchronously into the background view.
        ImageLoader.getInstance().displayImage(getArguments().getString(KEY_IMG), imageView, options);
        ((FontTextView) v.findViewById(R.id.title)).setText(getArguments().getString("title"));
        ((FontTextView) v.findViewById(R.id.description)).setText(getArguments().getString(KEY_DESC));
        return v;
    }
}
