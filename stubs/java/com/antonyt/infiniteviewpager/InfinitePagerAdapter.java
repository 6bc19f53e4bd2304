/*
 * Stand-in for InfiniteViewPager's InfinitePagerAdapter (that library was never published to a registry).
 * It wraps another PagerAdapter so that a ViewPager can keep scrolling: it reports a very large page count
 * and maps every position onto the wrapped adapter modulo the wrapped adapter's real count.
 */
package com.antonyt.infiniteviewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps a PagerAdapter with Integer.MAX_VALUE pages (none while it is empty), mapped modulo its
 * count; other PagerAdapter calls are not forwarded.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        // No pages at all while the wrapped adapter is empty, otherwise as many as the pager can address.
        return adapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    private int realPosition(int position) {
        return position % adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, realPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, realPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }
}
