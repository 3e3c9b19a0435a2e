/*
 * Shows the recently played streams in one list, read from Channel.getRecentChannels(). On
 * creation the list is filled from what is already held. Only when nothing is held yet are the
 * stored codes sent to the server. When that request completes, the list is read again from
 * Channel.getRecentChannels() rather than from the task's result.
 */
package com.bridalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Channel;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Tools;

import java.util.ArrayList;

/**
 * Tab of the streams played lately. Their codes are kept on the device; the streams themselves
 * are fetched from the server once.
 */
public class RecentFragment extends Fragment {
	public static final int ID_RECENT = 0;
	ListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity controller = (MainActivity) getActivity();
		adapter = new ListAdapter(controller, ID_RECENT, null, -1, -1);
		adapter.setController(controller);
		ListView lvRecent = adapter.newListView(ListAdapter.playChannel(controller));
		// Filled first from what is already held, so a later fetch only has to refresh it.
		notifyLiveStreamChange();
		if (Channel.getRecentChannels() == null)
			getRecentChannels();
		return lvRecent;
	}

	public void notifyLiveStreamChange() {
		if (adapter == null || getActivity() == null)
			return;
		ArrayList<Channel> channels = Channel.getRecentChannels();
		// A null list and an empty list both show the no-recent text instead of a blank list.
		if (channels == null || channels.isEmpty())
			adapter.setContents(getString(R.string.drawer_no_recent));
		else
			adapter.setContents(channels);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Codes of the recent streams, newest first, joined by "|" (pref "57").
	 */
	private void getRecentChannels() {
		final Context context = getActivity();
		final String codes = (String) Tools.getSharedPreferences(context, "57", null);
		// No request is made without stored codes, with an empty code string, or while offline.
		// The list then keeps what notifyLiveStreamChange already set.
		if (codes == null || codes.length() == 0 || !Tools.checkInternetConnection(context))
			return;
		AsyncTask task = new AsyncTask(context);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				// The fragment may be detached by the time the server answers; in that case
				// nothing is touched.
				if (getActivity() == null)
					return;
				// An error string goes to MainActivity.handleErrorFromServer. The list is
				// refreshed whether or not there was an error.
				if (result instanceof String)
					((MainActivity) getActivity()).handleErrorFromServer((String) result);
				notifyLiveStreamChange();
			}
		});
		task.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.getChannelsByCodes(context, codes);
			}
		});
	}
}
