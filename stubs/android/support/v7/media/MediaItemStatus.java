/*
 * Stand-in for android.support.v7.media.MediaItemStatus (mediarouter-v7, which no registry
 * serves): the playback state of a remote item, carried in a Bundle by the stand-in Cast route.
 */
package android.support.v7.media;

import android.os.Bundle;

public final class MediaItemStatus {
	public static final int PLAYBACK_STATE_PENDING = 0;
	public static final int PLAYBACK_STATE_PLAYING = 1;
	public static final int PLAYBACK_STATE_PAUSED = 2;
	public static final int PLAYBACK_STATE_BUFFERING = 3;
	public static final int PLAYBACK_STATE_FINISHED = 4;
	public static final int PLAYBACK_STATE_CANCELED = 5;
	public static final int PLAYBACK_STATE_INVALIDATED = 6;
	public static final int PLAYBACK_STATE_ERROR = 7;

	public static final String EXTRA_HTTP_STATUS_CODE = "android.media.status.extra.HTTP_STATUS_CODE";
	public static final String EXTRA_HTTP_RESPONSE_HEADERS = "android.media.status.extra.HTTP_RESPONSE_HEADERS";

	static final String KEY_TIMESTAMP = "timestamp";
	static final String KEY_PLAYBACK_STATE = "playbackState";
	static final String KEY_CONTENT_POSITION = "contentPosition";
	static final String KEY_CONTENT_DURATION = "contentDuration";
	static final String KEY_EXTRAS = "extras";

	private final Bundle bundle;

	private MediaItemStatus(Bundle bundle) {
		this.bundle = bundle;
	}

	public static MediaItemStatus fromBundle(Bundle bundle) {
		return bundle != null ? new MediaItemStatus(bundle) : null;
	}

	/**
	 * Replaces the real class's Builder, which this stub lacks; it writes no extras, so getExtras
	 * returns null for bundles made here.
	 */
	static Bundle asBundle(int playbackState, long timestamp, long position, long duration) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_PLAYBACK_STATE, playbackState);
		bundle.putLong(KEY_TIMESTAMP, timestamp);
		bundle.putLong(KEY_CONTENT_POSITION, position);
		bundle.putLong(KEY_CONTENT_DURATION, duration);
		return bundle;
	}

	public int getPlaybackState() {
		return bundle.getInt(KEY_PLAYBACK_STATE, PLAYBACK_STATE_ERROR);
	}

	public long getTimestamp() {
		return bundle.getLong(KEY_TIMESTAMP);
	}

	public long getContentPosition() {
		return bundle.getLong(KEY_CONTENT_POSITION, -1);
	}

	public long getContentDuration() {
		return bundle.getLong(KEY_CONTENT_DURATION, -1);
	}

	public Bundle getExtras() {
		return bundle.getBundle(KEY_EXTRAS);
	}
}
