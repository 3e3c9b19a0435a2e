/*
 * Stand-in for the codebutler android-websockets client, which no registry serves. It keeps the
 * calls the app makes (a client built once, connected again after a disconnect, Listener callbacks)
 * and hands the socket work on to the served org.java-websocket library.
 */
package com.codebutler.android_websockets;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient {

	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final URI uri;
	private final Listener listener;
	private final Map<String, String> headers = new HashMap<>();
	// One socket per connect(): a closed org.java_websocket client can not be opened again.
	private org.java_websocket.client.WebSocketClient socket;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
		this.uri = uri;
		this.listener = listener;
		if (extraHeaders != null) {
			for (BasicNameValuePair header : extraHeaders) {
				headers.put(header.getName(), header.getValue());
			}
		}
	}

	public synchronized void connect() {
		if (socket != null) {
			return;
		}
		socket = new org.java_websocket.client.WebSocketClient(uri, headers) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				if (isCurrent(this)) {
					listener.onConnect();
				}
			}

			@Override
			public void onMessage(String message) {
				if (isCurrent(this)) {
					listener.onMessage(message);
				}
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				if (isCurrent(this)) {
					byte[] data = new byte[bytes.remaining()];
					bytes.get(data);
					listener.onMessage(data);
				}
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				if (detach(this)) {
					listener.onDisconnect(code, reason);
				}
			}

			@Override
			public void onError(Exception error) {
				close();
				if (detach(this)) {
					listener.onError(error);
				}
			}
		};
		socket.connect();
	}

	// A disconnect asked for by the caller reports nothing back: only the current socket's own
	// close or error reaches the listener.
	public void disconnect() {
		org.java_websocket.client.WebSocketClient old;
		synchronized (this) {
			old = socket;
			socket = null;
		}
		if (old != null) {
			old.close();
		}
	}

	public synchronized boolean isConnected() {
		return socket != null && socket.isOpen();
	}

	// A message sent while no connection is open is dropped.
	public void send(String message) {
		org.java_websocket.client.WebSocketClient current;
		synchronized (this) {
			current = socket;
		}
		if (current != null && current.isOpen()) {
			current.send(message);
		}
	}

	private synchronized boolean isCurrent(org.java_websocket.client.WebSocketClient s) {
		return s == socket;
	}

	private synchronized boolean detach(org.java_websocket.client.WebSocketClient s) {
		if (s != socket) {
			return false;
		}
		socket = null;
		return true;
	}
}
