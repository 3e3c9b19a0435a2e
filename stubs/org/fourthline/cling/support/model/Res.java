/*
 * Stand-in for Cling's org.fourthline.cling.support.model.Res (Cling can't be had here): one
 * resource of a media item, its URI and protocol info.
 */
package org.fourthline.cling.support.model;

public class Res {
	private ProtocolInfo protocolInfo;
	private String value;

	public void setProtocolInfo(ProtocolInfo protocolInfo) {
		this.protocolInfo = protocolInfo;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
