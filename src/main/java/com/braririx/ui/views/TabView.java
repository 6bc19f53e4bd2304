/*
 * Wraps a TabHost so that each tab shows one fragment in a shared content container. The view
 * keeps the latest data object and pushes it into whichever fragment becomes active. setup must be
 * called with a FragmentManager before addTab, because the content factory and onTabChanged both
 * use it. The first time TabHost needs a tab's content, the factory adds that tab's fragment
 * hidden. onTabChanged then hides the previous fragment, shows the new one, notifies the listener,
 * and records the new one as current.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braririx.R;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.debug.Log;
import com.braririx.ui.NewsItemFragment;
import com.braririx.ui.base.BaseFragment;

import java.util.HashMap;

import me.grantland.widget.AutofitHelper;

public class TabView<T, F extends BaseFragment<T>> extends LinearLayout implements TabHost.OnTabChangeListener {
    private static final String NO_TAB_EXCEPTION_MESSAGE = "There is no Tab with given tag";
    private TabHost tabHost;
    TabWidget tabWidget;
    private FragmentManager fragmentManager;
    private F currentFragment;
    private HashMap<String, F> tabList = new HashMap<>();

    private TabChangedListener<T, F> tabChangedListener;

    private T data;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_tab, this);
        tabHost = (TabHost) findViewById(R.id.tab_host);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
    }

    public void setTabChangedListener(TabChangedListener<T, F> tabChangedListener) {
        this.tabChangedListener = tabChangedListener;
    }

    public void setup(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);
    }

    public F getCurrentFragment() {
        return currentFragment;
    }

    /**
     * The data is stored for later tab switches, and it also reaches the active fragment right
     * away when there is one.
     */
    public void setData(WebServiceRequestType webServiceRequestType, T data) {
        this.data = data;
        F fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.setData(webServiceRequestType, data);
        }
    }

    public T getData() {
        return data;
    }

    public void addTab(final String tag, String title, final F fragment, boolean setToCurrent) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(title).setContent(new FragmentContentFactory(fragment)));

        if (setToCurrent) {
            tabHost.setCurrentTabByTag(tag);
        }

        tabList.put(tag, fragment);

        // The indicator just created by addTab is the last child of the TabWidget, so that is the
        // one styled here.
        View tabView = tabWidget.getChildAt(tabWidget.getChildCount() - 1);
        tabView.setBackgroundResource(R.drawable.tab_indicator_ab_tabs);

        TextView tv = (TextView) tabView.findViewById(android.R.id.title);
        tv.setBackgroundColor(getResources().getColor(R.color.transparent));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(6,2,6,2);
        tv.setTextColor(getResources().getColor(R.color.black));
        // Autofit text views
        final AutofitHelper helper  = AutofitHelper.create(tv);

        // Single-word titles are forced onto one line. For example, "News" splits into 1 piece and
        // gets maxLines 1, while "Latest news" splits into 2 pieces and keeps the helper's
        // default.
        if (title.split("\\s+").length < 2) {
            helper.setMaxLines(1);
        }

        helper.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_text_size));
        helper.setEnabled(true);
    }

    @Override
    public void onTabChanged(String tag) {
        Log.i(this, "Tab changed: %1$s", tag);
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        if (getData() != null) {
            // Whenever data is set, T must be a DataObject here, because the request type is read
            // from it through this cast.
            fragment.setData(((DataObject) getData()).getRequestType(), getData());
        }

        if (currentFragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.hide(currentFragment);
            if (currentFragment instanceof NewsItemFragment) {
                ((NewsItemFragment) currentFragment).hide();
            }
            ft.commit();
            // Applying the hide immediately means it has already taken effect before the separate
            // show transaction is built.
            fragmentManager.executePendingTransactions();
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.show(fragment);
        ft.commit();

        fragmentManager.executePendingTransactions();

        // The listener runs before currentFragment is updated, so oldFragment is the previously
        // shown fragment, or null on the first switch.
        if (tabChangedListener != null) {
            tabChangedListener.onTabChanged(tag, currentFragment, (F) fragment);
        }

        currentFragment = (F) fragment;
    }


    /**
     * Only tags registered through addTab are accepted. Any other tag throws here and never
     * reaches TabHost.
     */
    public void setTab(String tag) throws IllegalArgumentException {
        if (!tabList.containsKey(tag)) {
            throw new IllegalArgumentException(NO_TAB_EXCEPTION_MESSAGE);
        }
        tabHost.setCurrentTabByTag(tag);
    }

    public void updateSwitchOrientation(int orientation) {
    }


    private class FragmentContentFactory implements TabHost.TabContentFactory {

        private F fragment;

        public FragmentContentFactory(F fragment) {
            this.fragment = fragment;
        }

        @Override
        public View createTabContent(String tag) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.tab_content, fragment, tag);
            ft.hide(fragment);
            ft.commit();
            fragmentManager.executePendingTransactions();
            // Every tab returns the same container. The fragments all live inside it, and
            // hide/show decides which one is seen. executePendingTransactions makes the fragment
            // findable by tag before onTabChanged looks it up.
            return findViewById(R.id.tab_content);
        }
    }


    public interface TabChangedListener<T, F extends BaseFragment<T>> {
        void onTabChanged(String tag, F oldFragment, F newFragment);
    }
}
