/*
 * Stand-in for DroidUPnP's DIDL item interface (the DLNA library can't be had here): a media item
 * with the URI a renderer plays.
 */
package org.droidupnp.model.upnp.didl;

public interface IDIDLItem {
	String getTitle();

	String getURI();
}
