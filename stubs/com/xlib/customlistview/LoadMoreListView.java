/*
 * Stand-in for the com.xlib load-more list, which no registry serves: a ListView that asks its
 * listener for the next page when the user's scroll stops at the last row, and shows a "Loading..."
 * footer until onLoadMoreComplete(). setStopLoadMore(true) stops asking (no more pages).
 */
package com.xlib.customlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private final LinearLayout footer;
	private boolean loading;
	private boolean stopLoadMore;
	private boolean lastRowShown;

	public LoadMoreListView(Context context) {
		super(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(padding, padding, padding, padding);
		footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView label = new TextView(context);
		label.setText("Loading...");
		label.setTextColor(Color.GRAY);
		label.setPadding(padding, 0, 0, 0);
		footer.addView(label);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loading = false;
		removeFooterView(footer);
	}

	public void setStopLoadMore(boolean stop) {
		stopLoadMore = stop;
	}

	// A scroll by the user that comes to rest with the last row shown asks for the next page.
	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if (state == SCROLL_STATE_IDLE && lastRowShown && onLoadMoreListener != null && !loading
				&& !stopLoadMore) {
			loading = true;
			addFooterView(footer, null, false);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		lastRowShown = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}
}
