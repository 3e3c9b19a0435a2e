/*
 * Shows the videos of the recording folder in one list. The folder is read through
 * LocalVideoFragment.getVideosOfFolder into the shared Channel.recordingChannels, which
 * notifyRecordingVideoChange then displays. The folder is read only on the first creation (while
 * that list is null) or when getRecordingVideo(true) is called.
 */
package com.bridalio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.player.R;
import com.bridalio.utils.ListAdapter;

import java.io.File;

/**
 * Tab of the recordings: the videos of the recording folder.
 */
public class RecordingFragment extends Fragment {
	public static final int ID_RECORDING = 3;
	ListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity controller = (MainActivity) getActivity();
		adapter = new ListAdapter(controller, ID_RECORDING, null, -1, -1);
		adapter.setController(controller);
		ListView lvRecording = adapter.newListView(ListAdapter.playChannel(controller));
		getRecordingVideo(Channel.recordingChannels == null);
		return lvRecording;
	}

	/**
	 * Shows the recordings; refresh reads the recording folder again first.
	 */
	public void getRecordingVideo(boolean refresh) {
		// Reading the folder needs a Context, so it is skipped once the fragment is detached. The
		// display step then returns early as well.
		if (refresh && getActivity() != null)
			Channel.recordingChannels = LocalVideoFragment.getVideosOfFolder(getActivity(),
					new File(Constants.pathRecordingFolder));
		notifyRecordingVideoChange();
	}

	public void notifyRecordingVideoChange() {
		if (adapter == null || getActivity() == null)
			return;
		// A folder that was never read and an empty folder both show the no-recording text.
		if (Channel.recordingChannels == null || Channel.recordingChannels.isEmpty())
			adapter.setContents(getString(R.string.drawer_no_recording));
		else
			adapter.setContents(Channel.recordingChannels);
		adapter.notifyDataSetChanged();
	}
}
