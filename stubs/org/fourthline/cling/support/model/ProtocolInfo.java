/*
 * Stand-in for Cling's org.fourthline.cling.support.model.ProtocolInfo (Cling can't be had here):
 * how a media resource is reached and what it holds, e.g. "http-get:*:video/MP2T:*".
 */
package org.fourthline.cling.support.model;

public class ProtocolInfo {
	private final Protocol protocol;
	private final String network;
	private final String contentFormat;
	private final String additionalInfo;

	public ProtocolInfo(Protocol protocol, String network, String contentFormat, String additionalInfo) {
		this.protocol = protocol;
		this.network = network;
		this.contentFormat = contentFormat;
		this.additionalInfo = additionalInfo;
	}
}
