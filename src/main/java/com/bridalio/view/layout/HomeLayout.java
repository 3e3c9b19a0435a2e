package com.bridalio.view.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.Interface.IMenuBar;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.AdsManager;
import com.bridalio.controller.ThemeManager;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Utils;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * The player screen (layout 0 of MainActivity): the title bar with the drawer buttons and the
 * channel name, over the picture area (screen) and the stream chat panel (chatsLayout). Engine
 * callbacks from MainActivity are shown here.
 */
public class HomeLayout extends RelativeLayout implements View.OnClickListener {

	/** An interstitial asked for with a delay is shown this long afterwards. */
	static final int DELAY_ADS = 3000;

	MainActivity activity;
	int width, height;
	IMenuBar menuBarListener;
	Handler handler = new Handler();

	public ScreenLayout screen;
	public ChatsLayout chatsLayout;
	/** The cast button of the activity's layout (R.id.mrb_cast), over this screen's title bar. */
	public View mediaRouteButton;

	View titleBar;
	TextView tvTitle, tvLeftMenu, tvRightMenu;
	boolean bAudioPaused = false;

	public HomeLayout(MainActivity activity, int width, int height, IMenuBar menuBarListener) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.menuBarListener = menuBarListener;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home, this);

		titleBar = findViewById(R.id.home_title_bar);
		tvTitle = (TextView) findViewById(R.id.home_title);
		tvLeftMenu = (TextView) findViewById(R.id.home_left_menu_btn);
		tvRightMenu = (TextView) findViewById(R.id.home_right_menu_btn);
		tvLeftMenu.setOnClickListener(this);
		tvRightMenu.setOnClickListener(this);

		// The picture goes under the title bar, which lies over its top edge.
		screen = new ScreenLayout(activity, menuBarListener);
		screen.titleBar = titleBar;
		addView(screen, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		chatsLayout = new ChatsLayout(activity);
		chatsLayout.setVisibility(View.GONE);
		addView(chatsLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		mediaRouteButton = activity.findViewById(R.id.mrb_cast);

		updateCurrentChannel(Channel.currentChannel);
		onConfigurationChanged();
	}

	Runnable runShowAds = new Runnable() {
		@Override
		public void run() {
			AdsManager.showInterstitial(activity);
		}
	};

	public void updateInterfaceForEngine(PlayEngine engine) {
		switch (engine.engineState) {
		case Constants.ENGINE_IDLE:
			screen.hideSurface();
			screen.hideStatusLayout();
			screen.showHideBackground(true);
			screen.showMenuBar();
			break;
		case Constants.ENGINE_CONNECTING:
			screen.showSurface();
			screen.showStatusLayout(R.string.connecting);
			break;
		case Constants.ENGINE_PLAYING:
			screen.hideStatusLayout();
			// Without video (audio only, or video switched off) the poster stays.
			screen.showHideBackground(!engine.bVideo);
			// A paused local file goes on from where it stopped.
			if (engine.isPausing())
				engine.resumeStream();
			screen.showMenuBar();
			break;
		case Constants.ENGINE_STOPPING:
			screen.showStatusLayout(R.string.stopping);
			break;
		default:
			break;
		}
		screen.updatePlayButton();
		updateInfoVideo();
	}

	/**
	 * States of the record-to-HLS engine that feeds Chromecast and DLNA renderers. Nothing plays
	 * on this screen then, so the poster stays.
	 */
	public void updateInterfaceForEngineRecording(PlayEngine engine) {
		screen.showHideBackground(true);
		if (engine.engineState == Constants.ENGINE_IDLE)
			screen.tvDLnA.setVisibility(View.GONE);
		screen.updatePlayButton();
	}

	public void updateScreenWithData(ByteBuffer buff) {
		screen.drawBitmapSW(buff);
	}

	public void updateBufferStatus(final int percent, final PlayEngine engine) {
		// The engine reports from its own thread.
		post(new Runnable() {
			@Override
			public void run() {
				if (engine.engineState != Constants.ENGINE_PLAYING)
					return;
				if (percent >= 0 && percent < 100)
					screen.showStatusLayout(activity.getString(R.string.screen_buffering, percent));
				else if (percent >= 100)
					screen.hideStatusLayout();
			}
		});
	}

	public void setVideoTimer(final int timerInterval) {
		post(new Runnable() {
			@Override
			public void run() {
				String time = Utils.convertMS(timerInterval * 1000);
				Channel channel = Channel.currentChannel;
				if (channel != null && channel.getDurationBySecond() > 0)
					time += " / " + channel.getDurationStr();
				screen.tvTime.setText(time);
			}
		});
	}

	/**
	 * The channel about to play becomes Channel.currentChannel; its name is the title.
	 */
	public void updateCurrentChannel(Channel channel) {
		Channel.currentChannel = channel;
		if (channel != null && channel.getName() != null)
			tvTitle.setText(channel.getName());
		else
			tvTitle.setText(R.string.app_name);
		screen.tvTime.setText("");
		if (chatsLayout.getVisibility() == View.VISIBLE)
			chatsLayout.refresh();
		updateInfoVideo();
	}

	public void updateSbVolume(int volume) {
		screen.sbVolume.setProgress(volume);
	}

	public void lockScreen() {
		hideChatsLayout();
		screen.lock();
	}

	public void unlockScreen() {
		screen.unlock();
	}

	public void onAdjustScreen(int zoomType) {
		screen.zoomType = zoomType;
		screen.applyZoom();
	}

	public void showInfoVideo() {
		if (screen.tvInfo.getVisibility() == View.VISIBLE) {
			screen.tvInfo.setVisibility(View.GONE);
		} else {
			screen.tvInfo.setVisibility(View.VISIBLE);
			updateInfoVideo();
		}
	}

	void updateInfoVideo() {
		if (screen.tvInfo.getVisibility() != View.VISIBLE)
			return;
		PlayEngine engine = PlayEngine.getEngine();
		Channel channel = Channel.currentChannel;
		String name = channel != null && channel.getName() != null ? channel.getName() : "...";
		String video = engine.videoCodec != null ? engine.videoCodec : "...";
		String audio = engine.audioCodec != null ? engine.audioCodec : "...";
		screen.tvInfo.setText(activity.getString(R.string.screen_info_format, name, video,
				engine.widthVideo, engine.heightVideo, audio, engine.bit_rate));
	}

	/**
	 * The chat button shows the panel, or hides it when it is open.
	 */
	public void showChatsLayout() {
		if (chatsLayout.getVisibility() == View.VISIBLE) {
			hideChatsLayout();
		} else {
			screen.hideMenuBar();
			chatsLayout.setVisibility(View.VISIBLE);
			chatsLayout.refresh();
		}
	}

	void hideChatsLayout() {
		chatsLayout.hideKeyboard();
		chatsLayout.setVisibility(View.GONE);
	}

	/**
	 * Only a free version shows ads: an interstitial, now or after a short delay.
	 */
	public void showAds(boolean bDelay) {
		handler.removeCallbacks(runShowAds);
		if (Global.proVersionState == 0)
			handler.postDelayed(runShowAds, bDelay ? DELAY_ADS : 0);
	}

	public void setTheme(ThemeManager.ThemeObject theme) {
		Drawable header = null;
		if (theme != null && !ThemeManager.DEFAULT_THEME.equals(theme.getName())) {
			// The header image is the one optional picture of a theme.
			String path = theme.pathLocal(ThemeManager.ThemeObject.kHeaderBg);
			if (new File(path).exists())
				header = Drawable.createFromPath(path);
		}
		if (header != null)
			titleBar.setBackgroundDrawable(header);
		else
			titleBar.setBackgroundResource(R.drawable.bg_row);
		screen.applyTheme(theme);
	}

	/**
	 * Audio pauses while the user is away (home key, a call, the activity paused) and goes on
	 * when the user comes back.
	 */
	public void onUserLeaveHint() {
		AudioTrack audioTrack = activity.getAudioTrack();
		if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.pause();
			bAudioPaused = true;
		}
	}

	public void onUserComeHint() {
		if (bAudioPaused) {
			bAudioPaused = false;
			AudioTrack audioTrack = activity.getAudioTrack();
			if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
				audioTrack.play();
		}
	}

	/**
	 * In portrait the title bar always shows; in landscape it comes and goes with the menu bar.
	 * The chat panel takes the lower half in portrait and the right side in landscape.
	 */
	public void onConfigurationChanged() {
		if (Device.orientation == Device.ORIENTATION_PORTRAIT) {
			if (!screen.bLocked)
				titleBar.setVisibility(View.VISIBLE);
		} else if (screen.llMenuBar.getVisibility() != View.VISIBLE) {
			titleBar.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams lp;
		if (Device.orientation == Device.ORIENTATION_PORTRAIT) {
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Device.height / 2);
			lp.addRule(ALIGN_PARENT_BOTTOM);
		} else {
			lp = new RelativeLayout.LayoutParams(Device.width * 2 / 5, LayoutParams.MATCH_PARENT);
			lp.addRule(ALIGN_PARENT_RIGHT);
		}
		chatsLayout.setLayoutParams(lp);
		screen.updatePoster();
	}

	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		screen.release();
	}

	public boolean onBackPressed() {
		if (screen.bLocked) {
			Toast.show(activity, R.string.screen_locked, 0);
			return true;
		}
		if (chatsLayout.getVisibility() == View.VISIBLE) {
			hideChatsLayout();
			return true;
		}
		if (screen.tvInfo.getVisibility() == View.VISIBLE) {
			screen.tvInfo.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * The volume keys change the volume after this returns, so the bar reads it a moment later.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			post(new Runnable() {
				@Override
				public void run() {
					updateSbVolume(screen.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				}
			});
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == tvLeftMenu) {
			Global.onTitleClick.OnClickLeftMenu(v, null);
		} else if (v == tvRightMenu) {
			Global.onTitleClick.OnClickRightMenu(v, null);
		}
	}
}
