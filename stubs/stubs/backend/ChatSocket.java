// Stand-in replacement for the app's backend server, for running and testing on this machine: the WebSocket
// endpoint that the config's websocket_url names. It signs users in by the UserId and Token of each packet and
// carries private messages (and stream chat) between them, as com.bridalio.controller.WebSocketServer expects.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

class ChatSocket extends WebSocketServer {
	private final Store store;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception failure;

	// what a connection is: the signed-in user and the stream (channel) it watches
	static class Peer {
		int userId = -1, streamId = -1;
	}

	ChatSocket(Store store, int port) {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.store = store;
		setReuseAddr(true);
		setDaemon(true);
	}

	void awaitStart() throws IOException {
		try {
			if (!started.await(10, TimeUnit.SECONDS) || failure != null)
				throw new IOException("WebSocket server did not start", failure);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		peer(conn);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		if (conn == null) {
			failure = e;
			started.countDown();
		}
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		JsonObject packet;
		try {
			packet = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return;
		}
		synchronized (store) {
			handle(conn, packet);
			store.save();
		}
	}

	private void handle(WebSocket conn, JsonObject packet) {
		String command = text(packet, "Command"), time = text(packet, "Time");
		JsonObject data = packet.has("Data") && packet.get("Data").isJsonObject() ? packet.getAsJsonObject("Data")
				: new JsonObject();
		Peer peer = peer(conn);
		if (command == null || command.equals("PING") || command.equals("PLAYBACK_STATE"))
			return;
		if (command.equals("LOGOUT")) {
			peer.userId = -1;
			return;
		}
		if (command.equals("GET_CHATS")) {
			getChats(conn, time, data);
			return;
		}
		// every other packet is signed by its own User: a bad token ends the app's session
		Store.User user = null;
		if (packet.has("User") && packet.get("User").isJsonObject()) {
			JsonObject signer = packet.getAsJsonObject("User");
			user = store.user(signer.has("UserId") ? signer.get("UserId").getAsInt() : -1);
			if (user == null || user.token == null || !user.token.equals(text(signer, "Token"))) {
				send(conn, "END_SESSION", time, null);
				return;
			}
			peer.userId = user.userId;
		}
		if (user == null)
			return;
		switch (command) {
		case "LOGIN":
			JsonObject result = new JsonObject();
			result.addProperty("Result", "Success");
			send(conn, "LOGIN", time, result);
			break;
		case "GET_MESSAGES":
			getMessages(conn, time, user);
			break;
		case "SEND_MESSAGE":
			sendMessage(conn, time, user, data);
			break;
		case "UPDATE_MESSAGE_STATE":
			Store.Message m = store.message(number(data, "MessageId"));
			if (m != null && m.toId == user.userId)
				setState(m, number(data, "State"));
			break;
		case "UPDATE_WATCHED_STATE":
			int friendId = number(data, "FromUserId");
			for (Store.Message read : store.messages)
				if (read.fromId == friendId && read.toId == user.userId)
					setState(read, 3);
			break;
		case "UPDATE_STREAM":
			peer.streamId = number(data, "StreamId");
			break;
		case "SEND_MESSAGE_BROADCAST":
			Store.Chat chat = new Store.Chat();
			chat.streamId = number(data, "StreamId");
			chat.owner = number(data, "Owner");
			chat.userId = user.userId;
			chat.message = text(data, "Message");
			chat.time = Store.now();
			store.chats.add(chat);
			// ChatsLayout reads the line itself as Data: its StreamId, Message and FromUser
			JsonObject posted = store.chatJson(chat);
			for (WebSocket viewer : getConnections())
				if (viewer == conn || peer(viewer).streamId == chat.streamId)
					send(viewer, "SEND_MESSAGE_BROADCAST", time, posted);
			break;
		default:
		}
	}

	private void getMessages(WebSocket conn, String time, Store.User user) {
		JsonArray list = new JsonArray();
		for (Store.Message m : store.messages) {
			if (m.toId == user.userId && !m.hiddenForRecipient) {
				if (m.state == 1)
					setState(m, 2);
				list.add(store.messageJson(m));
			} else if (m.fromId == user.userId && !m.hiddenForSender) {
				list.add(store.messageJson(m));
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("Result", "Success");
		result.add("Messages", list);
		send(conn, "GET_MESSAGES", time, result);
	}

	private void sendMessage(WebSocket conn, String time, Store.User user, JsonObject data) {
		Store.User to = store.user(number(data, "ToUserId"));
		if (to == null) {
			// the app marks its message by the tag: state -1 = not sent
			JsonObject error = new JsonObject();
			error.addProperty("Tag", text(data, "Tag"));
			error.addProperty("State", -1);
			error.addProperty("Time", Store.now());
			send(conn, "UPDATE_MESSAGE_STATE", time, error);
			return;
		}
		Store.Message m = new Store.Message();
		m.messageId = ++store.lastMessageId;
		m.fromId = user.userId;
		m.toId = to.userId;
		m.text = text(data, "Message");
		m.tag = text(data, "Tag");
		m.time = Store.now();
		m.state = 1;
		store.messages.add(m);
		send(conn, "UPDATE_MESSAGE_STATE", time, store.messageJson(m));
		JsonObject delivery = new JsonObject();
		delivery.add("Message", store.messageJson(m));
		sendToUser(to.userId, "SEND_MESSAGE", delivery);
	}

	// a later state (2 delivered, 3 read) is kept and told to the sender
	private void setState(Store.Message m, int state) {
		if (state > m.state) {
			m.state = state;
			sendToUser(m.fromId, "UPDATE_MESSAGE_STATE", store.messageJson(m));
		}
	}

	private void getChats(WebSocket conn, String time, JsonObject data) {
		int streamId = number(data, "StreamId"), start = number(data, "StartIndex"), max = number(data, "MaxResult");
		// the latest page (StartIndex counts back from the newest line), oldest first: ChatsLayout appends new lines below
		LinkedList<JsonObject> page = new LinkedList<>();
		for (int i = store.chats.size() - 1; i >= 0; i--) {
			Store.Chat chat = store.chats.get(i);
			if (chat.streamId == streamId && start-- <= 0 && page.size() < max)
				page.addFirst(store.chatJson(chat));
		}
		JsonArray list = new JsonArray();
		page.forEach(list::add);
		JsonObject result = new JsonObject();
		result.addProperty("Result", "Success");
		result.addProperty("StreamId", streamId);
		result.add("Chats", list);
		send(conn, "GET_CHATS", time, result);
	}

	private void sendToUser(int userId, String command, JsonObject data) {
		for (WebSocket conn : getConnections())
			if (peer(conn).userId == userId)
				send(conn, command, Store.now(), data);
	}

	private void send(WebSocket conn, String command, String time, JsonObject data) {
		JsonObject packet = new JsonObject();
		packet.addProperty("Command", command);
		packet.addProperty("Time", time);
		if (data != null)
			packet.add("Data", data);
		try {
			conn.send(Store.json(packet));
		} catch (WebsocketNotConnectedException e) {
		}
	}

	private static Peer peer(WebSocket conn) {
		Peer peer = conn.getAttachment();
		if (peer == null) {
			peer = new Peer();
			conn.setAttachment(peer);
		}
		return peer;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	private static int number(JsonObject o, String key) {
		try {
			String value = text(o, key);
			return value == null ? -1 : (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
