/*
 * Feeds a view pager one CardActivitySheetFragment per ActivitySheet in the wrapped Glist. The
 * pager reads the page total from getCount and builds each page through getItem.
 */
package com.braririx.ui.support;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.braririx.data.model.ActivitySheet;
import com.braririx.data.model.Glist;
import com.braririx.ui.CardActivitySheetFragment;

public class CardActivitySheetAdapter extends FragmentPagerAdapter {
	private Glist<ActivitySheet> list;


	public CardActivitySheetAdapter(FragmentManager fm, Glist<ActivitySheet> aList) {
		super(fm);
		list = aList;
	}

	// ui pager simply show the items
	@Override
	public int getCount() {
		// A null wrapper or a null inner list gives an empty pager instead of an exception.
		if(list == null || list.getList() == null)return 0;
		return list.getList().size();
	}

	@Override
	public Fragment getItem(int position) {
		return CardActivitySheetFragment.newInstance(list.getList().get(position));
	}
}
