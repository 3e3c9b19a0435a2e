/*
 * Stand-in for the Android-PullToRefresh library, which no registry serves: the pull header's
 * text that the app may set.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
