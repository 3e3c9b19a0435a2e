/*
 * Stand-in for the Android-PullToRefresh library, which no registry serves: plays the sound
 * added for a pull state when the list reaches that state.
 */
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;

public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

	private final Context context;
	private final HashMap<PullToRefreshBase.State, Integer> sounds = new HashMap<>();
	private MediaPlayer player;

	public SoundPullEventListener(Context context) {
		this.context = context;
	}

	public void addSoundEvent(PullToRefreshBase.State event, int resId) {
		sounds.put(event, resId);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshBase.State state) {
		Integer resId = sounds.get(state);
		if (resId == null) {
			return;
		}
		if (player != null) {
			player.release();
		}
		// create() gives null when the sound can not be played.
		player = MediaPlayer.create(context, resId);
		if (player != null) {
			player.start();
		}
	}
}
