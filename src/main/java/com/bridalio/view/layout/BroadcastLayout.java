package com.bridalio.view.layout;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.utils.Popup;
import com.bridalio.utils.Tools;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.livemedia.streamingcamera.StreamingCameraActivity;

/**
 * Broadcast screen (layout 5): the stream to broadcast from the camera, how others watch it, and
 * the button that starts the camera screen.
 */
public class BroadcastLayout extends RelativeLayout implements View.OnClickListener {
	MainActivity activity;
	int width, height;
	Channel channel;
	TextView tvStream, tvHowToWatch;

	public BroadcastLayout(MainActivity activity, int width, int height) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		setBackgroundResource(R.color.screens_background);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.broadcast, this);

		tvStream = (TextView) findViewById(R.id.broadcast_stream);
		tvHowToWatch = (TextView) findViewById(R.id.broadcast_how_to_watch_btn);
		findViewById(R.id.broadcast_back_btn).setOnClickListener(this);
		findViewById(R.id.broadcast_start_btn).setOnClickListener(this);
		tvHowToWatch.setOnClickListener(this);
		update(null);
	}

	public void setMainActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void update(Channel channel) {
		this.channel = channel;
		if (channel != null) {
			tvStream.setText(activity.getString(R.string.broadcast_stream_format,
					channel.getName(), channel.getCode()));
			tvHowToWatch.setVisibility(View.VISIBLE);
		} else {
			tvStream.setText(R.string.broadcast_no_stream);
			tvHowToWatch.setVisibility(View.GONE);
		}
	}

	/**
	 * A known stream opens the camera screen at once and becomes the saved broadcast stream
	 * ("38"). Without one, or without a user, MainActivity's broadcast menu entry asks to log in,
	 * or picks or creates the stream.
	 */
	void startBroadcasting() {
		if (User.user == null || channel == null) {
			activity.onItemMenuClick(null, new Item(30, null, 0));
			return;
		}
		Tools.setSharedPreferences(activity, "38", channel.getCode());
		Intent intent = new Intent(activity, StreamingCameraActivity.class);
		intent.putExtra("Channel", channel);
		activity.startActivity(intent);
	}

	public void stopBroadcasting() {
		PlayEngine.engine_stop();
	}

	public void exit() {
		Popup.dismissPopup(Popup.TYPE_HELP_BROADCAST);
	}

	/**
	 * Nothing here keeps the back key; MainActivity goes home (and asks first if a broadcast runs).
	 */
	public boolean onBackPress() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.broadcast_back_btn) {
			activity.onBackPressed();
		} else if (id == R.id.broadcast_start_btn) {
			startBroadcasting();
		} else if (id == R.id.broadcast_how_to_watch_btn && channel != null) {
			Popup.showAtLocation(activity, this, channel, -1, new int[] {
					Popup.TYPE_HELP_BROADCAST, Device.width * 9 / 10,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 0, 1 });
		}
	}
}
