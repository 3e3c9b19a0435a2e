package com.bridalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.bridalio.view.layout.MessagesLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Job 6: private messages between two users over the WebSocket server. */
public class MessagesTest extends AppTest {

	/** A second user as a plain WebSocket client: what it receives is queued. */
	static class Peer extends WebSocketClient {
		final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
		final User user;

		Peer(User user) throws Exception {
			super(URI.create(ServerConfig.sWebsocketUrl));
			this.user = user;
			assertTrue(connectBlocking(5, TimeUnit.SECONDS));
		}

		void send(String command, JSONObject data) throws Exception {
			JSONObject signer = new JSONObject().put("UserId", user.getUserId()).put("Token", user.getToken());
			send(new JSONObject().put("Command", command).put("Time", "T" + System.nanoTime()).put("User", signer)
					.put("Data", data == null ? "" : data).toString());
		}

		/** The next packet with this command, skipping others. */
		JSONObject next(String command) throws Exception {
			long end = System.currentTimeMillis() + 5000;
			for (JSONObject p; (p = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
				if (p.getString("Command").equals(command))
					return p;
			throw new AssertionError("no " + command);
		}

		@Override public void onMessage(String message) {
			try {
				received.add(new JSONObject(message));
			} catch (Exception e) {
			}
		}
		@Override public void onOpen(ServerHandshake handshake) {}
		@Override public void onClose(int code, String reason, boolean remote) {}
		@Override public void onError(Exception ex) {}
	}

	static User register(MainActivity main, String nickname) {
		String email = nickname + System.nanoTime() + "@mail.example";
		assertEquals("Success", ServerManager.registerMDC(main, nickname, email, "secret"));
		return (User) ServerManager.loginMDC(main, email, "secret");
	}

	static void menu(MainActivity main, int id) {
		ListView lv = main.leftMenu.lvMenu;
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof Item && ((Item) lv.getItemAtPosition(i)).getId() == id)
				lv.performItemClick(null, i, i);
	}

	@Before
	public void reset() {
		User.user = null;
		MessagesLayout.clear();
	}

	@Test
	public void userSendsMessageToAnother() throws Exception {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		User ann = register(main, "Ann"), bob = register(main, "Bob");
		Peer bobSocket = new Peer(bob);
		bobSocket.send("SEND_MESSAGE", new JSONObject().put("Message", "hello Ann").put("Tag", "t1").put("ToUserId", ann.getUserId()));
		bobSocket.next("UPDATE_MESSAGE_STATE");

		main.onLoginDone(ann);
		assertTrue(waitFor(() -> MessagesLayout.getMessageUnreadCount() == 1, 5000));
		menu(main, 33);
		MessagesLayout layout = main.messagesLayout;
		ListView conversations = (ListView) ((PullToRefreshListView) layout.findViewById(R.id.messages_listconversaction)).getChildAt(1);
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertTrue(((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString().equals("Bob"));
		row.performClick();

		TextView input = (TextView) main.findViewById(R.id.new_message_input);
		input.setText("hi Bob");
		main.findViewById(R.id.new_message_send_btn).performClick();
		JSONObject delivered = bobSocket.next("SEND_MESSAGE").getJSONObject("Data").getJSONObject("Message");
		assertEquals("hi Bob", delivered.getString("Message"));
		assertEquals(ann.getUserId(), delivered.getJSONObject("FromUser").getInt("UserId"));
		assertTrue(waitFor(() -> input.getText().length() == 0, 5000));

		bobSocket.send("GET_MESSAGES", null);
		assertEquals(2, bobSocket.next("GET_MESSAGES").getJSONObject("Data").getJSONArray("Messages").length());
		screenshot(main, "messages-chat");
		bobSocket.close();
	}
}
