package com.bridalio.data;

/**
 * A row of the "more" list popup.
 */
public class KVItem {

	private int id;

	public int getId() {
		return id;
	}
}
