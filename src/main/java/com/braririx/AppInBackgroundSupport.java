/*
 * Counts the visible activities of the app through the lifecycle callbacks and reports foreground
 * and background changes to one replaceable listener. A resume adds a non-ignored activity
 * instance to a set, raises the count and tells the listener false. A stop removes it, lowers the
 * count and, once the count is zero or less outside a configuration change, tells the listener
 * true. Activities of ignored classes take no part, and a resumed LoginActivity forces the count
 * to 1.
 */
package com.braririx;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import com.braririx.ui.LoginActivity;
import com.braririx.ui.WelcomeActivity;

public class AppInBackgroundSupport implements android.app.Application.ActivityLifecycleCallbacks
{
    /**
     * Matched by comparing the toString of each class with that of the activity's class, so only
     * exact classes match, not subclasses.
     */
    public Class ignoredActivitiesList[] = {LoginActivity.class, WelcomeActivity.class};

    private String current;

    private final Set<Activity> countedActivities = new HashSet<>();

    private AppInBackgroundInterface appInBackgroundListener = null;

    private int activeActivities = 0;

    public interface AppInBackgroundInterface
    {
        void onAppInBackground(boolean inBackground);
    }

    /**
     * Passing null silences the callbacks; the returned value is the count at the moment of the
     * switch.
     */
    public int setAppInBackgroundListener(AppInBackgroundInterface aibListener)
    {
        appInBackgroundListener = aibListener;
        return activeActivities;
    }

    private void callResumed()
    {
        if (appInBackgroundListener != null)
        {
            appInBackgroundListener.onAppInBackground(false);
        }
    }

    private void callInBackground()
    {
        if (appInBackgroundListener != null)
        {
            appInBackgroundListener.onAppInBackground(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        if (activity.getClass().toString().equals(LoginActivity.class.toString()))
        {
            // LoginActivity is in the ignored list, so after this reset the check below does not
            // add to it.
            activeActivities = 1;
        }
        // The same activity instance resuming again with no stop in between is not counted twice;
        // it is cleared only on stop.
        if (!isIgnored(activity) && countedActivities.add(activity))
        {
            current = activity.getClass().toString();
            activeActivities++;

            // False is sent for every newly counted activity, not only when the count rises from
            // zero.
            callResumed();
        }
    }

    private boolean isIgnored(Activity activity)
    {
        for(int k=0; k<ignoredActivitiesList.length; k++)
        {
            if (ignoredActivitiesList[k].toString().equals(activity.getClass().toString()))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        if (!isIgnored(activity))
        {
            current = "";
            // Removing an instance that was never counted changes nothing, yet the count still
            // drops, so it can go below zero; the test below uses <= 0.
            countedActivities.remove(activity);
            --activeActivities;
            // During a rotation the old instance stops while changing configuration: one counted
            // activity stops to 0 with no callback, and the recreated instance resumes to 1 and
            // reports false.
            if (activeActivities <= 0 && !activity.isChangingConfigurations())
            {
                callInBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }
}
