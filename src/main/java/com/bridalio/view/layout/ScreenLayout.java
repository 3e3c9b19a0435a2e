package com.bridalio.view.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridalio.Interface.IMenuBar;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ThemeManager;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.DisplayUtils;
import com.synerex.livemedia.engine.PlayEngine;

import java.nio.ByteBuffer;

/**
 * The picture area of the player (HomeLayout.screen): the hardware and software surfaces the
 * engine decodes into, the poster shown while nothing plays, the status, subtitle, DLNA and media
 * info overlays, and the menu bar whose buttons go to the IMenuBar handlers.
 */
public class ScreenLayout extends RelativeLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/** The menu bar hides itself this long after it was shown while a stream plays. */
	static final int TIMEOUT_MENU_BAR = 5000;

	MainActivity activity;
	IMenuBar menuBarListener;
	Handler handler = new Handler();

	View vBackground, titleBar;
	SurfaceView surfaceViewHW, surfaceViewSW;
	LinearLayout llStatus, llMenuBar;
	TextView tvStatus, tvSubtitle, tvDLnA, tvInfo, tvTime, tvUnlock;
	TextView tvPlay, tvLock, tvZoom, tvRotate, tvInfoButton, tvChat;
	SeekBar sbVolume;
	AudioManager audioManager;

	/** The downloaded theme in use; null for the default look. */
	ThemeManager.ThemeObject theme;

	boolean bLocked = false;
	int zoomType = Global.zoomType;
	int videoWidth, videoHeight;

	/** Software frames are drawn only while this is set (decoding type 2). */
	boolean bDrawSW = false;
	Bitmap bitmapSW;
	final Object lockDrawSW = new Object();

	public ScreenLayout(MainActivity activity, IMenuBar menuBarListener) {
		super(activity);
		this.activity = activity;
		this.menuBarListener = menuBarListener;
		setBackgroundColor(Color.BLACK);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.screen, this);

		vBackground = findViewById(R.id.screen_background);
		surfaceViewHW = (SurfaceView) findViewById(R.id.screen_surface_hw);
		surfaceViewSW = (SurfaceView) findViewById(R.id.screen_surface_sw);
		llStatus = (LinearLayout) findViewById(R.id.screen_status_layout);
		tvStatus = (TextView) findViewById(R.id.screen_status_text);
		tvSubtitle = (TextView) findViewById(R.id.screen_subtitle);
		tvDLnA = (TextView) findViewById(R.id.screen_dlna);
		tvInfo = (TextView) findViewById(R.id.screen_info);
		tvUnlock = (TextView) findViewById(R.id.screen_unlock_btn);
		llMenuBar = (LinearLayout) findViewById(R.id.screen_menu_bar);
		tvTime = (TextView) findViewById(R.id.screen_time);
		sbVolume = (SeekBar) findViewById(R.id.screen_volume);
		tvPlay = (TextView) findViewById(R.id.screen_play_btn);
		tvLock = (TextView) findViewById(R.id.screen_lock_btn);
		tvZoom = (TextView) findViewById(R.id.screen_zoom_btn);
		tvRotate = (TextView) findViewById(R.id.screen_rotate_btn);
		tvInfoButton = (TextView) findViewById(R.id.screen_info_btn);
		tvChat = (TextView) findViewById(R.id.screen_chat_btn);

		setOnClickListener(this);
		tvUnlock.setOnClickListener(this);
		tvPlay.setOnClickListener(this);
		tvLock.setOnClickListener(this);
		tvZoom.setOnClickListener(this);
		tvRotate.setOnClickListener(this);
		tvInfoButton.setOnClickListener(this);
		tvChat.setOnClickListener(this);

		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		sbVolume.setOnSeekBarChangeListener(this);

		onSubtitleConfigChange();

		// MainActivity.updateVideoSizeFromEngine sends the video size with this local broadcast.
		LocalBroadcastManager.getInstance(activity).registerReceiver(videoSizeReceiver,
				new IntentFilter("UPDATE_VIDEO_DIMENSION"));
	}

	BroadcastReceiver videoSizeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			videoWidth = intent.getIntExtra("width", 0);
			videoHeight = intent.getIntExtra("height", 0);
			applyZoom();
		}
	};

	Runnable hideMenuBarRun = new Runnable() {
		@Override
		public void run() {
			hideMenuBar();
		}
	};

	Runnable applyZoomRun = new Runnable() {
		@Override
		public void run() {
			applyZoom();
		}
	};

	public SurfaceView getSurfaceViewHW() {
		return surfaceViewHW;
	}

	public Object getSurfaceSW() {
		return surfaceViewSW.getHolder().getSurface();
	}

	public void stopDrawBitmapSW() {
		synchronized (lockDrawSW) {
			bDrawSW = false;
		}
	}

	public void hideMenuBar() {
		handler.removeCallbacks(hideMenuBarRun);
		llMenuBar.setVisibility(View.GONE);
		if (Device.orientation == Device.ORIENTATION_LANDSCAPE && titleBar != null)
			titleBar.setVisibility(View.GONE);
	}

	void showMenuBar() {
		llMenuBar.setVisibility(View.VISIBLE);
		if (titleBar != null)
			titleBar.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideMenuBarRun);
		if (PlayEngine.getEngine().engineState == Constants.ENGINE_PLAYING)
			handler.postDelayed(hideMenuBarRun, TIMEOUT_MENU_BAR);
	}

	public void showStatusLayout(String text) {
		tvStatus.setText(text);
		llStatus.setVisibility(View.VISIBLE);
	}

	public void showStatusLayout(int resId) {
		showStatusLayout(activity.getString(resId));
	}

	public void hideStatusLayout() {
		llStatus.setVisibility(View.GONE);
	}

	public void showSubtitle() {
		tvSubtitle.setVisibility(View.VISIBLE);
	}

	public void hideSubtitle() {
		tvSubtitle.setText("");
		tvSubtitle.setVisibility(View.GONE);
	}

	public void updateSubtitle(String content) {
		tvSubtitle.setText(content);
	}

	public void onSubtitleConfigChange() {
		// The stored colour is an RGB value (the default is 0xFFFFFF), so it is made opaque.
		tvSubtitle.setTextColor(SubtitleManager.textColor | 0xFF000000);
		tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPixels(SubtitleManager.textSize));
		tvSubtitle.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0,
				SubtitleManager.textColorOfShadow);
		tvSubtitle.setTypeface(DisplayUtils.createFont(activity, SubtitleManager.textFont));
		int leftRight = DisplayUtils.dpToPixels(SubtitleManager.leftRightPadding);
		tvSubtitle.setPadding(leftRight, 0, leftRight,
				DisplayUtils.dpToPixels(SubtitleManager.bottomPadding));
	}

	/** The renderer plays now: its note replaces the engine's "connecting". */
	public void showDLnALayout() {
		tvDLnA.setVisibility(View.VISIBLE);
		hideStatusLayout();
	}

	public void showHideBackground(boolean show) {
		vBackground.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the surface of the current decoding type: the hardware one for type 0, the software
	 * one otherwise. Java draws the software frames itself only for type 2.
	 */
	void showSurface() {
		if (Global.decodingType == Constants.DECODING_FULL_HARDWARE) {
			surfaceViewSW.setVisibility(View.GONE);
			surfaceViewHW.setVisibility(View.VISIBLE);
		} else {
			surfaceViewHW.setVisibility(View.GONE);
			surfaceViewSW.setVisibility(View.VISIBLE);
		}
		synchronized (lockDrawSW) {
			bDrawSW = Global.decodingType == Constants.DECODING_SOFTWARE;
		}
		applyZoom();
	}

	void hideSurface() {
		stopDrawBitmapSW();
		surfaceViewHW.setVisibility(View.GONE);
		surfaceViewSW.setVisibility(View.GONE);
	}

	/**
	 * Draws one decoded frame on the software surface. The engine thread calls this; a buffer of
	 * width*height*4 bytes is taken as ARGB_8888 and one of width*height*2 bytes as RGB_565.
	 */
	void drawBitmapSW(ByteBuffer buff) {
		PlayEngine engine = PlayEngine.getEngine();
		int w = engine.widthVideo, h = engine.heightVideo;
		if (buff == null || w <= 0 || h <= 0)
			return;
		synchronized (lockDrawSW) {
			if (!bDrawSW)
				return;
			buff.rewind();
			int size = buff.remaining();
			Bitmap.Config config;
			if (size >= w * h * 4)
				config = Bitmap.Config.ARGB_8888;
			else if (size >= w * h * 2)
				config = Bitmap.Config.RGB_565;
			else
				return;
			if (bitmapSW == null || bitmapSW.getWidth() != w || bitmapSW.getHeight() != h
					|| bitmapSW.getConfig() != config) {
				bitmapSW = Bitmap.createBitmap(w, h, config);
			}
			bitmapSW.copyPixelsFromBuffer(buff);
			SurfaceHolder holder = surfaceViewSW.getHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(bitmapSW, null, new Rect(0, 0, canvas.getWidth(),
						canvas.getHeight()), null);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Sizes both surfaces for the zoom type: 0 fills the screen, 1 fills it keeping the video's
	 * aspect ratio (cropping the overflow), 2 fits the whole video inside it.
	 */
	void applyZoom() {
		int cw = getWidth(), ch = getHeight();
		RelativeLayout.LayoutParams lp;
		if (cw == 0 || ch == 0 || videoWidth <= 0 || videoHeight <= 0
				|| zoomType == Constants.ZOOM_FULL_SCREEN) {
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		} else {
			float scaleX = (float) cw / videoWidth, scaleY = (float) ch / videoHeight;
			float scale = zoomType == Constants.ZOOM_CROP ? Math.max(scaleX, scaleY)
					: Math.min(scaleX, scaleY);
			int w = (int) (videoWidth * scale), h = (int) (videoHeight * scale);
			lp = new RelativeLayout.LayoutParams(w, h);
			// Centred by margins, which turn negative when the picture is larger than the screen.
			lp.leftMargin = (cw - w) / 2;
			lp.rightMargin = cw - w - lp.leftMargin;
			lp.topMargin = (ch - h) / 2;
			lp.bottomMargin = ch - h - lp.topMargin;
		}
		surfaceViewHW.setLayoutParams(lp);
		surfaceViewSW.setLayoutParams(new RelativeLayout.LayoutParams(lp));
	}

	void lock() {
		bLocked = true;
		hideMenuBar();
		if (titleBar != null)
			titleBar.setVisibility(View.GONE);
		tvUnlock.setVisibility(View.VISIBLE);
	}

	void unlock() {
		bLocked = false;
		tvUnlock.setVisibility(View.GONE);
		showMenuBar();
	}

	void release() {
		handler.removeCallbacksAndMessages(null);
		stopDrawBitmapSW();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(videoSizeReceiver);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Layout params may not change inside a layout pass, so the new size is applied after it.
		handler.post(applyZoomRun);
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			// A tap on the picture shows or hides the menu bar, unless the screen is locked.
			if (!bLocked) {
				if (llMenuBar.getVisibility() == View.VISIBLE)
					hideMenuBar();
				else
					showMenuBar();
			}
			return;
		}
		if (v == tvPlay) {
			onPlayClick();
		} else if (v == tvLock) {
			menuBarListener.onLockScreen(v, true);
		} else if (v == tvUnlock) {
			menuBarListener.onLockScreen(v, false);
		} else if (v == tvZoom) {
			menuBarListener.onAdjustScreen(v, null);
		} else if (v == tvRotate) {
			// 0 asks for landscape, anything else for portrait.
			menuBarListener.onRotationScreen(v,
					Device.orientation == Device.ORIENTATION_PORTRAIT ? 0 : 1);
		} else if (v == tvInfoButton) {
			menuBarListener.onShowInfoVideo(v, null);
		} else if (v == tvChat) {
			menuBarListener.onShowChat(v, null);
		}
		// A button pressed keeps a shown menu bar up for another while.
		if (!bLocked && llMenuBar.getVisibility() == View.VISIBLE)
			showMenuBar();
	}

	/**
	 * Play starts the current channel again (resuming a paused local file). While a stream runs
	 * the button stops it; a local file of known length is paused at its position first.
	 */
	void onPlayClick() {
		PlayEngine engine = PlayEngine.getEngine();
		Channel channel = Channel.currentChannel;
		if (engine.engineState == Constants.ENGINE_IDLE) {
			activity.playWithChannel(channel);
		} else if (engine.engineState != Constants.ENGINE_STOPPING) {
			if (engine.engineState == Constants.ENGINE_PLAYING && channel != null
					&& channel.getType() == Channel.CHANNEL_LOCAL
					&& channel.getDurationBySecond() > 0) {
				activity.pauseCurrentStream();
			}
			activity.stopCurrentStream();
		}
	}

	/**
	 * The default look uses the app's resources; another theme uses its downloaded images.
	 */
	void applyTheme(ThemeManager.ThemeObject theme) {
		if (theme == null || ThemeManager.DEFAULT_THEME.equals(theme.getName()))
			theme = null;
		this.theme = theme;
		if (theme == null)
			llMenuBar.setBackgroundResource(R.color.screens_menu_bar);
		else
			llMenuBar.setBackgroundDrawable(Drawable.createFromPath(theme
					.pathLocal(ThemeManager.ThemeObject.kControlBg)));
		updatePoster();
		updatePlayButton();
	}

	void updatePoster() {
		if (theme == null) {
			vBackground.setBackgroundResource(R.color.screens_background);
		} else {
			String image = Device.orientation == Device.ORIENTATION_PORTRAIT
					? ThemeManager.ThemeObject.kPosterPortBg
					: ThemeManager.ThemeObject.kPosterLandBg;
			vBackground.setBackgroundDrawable(Drawable.createFromPath(theme.pathLocal(image)));
		}
	}

	/**
	 * The button reads Play while the engine is stopped and Pause while it runs.
	 */
	void updatePlayButton() {
		boolean bPlay = PlayEngine.getEngine().engineState == Constants.ENGINE_IDLE;
		tvPlay.setText(bPlay ? R.string.screen_play : R.string.screen_pause);
		if (theme == null) {
			tvPlay.setBackgroundResource(R.drawable.bg_screens_button);
		} else if (bPlay) {
			tvPlay.setBackgroundDrawable(DisplayUtils.createStateList(
					theme.pathLocal(ThemeManager.ThemeObject.kPlayNormal),
					theme.pathLocal(ThemeManager.ThemeObject.kPlayActive)));
		} else {
			tvPlay.setBackgroundDrawable(DisplayUtils.createStateList(
					theme.pathLocal(ThemeManager.ThemeObject.kPauseNormal),
					theme.pathLocal(ThemeManager.ThemeObject.kPauseActive)));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(hideMenuBarRun);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		showMenuBar();
	}
}
