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
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.data.Playlist;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Tools;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Tab of the videos on the device: the favourite videos, the recordings and the folders holding
 * videos, found by scanning the storage. A folder opens on a second page listing its videos.
 */
public class LocalVideoFragment extends Fragment {
	public static final int ID_LOCAL_VIDEO = 0;
	public static final int ID_FOLDER = 1;
	ViewFlipper flipper;
	ListAdapter adapterLocalVideo, adapterFolder;
	Playlist currentFolder;
	AsyncTask taskScan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity controller = (MainActivity) getActivity();
		flipper = new ViewFlipper(controller);
		IListAdapter.setOnItemClickListener onItemClick = new IListAdapter.setOnItemClickListener() {
			@Override
			public void onClick(int typeAdapter, Object param, int index) {
				if (param instanceof Channel) {
					((MainActivity) getActivity()).onChannelClick((Channel) param);
				} else if (param instanceof Playlist) {
					currentFolder = (Playlist) param;
					notifyLocalVideoChange();
					flipper.setDisplayedChild(1);
				} else if (param instanceof ListAdapter.ScanLocalVideo) {
					getLocalVideo(true);
				} else if (param instanceof ListAdapter.BackItem) {
					onBackPressed();
				}
			}
		};
		adapterLocalVideo = new ListAdapter(controller, ID_LOCAL_VIDEO, null, -1, -1);
		adapterLocalVideo.setController(controller);
		flipper.addView(adapterLocalVideo.newListView(onItemClick));

		adapterFolder = new ListAdapter(controller, ID_FOLDER, null, -1, -1);
		adapterFolder.setController(controller);
		flipper.addView(adapterFolder.newListView(onItemClick));

		getLocalVideo(false);
		return flipper;
	}

	/**
	 * Back leaves an open folder; true when it did.
	 */
	public boolean onBackPressed() {
		if (currentFolder != null) {
			currentFolder = null;
			flipper.setDisplayedChild(0);
			return true;
		}
		return false;
	}

	/**
	 * Shows the videos; refresh (or no scan yet) scans the storage first.
	 */
	public void getLocalVideo(boolean refresh) {
		if (refresh || Playlist.localPlaylists == null)
			scanLocalVideo();
		else
			notifyLocalVideoChange();
	}

	public void refreshLocalVideo(boolean rescan) {
		getLocalVideo(rescan);
	}

	public void notifyLocalVideoChange() {
		// While a scan runs the list keeps its loading row; the scan's end refreshes it.
		if (adapterLocalVideo == null || getActivity() == null || taskScan != null)
			return;
		adapterLocalVideo.setContents(Playlist.getLocalPlaylistAndFavChannelWithCategory(getActivity()));
		adapterLocalVideo.notifyDataSetChanged();
		if (currentFolder == null)
			return;
		// The open folder is looked up again by path (local playlists have no id); once it is
		// gone, emptied by deletions or a rescan, its page closes.
		Playlist folder = null;
		if (Playlist.localPlaylists != null) {
			for (Playlist playlist : Playlist.localPlaylists) {
				if (playlist.getUrl().equals(currentFolder.getUrl()))
					folder = playlist;
			}
		}
		if (folder == null) {
			onBackPressed();
			return;
		}
		currentFolder = folder;
		ArrayList<Object> rows = new ArrayList<Object>();
		rows.add(new ListAdapter.BackItem(-1, folder.getName()));
		rows.addAll(folder.getChannels());
		adapterFolder.setContents(rows);
		adapterFolder.notifyDataSetChanged();
	}

	private void scanLocalVideo() {
		if (taskScan != null)
			return;
		final Context context = getActivity();
		adapterLocalVideo.setContents(ListAdapter.STATE_LOADING);
		adapterLocalVideo.notifyDataSetChanged();
		taskScan = new AsyncTask(context);
		taskScan.setRunImmediately(true);
		taskScan.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				taskScan = null;
				ArrayList<Playlist> playlists = (ArrayList<Playlist>) result;
				// Registered here, on the UI thread, so the lists are never seen half built.
				Channel.localChannels = null;
				ArrayList<Channel> withoutDuration = new ArrayList<Channel>();
				for (Playlist playlist : playlists) {
					for (Channel channel : playlist.getChannels()) {
						Channel.addLocalChannel(channel);
						if (channel.getDurationBySecond() == -1)
							withoutDuration.add(channel);
					}
				}
				Playlist.localPlaylists = playlists;
				Channel.getFavLocalChannel(context);
				notifyLocalVideoChange();
				getMediaInfo(context, withoutDuration);
			}
		});
		taskScan.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				ArrayList<Playlist> playlists = new ArrayList<Playlist>();
				if (Constants.PATH_SDCARD != null)
					scanFolder(context, new File(Constants.PATH_SDCARD), playlists);
				return playlists;
			}
		});
	}

	/**
	 * Adds a playlist for each folder under dir that holds videos; hidden folders are skipped.
	 */
	static void scanFolder(Context context, File dir, ArrayList<Playlist> playlists) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		ArrayList<Channel> channels = getVideosOfFolder(context, dir);
		if (!channels.isEmpty()) {
			Playlist playlist = new Playlist();
			playlist.setName(dir.getName());
			// The url ends with "/" like Constants.pathRecordingFolder, which marks the recordings.
			playlist.setUrl(dir.getPath() + "/");
			playlist.setChannels(channels);
			playlist.setChannelNumber(channels.size());
			playlists.add(playlist);
		}
		for (File file : files) {
			if (file.isDirectory() && !file.getName().startsWith("."))
				scanFolder(context, file, playlists);
		}
	}

	/**
	 * The videos of one folder (files of a supported format), by name, as local streams.
	 */
	static ArrayList<Channel> getVideosOfFolder(Context context, File dir) {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		File[] files = dir.listFiles();
		if (files == null)
			return channels;
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (!file.isFile() || dot <= 0 || !Arrays.asList(Global.supportedVideoFomat).contains(name.substring(dot).toLowerCase()))
				continue;
			Channel channel = new Channel();
			channel.setType(Channel.CHANNEL_LOCAL);
			channel.setName(name.substring(0, dot));
			channel.setFormat(name.substring(dot));
			channel.setUrl(file.getPath());
			channel.setLastModified(file.lastModified());
			// Durations are saved per file path when the engine reports them.
			channel.setDurationBySecond((Integer) Tools.getSharedPreferences(context,
					"share_reference_duration", file.getPath(), -1));
			SubtitleManager.getSubtitlePath(channel);
			channels.add(channel);
		}
		return channels;
	}

	/**
	 * Asks the engine for the thumbnail and duration of each video not measured yet, in list
	 * order (tick = position, last = position of the final one); the engine reports back through
	 * MainActivity.onUpdateMediaInfoOfLocalChannel / onUpdateDurationOfLocalChannel.
	 */
	private void getMediaInfo(Context context, final ArrayList<Channel> channels) {
		final PlayEngine engine = PlayEngine.getEngine();
		if (engine == null || channels.isEmpty())
			return;
		AsyncTask task = new AsyncTask(context);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				notifyLocalVideoChange();
			}
		});
		task.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				int last = channels.size() - 1;
				for (int i = 0; i <= last; i++) {
					engine.getThumbAndDurationVideo(channels.get(i).getUrl(), i, last);
				}
				return null;
			}
		});
	}
}
