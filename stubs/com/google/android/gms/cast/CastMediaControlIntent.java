/*
 * Stand-in for com.google.android.gms.cast.CastMediaControlIntent (play-services-cast, which no
 * registry reached here serves): the Cast route category and the Cast extras of remote playback
 * requests, as the stand-in Cast route in MediaRouter understands them.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
	private static final String CATEGORY_CAST_REMOTE_PLAYBACK = "com.google.android.gms.cast.CATEGORY_CAST_REMOTE_PLAYBACK";

	public static final String ACTION_SYNC_STATUS = "com.google.android.gms.cast.ACTION_SYNC_STATUS";
	public static final String EXTRA_CAST_APPLICATION_ID = "com.google.android.gms.cast.EXTRA_CAST_APPLICATION_ID";
	public static final String EXTRA_CAST_RELAUNCH_APPLICATION = "com.google.android.gms.cast.EXTRA_CAST_RELAUNCH_APPLICATION";
	public static final String EXTRA_CAST_STOP_APPLICATION_WHEN_SESSION_ENDS = "com.google.android.gms.cast.EXTRA_CAST_STOP_APPLICATION_WHEN_SESSION_ENDS";
	public static final String EXTRA_DEBUG_LOGGING_ENABLED = "com.google.android.gms.cast.EXTRA_DEBUG_LOGGING_ENABLED";

	private CastMediaControlIntent() {
	}

	/** The category of Cast routes for the default receiver. */
	public static String categoryForRemotePlayback() {
		return CATEGORY_CAST_REMOTE_PLAYBACK;
	}

	/** The category of Cast routes that can run the receiver application given. */
	public static String categoryForRemotePlayback(String applicationId) {
		return CATEGORY_CAST_REMOTE_PLAYBACK + "/" + applicationId;
	}
}
