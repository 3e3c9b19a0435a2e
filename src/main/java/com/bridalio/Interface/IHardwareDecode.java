package com.bridalio.Interface;

import android.media.AudioTrack;
import android.view.SurfaceView;

/**
 * Hardware decoder PlayEngine hands the encoded packets to.
 */
public interface IHardwareDecode {

	void stopHardwareDecode();

	/**
	 * Decodes one audio packet and writes the sound to audioTrack.
	 */
	void audioDecode(Object buffer, Object extradata, int sampleRate, int channelCount, AudioTrack audioTrack, String audioCodecName);

	/**
	 * Decodes one video packet onto surfaceView. Returns 5 when a frame was drawn, 0 when nothing
	 * came out, 6 when the codec failed; any other value means busy.
	 */
	int videoDecode(Object buffer, Object extradata, String codecName, int width, int height, SurfaceView surfaceView);
}
