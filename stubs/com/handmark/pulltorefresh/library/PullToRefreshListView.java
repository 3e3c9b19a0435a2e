/*
 * Stand-in for the Android-PullToRefresh library, which no registry serves: a ListView that is
 * refreshed by pulling it down from its top (see PullToRefreshBase).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		if (refreshableView.getCount() == 0) {
			return true;
		}
		View first = refreshableView.getChildAt(0);
		return refreshableView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= refreshableView.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}
}
