/*
 * Stand-in for FFmpegMediaMetadataRetriever, whose served package is native FFmpeg code that this
 * host can not load. It holds a plain android.media.MediaMetadataRetriever for local files and
 * frees it on release().
 */
package wseemann.media;

import android.media.MediaMetadataRetriever;

public class FFmpegMediaMetadataRetriever {

	private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	public void release() {
		try {
			retriever.release();
		} catch (Exception e) {
			// nothing left to free
		}
	}
}
