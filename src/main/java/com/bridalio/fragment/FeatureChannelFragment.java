/*
 * Shows the server's featured streams in one list. The view is built around a ListAdapter, a
 * loading row is shown, and a background task then asks the server for the streams. When the task
 * completes, its result replaces that loading row. Each fetched item is passed through
 * Channel.checkFavChannel before it is shown, and any result that is not a list is shown as its
 * text.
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
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.ListAdapter;

import java.util.ArrayList;

/**
 * Tab of the streams the server features.
 */
public class FeatureChannelFragment extends Fragment {
	/**
	 * Type id handed to the ListAdapter, which picks how this list's rows are drawn.
	 */
	public static final int ID_FEATURED = 5;
	ListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity controller = (MainActivity) getActivity();
		// The adapter must exist before getFeaturedChannels runs, because the fetch writes both
		// its loading row and its result into it.
		adapter = new ListAdapter(controller, ID_FEATURED, null, -1, -1);
		adapter.setController(controller);
		ListView lvFeatured = adapter.newListView(ListAdapter.playChannel(controller));
		getFeaturedChannels();
		return lvFeatured;
	}

	/**
	 * The list has no inner page, so back is never taken here.
	 */
	public boolean onBackPressed() {
		return false;
	}

	private void getFeaturedChannels() {
		final Context context = getActivity();
		// The loading row is set before the task starts, so the list is not empty while the server
		// is asked.
		adapter.setContents(ListAdapter.STATE_LOADING);
		adapter.notifyDataSetChanged();
		AsyncTask task = new AsyncTask(context);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				// Only a list counts as success. Anything else, such as an error string or null
				// (which becomes the text "null"), is shown as the list's single message row.
				if (result instanceof ArrayList) {
					for (Object channel : (ArrayList<Object>) result) {
						Channel.checkFavChannel(channel);
					}
					adapter.setContents((ArrayList<Object>) result);
				} else {
					adapter.setContents(String.valueOf(result));
				}
				adapter.notifyDataSetChanged();
			}
		});
		task.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.getFeatured(context, 0);
			}
		});
	}
}
