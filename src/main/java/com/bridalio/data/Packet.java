/*
 * Bean with no parsing of its own: the caller fills the command id, data object and time. The
 * command id and time stay strings, and any field left unset is null.
 */
package com.bridalio.data;

import org.json.JSONObject;

/**
 * A packet received on the WebSocket: its "Command", "Data" and "Time".
 */
public class Packet {

	private String commandId;

	private JSONObject data;

	private String time;

	public Packet() {}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
