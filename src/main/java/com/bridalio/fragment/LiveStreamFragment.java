package com.bridalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Tools;
import com.synerex.livemedia.engine.PlayEngine;

import java.util.ArrayList;

/**
 * Tab of the user's streams: the scheduled stream, the user's own streams and the favourites,
 * fetched from the server. A second page previews one stream or all live streams; a tap on a
 * preview opens the stream's menu.
 */
public class LiveStreamFragment extends Fragment {
	public static final int ID_LIVE_STREAM = 0;
	public static final int ID_PREVIEW = 2;
	ViewFlipper flipper;
	ListAdapter adapterLiveStream, adapterPreview;
	int currentLayout = ID_LIVE_STREAM;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity controller = (MainActivity) getActivity();
		flipper = new ViewFlipper(controller);
		IListAdapter.setOnItemClickListener onItemClick = new IListAdapter.setOnItemClickListener() {
			@Override
			public void onClick(int typeAdapter, Object param, int index) {
				MainActivity controller = (MainActivity) getActivity();
				if (param instanceof Channel) {
					if (typeAdapter == ID_PREVIEW)
						controller.onChannelPreviewClick((Channel) param);
					else
						controller.onChannelClick((Channel) param);
				} else if (param instanceof ListAdapter.AddOneStream) {
					controller.onAddOneStreamClickListener();
				} else if (param instanceof ListAdapter.BackItem) {
					showNextLayout(ID_LIVE_STREAM, null);
				}
			}
		};
		adapterLiveStream = new ListAdapter(controller, ID_LIVE_STREAM, null, -1, -1);
		adapterLiveStream.setController(controller);
		flipper.addView(adapterLiveStream.newListView(onItemClick));

		adapterPreview = new ListAdapter(controller, ID_PREVIEW, null, -1, -1);
		flipper.addView(adapterPreview.newListView(onItemClick));

		flipper.setDisplayedChild(currentLayout == ID_PREVIEW ? 1 : 0);
		// The streams are fetched here once; later fetches come from login and the refresh button.
		getLiveStream(Channel.isChannelsEmpty());
		return flipper;
	}

	/**
	 * Back closes the preview page (and stops the preview); true when it did.
	 */
	public boolean onBackPressed() {
		if (currentLayout == ID_PREVIEW) {
			showNextLayout(ID_LIVE_STREAM, null);
			return true;
		}
		return false;
	}

	/**
	 * Shows the streams; refresh fetches them from the server first (when a user is logged in).
	 */
	public void getLiveStream(boolean refresh) {
		final Context context = getActivity();
		final User user = User.user;
		if (context == null)
			return;
		if (refresh && user != null && Tools.checkInternetConnection(context)) {
			if (Global.taskGetUserChannel != null)
				Global.taskGetUserChannel.stop();
			Global.taskGetUserChannel = new AsyncTask(context);
			Global.taskGetUserChannel.setRunImmediately(true);
			Global.taskGetUserChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
				@Override
				public void onComplete(int command, MainActivity controller, Object result) {
					if (getActivity() == null)
						return;
					if (result instanceof String) {
						((MainActivity) getActivity()).handleErrorFromServer((String) result);
					} else {
						((MainActivity) getActivity()).requestUpdateLikedChannelForRecent();
					}
					notifyLiveStreamChange();
				}
			});
			Global.taskGetUserChannel.start(null, new IAsyncTask.ITask() {
				@Override
				public Object executeTask(Object param) {
					return ServerManager.getChannelsByUser(context, user.getUserId(),
							user.getToken(), user.getUserId(), 0);
				}
			});
			if (adapterLiveStream != null && Channel.isChannelsEmpty()) {
				adapterLiveStream.setContents(ListAdapter.STATE_LOADING);
				adapterLiveStream.notifyDataSetChanged();
			}
		} else {
			notifyLiveStreamChange();
		}
	}

	public void notifyLiveStreamChange() {
		// The streams belong to the logged-in user; none are shown once nobody is.
		if (User.user == null) {
			Channel.userChannels = null;
			Channel.favChannels = null;
		}
		if (adapterLiveStream == null || getActivity() == null)
			return;
		adapterLiveStream.setContents(Channel.getUserChannelWithCategory(getActivity()));
		adapterLiveStream.notifyDataSetChanged();
	}

	public void notifyPreviewChannelChange() {
		if (adapterPreview == null)
			return;
		adapterPreview.notifyDataSetChanged();
		adapterLiveStream.notifyDataSetChanged();
	}

	/**
	 * ID_PREVIEW: previews param (a Channel), or all live streams when param is null.
	 * ID_LIVE_STREAM: stops the preview and shows the streams.
	 */
	public void showNextLayout(int id, Object param) {
		MainActivity controller = (MainActivity) getActivity();
		if (flipper == null || controller == null)
			return;
		if (id == ID_PREVIEW) {
			ArrayList<Channel> channels = new ArrayList<Channel>();
			if (param instanceof Channel)
				channels.add((Channel) param);
			else
				channels = Channel.getLiveChannels();
			ArrayList<Object> rows = new ArrayList<Object>();
			rows.add(new ListAdapter.BackItem(-1, getString(R.string.drawer_preview)));
			rows.addAll(channels);
			adapterPreview.setContents(rows);
			adapterPreview.notifyDataSetChanged();
			currentLayout = ID_PREVIEW;
			flipper.setDisplayedChild(1);
			if (param instanceof Channel)
				controller.previewOneChannel(param);
			else
				controller.previewAllChannel(channels);
		} else {
			PlayEngine engine = PlayEngine.getEngine();
			if (currentLayout == ID_PREVIEW && engine != null && engine.statePreviewEngine == 1)
				engine.stopPreview();
			currentLayout = ID_LIVE_STREAM;
			flipper.setDisplayedChild(0);
			notifyLiveStreamChange();
		}
	}
}
