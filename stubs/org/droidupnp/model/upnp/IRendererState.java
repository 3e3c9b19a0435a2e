/*
 * Stand-in for DroidUPnP's renderer state interface (the DLNA library can't be had here).
 */
package org.droidupnp.model.upnp;

public interface IRendererState {
}
