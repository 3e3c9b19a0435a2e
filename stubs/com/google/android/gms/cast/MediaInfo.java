/*
 * Stand-in for com.google.android.gms.cast.MediaInfo (play-services-cast, which no registry
 * reached here serves): the URL, content type, stream type and metadata of a media item to cast.
 */
package com.google.android.gms.cast;

public final class MediaInfo {
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String contentId;
	private String contentType;
	private int streamType;
	private MediaMetadata metadata;

	MediaInfo(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public String getContentType() {
		return contentType;
	}

	public MediaMetadata getMetadata() {
		return metadata;
	}

	public static class Builder {
		private final MediaInfo info;

		public Builder(String contentId) {
			info = new MediaInfo(contentId);
		}

		public Builder setContentType(String contentType) {
			info.contentType = contentType;
			return this;
		}

		public Builder setStreamType(int streamType) {
			info.streamType = streamType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			info.metadata = metadata;
			return this;
		}

		public MediaInfo build() {
			return info;
		}
	}
}
