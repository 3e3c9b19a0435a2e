package com.bridalio.data;

/**
 * A command kept for later: its id and what it works on (a channel, a message, a text).
 */
public class Command {

	private int commandId;

	private Object content;

	public Command() {}

	public Command(int commandId, Object content) {
		this.commandId = commandId;
		this.content = content;
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
