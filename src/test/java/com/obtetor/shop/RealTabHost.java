package com.obtetor.shop;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code. Robolectric's default ShadowTabHost adds each
 * tab's indicator to the TabHost frame instead of its TabWidget, so a FragmentTabHost's tab bar
 * stays empty (no tab can be clicked, getTabWidget().getTabCount() is 0) and the indicators are
 * drawn on top of each other over the content. Named in the @Config of the tests that use the home tab bar.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The real TabSpec, which the real TabHost.addTab needs. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
