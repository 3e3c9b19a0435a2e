/*
 * Camera broadcast screen whose camera follows the preview surface: surfaceCreated opens it, while
 * surfaceDestroyed and onPause stop any recording and release it. The recorder field doubles as
 * the broadcast state, non-null only between a successful start and stopBroadcasting. While
 * recording, MediaRecorder holds the unlocked camera, and stopping locks it back for the preview.
 * Status changes are sent through PlayEngine to the callback this activity registers in onCreate,
 * and its handler updates the labels on the UI thread.
 */
package com.synerex.livemedia.streamingcamera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridalio.Interface.IStreamingEngineCallback;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.player.R;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;

/**
 * Camera broadcast screen for the channel given in the "Channel" extra: a camera preview with a
 * start/stop control. Start encodes camera and microphone with the broadcast settings (prefs
 * "31"-"37": camera, video bit rate, frame rate, size "WxH", audio bit rate, sample rate,
 * channels) into a file of the recordings folder; the state goes through
 * PlayEngine.updateInterfaceForStreamingEngine (2 = broadcasting, 0 = stopped). Sending the
 * stream to the edge server (channel.getPublisherUrl) is the native streaming engine's part.
 */
public class StreamingCameraActivity extends Activity implements IStreamingEngineCallback,
		SurfaceHolder.Callback {
	private Channel channel;
	private Camera camera;
	private MediaRecorder recorder;
	private SurfaceHolder holder;
	private TextView tvStatus, tvStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.streaming_camera);
		// May be null; the name and file prefix below fall back to "" and "camera".
		channel = (Channel) getIntent().getSerializableExtra("Channel");
		tvStatus = (TextView) findViewById(R.id.tv_streaming_status);
		tvStart = (TextView) findViewById(R.id.tv_streaming_start);
		((SurfaceView) findViewById(R.id.sv_streaming_camera)).getHolder().addCallback(this);

		tvStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					startBroadcasting();
				} else {
					stopBroadcasting(null);
				}
			}
		});
		View vSwitch = findViewById(R.id.tv_streaming_switch_camera);
		vSwitch.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
		vSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recorder holds the unlocked camera, so switching is refused while recording.
				if (recorder != null) {
					return;
				}
				// Example: with two cameras and id 1, (1 + 1) % 2 gives 0, and openCamera uses the
				// stored value at once.
				int next = (getCameraId() + 1) % Camera.getNumberOfCameras();
				Tools.setSharedPreferences(StreamingCameraActivity.this, "31", next);
				openCamera();
			}
		});
		// Calls its own handler directly to show the stopped state before any engine event
		// arrives.
		PlayEngine.setStreamingEngineCallback(this);
		updateInterfaceForStreamingEngine(Constants.STREAMING_IDLE, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The recorder stops first, so the camera is locked back before it is released.
		stopBroadcasting(null);
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// holder is null before surfaceCreated or after surfaceDestroyed; in that case
		// surfaceCreated opens the camera.
		if (holder != null) {
			openCamera();
		}
	}

	@Override
	protected void onDestroy() {
		// Only unregisters itself, so a callback set by another screen is kept.
		if (PlayEngine.streamingEngineCallback == this) {
			PlayEngine.setStreamingEngineCallback(null);
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		stopBroadcasting(null);
		releaseCamera();
	}

	@Override
	public void updateInterfaceForStreamingEngine(final int state, final String errorString) {
		// runOnUiThread lets the engine call this from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String name = channel != null ? channel.getName() : "";
				if (errorString != null) {
					tvStatus.setText(getString(R.string.streaming_error, name, errorString));
				} else if (state == Constants.STREAMING_PUBLISHING) {
					tvStatus.setText(getString(R.string.streaming_broadcasting, name));
				} else {
					tvStatus.setText(getString(R.string.streaming_stopped, name));
				}
				tvStart.setText(state == Constants.STREAMING_PUBLISHING ? R.string.streaming_stop : R.string.streaming_start);
				tvStart.setBackgroundColor(state == Constants.STREAMING_PUBLISHING ? 0xFFC62828 : 0xFF2E7D32);
			}
		});
	}

	private int getCameraId() {
		int id = (Integer) Tools.getSharedPreferences(this, "31", 0);
		// A stored id beyond the device's cameras falls back to 0; for example id 2 on a
		// two-camera device gives 0.
		return id < Camera.getNumberOfCameras() ? id : 0;
	}

	private void openCamera() {
		// Releasing first keeps a camera switch from holding two cameras.
		releaseCamera();
		try {
			camera = Camera.open(getCameraId());
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("Camera: " + e);
			releaseCamera();
			// camera stays null, so a later start reports that no camera is available.
			updateInterfaceForStreamingEngine(Constants.STREAMING_IDLE, getString(R.string.streaming_no_camera));
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startBroadcasting() {
		if (camera == null) {
			updateInterfaceForStreamingEngine(Constants.STREAMING_IDLE, getString(R.string.streaming_no_camera));
			return;
		}
		String size = (String) Tools.getSharedPreferences(this, "34", "640x480");
		// Example: "1280x720" gives 1280 and 720; a value without an "x" fails inside the try
		// below and is shown as an error.
		String[] wh = size.split("x");
		String code = channel != null && channel.getCode() != null ? channel.getCode() : "camera";
		File file = new File(Constants.pathRecordingFolder, code + "_" + System.currentTimeMillis()
				+ ".mp4");
		recorder = new MediaRecorder();
		try {
			// The camera must be unlocked for MediaRecorder to use it; stopBroadcasting locks it
			// again.
			camera.unlock();
			recorder.setCamera(camera);
			// MediaRecorder needs this order: sources, then output format, then encoders and their
			// settings, then prepare before start.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncodingBitRate((Integer) Tools.getSharedPreferences(this, "32", 1000000));
			recorder.setVideoFrameRate((Integer) Tools.getSharedPreferences(this, "33", 25));
			recorder.setVideoSize(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()));
			recorder.setAudioEncodingBitRate((Integer) Tools.getSharedPreferences(this, "35", 64000));
			recorder.setAudioSamplingRate((Integer) Tools.getSharedPreferences(this, "36", 44100));
			recorder.setAudioChannels((Integer) Tools.getSharedPreferences(this, "37", 1));
			recorder.setOutputFile(file.getPath());
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("Broadcast: " + e);
			// The failure path releases the recorder, relocks the camera and reports the stopped
			// state with the message.
			stopBroadcasting(e.getMessage() != null ? e.getMessage() : e.toString());
			return;
		}
		PlayEngine.updateInterfaceForStreamingEngine(Constants.STREAMING_PUBLISHING, null);
	}

	private void stopBroadcasting(String error) {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded yet.
		}
		recorder.release();
		recorder = null;
		// Locks the camera back so the preview keeps running on it.
		if (camera != null) {
			camera.lock();
		}
		PlayEngine.updateInterfaceForStreamingEngine(Constants.STREAMING_IDLE, error);
	}
}
