/*
 * A mutable holder with a getter and setter for each field, filled one field at a time. Strings
 * start null and level starts at 0.0.
 */
package com.braririx.data.model.videocall;

import com.braririx.data.model.DataObject;

/**
 * The public profile of a chat user, shown in the user details dialog.
 */
public class UserProfileInfo extends DataObject {

    private String avatarUrl;
    private String login;
    /**
     * A double, the same type as ChatUser.getLevel, so a level can be copied between the two
     * without conversion.
     */
    private double level;
    private String country;
    /**
     * communities, profile and skills are plain strings; this class gives them no further
     * structure.
     */
    private String communities;
    private String profile;
    private String skills;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCommunities() {
        return communities;
    }

    public void setCommunities(String communities) {
        this.communities = communities;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }
}
