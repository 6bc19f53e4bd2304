/*
 * Binds one chat user row in the video call user list: avatar, login, level and a set of control
 * buttons. The instance built by the constructor acts as a factory: createForView makes a new
 * holder, looks up its views and groups the buttons into three listener lists. On each update, the
 * online flag enables or disables the online list, the favorite flag drives the favorite list and
 * the opposite flag drives the not-favorite list. After that, every button is handed the user, the
 * fragment manager and the list fragment so it can act on that user.
 */
package com.braririx.ui.videocall;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.cache.ICacheContext;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.videocall.controllbuttons.AddContactControllButton;
import com.braririx.ui.videocall.controllbuttons.ChatControllButton;
import com.braririx.ui.videocall.controllbuttons.ContactDetailsControllButton;
import com.braririx.ui.videocall.controllbuttons.FavoriteControllButton;
import com.braririx.ui.videocall.controllbuttons.GrayListControllButton;
import com.braririx.ui.videocall.controllbuttons.OnlineStatusButton;
import com.braririx.ui.views.CachedImageView;

import java.util.ArrayList;

public class VideoCallChatUserItemViewHolder implements IViewHolder<VideoCallData.ChatUser> {
    /**
     * Implemented by the row's control buttons; onEnabled switches a button for the current state,
     * and initButton binds it to the row's user and to the handler that gets data updates.
     */
    public interface EnabledDisabledInterface {
        void onEnabled(boolean enabled);
        void initButton(VideoCallData.ChatUser item, FragmentManager fragmentMananger, UserDataUpdated updateHandler, Activity activity);
    }
    /**
     * Read once when the class loads and put in front of each avatar path to build the image URL.
     */
    private static final String API_URL_PREFIX = Utils.getWsDomain();

    /**
     * Cache context whose path is the avatar suffix it was given.
     */
    public class AvatarCacheContext implements ICacheContext {
        private String avatarSufix;

        public AvatarCacheContext(String avatarSufix) {
            super();
            this.avatarSufix = avatarSufix;
        }

        @Override
        public String getPath() {
            return avatarSufix;
        }
    }

    private CachedImageView avatar;
    private TextView nick;
    private OnlineStatusButton onlineStatus;
    private FavoriteControllButton favoriteButton;
    /**
     * Buttons that follow the user's online state: chat and online status.
     */
    private ArrayList<EnabledDisabledInterface> onOnlineListneresList = new ArrayList<>();
    /**
     * Buttons enabled when the user is a favorite: favorite and gray list. The add-to-contacts
     * button is enabled in the opposite case.
     */
    private ArrayList<EnabledDisabledInterface> onFavoriteListeners = new ArrayList<>();
    private ArrayList<EnabledDisabledInterface> onNotFavoriteListeners = new ArrayList<>();
    private TextView level;
    private Activity activity;

    private ContactDetailsControllButton detailsButton;

    private GrayListControllButton grayListButton;

    private AddContactControllButton addToContactsButton;

    private ChatControllButton chatButton;

    private Application app;
    private DisplayImageOptions options;
    private FragmentManager fragmentMananger;
    private VideoCallUserListFragment contactListFragment;

    /**
     * Holds no views; it keeps the fragment, its manager and activity, and image options that
     * cache in memory and on disk and respect EXIF orientation, so createForView can pass them on
     * to each new holder.
     */
    public VideoCallChatUserItemViewHolder(Resources resources, Application app, VideoCallUserListFragment f) {
        fragmentMananger = f.getFragmentManager();
        this.app = app;
        activity = f.getActivity();
        contactListFragment = f;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public IViewHolder<VideoCallData.ChatUser> createForView(View view) {

        VideoCallChatUserItemViewHolder result = new VideoCallChatUserItemViewHolder(view.getResources(), app, contactListFragment);
        result.avatar = (CachedImageView) view.findViewById(R.id.video_call_item_avatar);
        result.nick = (TextView) view.findViewById(R.id.video_call_item_nick);
        result.onlineStatus = (OnlineStatusButton)view.findViewById(R.id.video_call_item_online_status);
        result.favoriteButton = (FavoriteControllButton)view.findViewById(R.id.video_call_item_favorite);
        result.level = (TextView) view.findViewById(R.id.video_call_item_level);
        result.detailsButton = view.findViewById(R.id.video_call_item_details_button);
        result.grayListButton = view.findViewById(R.id.video_call_item_details_gray_list_button);
        result.addToContactsButton = view.findViewById(R.id.video_call_item_details_add_to_contacts_button);
        result.chatButton = view.findViewById(R.id.video_call_item_details_chat_button);
        result.addOnEnabledListeners();
        result.addOnFavoriteListeners();
        return result;
    }

    private void addOnFavoriteListeners() {
        onFavoriteListeners.add(favoriteButton);
        onFavoriteListeners.add(grayListButton);

        onNotFavoriteListeners.add(addToContactsButton);
    }

    private void addOnEnabledListeners() {
        onOnlineListneresList.add(chatButton);
        onOnlineListneresList.add(onlineStatus);
    }

    /**
     * The list fragment is passed as the UserDataUpdated handler. Null entries, left by views that
     * are missing from the layout, are skipped. The details button is in no list and is always
     * initialized.
     */
    private void initControlButtons(VideoCallData.ChatUser item) {
        for (EnabledDisabledInterface i : onOnlineListneresList) {
            if (i != null)
                i.initButton(item, fragmentMananger, contactListFragment, activity);
        }
        for (EnabledDisabledInterface i : onFavoriteListeners) {
            if (i != null)
                i.initButton(item, fragmentMananger, contactListFragment, activity);
        }
        for (EnabledDisabledInterface i : onNotFavoriteListeners) {
            if (i != null)
                i.initButton(item, fragmentMananger, contactListFragment, activity);
        }
        detailsButton.initButton(item, fragmentMananger, contactListFragment, activity);
    }

    private void callOnOnline(boolean isOnline) {
        for (EnabledDisabledInterface i : onOnlineListneresList) {
            i.onEnabled(isOnline);
        }
    }

    /**
     * A single flag drives two groups in opposite ways. For a favorite, the favorite and gray list
     * buttons get true and add-to-contacts gets false; for a non-favorite it is the reverse.
     */
    private void callOnFavorite(boolean isFavorite) {
        for (EnabledDisabledInterface i : onFavoriteListeners) {
            i.onEnabled(isFavorite);
        }
        for (EnabledDisabledInterface i : onNotFavoriteListeners) {
            i.onEnabled(!isFavorite);
        }
    }

    @Override
    public void update(VideoCallData.ChatUser item, int position) {
        String avatarUrl = item.getAvatarUrl();

        ImageLoader.getInstance().displayImage(API_URL_PREFIX + avatarUrl, avatar, options);

        nick.setText(item.getLogin());
        callOnOnline(item.isOnline());
        callOnFavorite(item.isFavorite());
        initControlButtons(item);
        // The localized label is looked up by key, with the string resource as fallback.
        String levelTitle = Support.getText(activity, "interface.cntTitre10", R.string.progress_item_title_level);
        // For a level of 3.5 the text is the label followed by "3.5 / 5". A whole level such as 3
        // shows as "3.0", because Double.toString is used.
        String levelText = levelTitle + " " + Double.toString(item.getLevel()) + " / 5" ;
        level.setText(levelText);
    }

}
