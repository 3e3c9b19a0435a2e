/*
 * Stand-in for DroidUPnP's wrapper of a Cling video item (the DLNA library can't be had here).
 */
package org.droidupnp.model.cling.didl;

import org.droidupnp.model.upnp.didl.IDIDLItem;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;

public class ClingVideoItem implements IDIDLItem {
	private final VideoItem item;

	public ClingVideoItem(VideoItem item) {
		this.item = item;
	}

	@Override
	public String getTitle() {
		return item.getTitle();
	}

	@Override
	public String getURI() {
		Res res = item.getFirstResource();
		return res != null ? res.getValue() : null;
	}
}
