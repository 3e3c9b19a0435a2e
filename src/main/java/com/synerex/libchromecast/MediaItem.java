package com.synerex.libchromecast;

/**
 * A media item to cast: its URL and content type, and the title, subtitle, studio and image shown
 * by the receiver.
 */
public class MediaItem {
	private String url;
	private String title;
	private String subtitle;
	private String imageUrl;
	private String mimeType;
	private String studio;

	public MediaItem(String url, String title, String subtitle, String imageUrl, String mimeType, String studio) {
		this.url = url;
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
		this.mimeType = mimeType;
		this.studio = studio;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getStudio() {
		return studio;
	}
}
