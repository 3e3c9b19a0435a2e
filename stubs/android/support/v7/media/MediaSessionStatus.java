/*
 * Stand-in for android.support.v7.media.MediaSessionStatus (mediarouter-v7, which no registry
 * serves): the state of a remote playback session, carried in a Bundle by the stand-in Cast route.
 */
package android.support.v7.media;

import android.os.Bundle;

public final class MediaSessionStatus {
	public static final int SESSION_STATE_ACTIVE = 0;
	public static final int SESSION_STATE_ENDED = 1;
	public static final int SESSION_STATE_INVALIDATED = 2;

	static final String KEY_TIMESTAMP = "timestamp";
	static final String KEY_SESSION_STATE = "sessionState";

	private final Bundle bundle;

	private MediaSessionStatus(Bundle bundle) {
		this.bundle = bundle;
	}

	public static MediaSessionStatus fromBundle(Bundle bundle) {
		return bundle != null ? new MediaSessionStatus(bundle) : null;
	}

	static Bundle asBundle(int sessionState, long timestamp) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_SESSION_STATE, sessionState);
		bundle.putLong(KEY_TIMESTAMP, timestamp);
		return bundle;
	}

	public int getSessionState() {
		return bundle.getInt(KEY_SESSION_STATE, SESSION_STATE_INVALIDATED);
	}
}
