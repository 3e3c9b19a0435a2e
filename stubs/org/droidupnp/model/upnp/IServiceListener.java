/*
 * Stand-in for DroidUPnP's device registry interface (the DLNA library can't be had here): the
 * devices found so far.
 */
package org.droidupnp.model.upnp;

import java.util.Collection;

public interface IServiceListener {
	Collection<IUpnpDevice> getFilteredDeviceList(ICallableFilter filter);
}
