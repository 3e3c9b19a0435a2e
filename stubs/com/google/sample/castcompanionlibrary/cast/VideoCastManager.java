/*
 * Stand-in for com.google.sample.castcompanionlibrary.cast.VideoCastManager (the Cast Companion
 * Library, which no registry serves): the application-wide cast manager the app sets up and clears.
 * It keeps its settings and the context it is given; casting itself goes through MediaRouter's
 * stand-in Cast route.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;

public class VideoCastManager {
	public enum VolumeType {
		STREAM
	}

	private static VideoCastManager instance;

	private final String applicationId;
	private final Class<?> targetActivity;
	private final String dataNamespace;
	private Context context;
	private int features;
	private boolean stopOnDisconnect;
	private VolumeType volumeType;

	private VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
		this.context = context;
		this.applicationId = applicationId;
		this.targetActivity = targetActivity;
		this.dataNamespace = dataNamespace;
	}

	public static synchronized VideoCastManager initialize(Context context, String applicationId,
			Class<?> targetActivity, String dataNamespace) {
		if (instance == null) {
			instance = new VideoCastManager(context, applicationId, targetActivity, dataNamespace);
		}
		return instance;
	}

	public void enableFeatures(int features) {
		this.features = features;
	}

	public void setStopOnDisconnect(boolean stopOnDisconnect) {
		this.stopOnDisconnect = stopOnDisconnect;
	}

	public void setVolumeType(VolumeType volumeType) {
		this.volumeType = volumeType;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** Forgets the context if it is the one held. */
	public void clearContext(Context context) {
		if (this.context == context) {
			this.context = null;
		}
	}
}
