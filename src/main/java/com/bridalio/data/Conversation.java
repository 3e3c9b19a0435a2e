package com.bridalio.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * The messages exchanged with one other user. Two conversations are equal when they are with the
 * same friend; the most recent conversation sorts first.
 */
public class Conversation implements Comparable<Conversation> {

	private User friend;

	private ArrayList<Message> messages;

	public Conversation() {}

	public User getFriend() {
		return friend;
	}

	public void setFriend(User friend) {
		this.friend = friend;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}

	/**
	 * The latest message by Message.compareTo, or null when there is none.
	 */
	private Message getLastMessage() {
		Message last = null;
		if (messages != null) {
			for (Message message : messages) {
				if (last == null || message.compareTo(last) > 0)
					last = message;
			}
		}
		return last;
	}

	@Override
	public int compareTo(@NonNull Conversation another) {
		Message last = getLastMessage();
		Message anotherLast = another.getLastMessage();
		// A conversation without messages goes after the others.
		if (last == null || anotherLast == null) {
			return (last == null ? 1 : 0) - (anotherLast == null ? 1 : 0);
		}
		// Message.compareTo gives -1 for equal times, so both directions are asked: equal times
		// give 0, and the later conversation comes first.
		return anotherLast.compareTo(last) - last.compareTo(anotherLast);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Conversation))
			return false;
		User anotherFriend = ((Conversation) o).friend;
		return friend == null ? anotherFriend == null : friend.equals(anotherFriend);
	}

	@Override
	public int hashCode() {
		return friend == null ? 0 : friend.hashCode();
	}
}
