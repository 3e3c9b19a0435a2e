/*
 * Plain holder with a no-arg constructor and getter and setter pairs. Nothing is checked, so any
 * field stays zero or null until it is set, and the time tag is kept as text, never parsed.
 */
package com.bridalio.data;

/**
 * A comment posted on a live stream.
 */
public class Chat {

	private int streamId;

	private int owner;

	private String message;

	private String timeTag;

	public Chat() {}

	public int getStreamId() {
		return streamId;
	}

	public void setStreamId(int streamId) {
		this.streamId = streamId;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(String timeTag) {
		this.timeTag = timeTag;
	}
}
