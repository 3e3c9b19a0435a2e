package com.bridalio.data;

/**
 * Where a channel is played: on this device, on a Chromecast or on a DLNA renderer.
 */
public enum PlayMode {
	NORMAL, VIA_CHROMECAST, VIA_DLNA
}
