/*
 * Stand-in for com.google.android.gms.cast.MediaMetadata (play-services-cast, which no registry
 * reached here serves): the type, texts and images describing a media item to cast.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;

	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";
	public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

	private final int mediaType;
	private final Bundle values = new Bundle();
	private final ArrayList<WebImage> images = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getString(String key) {
		return values.getString(key);
	}

	public List<WebImage> getImages() {
		return images;
	}
}
