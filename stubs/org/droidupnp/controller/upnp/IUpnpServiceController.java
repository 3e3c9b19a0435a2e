/*
 * Stand-in for DroidUPnP's service controller interface (the DLNA library can't be had here): it
 * searches the network for devices when resumed and keeps the renderer chosen to play on.
 */
package org.droidupnp.controller.upnp;

import android.app.Activity;

import org.droidupnp.model.upnp.IServiceListener;
import org.droidupnp.model.upnp.IUpnpDevice;

public interface IUpnpServiceController {
	void resume(Activity activity);

	IServiceListener getServiceListener();

	void setSelectedRenderer(IUpnpDevice renderer);

	IUpnpDevice getSelectedRenderer();
}
