/*
 * Decodes compressed packets with the platform MediaCodec, using one video decoder that renders
 * straight onto a surface and one audio decoder whose PCM goes to an AudioTrack. Each decoder is
 * built on first use and rebuilt whenever the codec type or the video size or audio format differs
 * from the cached one. H.264 streams whose extradata is an avcC record are turned into start-code
 * form, for the config and for every packet. All public methods are synchronized, so a stop can't
 * run in the middle of a decode. The static bStop flag makes both decode methods return at once
 * until it is cleared.
 */
package com.synerex.livemedia.engine;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceView;

import com.bridalio.Interface.IHardwareDecode;
import com.bridalio.utils.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Decodes the packets the native engine hands to PlayEngine with the platform MediaCodec: video
 * is rendered onto the hardware SurfaceView, audio PCM is written to the activity's AudioTrack.
 * videoDecode answers PlayEngine with 5 (a frame was rendered), 0 (no frame came out), 6 (the
 * codec can't be used) or 1 (nothing done: stopped, or the surface is not ready yet).
 */
public class HardwareDecode implements IHardwareDecode {
	public static final int RESULT_BUSY = 1;
	public static final int RESULT_NO_OUTPUT = 0;
	public static final int RESULT_RENDERED = 5;
	public static final int RESULT_CODEC_ERROR = 6;

	/**
	 * 10 ms, used when waiting for a free input buffer and for video output; audio output is
	 * polled without waiting.
	 */
	private static final long TIMEOUT_US = 10000;

	// Set by stopHardwareDecode; MainActivity clears it before each new playback.
	public static boolean bStop = false;

	/**
	 * Cached configuration that each decode call compares against to decide whether the decoder
	 * must be rebuilt.
	 */
	private MediaCodec videoCodec, audioCodec;
	/**
	 * failedAudioMime holds the audio type whose decoder threw; packets of that type are skipped
	 * until stopHardwareDecode clears it.
	 */
	private String videoMime, audioMime, failedAudioMime;
	private int videoWidth, videoHeight, audioSampleRate, audioChannels;
	// Length size of the NAL units when the stream comes in avcC (MP4) form, else 0.
	private int nalLengthSize = 0;
	private final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
	private final MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
	/**
	 * Wall-clock microseconds of the first packet queued by either decoder, or -1 before that, so
	 * timestamps of both streams count from the same origin.
	 */
	private long startTimeUs = -1;

	@Override
	public synchronized void stopHardwareDecode() {
		bStop = true;
		releaseVideo();
		releaseAudio();
		// Cleared so that the next stream tries again an audio type that failed before.
		failedAudioMime = null;
	}

	/**
	 * Queues one packet and renders at most one decoded frame, rebuilding the decoder first when
	 * the codec type or size changed.
	 */
	@Override
	public synchronized int videoDecode(Object buffer, Object extradata, String codecName,
			int width, int height, SurfaceView surfaceView) {
		if (bStop || surfaceView == null) {
			return RESULT_BUSY;
		}
		Surface surface = surfaceView.getHolder().getSurface();
		// The surface is not valid until its holder has created it; answering 1 lets the caller
		// try again later without a decoder being built.
		if (surface == null || !surface.isValid()) {
			return RESULT_BUSY;
		}
		String mime = videoMimeType(codecName);
		if (mime == null) {
			return RESULT_CODEC_ERROR;
		}
		// Example: a stream changing from 1280x720 to 640x360 releases the running decoder and
		// configures a new one for the new size.
		if (videoCodec == null || !mime.equals(videoMime) || width != videoWidth
				|| height != videoHeight) {
			releaseVideo();
			try {
				MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
				byte[] csd = toBytes(extradata);
				// Reset before looking at the new extradata, so a stream without avcC config
				// doesn't keep converting packets with an older length size.
				nalLengthSize = 0;
				// An avcC record starts with configuration version 1, while start-code extradata
				// starts with a 0 byte, so the first byte tells the two forms apart.
				if (csd != null && csd.length > 6 && csd[0] == 1
						&& MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
					// The low two bits of byte 4 hold the length size minus one; for example 0xFF
					// gives 4-byte NAL lengths.
					nalLengthSize = (csd[4] & 3) + 1;
					csd = avcConfigToAnnexB(csd);
				}
				if (csd != null && csd.length > 0) {
					format.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
				}
				videoCodec = MediaCodec.createDecoderByType(mime);
				// Configuring with the surface makes releaseOutputBuffer(index, true) draw the
				// frame on it.
				videoCodec.configure(format, surface, null, 0);
				videoCodec.start();
				// Recorded only after start succeeds; on a failure releaseVideo sets videoMime to
				// null, so the next call builds the decoder again.
				videoMime = mime;
				videoWidth = width;
				videoHeight = height;
			} catch (Exception e) {
				Log.e("HardwareDecode: no video decoder for " + codecName + ": " + e);
				releaseVideo();
				return RESULT_CODEC_ERROR;
			}
		}
		try {
			byte[] data = toBytes(buffer);
			if (data != null && nalLengthSize > 0) {
				data = lengthPrefixedToAnnexB(data, nalLengthSize);
			}
			queue(videoCodec, data);
			// Any further decoded frames stay in the codec until later calls dequeue them.
			while (true) {
				int index = videoCodec.dequeueOutputBuffer(videoInfo, TIMEOUT_US);
				if (index >= 0) {
					videoCodec.releaseOutputBuffer(index, true);
					return RESULT_RENDERED;
				}
				if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
					return RESULT_NO_OUTPUT;
				}
				// INFO_OUTPUT_FORMAT_CHANGED / INFO_OUTPUT_BUFFERS_CHANGED: ask again.
			}
		} catch (IllegalStateException e) {
			// The decoder is dropped; the next call finds videoCodec null and builds a new one.
			releaseVideo();
			return RESULT_CODEC_ERROR;
		}
	}

	/**
	 * Queues one packet, then drains all output already decoded, without waiting, into the
	 * AudioTrack.
	 */
	@Override
	public synchronized void audioDecode(Object buffer, Object extradata, int sampleRate,
			int channelCount, AudioTrack audioTrack, String audioCodecName) {
		if (bStop) {
			return;
		}
		String mime = audioMimeType(audioCodecName);
		if (mime == null || mime.equals(failedAudioMime)) {
			return;
		}
		try {
			// Any exception while building or decoding lands in the catch below, which marks the
			// type as failed.
			if (audioCodec == null || !mime.equals(audioMime) || sampleRate != audioSampleRate
					|| channelCount != audioChannels) {
				releaseAudio();
				MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, channelCount);
				byte[] csd = toBytes(extradata);
				if (csd != null && csd.length > 0) {
					format.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
				} else if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) {
					// Without an AudioSpecificConfig the AAC packets carry ADTS headers.
					format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
				}
				audioCodec = MediaCodec.createDecoderByType(mime);
				audioCodec.configure(format, null, null, 0);
				audioCodec.start();
				audioMime = mime;
				audioSampleRate = sampleRate;
				audioChannels = channelCount;
			}
			queue(audioCodec, toBytes(buffer));
			while (true) {
				// Timeout 0 only collects output that is ready now; the loop ends at
				// INFO_TRY_AGAIN_LATER, and the format and buffer change codes just loop again.
				int index = audioCodec.dequeueOutputBuffer(audioInfo, 0);
				if (index >= 0) {
					ByteBuffer out = audioCodec.getOutputBuffers()[index];
					// Empty buffers or a missing track skip the write, but the buffer is still
					// handed back below.
					if (audioInfo.size > 0 && audioTrack != null) {
						byte[] pcm = new byte[audioInfo.size];
						// clear() resets the limit to the capacity, so reading from offset copies
						// exactly size bytes; for example offset 0 and size 4096 copy 4096 bytes.
						out.clear();
						out.position(audioInfo.offset);
						out.get(pcm);
						audioTrack.write(pcm, 0, pcm.length);
					}
					audioCodec.releaseOutputBuffer(index, false);
				} else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
					break;
				}
			}
		} catch (Exception e) {
			// The audio of this stream is dropped; video goes on.
			Log.e("HardwareDecode: audio " + audioCodecName + " failed: " + e);
			failedAudioMime = mime;
			releaseAudio();
		}
	}

	/**
	 * Copies one packet into a free input buffer; a null or empty packet, or no free buffer within
	 * 10 ms, drops the packet.
	 */
	private void queue(MediaCodec codec, byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		int index = codec.dequeueInputBuffer(TIMEOUT_US);
		if (index < 0) {
			return;
		}
		// The buffer arrays (not getInputBuffer(int)) work from API 16 on, the app's minimum.
		ByteBuffer in = codec.getInputBuffers()[index];
		in.clear();
		// A packet larger than the input buffer is cut to the buffer's remaining space.
		int size = Math.min(data.length, in.remaining());
		in.put(data, 0, size);
		// Example: a packet queued 40 ms after the first one gets presentation time 40000 µs.
		long nowUs = System.nanoTime() / 1000;
		if (startTimeUs < 0) {
			startTimeUs = nowUs;
		}
		codec.queueInputBuffer(index, 0, size, nowUs - startTimeUs, 0);
	}

	private void releaseVideo() {
		if (videoCodec != null) {
			try {
				// stop() can throw when the codec is in an error state; it is ignored so that
				// release() still runs.
				videoCodec.stop();
			} catch (Exception e) {
			}
			videoCodec.release();
			videoCodec = null;
		}
		videoMime = null;
	}

	private void releaseAudio() {
		if (audioCodec != null) {
			try {
				audioCodec.stop();
			} catch (Exception e) {
			}
			audioCodec.release();
			audioCodec = null;
		}
		audioMime = null;
	}

	// The engine hands packets as a byte[] or a (direct) ByteBuffer.
	private static byte[] toBytes(Object o) {
		if (o instanceof byte[]) {
			return (byte[]) o;
		}
		if (o instanceof ByteBuffer) {
			// duplicate() leaves the caller's position and limit untouched, and rewind() copies
			// from index 0 up to the limit whatever the position was.
			ByteBuffer b = ((ByteBuffer) o).duplicate();
			b.rewind();
			byte[] bytes = new byte[b.remaining()];
			b.get(bytes);
			return bytes;
		}
		// Any other type gives null, which queue drops and which leaves csd-0 unset.
		return null;
	}

	// avcC record (MP4) -> SPS and PPS units with start codes, as MediaCodec takes them.
	private static byte[] avcConfigToAnnexB(byte[] avcC) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 5;
		for (int set = 0; set < 2 && pos < avcC.length; set++) {
			// Byte 5 holds the SPS count in its low five bits; the byte after the SPS entries
			// holds the full PPS count; for example 0xE1 means one SPS.
			int count = set == 0 ? avcC[pos++] & 0x1F : avcC[pos++] & 0xFF;
			for (int i = 0; i < count && pos + 2 <= avcC.length; i++) {
				// Each entry has a 2-byte big-endian length and then the unit.
				int len = ((avcC[pos] & 0xFF) << 8) | (avcC[pos + 1] & 0xFF);
				pos += 2;
				// A truncated entry ends the current set; the units written so far are kept.
				if (pos + len > avcC.length) {
					break;
				}
				out.write(0);
				out.write(0);
				out.write(0);
				out.write(1);
				out.write(avcC, pos, len);
				pos += len;
			}
		}
		return out.toByteArray();
	}

	/**
	 * Replaces each length field with a 4-byte start code; for example with lengthSize 4, 00 00 00
	 * 05 and five bytes become 00 00 00 01 and the same five bytes.
	 */
	private static byte[] lengthPrefixedToAnnexB(byte[] data, int lengthSize) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
		int pos = 0;
		while (pos + lengthSize <= data.length) {
			int len = 0;
			for (int i = 0; i < lengthSize; i++) {
				// Big-endian length read one byte at a time.
				len = (len << 8) | (data[pos + i] & 0xFF);
			}
			pos += lengthSize;
			// A 4-byte length with the top bit set overflows to a negative int, and a length past
			// the end stops the conversion; trailing bytes too short for a length field are
			// dropped too.
			if (len < 0 || pos + len > data.length) {
				break;
			}
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(1);
			out.write(data, pos, len);
			pos += len;
		}
		return out.toByteArray();
	}

	// Codec names as the engine (FFmpeg) reports them.
	private static String videoMimeType(String codecName) {
		if (codecName == null) {
			return null;
		}
		// Matching ignores case; a null or unknown name gives null, which videoDecode answers with
		// RESULT_CODEC_ERROR.
		String name = codecName.toLowerCase();
		if (name.equals("h264") || name.equals("avc")) {
			return MediaFormat.MIMETYPE_VIDEO_AVC;
		} else if (name.equals("hevc") || name.equals("h265")) {
			return MediaFormat.MIMETYPE_VIDEO_HEVC;
		} else if (name.equals("mpeg4")) {
			return MediaFormat.MIMETYPE_VIDEO_MPEG4;
		} else if (name.equals("mpeg2video")) {
			return MediaFormat.MIMETYPE_VIDEO_MPEG2;
		} else if (name.equals("h263")) {
			return MediaFormat.MIMETYPE_VIDEO_H263;
		} else if (name.equals("vp8")) {
			return MediaFormat.MIMETYPE_VIDEO_VP8;
		} else if (name.equals("vp9")) {
			return MediaFormat.MIMETYPE_VIDEO_VP9;
		}
		return null;
	}

	/**
	 * A null result makes audioDecode skip the packet without building a decoder.
	 */
	private static String audioMimeType(String codecName) {
		if (codecName == null) {
			return null;
		}
		String name = codecName.toLowerCase();
		if (name.equals("aac")) {
			return MediaFormat.MIMETYPE_AUDIO_AAC;
		} else if (name.equals("mp3")) {
			return MediaFormat.MIMETYPE_AUDIO_MPEG;
		} else if (name.equals("ac3")) {
			return MediaFormat.MIMETYPE_AUDIO_AC3;
		} else if (name.equals("opus")) {
			return MediaFormat.MIMETYPE_AUDIO_OPUS;
		} else if (name.equals("vorbis")) {
			return MediaFormat.MIMETYPE_AUDIO_VORBIS;
		} else if (name.equals("amr_nb")) {
			return MediaFormat.MIMETYPE_AUDIO_AMR_NB;
		}
		return null;
	}
}
