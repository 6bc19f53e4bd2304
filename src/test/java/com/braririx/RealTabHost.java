package com.braririx;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost and TabSpec run under Robolectric (set in robolectric.properties): Robolectric's
 * default shadow keeps the tabs to itself and puts no tab indicator in the TabWidget, which the
 * app's TabView styles and the user clicks.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	/** The same for its TabSpec, which keeps its indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}
}
