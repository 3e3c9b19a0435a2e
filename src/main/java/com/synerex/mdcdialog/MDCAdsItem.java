package com.synerex.mdcdialog;

import org.json.JSONObject;

/**
 * One pushed house ad, read from an entry of the server config's "push_ads" list:
 * {"id": ..., "title": ..., "description": ..., "image": banner URL, "link": URL opened on a tap}.
 */
public class MDCAdsItem {
	String id;
	String title;
	String description;
	String imageUrl;
	String link;

	MDCAdsItem(JSONObject obj) {
		link = obj.optString("link", null);
		id = obj.optString("id", link);
		title = obj.optString("title", null);
		description = obj.optString("description", title);
		imageUrl = obj.optString("image", null);
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}
}
