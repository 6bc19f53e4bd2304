/*
 * Holds the three individual-lessons browser tabs (booking, booked lessons, reports) in a TabView
 * and keeps them in step when the user switches. onCreateView reads the optional tabSelect
 * argument, then setupTabs builds the three fragments around one shared IndividualLessonsData and
 * adds them in index order 0, 1, 2. The fragment at the chosen index is marked first and selected.
 * On each tab change the old tab is blanked, the booking tab's active flag follows whether it is
 * shown, and the new tab refreshes.
 */
package com.braririx.ui.individuallessons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.model.IndividualLessonsData;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.TabView;

public class IndividualLessonsMainFragment extends BaseFragment<IndividualLessonsData> implements TabView.TabChangedListener<IndividualLessonsData, IndividualLessonsFragment> {

	private TabView<IndividualLessonsData, IndividualLessonsFragment> tabView;
	private IndividualLessonsFragment currentFragment;
	private int indexSelect;

	@Override
	public void onTabChanged(String tag, IndividualLessonsFragment oldFragment, IndividualLessonsFragment newFragment) {
		this.currentFragment = newFragment;
		// Load blank page if previous tab EXIST
		if (oldFragment != null) {
			oldFragment.loadBlankPage();
		}
		// The booking tab acts on booking-history links only while this flag is true.
		if (currentFragment instanceof IndividualLessonsBooking) {
			((IndividualLessonsBooking) currentFragment).setIsActive(true);
		}
		if (oldFragment != null && oldFragment instanceof IndividualLessonsBooking) {
			((IndividualLessonsBooking) oldFragment).setIsActive(false);
		}
		currentFragment.refreshPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_individual_lessons_main, container, false);
		tabView = (TabView<IndividualLessonsData, IndividualLessonsFragment>) fragment.findViewById(R.id.tab_view);
		tabView.setup(this.getChildFragmentManager());
		Bundle extras = getArguments();
		indexSelect = 0; // Booking tab by default.
		if (extras != null) {
			// Index 0 is booking, 1 booked lessons, 2 reports; any other value marks no tab as
			// first or selected.
			indexSelect = extras.getInt("tabSelect", 0);
		}
		setupTabs();
		return fragment;
	}

	private void setupTabs() {
		tabView.setTabChangedListener(this);

		// One data object serves all three tabs; it is built with a null first argument and the
		// extra-large screen flag.
		IndividualLessonsData dataHandler = new IndividualLessonsData(null, Support
				.isExtraLarge(getActivity()));

		// The second argument is the booked tab's tag from the addTab call below, so the booking
		// tab can switch to that tab when its page reaches the booking history link.
		IndividualLessonsFragment webReserveSlot = new IndividualLessonsBooking(tabView, "interface.booked_lessons");
		webReserveSlot.setUrlData(dataHandler);
		webReserveSlot.setIsFirstTab(indexSelect == 0);

		IndividualLessonsFragment webBookedSlot = new IndividualLessonsBooked();
		webBookedSlot.setUrlData(dataHandler);
		webBookedSlot.setIsFirstTab(indexSelect == 1);

		IndividualLessonsFragment webReportSlot = new IndividualLessonsReport();
		webReportSlot.setUrlData(dataHandler);
		webReportSlot.setIsFirstTab(indexSelect == 2);

		// Tab titles, with default values as fallback.
		String defaultReserveTitle = Support.getText(getActivity(), "interface.booking_lesson", R.string.individual_lessons_default_booking_title);
		String defaultBookedTitle = Support.getText(getActivity(), "interface.booked_lessons", R.string.individual_lessons_default_booked_lessons);
		String defaultReportTitle = Support.getText(getActivity(), "interface.lesson_reports", R.string.individual_lessons_default_lesson_reports);

		// The text keys used for the titles are also the tab tags.
		tabView.addTab("interface.booking_lesson", defaultReserveTitle, webReserveSlot, (indexSelect == 0));

		tabView.addTab("interface.booked_lessons", defaultBookedTitle, webBookedSlot, (indexSelect == 1));

		tabView.addTab("interface.lesson_reports", defaultReportTitle, webReportSlot, (indexSelect == 2));

	}

	@Override
	public String currentPageName() {
		return "individuallesson";
	}

}
