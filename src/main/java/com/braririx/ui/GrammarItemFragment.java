/*
 * Base class for the fragments that GrammarItemActivity swaps in. It tracks whether the fragment
 * is shown and reports each show and hide to the screen manager under currentPageName(). show and
 * hide are final, so the order of flag update, screen report and then the onShow/onHide hook is
 * fixed. Subclasses override the empty hooks for orientation, menu actions and errors, which the
 * activity forwards to them.
 */
package com.braririx.ui;

import android.view.Menu;
import android.view.MenuInflater;

import com.braririx.ScreenManager;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.model.GrammarItem;
import com.braririx.ui.base.BaseFragment;

public abstract class GrammarItemFragment extends
        BaseFragment<GrammarItem> {

    /**
     * Set only by show and hide; it starts false until the activity first calls show.
     */
    private boolean shown = false;

    public boolean isShown() {
        return shown;
    }

    protected abstract ScreenManager.Screen getScreen();

    /*
    * show grammar item
    */
    public final void show(long newsfeedid) {

        // first adjust properties
        shown = true;

        // show screen
        Support.getScreenManager(getActivity()).showScreen(
                currentPageName(), currentNewsId(), currentCategory());

        // let subclasses react
        onShow();

    }

    /*
    * hide grammar item
    */
    public final void hide() {

        // adjust properties
        shown = false;

        // hide
        Support.getScreenManager(getActivity()).hideScreen(
                currentPageName());
        // let subclasses react
        onHide();
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    public void onOrientationChanged(boolean isLandscape) {
    }

    public void insertAction(Menu menu, MenuInflater menuInflater,
                             boolean isLandscape) {
    }

    public void onError(DataError error) {
    }

}
