/*
 * Abstract base for news-detail fragments that records whether an item is shown and which id it
 * shows. show and hide are final: they update that state and report the screen to the
 * ScreenManager, then call the onShow or onHide hook, so subclasses react only after tracking is
 * done. The other hooks do nothing by default.
 */
package com.braririx.ui;

import android.view.Menu;
import android.view.MenuInflater;

import com.braririx.ScreenManager;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.model.NewsItemDetails;
import com.braririx.ui.base.BaseFragment;

public abstract class NewsItemFragment extends BaseFragment<NewsItemDetails> {
    //newsitem id
    protected long newsItemId = 0;

    //shown
    private boolean shown = false;

    public boolean isShown()
    {
        return shown;
    }

    /**
     * Called on show
     */
    protected void onShow()
    {
    }

    public final void show(long newsItemId)
    {
        shown = true;

        // The id is stored before showScreen runs, so currentNewsId can report the new item.
        this.newsItemId = newsItemId;

        ScreenManager screenManager = Support.getScreenManager(getActivity());
        screenManager.showScreen(currentPageName(), currentNewsId(), currentCategory());

        onShow();
    }

    public void onError(DataError dataError)
    {
    }

    //get screen
    protected abstract ScreenManager.Screen getScreen();

    /**
     * Called on hide
     */
    protected void onHide()
    {
    }

    public void onOrientationChanged(boolean landscape)
    {
    }

    public final void hide()
    {
        shown = false;

        Support.getScreenManager(getActivity()).hideScreen(currentPageName());

        onHide();
    }

    /**
     * Insert actions
     */
    public void insertAction(Menu menu, MenuInflater inflater, boolean portrait)
    {
    }
}
