/*
 * Stand-in for DroidUPnP's device filter interface (the DLNA library can't be had here).
 */
package org.droidupnp.model.upnp;

public interface ICallableFilter {
	boolean accept(IUpnpDevice device);
}
