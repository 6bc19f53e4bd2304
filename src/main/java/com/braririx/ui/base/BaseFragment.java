/*
 * Base fragment that reads coaching parameters from its arguments, hands them on once as a Bundle
 * or a map, holds the loaded data of type T, and reports screen visibility and page-view timing
 * through Support services. The lifecycle drives the shared state: onCreate fills cat, id,
 * typeMedia and subpage, onActivityCreated starts the page timer and pushes translations, and
 * onResume and onPause show and hide the screen named by currentPageName. Subclasses override
 * loadData, updateTranslations, onViewUpdated and the three current* getters. setData funnels
 * results into updateView, which stores the data and calls onViewUpdated.
 */
package com.braririx.ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.braririx.Application;
import com.braririx.DataProviderCallback;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;
import com.braririx.ui.Quizz.QuizzVocabularyActivity;
import com.braririx.ui.VocabularyTestActivity;

import java.util.Date;
import java.util.HashMap;

public class BaseFragment<T> extends Fragment {
	protected boolean firstLoad = true;
	private T data;
	
	/* Params coaching */
	protected long cat = 0;
	protected long id = 0;
	protected long typeMedia = 0;
	protected String subpage = null;
    protected Date startDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleArgs();
	}
	
	/*
	 * Fragment can handle params
	 */
	protected void handleArgs() {
		// Missing keys fall back to 0 or null, so an absent argument looks the same as a cleared
		// one.
		Bundle params = this.getArguments();
		if (params != null) {
			cat = params.getLong("cat", 0);
			id = params.getLong("id", 0);
			typeMedia = params.getLong("typeMedia", 0);
			subpage = params.getString("subpage", null);
		}
	}

	protected void clearParamsCoaching() {
		cat = 0;
		id = 0;
		typeMedia = 0;
		subpage = null;
	}
	
	/*
	 * Build params from coaching
	 */
	protected Bundle getCoachingParamsAsBundle() {
		// Only positive ids and a non-empty subpage are copied, so with cat=5 and id=0 the bundle
		// holds just "cat".
		Bundle args = new Bundle();
		if (cat > 0)
			args.putLong("cat", cat);
		if (id > 0)
			args.putLong("id", id);
		if (typeMedia > 0)
			args.putLong("typeMedia", typeMedia);
		if (!Utils.isEmpty(subpage))
			args.putString("subpage", subpage);

		// Clearing makes the params single-use: a second call returns an empty bundle.
		clearParamsCoaching();
		
		return args;
	}
	
	/*
	 * Build array from coaching
	 */
	protected HashMap<String,Object> getCochingParams() {
		// Same filtering and clearing as getCoachingParamsAsBundle, with the longs boxed as Long
		// values.
		HashMap<String,Object> params = new HashMap<String, Object>();
		if (cat > 0)
			params.put("cat", cat);
		if (id > 0)
			params.put("id", id);
		if (typeMedia > 0)
			params.put("typeMedia", typeMedia);
		if (!Utils.isEmpty(subpage))
			params.put("subpage", subpage);

		clearParamsCoaching();
		
		return params;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Page-view timing starts here, and sendPageView measures from this moment.
        startDate = new Date();
        updateTranslations(Support.getTextService(getActivity()));
	}
	
	public void updateTranslations(TextService text) {
	}
	
	/*
	 * Load the data.
	 */
	public boolean loadData(DataProvider dataProvider,
			DataProviderCallback dataCallback) {
		return false;
	}

	/*
	 * Update the view with the loaded data.
	 */
	public void updateView(T data) {
        this.data = data;
		onViewUpdated();
	}

	/*
	 * Handle post-update processing.
	 */
	public void onViewUpdated() {
	}

	public void setData(WebServiceRequestType type, T data) {
		try {
			// A ClassCastException thrown from an overriding updateView is printed and swallowed,
			// and the assignment below is then skipped.
			updateView(data);
            this.data = data;
		} catch (ClassCastException ex) {
			ex.printStackTrace();
		}
	}

    public T getData() {
        return data;
    }

    protected void sendPageView(String pageName, long id) {
        DataProvider dp = Support.getDataProvider(getActivity());
        // Sends the span since startDate, then restarts it so that consecutive page views do not
        // overlap.
        dp.sendPageView(pageName, id, startDate);
        startDate = new Date();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three current* getters default to 0, 0 and null, so a subclass overrides them to
        // report a real screen.
        Support.getScreenManager(getActivity()).showScreen(this.currentPageName(), this.currentNewsId(), this.currentCategory());
    }

    @Override
    public void onPause() {
        super.onPause();
        Support.getScreenManager(getActivity()).hideScreen(this.currentPageName());
    }

    private boolean switchQuizz() {
        try {
            // Returns true when the cast succeeds; a failed cast or a detached fragment with a
            // null activity throws, which yields false.
            Application app = (Application) getActivity().getApplication();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    protected void goToQuizzVocabulary(long categoryId, long genreId, long qId) {
        if (this.getActivity() == null) {
            return;
        }

        if (switchQuizz()) {
            Intent intent = new Intent(getActivity(), QuizzVocabularyActivity.class);
            // genreId goes into the "sourceid" extra and categoryId into "pageid", and both are
            // narrowed to int.
            goToSpecificQuizz(intent,(int)genreId,(int)categoryId);
        }
        else {
            Intent intent = new Intent(getActivity(), VocabularyTestActivity.class);
            intent.putExtra(VocabularyTestActivity.EXTRA_LONG_CATEGORY_ID, genreId);
            intent.putExtra(VocabularyTestActivity.EXTRA_LONG_PAGE_ID, 1);
            intent.putExtra(VocabularyTestActivity.EXTRA_LONG_GROUP_ID, qId);
            // Both branches use request code 700, so their results reach onActivityResult under
            // the same code.
            startActivityForResult(intent, 700);
        }
    }

    public void goToSpecificQuizz(Intent intent, int idCategory, int idQuizz) {
        intent.putExtra("sourceid", idCategory);
        intent.putExtra("pageid", idQuizz);
        startActivityForResult(intent, 700);
    }

    public long currentCategory() {
        return 0;
    }

    public long currentNewsId() {
        return 0;
    }

    public String currentPageName() {
        return null;
    }
}
