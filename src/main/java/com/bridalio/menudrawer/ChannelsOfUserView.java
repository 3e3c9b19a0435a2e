/*
 * Builds a panel with a tappable header above a load-more list of another user's streams, fetched
 * PAGE_SIZE at a time. The constructor shows a loading row and asks for the first page. Each later
 * page is requested from the list's load-more callback, starting at the adapter's current row
 * count. A page shorter than PAGE_SIZE, or a failed request, stops further loading.
 */
package com.bridalio.menudrawer;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Channel;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Toast;
import com.xlib.customlistview.LoadMoreListView;

import java.util.ArrayList;

/**
 * Panel over the right drawer listing the public streams of one user, 20 at a time. A tap on a
 * stream opens its menu; the back row closes the panel.
 */
public class ChannelsOfUserView extends RelativeLayout {
	public static final int ID_CHANNELS_OF_USER = 7;
	static final int PAGE_SIZE = 20;
	/**
	 * View id of the header, so the list can be placed below it.
	 */
	static final int ID_HEADER = 1;
	MainActivity controller;
	User user;
	LoadMoreListView lvChannels;
	ListAdapter adapter;

	public ChannelsOfUserView(Context context, User user, MainActivity controller) {
		super(context);
		this.user = user;
		this.controller = controller;
		setBackgroundColor(RightMenuDrawerView.BACKGROUND);
		// Taps must not reach the drawer page under the panel.
		setClickable(true);

		int padding = DisplayUtils.dpToPixels(10);
		TextView tvHeader = new TextView(context);
		tvHeader.setId(ID_HEADER);
		tvHeader.setBackgroundColor(RightMenuDrawerView.BG_SEARCH_BAR);
		tvHeader.setGravity(Gravity.CENTER_VERTICAL);
		tvHeader.setPadding(padding * 2, 0, padding, 0);
		tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvHeader.setTypeface(Typeface.DEFAULT_BOLD);
		tvHeader.setTextColor(0xFFFFFFFF);
		tvHeader.setText("\u2039  " + context.getString(R.string.drawer_streams_by, user.getNickName()));
		tvHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header closes the panel only when the panel sits directly in a
				// RightMenuDrawerView; otherwise the tap does nothing.
				if (getParent() instanceof RightMenuDrawerView)
					((RightMenuDrawerView) getParent()).removeChannelfOfUserView();
			}
		});
		addView(tvHeader, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(50)));

		adapter = new ListAdapter(context, ID_CHANNELS_OF_USER, null, -1, -1);
		adapter.setController(controller);
		adapter.setOnItemClickListener(new IListAdapter.setOnItemClickListener() {
			@Override
			public void onClick(int typeAdapter, Object param, int index) {
				if (param instanceof Channel)
					ChannelsOfUserView.this.controller.onChannelClick((Channel) param);
			}
		});
		lvChannels = new LoadMoreListView(context);
		lvChannels.setDivider(null);
		lvChannels.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The adapter's row count is the next offset. For example, after a first full page
				// of 20 streams, the next request starts at 20.
				getChannels(adapter.getCount());
			}
		});
		lvChannels.setAdapter(adapter);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(BELOW, ID_HEADER);
		addView(lvChannels, lp);

		// The loading row shows until the first page answers, and getChannels(0) then replaces it.
		adapter.setContents(ListAdapter.STATE_LOADING);
		getChannels(0);
	}

	/**
	 * Lets the host swap in a new MainActivity. Both the stream tap handler and the adapter use
	 * the one stored here.
	 */
	public void setController(MainActivity controller) {
		this.controller = controller;
		adapter.setController(controller);
	}

	/**
	 * Fetches a page of the user's streams from startIndex; the first page replaces the list, the
	 * next ones are appended, and an empty page ends the loading.
	 */
	private void getChannels(final int startIndex) {
		final Context context = getContext();
		AsyncTask task = new AsyncTask(context);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(int command, MainActivity act, Object result) {
				// The list's loading state is ended first, whatever the result.
				lvChannels.onLoadMoreComplete();
				if (result instanceof ArrayList) {
					ArrayList<Object> channels = new ArrayList<Object>((ArrayList<Channel>) result);
					for (Object channel : channels) {
						Channel.checkFavChannel(channel);
					}
					// Fewer than PAGE_SIZE rows means no further page exists. A page of 20 keeps
					// loading enabled; a page of 7 stops it.
					if (channels.size() < PAGE_SIZE)
						lvChannels.setStopLoadMore(true);
					// Only the first page (startIndex 0) replaces the contents or shows the
					// no-stream text. Later pages are appended, and an empty later page adds
					// nothing.
					if (startIndex > 0)
						adapter.appendContents(channels);
					else if (channels.isEmpty())
						adapter.setContents(context.getString(R.string.drawer_no_stream));
					else
						adapter.setContents(channels);
				} else {
					// On failure, a later page keeps the rows already shown and shows the message
					// as a toast. A failed first page puts the message in the list instead.
					lvChannels.setStopLoadMore(true);
					if (startIndex > 0)
						Toast.show(context, String.valueOf(result), 1);
					else
						adapter.setContents(String.valueOf(result));
				}
				adapter.notifyDataSetChanged();
			}
		});
		task.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.getChannelOfOtherUser(context, user.getUserId(), startIndex, PAGE_SIZE);
			}
		});
	}
}
