/*
 * Callback contract between a PlayEngine and the playing screen. Most members are void calls that
 * push engine state, decoded video and audio, buffering percent, video size and audio format to
 * the screen. A few queries let the screen answer back. The main, preview and record-to-HLS
 * engines each have their own update method, and each is passed the engine instance.
 */
package com.bridalio.Interface;

import android.media.AudioTrack;
import android.view.SurfaceView;

import com.synerex.livemedia.engine.PlayEngine;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * What a PlayEngine reports to the screen that plays: states, frames, audio, times and the
 * surfaces it draws on.
 */
public interface IEngine {

	void updateInterfaceForEngine(PlayEngine engine);

	void updateScreenWithData(ByteBuffer buff);

	void updateAudioWithData(byte[] buffer);

	void setVideoTimer(int timerInterval);

	void updateBufferStatus(int percent, PlayEngine engine);

	void updateVideoSizeFromEngine(int width, int height);

	void initAudioFromEngine(int samplerate, int channels, int bitPerChannel);

	void stopCurrentStream();

	void switchSoftwareDecoding(String url);

	/**
	 * This is a pull method, like getSurfaceView and getListUrlOfChannel: the engine asks the
	 * screen for its output AudioTrack rather than being given one.
	 */
	AudioTrack getAudioTrack();

	void requestRender();

	void updateInterfaceForPreviewEngine(PlayEngine engine);

	void updateStatusChannelForPreviewEngine(int statusChannel, long idChannel, Object bitmap, int width, int height);

	ArrayList<String> getListUrlOfChannel(long idChannel);

	SurfaceView getSurfaceView();

	void onUpdateMediaInfoOfLocalChannel(Object data, int width, int height, int duration, String url);

	void onUpdateDurationOfLocalChannel(String url, int duration);

	void updateInterfaceForRecordToHLSEngine(PlayEngine engine);
}
