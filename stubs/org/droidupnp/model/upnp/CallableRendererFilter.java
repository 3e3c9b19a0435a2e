/*
 * Stand-in for DroidUPnP's renderer filter (the DLNA library can't be had here): accepts media
 * renderers.
 */
package org.droidupnp.model.upnp;

public class CallableRendererFilter implements ICallableFilter {
	@Override
	public boolean accept(IUpnpDevice device) {
		return device.getDeviceType().contains(":MediaRenderer:");
	}
}
