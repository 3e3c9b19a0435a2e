package com.bridalio.dlna;

import org.droidupnp.model.upnp.IUpnpDevice;

/**
 * List row of a DLNA renderer: shows the device's name.
 */
public class DeviceDisplay {
	IUpnpDevice device;

	public DeviceDisplay(IUpnpDevice device) {
		this.device = device;
	}

	public IUpnpDevice getDevice() {
		return device;
	}

	@Override
	public String toString() {
		return device.getFriendlyName();
	}
}
