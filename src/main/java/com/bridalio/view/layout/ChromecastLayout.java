/*
 * Builds, in code, a status panel for a Chromecast session and refreshes it from a ChromecastData
 * snapshot. The constructor creates every child view once, so update() can write to the fields
 * without null checks. update() copies the route name, a playback-state label, the channel name
 * and the timing into the text views and the seek bar. Clicking the Reconnect view asks
 * ChromecastManager to play Channel.currentChannel again. The seek bar callbacks are implemented
 * but do nothing, so dragging the bar sends no command.
 */
package com.bridalio.view.layout;

import android.graphics.Color;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridalio.activity.MainActivity;
import com.bridalio.chromecast.ChromecastData;
import com.bridalio.chromecast.ChromecastManager;
import com.bridalio.chromecast.IChromecast;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Utils;

public class ChromecastLayout extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, IChromecast.IChromecastView, View.OnClickListener {
	MainActivity activity;
	
	int width, height;
	
	TextView tvInfo, tvTime, tvState, tvName;
	SeekBar sbTime;
	
	/**
	 * Tag set on the Reconnect view; onClick compares against it to tell that view apart from any
	 * other view clicked with this listener.
	 */
	public static final int TAG_RECONNECT = 1;
	
	public ChromecastLayout(MainActivity activity, int width, int height) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		addView();
	}
	
	/**
	 * Sibling IDs 2 to 7 are distinct, and each is set before another view's rule reads it through
	 * getId(); RelativeLayout rules find siblings by these IDs.
	 */
	private void addView() {
		RelativeLayout.LayoutParams rllp;
		
		// One 10dp value pads the whole panel and the Reconnect view, which gets a third of it
		// vertically through integer division (30px gives 10px).
		int padding = DisplayUtils.dpToPixels(10);
		setPadding(padding, padding, padding, padding);
		
		TextView tvReconnect = new TextView(activity);
		tvReconnect.setTextColor(Color.WHITE);
		tvReconnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(18));
		tvReconnect.setSingleLine();
		tvReconnect.setId(7);
		tvReconnect.setText("Reconnect");
		tvReconnect.setOnClickListener(this);
		tvReconnect.setTag(TAG_RECONNECT);
		tvReconnect.setBackgroundResource(R.drawable.bg_dark_button);
		tvReconnect.setPadding(padding, padding / 3, padding, padding / 3);
		tvReconnect.setShadowLayer(DisplayUtils.dpToPixels(2), 0.0f, 0.0f, Color.BLACK);
		// Reconnect sits at the top right, and tvInfo is placed left of it, so a long route name
		// stops short of the view.
		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(ALIGN_PARENT_RIGHT);
		addView(tvReconnect, rllp);

		tvInfo = new TextView(activity);
		tvInfo.setTextColor(Color.WHITE);
		tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(25));
		tvInfo.setSingleLine();
		tvInfo.setId(4);
		tvInfo.setShadowLayer(DisplayUtils.dpToPixels(2), 0.0f, 0.0f, Color.BLACK);
		// MATCH_PARENT combined with LEFT_OF makes tvInfo fill the width up to the Reconnect view.
		rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(LEFT_OF, tvReconnect.getId());
		addView(tvInfo, rllp);
		
		tvState = new TextView(activity);
		tvState.setTextColor(Color.WHITE);
		tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(20));
		tvState.setSingleLine();
		tvState.setId(6);
		tvState.setShadowLayer(DisplayUtils.dpToPixels(2), 0.0f, 0.0f, Color.BLACK);
		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(BELOW, tvInfo.getId());
		addView(tvState, rllp);
		
		tvName = new TextView(activity);
		tvName.setTextColor(Color.WHITE);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(18));
		// The media name may wrap to two lines and is then cut with a trailing ellipsis.
		tvName.setMaxLines(2);
		tvName.setEllipsize(TextUtils.TruncateAt.END);
		tvName.setId(5);
		tvName.setShadowLayer(DisplayUtils.dpToPixels(2), 0.0f, 0.0f, Color.BLACK);
		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(BELOW, tvState.getId());
		addView(tvName, rllp);
		
		sbTime = new SeekBar(activity);
		sbTime.setId(3);
		sbTime.setOnSeekBarChangeListener(this);
		sbTime.setThumb(DisplayUtils.createStateList(activity, R.drawable.ic_thumb_normal, R.drawable.ic_thumb_press));
		sbTime.setProgressDrawable(activity.getResources().getDrawable(R.drawable.bg_seekbar_process));
		// Extra 5dp side padding is applied only on API levels below 11; newer levels keep the
		// default padding.
		if (Device.apiLevel < 11) {
			sbTime.setPadding(DisplayUtils.dpToPixels(5), 0, DisplayUtils.dpToPixels(5), 0);
		}
		rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The seek bar is pinned to the bottom, and tvTime is anchored right-aligned directly
		// above it.
		rllp.addRule(ALIGN_PARENT_BOTTOM);
		addView(sbTime, rllp);
		
		tvTime = new TextView(activity);
		tvTime.setTextColor(0xAAFFFFFF); // Semi-transparent white
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(12));
		tvTime.setTypeface(DisplayUtils.createFont(activity, "roboto_bold.ttf"));
		tvTime.setShadowLayer(DisplayUtils.dpToPixels(1), 0, 0, Color.BLACK);
		tvTime.setId(2);
		tvTime.setGravity(Gravity.CENTER_VERTICAL);
		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(ALIGN_PARENT_RIGHT);
		rllp.addRule(ABOVE, sbTime.getId());
		addView(tvTime, rllp);
	}

	@Override
	public void onClick(View v) {
		// The instanceof test runs before the cast, so a view with no tag or a non-Integer tag is
		// ignored instead of throwing on the cast or the unboxing.
		if ((v.getTag() instanceof Integer) && (Integer) v.getTag() == TAG_RECONNECT) {
			ChromecastManager.playChannel(Channel.currentChannel);
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void update(ChromecastData media) {
		// The route from getChromecast() is read without a null check, so the snapshot must carry
		// one.
		MediaRouter.RouteInfo info = media.getChromecast();
		tvInfo.setText(info.getName());
		
		int state = media.getState(); 
		// Four player-state constants map to labels; any other value shows "Unknown".
		if (state == ChromecastManager.PLAYER_STATE_NONE) {
			tvState.setText("Idle");
		} else if (state == ChromecastManager.PLAYER_STATE_BUFFERING) {
			tvState.setText("Buffering");
		} else if (state == ChromecastManager.PLAYER_STATE_PAUSED) {
			tvState.setText("Pause");
		} else if (state == ChromecastManager.PLAYER_STATE_PLAYING) {
			tvState.setText("Now Playling");
		} else {
			tvState.setText("Unknown");
		}
		
		// A null channel shows the placeholder "Unknown Media" instead of a name.
		Channel channel = media.getChannel();
		if (channel != null) {
			tvName.setText(channel.getName());
		} else {
			tvName.setText("Unknown Media");
		}
		
		String span = Utils.convertMS(media.getDuration());
		String current = Utils.convertMS(media.getCurrent());
		
		tvTime.setText(current + " / " + span);
		// The max is set before the progress because progress is clamped to the current max: with
		// an old max of 100, a duration of 5000 and a position of 3000, setting progress first
		// would leave it at 100.
		sbTime.setMax(media.getDuration());
		sbTime.setProgress(media.getCurrent());
	}

}
