package com.bridalio.menudrawer;

/**
 * A menu entry: left menu row or channel menu command. icon is a drawable id, -1 or 0 for none.
 */
public class Item {

	private int id;

	private String title;

	private int icon;

	public Item(int id, String title, int icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
