/*
 * Java side of a native media engine: native methods drive playback, preview, recording, seeking
 * and encoding, while the plain Java methods take engine state, audio bytes, frames, media info
 * and codec data and pass them to a MainActivity delegate, usually by posting to its UI thread.
 * One shared instance lives in the static engine field, created by setEngine, which builds it with
 * the delegate and then calls init(false). Fields such as engineState, lastError and errString are
 * written just before the UI is notified, so UI code reads them from the instance it is given.
 * Stopping escalates through Handler timers: a normal stop check, then a force stop, then a kill,
 * each skipped once engineState reaches ENGINE_IDLE.
 */
package com.synerex.livemedia.engine;

import android.os.Handler;
import android.view.SurfaceView;

import com.bridalio.Interface.IHardwareDecode;
import com.bridalio.Interface.IStreamingEngineCallback;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Log;
import com.bridalio.utils.M3U_Parser;
import com.bridalio.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayEngine {
	public static final int STREAMING_FORMAT_HLS = 0;
	public static final int STREAMING_FORMAT_TS = 1;

	/**
	 * Shared instance, null until setEngine runs, so getEngine returns null before that.
	 */
	public static PlayEngine engine;
	public static IStreamingEngineCallback streamingEngineCallback = null;
	static String tag = PlayEngine.class.getName();

	public native void init(boolean bNull);

	public native void stopPreview();

	public native void playStreamURL(Object[] urls, String user,
			String password);

	public native void recordToHttpLiveStream(Object data);

	public native void exitEngine();

	public native void getThumbAndDurationVideo(String url, int tick, int last);

	public native float getCurrentDuration();

	public native float getCurrentTime();

	public native void seekTo(float position);

	public static native void setupViewPort(int x, int y, int screenW, int screenH);

	public native void disableVideo(boolean bDis);

	public native void setDecodingType(int type);

	public native void setScreenSize(int w, int h);

	public native void startPreview(long[] list_id, int width,
			int height);

	public native int getDuration(String link);

	public native void setPreviewTimeOut(int sec);

	public native void killStopEngine();

	public native void forceStopEngine();

	public native void connectTimeout();

	public native void requestSyncWhenPassthrough();

	public native Object getVideoFrameFromURL(String url, int sec, int type);

	public native void normalStopEngine();

	public native void setPauseEngine(boolean pause);

	public native String getCurrentUrl();
	/**
	 * record media stream to file
	 * @param urlSaveFile: url stream file
	 * @param urlToPlay 
	 */
	public native void startRecord(String urlToPlay,String urlSaveFile);
	
	public native void setStreamingFormat(int streamingFormat);
	
	/**
	 * Leaves delegate and hardware_decode null; the hardware methods check for null, but the
	 * methods that forward to the delegate need one set.
	 */
	public PlayEngine() {
	}

	public static PlayEngine getEngine() {
		return engine;
	}

	/**
	 * Each call replaces the shared instance with a new one, and init(false) runs only after the
	 * delegate and hardware decoder are in place.
	 */
	public static void setEngine(MainActivity delegate) {
		engine = new PlayEngine(delegate);
		engine.init(false);
	}

	public MainActivity delegate;
	/**
	 * Gates several paths: the hardware decode methods act only in ENGINE_PLAYING, the decryptUrl
	 * loop runs only in ENGINE_CONNECTING, and the stop timers act only while it is not
	 * ENGINE_IDLE.
	 */
	public int engineState = Constants.ENGINE_IDLE;
	public int duration = 0;
	public String videoCodec = null;
	public String audioCodec = null;
	public int bit_rate = 0;
	public int widthVideo = 0;
	public int heightVideo = 0;
	public int lastError = 0;
	public String errString = null;
	public static int previewingLayoutIndex = -1;
	public static Channel currentPreviewingChannel = null;
	public boolean bDrawPreviewFinish = true;
	public boolean bUpdateInterfaceFinish = true;
	final Object lockUpdate = new Object();
	/**
	 * Works with bDrawPreviewFinish so the preview callback can wait for the UI thread to finish
	 * drawing.
	 */
	final Object lockPreviewForUpdate = new Object();
	public int statePreviewEngine = 0;
	public int statusPreviewChannel = 0;
	public static int streamingEngineState = 0;
	public boolean bVideo = true;
	Handler handler = null;

	Runnable connectRun = null, forceStop = null, killStop = null;
	private boolean bRecording;

	public PlayEngine(MainActivity delegate) {
		this.delegate = delegate;
		hardware_decode = new HardwareDecode();
	}

	/**
	 * Does nothing when no shared engine exists; codec names become the text "..." rather than
	 * null.
	 */
	public static void resetMediaInfo() {
		if (engine != null) {
			engine.widthVideo = 0;
			engine.heightVideo = 0;
			engine.bit_rate = 0;
			engine.audioCodec = "...";
			engine.videoCodec = "...";
		}
	}

	public static void setStreamingEngineCallback(
			IStreamingEngineCallback streamingEngineCallback) {
		PlayEngine.streamingEngineCallback = streamingEngineCallback;
	}

	public String decryptLink(String link) {
		while (link != null && link.startsWith("live://")) {
			delegate.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					delegate.updateSatusEngine("Searching for media stream...");
				}
			});
			link = link.replaceFirst("live", "http");
			Object data = ConnectionManager.connectToServer(link, 60, 60);
			ArrayList<String> links = null;
			if (data instanceof String) {
				JSONObject obj;
				try {
					obj = new JSONObject((String) data);
					// Only a JSON reply with Result equal to "Success" yields links, and only the
					// first entry of Links is used; any other reply keeps the http link.
					if (obj.getString("Result").equals("Success")) {
						JSONArray links_json = obj.getJSONArray("Links");
						int len = links_json.length();
						links = new ArrayList<String>();
						for (int i = 0; i < len; i++) {
							links.add(links_json.getString(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (links != null && !links.isEmpty()) {
				link = links.get(0);
			}
		}
		// Since delegate is declared as MainActivity, this holds whenever delegate and link are
		// both non-null.
		if (delegate instanceof MainActivity && link != null) {
			boolean bCountine = false;
			if (link != null && link.contains("decryptUrl=")) {
				delegate.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						delegate.updateSatusEngine("Searching for media stream...");
					}
				});
				bCountine = true;
			}
			// Decrypts again while the result still carries decryptUrl=; a null result ends with
			// null, and a result without the marker is returned at once, skipping the .m3u step;
			// if the engine leaves ENGINE_CONNECTING, the loop stops with the marker still in the
			// link.
			while (bCountine && engineState == Constants.ENGINE_CONNECTING) {
				String decrypt = Utils.decryptLink(delegate, link);
				Log.i("Final decrypt url = " + decrypt);
				if (decrypt == null) {
					return null;
				} else if (!decrypt.contains("decryptUrl=")) {
					return decrypt;
				} else {
					bCountine = true;
					link = decrypt;
				}
			}
			// The extension check ignores case, and an empty playlist leaves the .m3u link
			// unchanged.
			if (link != null && link.toLowerCase().endsWith(".m3u")) {
				ArrayList<M3U_Parser.Item> arrLinks = M3U_Parser.sharedInstant().parse(
						link);
				if (arrLinks.size() > 0) {
					link = arrLinks.get(0).link;
				}
			}
		}
		return link;
	}

	public void initAudioFromEngine(int frequency, int channel, int bitPerSampel) {
		Log.i("init Audio From JNI" + frequency + " " + channel + " "
				+ bitPerSampel);

		delegate.initAudioFromEngine(frequency, channel, bitPerSampel);
	}

	/**
	 * The argument must be a byte array; a null buffer is dropped without reaching the delegate.
	 */
	void updateAudioWithData(Object buffer) {
		byte[] buff = (byte[]) buffer;
		if (buff != null)
			delegate.updateAudioWithData(buff);
	}

	void setVideoTimerFromEngine(int timerInterval) {
		delegate.setVideoTimer(timerInterval);
	}

	public void updateScreenWithData(Object obj) {
		delegate.updateScreenWithData((ByteBuffer) obj);
	}

	/**
	 * Unlike the other state updates, this stores the state in a static field and calls the
	 * callback directly on the caller's thread.
	 */
	public static void updateInterfaceForStreamingEngine(int state_streaming,
			String errorString) {
		streamingEngineState = state_streaming;
		if (streamingEngineCallback != null) {
			streamingEngineCallback.updateInterfaceForStreamingEngine(
					state_streaming, errorString);
		}
	}

	public void updateInterfaceForRecordToHLSEngine(int state_engine,
			String errorString) {
		engineState = state_engine;
		errString = errorString;
		if (delegate instanceof MainActivity) {
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateInterfaceForRecordToHLSEngine(PlayEngine.this);
				}
			});
		}
	}

	/**
	 * The fields are set before the UI runnable is posted, and the runnable reads them when it
	 * runs, so a later update that comes first will be the one shown; the caller then sleeps 500
	 * ms.
	 */
	public void updateInterfaceForEngine(int state_engine, int error,
			boolean bvideo, String errorString) {
		engineState = state_engine;
		lastError = error;
		errString = errorString;
		bVideo = bvideo;
		if (delegate instanceof MainActivity) {
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateInterfaceForEngine(PlayEngine.this);
				}
			});
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void updateVideoInfomationFromEngine(int bit_rate, int width,
			int height, String video_codec_name, String audio_codec_name) {
		Log.i("Video info: with=" + width + " height=" + height
				+ "videoCodec=" + video_codec_name);
		// Stored in units of 1024, so 2,097,152 becomes 2048.
		this.bit_rate = bit_rate / 1024;
		this.audioCodec = audio_codec_name;
		this.videoCodec = video_codec_name;
		this.widthVideo = width;
		this.heightVideo = height;
		delegate.updateVideoSizeFromEngine(width, height);
	}

	public void updateMediaInfo(Object data, int width, int height,
			int duration, String link) {
		delegate.onUpdateMediaInfoOfLocalChannel(data, width, height,
				duration, link);

	}

	public void updateDuration(String link, int duration) {
		delegate.onUpdateDurationOfLocalChannel(link, duration);

	}

	public void updateBufferStatus(int bufferStatus) {
		delegate.updateBufferStatus(bufferStatus, this);
	}

	public void stopDrawBitmapAndPlayAudio() {
		if (delegate instanceof MainActivity) {
			delegate.stopDrawBitmapAndPlayAudio();
		}
	}

	public String getRecordingFormat() {
		return Global.recordingFormat;
	}

	public boolean stringEndWith(String link, String check) {
		if (link == null || check == null)
			return false;
		return link.toLowerCase().endsWith(check.toLowerCase());
	}

	public Object getSurfaceSoftwareDecode() {
		if (delegate != null) {
			return delegate.getSurfaceSWDecode();
		}
		return null;
	}

	public void updateInterfaceForPreviewEngine(int state) {

		Log.i("previewEngine in PlayEngine");
		statePreviewEngine = state;
		if (delegate instanceof MainActivity) {
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateInterfaceForPreviewEngine(PlayEngine.this);
				}
			});
		}
	}

	/**
	 * Hands the channel status to the UI thread and blocks the caller until drawing finishes or
	 * 2000 ms pass.
	 */
	public void updateStatusChannelForPreviewEngine(final int statusChannel,
			final long idChannel, final Object data, final int width,
			final int height) {
		statusPreviewChannel = statusChannel;
		// Cleared before posting so the wait below can tell whether the UI runnable has already
		// finished.
		bDrawPreviewFinish = false;
		if (delegate instanceof MainActivity) {
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (lockPreviewForUpdate) {
						delegate.updateStatusChannelForPreviewEngine(
								statusChannel, idChannel, data, width,
								height);
						bDrawPreviewFinish = true;
						lockPreviewForUpdate.notify();
					}
				}
			});
		}
		// wait for the UI thread to finish drawing the preview
		if (!bDrawPreviewFinish) {
			synchronized (lockPreviewForUpdate) {
				// Checking the flag again under the lock avoids waiting for a notify that already
				// happened; with no delegate nothing is posted, so the full 2000 ms wait still
				// happens.
				if (!bDrawPreviewFinish)
					try {
						lockPreviewForUpdate.wait(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
		}

	}

	// get list url of preview channel
	public Object[] getListUrlOfChannel(long id) {
		// Copies the delegate's list into an Object array in the same order, and a null list
		// returns null.
		ArrayList<String> listUrl = delegate.getListUrlOfChannel(id);
		if (listUrl == null)
			return null;
		else {
			int size = listUrl.size();
			Object[] temp = new Object[size];
			for (int i = 0; i < size; i++) {
				temp[i] = listUrl.get(i);
			}
			Log.i("size of array id = " + size);
			return temp;
		}
	}

	/**
	 * Always returns null.
	 */
	public String getYouTubeLink(String link) {
		return null;
	}

	public void updateEngineStatusBar(final String statusBar) {
		if (delegate instanceof MainActivity) {
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateSatusEngine(statusBar);
				}
			});

		}
	}

	public IHardwareDecode hardware_decode;

	/**
	 * Any exception from stopping the hardware decoder is printed and swallowed, so callers
	 * continue with their switch to software decoding.
	 */
	public void stopHardwareDecode() {
		if (hardware_decode != null) {
			try {
				hardware_decode.stopHardwareDecode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void decodeAudioUseHardware(Object buffer, Object extradata,
			int sampleRate, int channelCount, String audio_codec_name) {

		// Audio goes to the hardware decoder only while playing, using the delegate's audio track.
		if (engineState == Constants.ENGINE_PLAYING && hardware_decode != null) {
			hardware_decode.audioDecode(buffer, extradata, sampleRate,
					channelCount, delegate.getAudioTrack(), audio_codec_name);
		}

	}

	/**
	 * Counts consecutive RESULT_NO_OUTPUT results, and a RESULT_RENDERED resets it.
	 */
	public int count_hardwareDecode_error = 0;

	public void decodeVideoUseHardware(Object buffer, Object extradata,
			String codecName, int width, int height) {

		if (engineState == Constants.ENGINE_PLAYING && hardware_decode != null) {
			SurfaceView sf = delegate.getSurfaceView();
			int value = -1;
			try {
				// An IllegalStateException is treated as a codec error, while any other exception
				// keeps value at -1.
				value = hardware_decode.videoDecode(buffer, extradata,
						codecName, width, height, sf);
			} catch (IllegalStateException e) {
				value = HardwareDecode.RESULT_CODEC_ERROR;
				e.printStackTrace();
			} catch (Exception evalue) {

			}
			if (value == HardwareDecode.RESULT_RENDERED) {
				count_hardwareDecode_error = 0;

			} else if (value == HardwareDecode.RESULT_NO_OUTPUT) {
				count_hardwareDecode_error += 1;
				// After 200 decodes in a row with no output, hardware decoding stops and the UI
				// thread switches to software decoding and replays Channel.currentChannel; the
				// counter restarts at zero.
				if (count_hardwareDecode_error >= 200) {
					Log.i("show switch software decode");
					count_hardwareDecode_error = 0;
					stopHardwareDecode();
					delegate.runOnUiThread(new Runnable() {
						public void run() {
							delegate.switchSoftwareDecoding(getCurrentUrl());
							delegate.playWithChannel(Channel.currentChannel);
						}
					});
				}
			} else if (value == HardwareDecode.RESULT_CODEC_ERROR)// hardware codec exception
			{
				// A codec error switches to software decoding at once, with no retry count.
				stopHardwareDecode();
				delegate.runOnUiThread(new Runnable() {
					public void run() {
						delegate.switchSoftwareDecoding(getCurrentUrl());
						delegate.playWithChannel(Channel.currentChannel);
					}
				});
			} else {
				try {
					// Any other result pauses the calling thread for 200 ms before the next
					// buffer.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The Handler is created on the first timer call and posts to that thread's looper; the
	 * runnable is reused, so stopConnectionTimer can remove it with the same object.
	 */
	public void runConnectTimer() {
		if (handler == null)
			handler = new Handler();
		if (connectRun == null) {
			connectRun = new Runnable() {
				@Override
				public void run() {
					connectTimeout();
				}
			};
		}
		// Global.connectionTimeout is in seconds, so a value of 30 posts the timeout for 30,000 ms
		// later; calling again without cancelling queues a second run.
		handler.postDelayed(connectRun, Global.connectionTimeout * 1000);
	}

	/**
	 * First step of the stop sequence: after 500 ms, if the engine is not idle, force stop and
	 * schedule the kill step.
	 */
	public void runNormalStopTimer() {
		if (handler == null)
			handler = new Handler();
		if (forceStop == null) {
			forceStop = new Runnable() {
				@Override
				public void run() {
					if (engineState != Constants.ENGINE_IDLE) {
						forceStopEngine();
						runForceStopTimer();
					}
				}
			};
		}
		handler.postDelayed(forceStop, 500);
	}

	public void runForceStopTimer() {
		Log.i("runKillStopTimer");
		if (handler == null)
			handler = new Handler();
		if (killStop == null) {
			killStop = new Runnable() {
				@Override
				public void run() {
					// The kill runs 1000 ms after the force stop, so the engine gets up to about
					// 1.5 s in total to reach ENGINE_IDLE.
					if (engineState != Constants.ENGINE_IDLE) {
						killStopEngine();
					}
				}
			};
		}
		handler.postDelayed(killStop, 1000);

	}

	/**
	 * Cancels a pending kill step; with no Handler or runnable yet, nothing is pending.
	 */
	public void removeKillThreadTimer() {
		if (handler != null && killStop != null) {
			handler.removeCallbacks(killStop);

		}
	}

	public void removeStopTimer() {
		if (handler != null && forceStop != null) {
			handler.removeCallbacks(forceStop);

		}
	}

	public void stopConnectionTimer() {
		if (handler != null && connectRun != null) {
			handler.removeCallbacks(connectRun);

		}
	}

	public static String convertUrl(String link) {
		String url = link;
		if (url.startsWith("rtsp")) {
			url = "wm" + url;

		} else if (url.startsWith("mms:")) {
			// The colon in the "mms:" test keeps "mmst" links out of this branch so they reach the
			// next one.
			url = url.replaceFirst("mms", "mmst");
		} else if (url.startsWith("mmst"))
			url = url.replaceFirst("mmst", "mmsh");
		return url;
	}

	public void requestRender() {
		delegate.requestRender();
	}

	public boolean isbRecording() {
		return bRecording;
	}

	public void setbRecording(boolean bRecording) {
		this.bRecording = bRecording;
	}

	private boolean bRecordHLS;

	public boolean isbRecordHLS() {
		return bRecordHLS;
	}

	public void setbRecordHLS(boolean bRecordHLS) {
		this.bRecordHLS = bRecordHLS;
	}
	
	public native static void encode_file(String fileName,String saveFileName);
	public native static void engine_init();
	public native static void engine_stop();
	public native static void ffmpeg_streaming_start(String outFileName,
			int forman);

	public native static void ffmpeg_write_data(byte data[]);

	// -1 means not paused
	float pausePostion = -1;

	/**
	 * pause streaming
	 * 
	 * @param playedPos
	 *            : played position
	 */
	public void pauseStream(float playedPos) {
		Log.i("pause = " + playedPos);
		pausePostion = playedPos;
	}

	/**
	 * Paused means any stored position other than -1.
	 */
	public boolean isPausing() {
		return pausePostion != -1;
	}

	/**
	 * resume paused streaming
	 */
	public void resumeStream() {
		// Seeks to the stored position and then clears it, so a second call seeks to -1.
		seekTo(pausePostion);
		pausePostion = -1;
	}
	public void setPausePostion(float pause)
	{
		pausePostion=pause;
		if(pause==-1)
			engine.seekTo(pausePostion);
		
	}

	// mp3
	public native static void mp3_init();

	public static native void initGLView(int width, int height);

	public static native void nextGLFrame();

	public native static void mp3_stop();

	public native static void mp3_bufffer_size(int size);

	public native static byte[] mp3_encode(short[] rawdata);

	// end mp3 encoder

	public native boolean isSeekable();
	
	public static native void setAudioEncodeType(int audioEncodeType);
	

}
