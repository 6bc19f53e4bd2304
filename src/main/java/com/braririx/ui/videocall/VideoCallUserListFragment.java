/*
 * Shows the people connected to the current video session as a sortable contact list, combining
 * live connection data from OpenTokSupport with profile data fetched from the data provider. Three
 * seconds after the view is created, loadOnlineUsers adds a row for each connected user id and
 * requests their details in a single comma-separated call; contactLoadCallback then merges the
 * reply into videoCallData and rebuilds the adapter. While the fragment is resumed, online/offline
 * events from OpenTokSupport update rows in place or add newly seen users. Pull-to-refresh clears
 * the map and repeats the same load, and the row buttons report back through onUpdate and
 * onTempHide.
 */
package com.braririx.ui.videocall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.opentok.android.Connection;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.IDataProviderCallback;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.videocall.ChatUserData;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class VideoCallUserListFragment extends OpenTokSupportFragment
        implements UserDataUpdated , SwipeRefreshLayout.OnRefreshListener {

    private BaseActivity<VideoCallData> baseActivity;
    private VideoCallUserListAdapter chatContactsListAdapter;
    private ListView contactListView;
    private SwipeRefreshLayout contactsSwipeContainer;
    private ProgressBar contactsProgressBar;
    private boolean isLoadInProgress;

    private VideoCallData videoCallData;

    /**
     * Registered with OpenTokSupport only between onResume and onPause. The user id is parsed as
     * an int, so a non-numeric id throws NumberFormatException.
     */
    private OpenTokSupport.UserStatusChangeInterface userStatusChangeListner = new OpenTokSupport.UserStatusChangeInterface() {

        @Override
        public void onOnlineStatusChanged(boolean isOnline, String userId) {
            int uId = Integer.parseInt(userId);
            if ( getData().getChatUsers() != null) {
                VideoCallData.ChatUser chatUser = getData().getChatUsers().get(uId);
                if (chatUser != null) {
                    // Users flagged as intern keep their stored online state, and the list is not
                    // redrawn for them.
                    if (chatUser.isIntern()) return;
                    chatUser.setOnline(isOnline);
                    Collections.sort(chatContactsListAdapter.getItems());
                    // The adapter gets a new list built from the map's values, so rows follow the
                    // map's order until the next sort.
                    ArrayList<VideoCallData.ChatUser> arrList = new ArrayList<VideoCallData.ChatUser>(getData().getChatUsers().values());
                    chatContactsListAdapter.setItems(arrList);
                    chatContactsListAdapter.notifyDataSetChanged();
                }
                else{
                    // An unknown user is added only when they come online. An offline event for an
                    // unknown id is dropped.
                    if (isOnline)
                        updateOnlineUser(userId);
                }
            }
            else{
                if (isOnline)
                    updateOnlineUser(userId);
            }
        }
    };

    private boolean isNextContactsIgnored = false;
    private boolean hasNextContact = true;
    private boolean isFirstLoad = true;

    /**
     * Completes each request made by loadChatUserData. Both branches clear isLoadInProgress and
     * hide the progress indicators.
     */
    private IDataProviderCallback contactLoadCallback = new IDataProviderCallback() {

        @Override
        public void onDataReceived(WebServiceRequestType requestType, DataObject dataObject) {
            ChatUserData result = (ChatUserData) dataObject;
            if (result != null){
                LinkedHashMap<Integer, ChatUserData.ChatUser> respChatUsers =  result.getChatUsers();
                for (Integer userId : respChatUsers.keySet() ) {
                    ChatUserData.ChatUser respUser = respChatUsers.get(userId);
                    // Each returned user is merged by id into the rows already created by
                    // appendNewUser. The last argument is always false on this path.
                    videoCallData.updateChatUser(userId,respUser.getLogin(),respUser.getLevel(),respUser.isFavorite(),respUser.getAvatarUrl(),false);
                }
            }
            isLoadInProgress = false;
            // Only a load started by loadOnlineUsers sets isFirstLoad, so only that load pushes
            // videoCallData through setData. Refreshes just redraw the adapter.
            if (isFirstLoad) {
                isFirstLoad = false;
                setData(WebServiceRequestType.ErrorReport, videoCallData);
            }

            Collections.sort(chatContactsListAdapter.getItems());
            ArrayList<VideoCallData.ChatUser> arrList = new ArrayList<VideoCallData.ChatUser>(getData().getChatUsers().values());
            chatContactsListAdapter.setItems(arrList);
            chatContactsListAdapter.notifyDataSetChanged();
            disableProgressBars();
        }

        @Override
        public void onDataProviderError(WebServiceRequestType requestType, DataError error) {
            isLoadInProgress = false;
            isNextContactsIgnored = false;
            disableProgressBars();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public void updateView(VideoCallData data) {
        super.updateView(data);
        ArrayList<VideoCallData.ChatUser> arrList = new ArrayList<VideoCallData.ChatUser>(data.getChatUsers().values());
        chatContactsListAdapter.setItems(arrList);
        // The list is sorted after setItems, so the sort applies to the list the adapter now
        // holds.
        Collections.sort(chatContactsListAdapter.getItems());
        chatContactsListAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_call_contacts_list, container, false);
        setupList(view);
        // A new VideoCallData is created each time the view is inflated, so rows from an earlier
        // view are not kept.
        videoCallData = new VideoCallData();
        setData(WebServiceRequestType.ErrorReport, videoCallData);
        // Loads online users 3000 ms after the view is created, on the thread that ran
        // onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOnlineUsers();
            }
        }, 3000);

        return view;
    }

    private void setupList(View view) {
        // Passing this as the listener sends row-button callbacks to onUpdate and onTempHide.
        VideoCallChatUserItemViewHolder itemHolder = new VideoCallChatUserItemViewHolder(view.getResources(),
                (Application) baseActivity.getApplication(),this);
        chatContactsListAdapter = new VideoCallUserListAdapter(getActivity(),
                R.layout.list_item_chat_contact, itemHolder);
        contactListView = (ListView) view.findViewById(R.id.fragment_video_call_contact_list_view);
        contactListView.setAdapter(chatContactsListAdapter);
        contactsProgressBar = (ProgressBar) view.findViewById(R.id.contactsProgressBar);
        contactsSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.contactsSwipeContainer);
        contactsSwipeContainer.setOnRefreshListener(this);
        // Both indicators start hidden. loadChatUserData shows the bar once a request is actually
        // sent.
        disableProgressBars();
    }

    @Override
    public void onViewUpdated() {
        chatContactsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // The null checks leave status events unsubscribed if openTokSupport was never set.
        if (openTokSupport != null)
            openTokSupport.setUserStatusChangeListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (openTokSupport != null)
            openTokSupport.setUserStatusChangeListener(userStatusChangeListner);
        super.onResume();
    }

    /**
     * Creates a row from the user's connection metadata ("uavatar" and "uname") and returns true.
     * It returns false, and adds nothing, when no connection exists for that id.
     */
    private boolean appendNewUser(String userId){
        Connection connection = openTokSupport.connectionsListByUsersIds.get(userId);
        if (connection != null){
            String resource = openTokSupport.getUserInfoFromConnection(connection, "uavatar");
            String fullName = openTokSupport.getUserInfoFromConnection(connection, "uname");
            videoCallData.appendNewUser(Integer.parseInt(userId),fullName,resource);
            return true;
        }
        return false;
    }

    /**
     * Builds the id list for one batch request. Only ids with a connection are included, and index
     * puts commas between ids only; for connected ids "12" and "40" the string is "12,40". With no
     * connections it returns before any request, leaving isFirstLoad unchanged.
     */
    public void loadOnlineUsers(){
        StringBuilder sb = new StringBuilder();
        int index = 0;
        if (openTokSupport.connectionsListByUsersIds.isEmpty()) return;
        for (String userId :openTokSupport.connectionsListByUsersIds.keySet() ) {
            if (appendNewUser(userId)){
                if (index > 0)
                    sb.append(",");
                sb.append(userId);
                index++;
            }
        }

        isFirstLoad = true;
        loadChatUserData(sb.toString());
    }

    public void refreshList(){
        // All rows are removed first, so each refresh rebuilds the list from the current
        // connections alone.
        videoCallData.getChatUsers().clear();
        StringBuilder sb = new StringBuilder();
        int index = 0;
        if (openTokSupport.connectionsListByUsersIds.isEmpty()){
            // The swipe spinner has to be stopped here, because no request will be made to stop
            // it.
            disableProgressBars();
            isLoadInProgress = false;
            return;
        }
        for (String userId :openTokSupport.connectionsListByUsersIds.keySet() ) {
            VideoCallData.ChatUser chatUser = videoCallData.getChatUsers().get(userId);
            if (chatUser != null && chatUser.isIntern())
                continue;
            if (appendNewUser(userId)){
                if (index > 0)
                    sb.append(",");
                sb.append(userId);
                index++;
            }
        }
        // Unlike loadOnlineUsers, this leaves isFirstLoad as it is, so the response only updates
        // the adapter.
        loadChatUserData(sb.toString());
    }

    public void updateOnlineUser(String userId){
        // Adds the row locally only; no profile request is sent and the list is not redrawn here.
        appendNewUser(userId);
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    private void disableProgressBars(){
        contactsProgressBar.setVisibility(View.GONE);
        contactsSwipeContainer.setRefreshing(false);
    }

    private void loadChatUserData(String userIds){
        // When no data provider is available, nothing is requested and the progress bar stays as
        // it was.
        if (Support.getDataProvider(getActivity()) != null){
            contactsProgressBar.setVisibility(View.VISIBLE);
            isLoadInProgress = true;
            Support.getDataProvider(getActivity()).requestChatContactData(contactLoadCallback, userIds);
        }
    }

    @Override
    public void onUpdate(VideoCallData.ChatUser user) {
        Collections.sort(chatContactsListAdapter.getItems());
        chatContactsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTempHide(VideoCallData.ChatUser user) {
        if (openTokSupport != null && user != null) {
            // The hidden-user list in OpenTokSupport is keyed by the user id as a string.
            openTokSupport.addUserToTemporaryListOfHiddenUsers(Integer.toString(user.getUserId()));

            // The adapter gets its own list back; sorting and notifying then redraw the rows.
            chatContactsListAdapter.setItems(chatContactsListAdapter.getItems());
            Collections.sort(chatContactsListAdapter.getItems());
            chatContactsListAdapter.notifyDataSetChanged();
        }
    }
}
