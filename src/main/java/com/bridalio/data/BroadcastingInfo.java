package com.bridalio.data;

/**
 * Figures of a live broadcast as the server reports them.
 */
public class BroadcastingInfo {

	private int bitrate;

	private int viewCount;

	public BroadcastingInfo() {}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
}
