package com.bridalio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.dlna.main.DLnA;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IInfoLayout;
import com.bridalio.Interface.ILogin;
import com.bridalio.Interface.IMenuBar;
import com.bridalio.Interface.IRegister;
import com.bridalio.Interface.ISetting;
import com.bridalio.Interface.ITitle;
import com.bridalio.controller.AdsManager;
import com.bridalio.controller.ServerManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.data.ServerConfig;
import com.bridalio.fragment.DLnAFragment;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;
import com.bridalio.view.layout.HomeLayout;
import com.synerex.libchromecast.ChromecastController;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.mdcdialog.MDCAdsItem;
import com.synerex.mdcdialog.MDCAdsManager;
import com.synerex.mdcdialog.MDCAdsView;
import com.synerex.mdcdialog.MDCDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The main screen. It receives PlayEngine callbacks and routes audio, video, subtitles and
 * stream-state reports to the UI and the WebSocket server.
 */
public class MainActivity extends BaseActivity implements IEngine,
		IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin,
		IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener,
		AppPurchasingObserverListener, TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener, View.OnClickListener,
		FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener, WebSocketServer.WebSocketServerDelegate,
		ChromecastController.ChromecastControllerDelegate {
	final String tag = MainActivity.class.getSimpleName();
	public RightMenuDrawerView rightMenu;
	public HomeLayout homeLayout;
	Handler handler = new Handler();
	RunShowUpgrading runShowUpgrading = new RunShowUpgrading(this);
	AudioTrack audioTrack;
	boolean isSentBufferingStop = false;

	private PlayMode currentPlayMode = PlayMode.NORMAL;

	/**
	 * *********************************************************************************************************************************************
	 * ENGINE CALLBACK METHODS
	 * ********************************************
	 * ***********************************************************
	 * *****************************************
	 * ---------------------------------------------------------------
	 * function:	updateInterfaceForEngine
	 * description:	update interface for engine state
	 * parameters:	engine: PlayEngine
	 * return:	void
	 */
	@Override
	public void updateInterfaceForEngine(PlayEngine engine) {
		CLog.i(tag, "updateInterfaceFroEngine = "+engine.engineState);
		homeLayout.updateInterfaceForEngine(engine);
		CLog.i(tag, "update homeLayout done");
		switch (engine.engineState) {
		case 0:
			// A stop cancels any pending upgrade prompt and the engine's stop, kill and connection
			// timers.
			handler.removeCallbacks(runShowUpgrading);
			engine.removeStopTimer();
			engine.removeKillThreadTimer();
			engine.stopConnectionTimer();
			PlayEngine.resetMediaInfo();
			if(Channel.currentChannel.getType() == 2){
				if(engine.lastError != 0){
					Channel.currentChannel.setStatus(1);
				} else{
					// Status 2 is set only when the engine reached state 2, so the save prompt
					// appears only for a type 2 stream that actually played and then stopped
					// without an error.
					if(Channel.currentChannel.isStatus() == 2){
						Dialog dialog = Dialog.showDialog(MainActivity.this, 3, getString(R.string.config_save_channel));
						dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
	
							@Override
							public void onClickPositiveBtn(Dialog dialog, Object data) {
								dialog.dismiss();
								addOrUpdateOneStream(Channel.currentChannel.getUrl());
	
							}
	
							@Override
							public void onClickNeutralBtn(Dialog dialog, Object data) {
	
							}
	
							@Override
							public void onClickNegativeBtn(Dialog dialog, Object data) {
								dialog.dismiss();
								
							}
						});
					}
				}
			} else {
				if(Channel.currentChannel.getType() == 0){
					if(Channel.currentChannel.getChannelId() != -1){
						AsyncTask task = new AsyncTask(MainActivity.this);
						// The status is copied into a final local before the task starts, so the
						// server gets the value from the moment of stopping: 2 is sent as 1,
						// anything else as 0.
						final int status = Channel.currentChannel.isStatus();
						task.start(Channel.currentChannel.getChannelId(), new IAsyncTask.ITask() {
	
							@Override
							public Object executeTask(Object taskData) {
								ServerManager.updateViewingChannel(MainActivity.this, (Integer) taskData, status == 2 ? 1 : 0);
								return null;
							}
						});
						if(Channel.currentChannel.getType() == 0 && Channel.currentChannel.getChannelId() != -1){
							WebSocketServer.updateStreamState(getApplicationContext(),"STOPPING", String.valueOf(Channel.currentChannel.getChannelId()), Channel.currentChannel.getCode());
						}
					}
				}
			}
			
			// The next stream is started for every stop, before any error dialog is shown.
			nextStream();
			switch (engine.lastError) {
			// Errors 0 and 7 end quietly with no dialog.
			case 0:
			case 7:

				break;
			case 10:

				// DIALOG FOR USER AND PASSWORD
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final RelativeLayout rl = (RelativeLayout) inflater.inflate(
						R.layout.user_password, null);
				final EditText etUser = (EditText) rl.findViewById(R.id.et_user);
				final EditText etPassword = (EditText) rl.findViewById(R.id.et_password);
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle("Stream authentication required !");
				build.setIcon(R.drawable.ic_launcher);
				build.setView(rl);
				build.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty user name does not retry. An empty password is allowed.
								if (etUser.getText().toString().length() != 0) {
									playWithChannel(Channel.currentChannel, etUser.getText().toString(), etPassword.getText().toString());
								} else {
									Toast.show(MainActivity.this,"Missing authentication credentials",1);
								}
							}
						});
				build.setNegativeButton("Cancel", null);
				build.create().show();
				break;
			case 2:
				CLog.i(tag, "re connect");
				break;
			case 9:
				MDCDialog mdcDialog = new MDCDialog(this, 3);
				mdcDialog.setTitle("Error");
				mdcDialog.setMessage(getString(R.string.error_record));
				mdcDialog.setPositiveButton("Close", null);
				mdcDialog.setNegativeButton("Help", new MDCDialog.OnMDCDialogClickListener() {
					@Override
					public void onClick(MDCDialog dialog, TextView txtButton) {
						showNextLayout(4, null);
					}
				});
				mdcDialog.show();
				break;
			default:
				if(engine.errString != null){
					MDCDialog dialog = new MDCDialog(this, 3);
					dialog.setTitle("Error");
					dialog.setMessage(engine.errString);
					dialog.setPositiveButton("Close", null);
					dialog.show();
				}
				break;
			}
			break;
		case 1:
			// Stream state is reported over the WebSocket server only for type 0 channels with an
			// id other than -1.
			if(Channel.currentChannel.getType() == 0 && Channel.currentChannel.getChannelId() != -1){
				WebSocketServer.updateStreamState(getApplicationContext(),"CONNECTING", String.valueOf(Channel.currentChannel.getChannelId()), Channel.currentChannel.getCode());
			}
			break;
		case 2:
			Channel.currentChannel.setStatus(2);
			// Only for non-pro users, and only while the prompt has been shown at most twice. It
			// fires 120000 ms (2 minutes) into playback. Removing it first keeps a single pending
			// prompt.
			if (Global.proVersionState == 0
					&& runShowUpgrading.getnShowUpgrading() <= 2) {
				handler.removeCallbacks(runShowUpgrading);
				handler.postDelayed(runShowUpgrading, 120000);
			}
			if(Channel.currentChannel.getType() == 0 && Channel.currentChannel.getChannelId() != -1){
				WebSocketServer.updateStreamState(getApplicationContext(),"PLAYING", String.valueOf(Channel.currentChannel.getChannelId()), Channel.currentChannel.getCode());
			}
			break;

		case 3:
			engine.stopConnectionTimer();
			if (audioTrack != null) {
				// Flushing before stop discards queued samples so nothing plays after the stream
				// ends.
				audioTrack.flush();
				audioTrack.stop();
				audioTrack = null;
			}
			
			unlockScreen();
			if(Channel.currentChannel != null){
				if(Channel.currentChannel.getType() != 1){
					if(Global.proVersionState == 0){
						// Ads are shown to non-pro users only, and never for type 1 channels. A
						// queued MDC ad takes precedence over the interstitial.
						MDCAdsItem item = MDCAdsManager.shareInstant().nextAds();
						if(item != null){
							MDCAdsView mdcAdsView = new MDCAdsView(this);
							mdcAdsView.show(item);
						} else {
							AdsManager.showInterstitial(this);
						}
						
					}					
				}
			}
			if(Channel.currentChannel.getType() == 0 && Channel.currentChannel.getChannelId() != -1){
				WebSocketServer.updateStreamState(getApplicationContext(),"STOPPING", String.valueOf(Channel.currentChannel.getChannelId()), Channel.currentChannel.getCode());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void updateScreenWithData(ByteBuffer buff) {
		homeLayout.updateScreenWithData(buff);
	}

	@Override
	public void updateAudioWithData(byte[] buffer) {
		if(SubtitleManager.isSubtitleAvailable()){
			displaySubtitle();
		}
		if (audioTrack != null && buffer != null) {
			audioTrack.write(buffer, 0, buffer.length);
		}

	}

	public void displaySubtitle(){
		int mSecond = (int) (PlayEngine.getEngine().getCurrentTime() * 1000);
		// The subtitle delay is in seconds and shifts the lookup back. At 12.5 s with a delay of
		// 2, the lookup uses 12500 - 2000 = 10500 ms.
		final int delay = SubtitleManager.delay * 1000;

		final String content = SubtitleManager.getCurrentContent(mSecond - delay);
		if(content != null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(content != null){
						homeLayout.screen.updateSubtitle(content);
					}
				}
			});
			
		}
	}
	
	@Override
	public void setVideoTimer(int timerInterval) {
		homeLayout.setVideoTimer(timerInterval);
	}

	@Override
	public void updateBufferStatus(int percent, PlayEngine engine) {
		homeLayout.updateBufferStatus(percent, engine);
		Channel channel = Channel.currentChannel;
		if(channel != null){
			if(channel.getType() == 0 && channel.getChannelId() != -1){
				if(percent >= 100){
					// The flag pairs the reports: BUFFERING goes out once per stall, and only
					// while playing; BUFFERING_DONE goes out only after a BUFFERING. Negative
					// percentages send nothing.
					if(isSentBufferingStop){
						WebSocketServer.updateStreamState(getApplicationContext(),"BUFFERING_DONE", String.valueOf(channel.getChannelId()), channel.getCode());
						isSentBufferingStop = false;
					}

				} else if(percent >= 0 && percent < 100){
					if(engine.engineState == 2){
						if(!isSentBufferingStop){
							WebSocketServer.updateStreamState(getApplicationContext(),"BUFFERING", String.valueOf(channel.getChannelId()), channel.getCode());
							isSentBufferingStop = true;
						}
					}
				}
			}
		}

	}

	@Override
	public void updateVideoSizeFromEngine(final int width, final int height) {
		// The broadcast is posted to the UI thread, then the calling thread blocks for one second.
		// An interrupt only ends the wait early.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("UPDATE_VIDEO_DIMENSION");
				intent.putExtra("width", width);
				intent.putExtra("height", height);
				LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
			}
		});
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void initAudioFromEngine(int samplerate, int channels, int bit_per_channel) {
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);

		int channelConfiguration;
		int audioEncoding;
		// When this preference is set, output is forced to 16-bit stereo whatever the source
		// format.
		if (setting.getBoolean("56", false)) {
			channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
			audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			// Channel counts other than 1 or 2 fall back to stereo, and sample sizes other than 8
			// or 16 bits fall back to 16-bit.
			if (channels == 1)
				channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
			else if (channels == 2)
				channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
			else
				channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
			if(bit_per_channel == 8)
				audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
			else if(bit_per_channel == 16)
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
			else
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		}

		// If the format is unsupported, getMinBufferSize returns a negative error code and the
		// constructor throws IllegalArgumentException. audioTrack then stays null, and
		// updateAudioWithData drops all audio.
		int i = AudioTrack
				.getMinBufferSize(samplerate, channelConfiguration, audioEncoding);

		CLog.i("AudioTrack-minbufferSize: " + i);
		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
					channelConfiguration, audioEncoding, i,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			CLog.e(tag, "loi tao audioTrack");
			if(audioTrack != null){
				audioTrack.stop();
				audioTrack = null;
			}
		}

	}

	private void stopEngine() {
		handler.removeCallbacks(runUpgradeForCasting);
		PlayEngine engine = PlayEngine.getEngine();
		engine.stopConnectionTimer();
		// Hardware decoding is stopped only when decodingType is 0.
		if (Global.decodingType == 0) {
			engine.stopHardwareDecode();
		}

		// Nothing is torn down when the engine is already in state 3.
		if (engine.engineState != 3) {
			if (audioTrack != null) {
				try {
					audioTrack.flush();
					audioTrack.stop();
					audioTrack = null;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

			}
			if (engine != null) {
				if (engine.engineState != 0) {
					engine.normalStopEngine();
					// The normal stop timer is skipped while either kind of recording is active.
					if(!engine.isbRecording() && !engine.isbRecordHLS()){
						engine.runNormalStopTimer();
					}

				}
			}

		}
	}

	@Override
	public void stopCurrentStream() {
		CLog.i(tag, "stopCurrentStream");
		// Any Chromecast or DLNA session is stopped first. The local engine is always stopped
		// afterwards.
		if(currentPlayMode == PlayMode.VIA_CHROMECAST){
			ChromecastController.sharedInstant().stop();
		} else if(currentPlayMode == PlayMode.VIA_DLNA){
			if(DLnA.upnpServiceController != null){
				// DLNA casting is stopped only when the fragment tagged "fragment_1" is a
				// DLnAFragment.
				Fragment frag = getSupportFragmentManager().findFragmentByTag("fragment_1");
				if(frag instanceof DLnAFragment){
					CLog.i(tag, "find DLnAFragment");
					DLnAFragment dLnAFragment = (DLnAFragment) frag;
					dLnAFragment.stopCasting();
				}
			}
		}
		stopEngine();
	}
	
	public void stopCurrentStreamAndQuit(){
		stopCurrentStream();
		finish();
	}

	@Override
	public void switchSoftwareDecoding(String url) {
		Toast.show(MainActivity.this, R.string.switch_decoding,1);
		// Decoding type 1 is chosen when OpenGL ES 2.0 is available, otherwise type 2. Type 2 is
		// the mode whose bitmap drawing stopDrawBitmapAndPlayAudio halts.
		if (Tools.isOpenGL20Available(this)) {
			Global.decodingType = 1;
		} else {
			Global.decodingType = 2;
		}
		// add this channel to candidate software decoding
		Channel.addUrlSoftwareDecoding(url);

	}

	@Override
	public AudioTrack getAudioTrack() {
		return audioTrack;
	}

	@Override
	public void requestRender() {
	}

	@Override
	public void updateInterfaceForPreviewEngine(PlayEngine engine) {
		CLog.i(tag, "preview status =" + engine.statePreviewEngine);
		switch (engine.statePreviewEngine) {
		case 1:

			break;

		default:
			break;
		}
	}

	@Override
	public void updateStatusChannelForPreviewEngine(int statusChannel, long idChannel, Object bitmap, int width, int height) {
		Channel channel = Channel.getUserChannelsById(idChannel);
		ArrayList<Channel> channels = Channel.getUserChannel(); 
		if (channel != null) {
			CLog.i(tag, "Preview " + channel.getName() + " with status = " + statusChannel);
			channel.setPreviewingState(statusChannel);
			// At most one channel may hold preview state 3. Any other channel still in state 3 is
			// moved to 4.
			if(statusChannel == 3){
				if(channels != null){
					for (Channel aChannel : channels) {
						if(!aChannel.equals(channel)){
							if(aChannel.getPreviewingState() == 3){
								aChannel.setPreviewingState(4);
							}
						}
						
					}
				}
			}
			
			if(statusChannel == 1 || statusChannel == 2){
				// The update time is recorded per channel URL whenever a preview succeeds (1) or
				// fails (2).
				Tools.setSharedPreferences(this, "share_reference_time_update_preview", channel.getUrl(), Utils.getCurrentDate());
			}
			if(statusChannel == 1){
				// The payload must be a ByteBuffer holding width*height*4 bytes for ARGB_8888, so
				// 320x180 needs 230400 bytes. A smaller buffer makes copyPixelsFromBuffer throw.
				Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				ByteBuffer buffer = (ByteBuffer) bitmap;
				bm.copyPixelsFromBuffer(buffer);
				String path = channel.getThumbPath();
				File file = new File(path);
				// The old thumbnail is deleted before saving. The image cache entry is cleared
				// afterwards so views reload the new file.
				if(file.exists()){
					file.delete();
				}
				Tools.saveImage(bm, path);
				UrlImageViewHelper.cleanFile(this, channel.getThumbPath());
				
			} else if(statusChannel == 2){
				File file = new File(channel.getThumbPath());
				if(file.exists()){
					file.delete();
				}
				
			}

			Fragment frag = rightMenu.getFragment(1);
			if(frag instanceof LiveStreamFragment){
				LiveStreamFragment f = (LiveStreamFragment) frag;
				f.notifyPreviewChannelChange();
			}
		}
	}

	@Override
	public ArrayList<String> getListUrlOfChannel(long idChannel) {
		ArrayList<String> result = new ArrayList<String>();
		Channel channel = Channel.getUserChannelsById(idChannel);
		if (channel != null) {
			result.add(channel.getUrl());
		} else {
			// An unknown id yields null rather than an empty list.
			result = null;
		}
		return result;
	}

	@Override
	public SurfaceView getSurfaceView() {
		return homeLayout.screen.getSurfaceViewHW();
	}

	public Object getSurfaceSWDecode() {
		return homeLayout.screen.getSurfaceSW();
	}

	public void stopDrawBitmapAndPlayAudio() {
		CLog.i(tag, "stop draw bitmap is called form ENGINE");
		if (homeLayout != null) {
			if (Global.decodingType == 2)
				homeLayout.screen.stopDrawBitmapSW();
		}
		if(audioTrack != null){

			try {
				audioTrack.flush();
				audioTrack.stop();
				audioTrack = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void shareAppOnFacebook(){
		String name = getString(com.synerex.mdcdialog.R.string.app_name);
		String msg = getString(R.string.txt_share_app);
		String link = null;
		// The vendor match is exact and case-sensitive. Any other vendor gets the market URL.
		if(Device.deviceVendor.equals("samsung"))
			link = "http://apps.samsung.com/mercury/topApps/topAppsDetail.as?productId=YOUR_PRODUCT_ID";
		else{
			link = ServerConfig.marketUrl;
		}
		String urlImage = "http://static.example/images/icon_256.png";
		facebookUtils.postStatus(new FacebookUtils.FACEBOOK_STATUS(name, msg, link, urlImage));
	}
	

}
