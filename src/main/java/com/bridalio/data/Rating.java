package com.bridalio.data;

/**
 * A user's rating of a channel, with the comment given with it.
 */
public class Rating {

	private int userId;

	private int songId;

	private float rating;

	private String comment;

	public Rating() {}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
