/*
 * Keeps the chat state of a video call: a map of ChatUser entries keyed by user id, an optional
 * listener told about list changes, and a role-play text. appendNewUsers adds users in bulk and
 * notifies the listener. appendNewUser adds one user without notifying, and updateChatUser edits
 * an existing entry in place, also without notifying. ChatUser is an inner class, so each user is
 * tied to the VideoCallData that created it. Its compareTo places online and favourite users ahead
 * of others.
 */
package com.braririx.data.model.videocall;

import android.app.Activity;
import android.graphics.Bitmap;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.DataObject;

import java.util.LinkedHashMap;

public class VideoCallData extends DataObject
{

    /**
     * Callback that appendNewUsers fires after it merges a batch of users into the map.
     */
    public interface ChatUserListChanged
    {
        public void onUserListChanged();
    }

    private String rolePlayText;

    /**
     * Starts with an empty user map and no listener; everything else is set afterwards through
     * setters.
     */
    public VideoCallData()
    {
        super(null);
    }


    /**
     * One participant in the chat list; a new user counts as online and intern and not favourite
     * until updateChatUser or the setters change that.
     */
    public class ChatUser implements Comparable<ChatUser>
    {

        private int userId;
        private String login;
        private boolean isFavorite;
        private boolean isOnline;
        private boolean isIntern;
        private Bitmap avatar;
        private double level;
        private String avatarUrl;
        private final String API_URL_PREFIX = Utils.getWsDomain();

        public ChatUser()
        {
            this.isFavorite = false;
            this.isOnline = true;
            this.isIntern = true;
        }

        public ChatUser(int uId, String login, String avatarUrl)
        {
            this.isFavorite = false;
            this.isOnline = true;
            this.isIntern = true;

            this.userId = uId;
            this.login = login;
            this.avatarUrl = avatarUrl;
        }

        public String getLogin()
        {
            return login;
        }

        public void setLogin(String login)
        {
            this.login = login;
        }

        public int getUserId()
        {
            return userId;
        }

        public void setUserId(int userId)
        {
            this.userId = userId;
        }

        public boolean isFavorite()
        {
            return isFavorite;
        }

        public void setFavorite(boolean isFavorite)
        {
            this.isFavorite = isFavorite;
        }

        public boolean isOnline()
        {
            return isOnline;
        }

        public void setOnline(boolean isOnline)
        {
            this.isOnline = isOnline;
        }

        public boolean isIntern()
        {
            return isIntern;
        }

        public void setIntern(boolean isIntern)
        {
            this.isIntern = isIntern;
        }

        public Bitmap getAvatar()
        {
            return avatar;
        }

        public void setAvatar(Bitmap avatar)
        {
            this.avatar = avatar;
        }

        public double getLevel()
        {
            return level;
        }

        public void setLevel(double level)
        {
            this.level = level;
        }

        public String getAvatarUrl()
        {
            return avatarUrl;
        }


        /**
         * Needs a non-null avatarUrl: the no-argument constructor leaves it null, and calling
         * isEmpty on null throws NullPointerException.
         */
        public boolean isEmptyAvatar()
        {
            return this.avatarUrl.isEmpty();
        }

        public void setAvatarUrl(String avatarUrl)
        {
            this.avatarUrl = avatarUrl;
        }

        @Override
        public int compareTo(ChatUser another)
        {
            // Two users whose favourite and online flags are the same compare equal, whatever
            // their names, ids or levels.
            if(this.isFavorite() == another.isFavorite() && this.isOnline() == another.isOnline())
                return 0;

            // Returns -1 when this user is a favourite against an offline one, is online against
            // an offline one, or is online against a non-favourite. For example, two online users
            // where only this one is a favourite give -1, while an online non-favourite against an
            // online favourite falls through to 1.
            if((this.isFavorite() && !another.isOnline) || this.isOnline && !another.isOnline() || this.isOnline() && !another.isFavorite())
                return -1;

            return 1;
        }
    }

    /**
     * Insertion-ordered, so iteration follows the order in which users were first added; putting
     * an existing id again replaces the value without moving it.
     */
    private LinkedHashMap<Integer, ChatUser> chatUsers = new LinkedHashMap<Integer, ChatUser>();

    public LinkedHashMap<Integer, ChatUser> getChatUsers()
    {
        return chatUsers;
    }

    /**
     * Swaps the whole map reference and does not notify the listener.
     */
    public void setChatUsers(LinkedHashMap<Integer, ChatUser> chatUsers)
    {
        this.chatUsers = chatUsers;
    }

    public void appendNewUsers(LinkedHashMap<Integer, ChatUser> newUsers)
    {
        // putAll overwrites the entries for ids already present, so a merge replaces those users
        // with the incoming ChatUser objects.
        this.chatUsers.putAll(newUsers);
        // Only this bulk path notifies the listener; appendNewUser and updateChatUser leave it
        // untouched.
        if(chatUserListListener != null) chatUserListListener.onUserListChanged();
    }

    public void appendNewUser(int userId, String login, String avatarUrl)
    {
        // Creates a user with default flags and replaces any entry already stored under this id.
        ChatUser loggedUser = new ChatUser(userId, login, avatarUrl);
        this.chatUsers.put(userId, loggedUser);
    }

    public void updateChatUser(int userId, String login, double level, boolean favorite, String avatarUrl, boolean isConnectedWithKeycloak)
    {
        // The id must already be in the map; otherwise get returns null and the first setter
        // throws NullPointerException.
        ChatUser loggedUser = this.chatUsers.get(userId);
        loggedUser.setLevel(level);
        loggedUser.setFavorite(favorite);
        // The last boolean argument becomes the intern flag.
        loggedUser.setIntern(isConnectedWithKeycloak);
        loggedUser.setAvatarUrl(avatarUrl);
        loggedUser.setLogin(login);
    }

    /**
     * Null until setChatUserListListener is called; while it is null, appendNewUsers skips
     * notification.
     */
    private ChatUserListChanged chatUserListListener;

    public ChatUserListChanged getChatUserListListener()
    {
        return chatUserListListener;
    }

    public void setChatUserListListener(ChatUserListChanged chatUserListListener)
    {
        this.chatUserListListener = chatUserListListener;
    }

    //todo: stringy by mohly by byt uz predpripavene v main aktivite
    public String[] getPresentationStrings(Activity activity)
    {
        // Looks up three interface texts by key and passes the same default string resource to
        // Support.getText for each one.
        return new String[]{
                Support.getText(activity, "interface.texte2", R.string.individual_lessons_default_booked_lessons),
                Support.getText(activity, "interface.texte3", R.string.individual_lessons_default_booked_lessons),
                Support.getText(activity, "interface.texte4", R.string.individual_lessons_default_booked_lessons)
        };
    }


    public String getRolePlayText()
    {
        return rolePlayText;
    }

    public void setRolePlayText(String rolePlayText)
    {
        this.rolePlayText = rolePlayText;
    }



}
