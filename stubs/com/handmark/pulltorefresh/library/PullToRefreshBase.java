/*
 * Stand-in for the Android-PullToRefresh library, which no registry serves: a vertical layout
 * holding a header above a scrolling view. Dragging down while that view is at its top pulls the
 * header open; releasing it pulled far enough refreshes (the header shows a spinner until
 * onRefreshComplete()), releasing it earlier lets it close again. Each state change is reported
 * to the pull event listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pulls only from the top and takes no pull settings from attrs in this stub, unlike the
 * Android-PullToRefresh library, whose Mode can also pull from the end and whose ptr layout
 * attributes can set it up; here the header is built in code with fixed English texts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state);
	}

	protected final T refreshableView;
	private final LinearLayout header;
	private final ProgressBar progress;
	private final TextView label;
	private final TextView lastUpdatedLabel;
	private final int refreshHeight;
	private final int touchSlop;
	private State state = State.RESET;
	private OnRefreshListener<T> onRefreshListener;
	private OnPullEventListener<T> onPullEventListener;
	private float startY;
	private boolean pulling;

	private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence text) {
			lastUpdatedLabel.setText(text);
			lastUpdatedLabel.setVisibility(text == null ? GONE : VISIBLE);
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
				getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		header.addView(progress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(refreshHeight / 4, 0, 0, 0);
		label = new TextView(context);
		label.setTextColor(Color.GRAY);
		texts.addView(label);
		lastUpdatedLabel = new TextView(context);
		lastUpdatedLabel.setTextColor(Color.GRAY);
		lastUpdatedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		lastUpdatedLabel.setVisibility(GONE);
		texts.addView(lastUpdatedLabel);
		header.addView(texts);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context);

	// True when the view shows its top, so a drag down pulls the header instead of scrolling.
	protected abstract boolean isReadyForPull();

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		onPullEventListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public void onRefreshComplete() {
		setState(State.RESET);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (state == State.REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && event.getY() - startY > touchSlop && isReadyForPull()) {
				pulling = true;
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The header opens at half the finger's travel.
			int distance = (int) Math.max(0, (event.getY() - startY) / 2);
			setHeaderHeight(distance);
			setState(distance >= refreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	private void setState(State newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		switch (newState) {
		case RESET:
			// The header vanishes at once here, unlike the library, which scrolls it closed
			// smoothly.
			header.setVisibility(GONE);
			break;
		case PULL_TO_REFRESH:
			header.setVisibility(VISIBLE);
			progress.setVisibility(GONE);
			label.setText("Pull down to refresh");
			break;
		case RELEASE_TO_REFRESH:
			label.setText("Release to refresh");
			break;
		case REFRESHING:
			setHeaderHeight(refreshHeight);
			header.setVisibility(VISIBLE);
			progress.setVisibility(VISIBLE);
			label.setText("Refreshing...");
			break;
		}
		if (onPullEventListener != null) {
			onPullEventListener.onPullEvent(this, newState);
		}
		if (newState == State.REFRESHING && onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}
}
