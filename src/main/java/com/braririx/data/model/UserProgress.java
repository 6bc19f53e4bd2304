/*
 * Groups a user id with a UserLevel and a TimeSpent. Both objects are created in the constructor
 * and have no setters, so getLevel and getTimeSpent never return null and callers change them in
 * place.
 */
package com.braririx.data.model;

public class UserProgress extends DataObject
{
    private long id;
    private UserLevel level;
    private TimeSpent timeSpent;

    public UserProgress()
    {
        level = new UserLevel();
        timeSpent = new TimeSpent();
    }

    public long getId()
    {
        return id;
    }

    public UserLevel getLevel()
    {
        return level;
    }

    public TimeSpent getTimeSpent()
    {
        return timeSpent;
    }

    public void setId(long id)
    {
        this.id = id;
    }

}
