/*
 * Stand-in for Cling's org.fourthline.cling.support.model.item.VideoItem (Cling can't be had here):
 * a video in a DIDL listing, with its resources.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

public class VideoItem {
	private final String id;
	private final String parentID;
	private final String title;
	private final String creator;
	private final Res[] resources;

	public VideoItem(String id, String parentID, String title, String creator, Res... resources) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.creator = creator;
		this.resources = resources;
	}

	public String getTitle() {
		return title;
	}

	public Res getFirstResource() {
		return resources.length > 0 ? resources[0] : null;
	}
}
