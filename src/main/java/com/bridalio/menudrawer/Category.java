/*
 * Holds a drawer list header's title and colour. The colour stays 0 until setColor is called.
 */
package com.bridalio.menudrawer;

/**
 * Header row of the drawer lists.
 */
public class Category {

	private int id;

	private String title;

	private int color;

	public Category(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
