/*
 * appendNewUser builds a new ChatUser on each call and puts it in the map under its user id.
 * getChatUsers gives access to that same map, so iteration follows the order in which ids were
 * first appended.
 */
package com.braririx.data.model.videocall;

import com.braririx.data.model.DataObject;

import java.util.LinkedHashMap;

/**
 * Chat users read from a contact list response, keyed by user id in server order. The caller
 * merges them into its VideoCallData.
 */
public class ChatUserData extends DataObject
{

    /**
     * All four values are fixed by the constructor and only read afterwards, so a changed user has
     * to be stored as a new ChatUser.
     */
    public static class ChatUser
    {
        private String login;
        private boolean favorite;
        private double level;
        private String avatarUrl;

        public ChatUser(String login, boolean favorite, double level, String avatarUrl)
        {
            this.login = login;
            this.favorite = favorite;
            this.level = level;
            this.avatarUrl = avatarUrl;
        }

        public String getLogin()
        {
            return login;
        }

        public boolean isFavorite()
        {
            return favorite;
        }

        public double getLevel()
        {
            return level;
        }

        public String getAvatarUrl()
        {
            return avatarUrl;
        }
    }

    /**
     * For example, appending ids 7 and 3 and then 7 again leaves the order 7, 3, with the second
     * user stored under 7.
     */
    private LinkedHashMap<Integer, ChatUser> chatUsers = new LinkedHashMap<Integer, ChatUser>();

    /**
     * Returns the live map.
     */
    public LinkedHashMap<Integer, ChatUser> getChatUsers()
    {
        return chatUsers;
    }

    /**
     * An id already present is replaced but keeps its position.
     */
    public void appendNewUser(int userId, String login, boolean favorite, double level, String avatarUrl)
    {
        chatUsers.put(userId, new ChatUser(login, favorite, level, avatarUrl));
    }
}
