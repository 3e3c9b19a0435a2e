/*
 * Stand-in for DroidUPnP's device interface (the DLNA library can't be had here): a UPnP device
 * found on the network, with its name and UPnP device type.
 */
package org.droidupnp.model.upnp;

public interface IUpnpDevice {
	String getFriendlyName();

	String getDeviceType();
}
