/*
 * Stand-in for DroidUPnP's renderer command interface (the DLNA library can't be had here): plays an
 * item on the selected renderer.
 */
package org.droidupnp.model.upnp;

import org.droidupnp.model.upnp.didl.IDIDLItem;

public interface IRendererCommand {
	void launchItem(IDIDLItem item);
}
