/*
 * Stand-in for com.dlna.main.DLnA of the DLNA library, which can't be had here: where the app keeps
 * the UPnP factory and the service controller that finds the stand-in renderer.
 */
package com.dlna.main;

import org.droidupnp.controller.cling.Factory;
import org.droidupnp.controller.upnp.IUpnpServiceController;

public class DLnA {
	public static Factory factory;
	public static IUpnpServiceController upnpServiceController;
}
