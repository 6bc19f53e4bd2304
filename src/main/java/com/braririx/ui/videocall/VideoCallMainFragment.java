/*
 * Container screen for video chat with three tabs: user list, presentation and role play. On the
 * first load it asks the data provider for the first page of video call data and passes what it
 * gets to the presentation and role play tabs. Each time the view is updated it starts a
 * connection stability test and reports an unstable or failed result through the shared error
 * handler. Switching tabs refreshes the user list or the presentation credit text, and the first
 * resume shows the remaining credit in a toast.
 */
package com.braririx.ui.videocall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.opentoksupport.StabilityTest;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.TabView;

public class VideoCallMainFragment extends BaseFragment<VideoCallData> implements TabView.TabChangedListener<VideoCallData, BaseFragment<VideoCallData>>, StabilityTest.StabilityTestInterface {

    private VideoCallPresentationFragment videoCallPresentation;
    private VideoCallRolePlayFragment videoCallRolePlay;
    private VideoCallUserListFragment videoCallUserList;
    /**
     * Page 1 with at most 7 rows is what loadData requests.
     */
    public static final int DEFAULT_PAGE_NUMBER = 1;
    public static final int DEFAULT_MAX_ROWS = 7;
    private StabilityTest stabilityTest;
    private TabView<VideoCallData, BaseFragment<VideoCallData>> tabView;
    private boolean isConnectionStable = true;

    @Override
    public void onTabChanged(String tabName, BaseFragment<VideoCallData> previousFragment, BaseFragment<VideoCallData> currentFragment) {
        // The error dialog is built from the last StabilityTest created by runStabilityTest.
        if (!isConnectionStable) {
            showErrorDialog(stabilityTest.new UnstableError());
        }
        // Tab names are the same keys used in setupTabs, so the two must match. A refresh runs
        // only when the tab is entered from another fragment, meaning previousFragment is not
        // null.
        if (tabName.equals("interface.chat_list") &&
                (previousFragment != null) &&
                currentFragment instanceof VideoCallUserListFragment) {
            ((VideoCallUserListFragment)currentFragment).refreshList();
        }
        if (tabName.equals("interface.presentation") &&
                previousFragment != null &&
                currentFragment instanceof VideoCallPresentationFragment) {
            ((VideoCallPresentationFragment)currentFragment).refreshCreditTime();
        }
    }

    private boolean isFirstShow = true;
    @Override
    public void onResume() {
        super.onResume();
        // The flag is a field, so the toast shows once per fragment instance and not on later
        // resumes.
        if (isFirstShow) {
            isFirstShow = false;
            showRemainingCredit();
        }
    }

    /**
     * The toast text is the localized credit label, a space, and the user's available voice credit
     * formatted as video chat time.
     */
    void showRemainingCredit() {
        String remainingCredit = Support.formatVideoChatTime(Support.getUserService(getActivity()).getUserAccount().getCreditsVoiceDispo());
        StringBuilder sbCredit = new StringBuilder();
        sbCredit.append(Support.getText(getActivity(), "interface.credit_video_chat",
                        R.string.individual_lessons_default_booked_lessons))
                .append(" ")
                .append(remainingCredit);
        Toast.makeText(getActivity(), sbCredit.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_call_main, container, false);
        tabView = (TabView<VideoCallData, BaseFragment<VideoCallData>>) view.findViewById(R.id.tab_view);
        // Tabs are hosted in the child fragment manager, so their fragments are tied to this
        // fragment's lifecycle.
        tabView.setup(getChildFragmentManager());
        setupTabs();
        return view;
    }

    private void setupTabs() {
        tabView.setTabChangedListener(this);
        videoCallUserList = new VideoCallUserListFragment();
        videoCallPresentation = new VideoCallPresentationFragment();
        videoCallRolePlay = new VideoCallRolePlayFragment();
        // Every label falls back to the same string resource when its key has no text.
        String roleplayText = Support.getText(getActivity(), "interface.role_play",
                R.string.individual_lessons_default_booked_lessons);
        String presentationText = Support.getText(getActivity(), "interface.presentation",
                R.string.individual_lessons_default_booked_lessons);
        String chatListText = Support.getText(getActivity(), "interface.chat_list",
                R.string.individual_lessons_default_booked_lessons);

        // Each tab key also serves as its text key. The user list is added with true, while the
        // other two tabs get false.
        tabView.addTab("interface.chat_list", chatListText, videoCallUserList, true);
        tabView.addTab("interface.presentation", presentationText, videoCallPresentation, false);
        tabView.addTab("interface.role_play", roleplayText, videoCallRolePlay, false);
    }

    @Override
    public boolean loadData(DataProvider provider, DataProviderCallback callback) {
        // When isFirstCall is false, no request is made and false is returned.
        if (isFirstCall) {
            provider.requestVideoCallData(callback, DEFAULT_MAX_ROWS, DEFAULT_PAGE_NUMBER);
            return true;
        }
        return false;
    }

    public boolean isFirstCall = true;
    @Override
    public void setData(WebServiceRequestType rt, VideoCallData data) {
        super.setData(rt, data);
        // Only the presentation and role play tabs receive the data, taken from what super.setData
        // stored; the user list is not given it here.
        videoCallPresentation.setData(rt, getData());
        videoCallRolePlay.setData(rt, getData());
    }

    @Override
    public void onViewUpdated() {
        // A new test is created on every view update and replaces the previous one before super
        // runs.
        runStabilityTest();
        super.onViewUpdated();
    }

    @Override
    public String currentPageName() {
        return "chatvideolist";
    }

    private void runStabilityTest() {
        stabilityTest = new StabilityTest(Support.getDataProvider(getActivity()), this);
        stabilityTest.runStabilityTest();
    }

    @Override
    public void onTestResult(boolean isStable) {
        // A stable result sets the flag; an unstable one shows the test's UnstableError and leaves
        // the flag unchanged.
        if(isStable) {
            isConnectionStable = true;
        } else {
            showErrorDialog(stabilityTest.new UnstableError());
        }
    }

    @Override
    public void onTestFailed(DataError error) {
        showErrorDialog(error);
    }

    private void showErrorDialog(DataError error) {
        Support.handleError(getActivity(), error, false);
    }
}
