/*
 * Tests private messaging between the app's signed-in user and a second account. That account
 * talks to the WebSocket server directly through Peer, whose received packets queue up until next
 * picks them out by command. Accounts come from register, which signs in through ServerManager, or
 * from logIn, which goes through the app's login screen and waits for the static User.user. reset
 * clears that user and the layout's message state before each test, since both are static. Later
 * tests cover deleting and blocking, session end on a bad token or ERROR packet, grouping messages
 * into conversations, and push delivery.
 */
package com.bridalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.controller.ServerManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Conversation;
import com.bridalio.data.Message;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.bridalio.view.layout.MessagesLayout;
import com.bridalio.utils.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lib.gcm.GcmIntentService;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: private messages between two users over the WebSocket server. */
public class MessagesTest extends AppTest {

	/** A second user as a plain WebSocket client: what it receives is queued. */
	static class Peer extends WebSocketClient {
		/**
		 * onMessage fills this on the socket's thread and next drains it from the test thread,
		 * hence a blocking queue.
		 */
		final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
		final User user;

		Peer(User user) throws Exception {
			super(URI.create(ServerConfig.sWebsocketUrl));
			this.user = user;
			// Connecting in the constructor makes a Peer usable at once; no connection within 5
			// seconds fails the test.
			assertTrue(connectBlocking(5, TimeUnit.SECONDS));
		}

		void send(String command, JSONObject data) throws Exception {
			// Each packet is signed with this peer's id and token and gets a nanosecond-based
			// Time; null data is sent as an empty string.
			JSONObject signer = new JSONObject().put("UserId", user.getUserId()).put("Token", user.getToken());
			send(new JSONObject().put("Command", command).put("Time", "T" + System.nanoTime()).put("User", signer)
					.put("Data", data == null ? "" : data).toString());
		}

		/** The next packet with this command, skipping others. */
		JSONObject next(String command) throws Exception {
			// One 5-second deadline covers the whole search, so each poll waits only for the time
			// left; packets with other commands are discarded.
			long end = System.currentTimeMillis() + 5000;
			for (JSONObject p; (p = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
				if (p.getString("Command").equals(command))
					return p;
			throw new AssertionError("no " + command);
		}

		@Override public void onMessage(String message) {
			try {
				// A message that is not valid JSON is dropped.
				received.add(new JSONObject(message));
			} catch (Exception e) {
			}
		}
		@Override public void onOpen(ServerHandshake handshake) {}
		@Override public void onClose(int code, String reason, boolean remote) {}
		@Override public void onError(Exception ex) {}
	}

	/** A new account; the user it signs in (not in the app). */
	static User register(MainActivity main, String nickname) {
		// The nanosecond suffix keeps repeated registrations from reusing an address.
		String email = nickname + System.nanoTime() + "@mail.example";
		assertEquals("Success", ServerManager.registerMDC(main, nickname, email, "secret"));
		return (User) ServerManager.loginMDC(main, email, "secret");
	}

	/** A new account, logged in through the app's login screen. */
	static User logIn(MainActivity main, String nickname) {
		// Opens the menu row with id 1, whose screen holds the login fields filled below.
		menu(main, 1);
		((TextView) main.findViewById(R.id.login_email)).setText(register(main, nickname).getEmail());
		((TextView) main.findViewById(R.id.login_password)).setText("secret");
		main.findViewById(R.id.login_btn).performClick();
		// Login completes asynchronously, so the test waits for the static user to be set.
		assertTrue(waitFor(() -> User.user != null, 5000));
		return User.user;
	}

	/**
	 * Clicks every row whose Item id matches; with no match it does nothing.
	 */
	static void menu(MainActivity main, int id) {
		ListView lv = main.leftMenu.lvMenu;
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof Item && ((Item) lv.getItemAtPosition(i)).getId() == id)
				lv.performItemClick(null, i, i);
	}

	@Before
	public void reset() {
		// Both are static and would otherwise carry a user and messages over from an earlier test.
		User.user = null;
		MessagesLayout.clear();
	}

	@Test
	public void userSendsMessageToAnother() throws Exception {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		User ann = logIn(main, "Ann"), bob = register(main, "Bob");
		Peer bobSocket = new Peer(bob);
		// Bob's socket sends to Ann's id, so the message reaches the app through the server.
		bobSocket.send("SEND_MESSAGE", new JSONObject().put("Message", "hello Ann").put("Tag", "t1").put("ToUserId", ann.getUserId()));
		assertTrue(waitFor(() -> MessagesLayout.getMessageUnreadCount() == 1, 5000));

		menu(main, 33);
		ListView conversations = (ListView) ((PullToRefreshListView) main.findViewById(R.id.messages_listconversaction)).getChildAt(1);
		// The row is built straight from the adapter; its first child shows the friend's nickname.
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals("Bob", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
		row.performClick();
		// opening it tells Bob that Ann has read his message (2 delivered, then 3 read)
		while (bobSocket.next("UPDATE_MESSAGE_STATE").getJSONObject("Data").getInt("State") != 3);

		TextView input = (TextView) main.findViewById(R.id.new_message_input);
		input.setText("hi Bob");
		main.findViewById(R.id.new_message_send_btn).performClick();
		// Ann's reply reaches Bob as a SEND_MESSAGE packet carrying the text and its sender.
		JSONObject delivered = bobSocket.next("SEND_MESSAGE").getJSONObject("Data").getJSONObject("Message");
		assertEquals("hi Bob", delivered.getString("Message"));
		assertEquals(ann.getUserId(), delivered.getJSONObject("FromUser").getInt("UserId"));
		// The input is cleared once sending is done, hence the wait.
		assertTrue(waitFor(() -> input.getText().length() == 0, 5000));

		bobSocket.send("GET_MESSAGES", null);
		// The server now holds both messages of the conversation: Bob's and Ann's reply.
		assertEquals(2, bobSocket.next("GET_MESSAGES").getJSONObject("Data").getJSONArray("Messages").length());
		screenshot(main, "messages-chat");
		bobSocket.close();

		// a pull refreshes the list; an answer that is not a success still ends the spinner
		main.findViewById(R.id.new_message_back).performClick();
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.messages_listconversaction);
		// A condition that is never true makes waitFor a plain 200 ms pause.
		waitFor(() -> false, 200);
		// Down, two moves and up, 400 px down the screen, make the pull gesture that starts a
		// refresh.
		for (int[] e : new int[][] { { android.view.MotionEvent.ACTION_DOWN, 0 }, { android.view.MotionEvent.ACTION_MOVE, 50 },
				{ android.view.MotionEvent.ACTION_MOVE, 400 }, { android.view.MotionEvent.ACTION_UP, 400 } })
			pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		assertNotNull(Ui.text(pull, "Refreshing..."));
		// A failed reply is fed straight to WebSocketServer.onMessage, with the Time of the
		// pending request so it is matched to that request.
		new WebSocketServer().onMessage(new JSONObject().put("Command", "GET_MESSAGES").put("Time", MessagesLayout.timeGetMessages)
				.put("Data", new JSONObject().put("Result", "Failed").put("Reason", "Try later")).toString());
		assertNull(Ui.text(pull, "Refreshing..."));
	}

	@Test
	public void deleteAndBlockInAConversation() throws Exception {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		// Ann is registered only; she enters the app later through onLoginDone, after Bob's two
		// messages are sent.
		User ann = register(main, "Ann"), bob = register(main, "Bob");
		Peer bobSocket = new Peer(bob);
		for (String text : new String[] { "one", "two" })
			bobSocket.send("SEND_MESSAGE", new JSONObject().put("Message", text).put("Tag", text).put("ToUserId", ann.getUserId()));
		main.onLoginDone(ann); // as the login screen does
		assertTrue(waitFor(() -> MessagesLayout.getMessageUnreadCount() == 2, 5000));
		menu(main, 33);
		ListView conversations = (ListView) ((PullToRefreshListView) main.findViewById(R.id.messages_listconversaction)).getChildAt(1);
		conversations.getAdapter().getView(0, null, conversations).performClick();
		ListView chat = (ListView) main.findViewById(R.id.new_message_list);
		assertEquals(2, chat.getCount());
		assertEquals("one", ((Message) chat.getAdapter().getItem(0)).getMessage());

		// a long press offers to delete the message: gone here and on the server
		int one = ((Message) chat.getAdapter().getItem(0)).getMessage().equals("one") ? 0 : 1;
		// The long-press listener is called directly, with the index of message "one" and no view.
		chat.getOnItemLongClickListener().onItemLongClick(chat, null, one, one);
		// The first item of the options dialog is the delete action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(waitFor(() -> chat.getCount() == 1, 5000));
		main.messagesLayout.getMessages();
		// The fresh fetch is done once timeGetMessages is cleared, so the count that follows
		// reflects the server.
		assertTrue(waitFor(() -> MessagesLayout.timeGetMessages == null, 5000));
		assertEquals(1, chat.getCount());
		assertTrue(((Message) chat.getAdapter().getItem(0)).getMessage().equals("two"));

		// blocking Bob hides his messages, those to come too
		TextView block = (TextView) main.findViewById(R.id.new_message_block_btn);
		block.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> chat.getCount() == 0, 5000));
		assertFalse(block.isEnabled());
		bobSocket.send("SEND_MESSAGE", new JSONObject().put("Message", "three").put("Tag", "three").put("ToUserId", ann.getUserId()));
		// The new message still raises the unread count, yet the chat stays empty.
		assertTrue(waitFor(() -> MessagesLayout.getMessageUnreadCount() == 1, 5000));
		assertEquals(0, chat.getCount());

		// Edit, tick the conversation, Delete: it is gone for Ann
		main.findViewById(R.id.new_message_back).performClick();
		main.findViewById(R.id.messages_edit_btn).performClick();
		// In edit mode a row click ticks the conversation; the second Edit click deletes the
		// ticked ones.
		conversations.getAdapter().getView(0, null, conversations).performClick();
		main.findViewById(R.id.messages_edit_btn).performClick();
		// With no conversation left, the adapter's one item is something other than a
		// Conversation.
		assertTrue(waitFor(() -> conversations.getAdapter().getCount() == 1 && !(conversations.getAdapter().getItem(0) instanceof Conversation), 5000));
		bobSocket.send("GET_MESSAGES", null);
		// Bob still gets all three of his messages, so the delete removed the conversation for Ann
		// only.
		assertEquals(3, bobSocket.next("GET_MESSAGES").getJSONObject("Data").getJSONArray("Messages").length());
		bobSocket.close();
	}

	@Test
	public void sessionEndsOnABadTokenOrError() throws Exception {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		User ann = register(main, "Ann");
		String token = ann.getToken();
		// A bad token at login makes the server refuse, which ends the session with an alert.
		ann.setToken("expired");
		main.onLoginDone(ann);
		assertTrue(waitFor(() -> User.user == null, 5000));
		assertEquals("Session expired. Please login again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the socket's ERROR packet: code 0 ends the session, other codes don't
		ann.setToken(token);
		main.onLoginDone(ann);
		// ERROR packets are handed straight to onMessage; ErrorCode 5 must leave Ann signed in
		// after a 500 ms pause.
		new WebSocketServer().onMessage("{\"Command\":\"ERROR\",\"Data\":{\"ErrorCode\":5}}");
		waitFor(() -> false, 500);
		assertEquals(ann, User.user);
		new WebSocketServer().onMessage("{\"Command\":\"ERROR\",\"Data\":{\"ErrorCode\":0}}");
		assertTrue(waitFor(() -> User.user == null, 5000));
	}

	@Test
	public void conversationsPerFriendLatestFirst() {
		// User 1 is the signed-in side, so each message's friend is the user other than 1.
		User.user = person(1);
		ArrayList<Message> messages = new ArrayList<>(Arrays.asList(message(2, 1, "2024-01-01 10:00:00"),
				message(1, 3, "2024-01-02 09:00:00"), message(1, 2, "2024-01-01 11:00:00"), message(1, 1, "2024-01-03 00:00:00")));
		// Four messages give two conversations, with users 2 and 3; user 2's holds one message
		// each way, and the one sent to self forms none of its own.
		ArrayList<Conversation> conversations = MessagesLayout.toConversaction(messages);
		assertEquals(2, conversations.size());
		Collections.sort(conversations);
		// User 3's one message is dated later than user 2's latest, so after sorting it comes
		// first.
		assertEquals(3, conversations.get(0).getFriend().getUserId());
		Conversation withTwo = new Conversation();
		withTwo.setFriend(person(2));
		// A new Conversation holding only user 2 equals the built one, which shows that equality
		// here does not depend on the messages.
		assertEquals(withTwo, conversations.get(1));
		assertEquals(2, conversations.get(1).getMessages().size());

		// a message not yet on the server has no time: its tag (the time it was written) counts
		Message pending = message(1, 2, null);
		// A tag of now is later than any time above, so user 2's conversation sorts first again.
		pending.setTag(Tools.getNow());
		conversations.get(1).getMessages().add(pending);
		Collections.sort(conversations);
		assertEquals(withTwo, conversations.get(0));
	}

	static User person(int id) {
		User user = new User();
		user.setUserId(id);
		user.setNickName("User " + id);
		return user;
	}

	static Message message(int from, int to, String time) {
		Message message = new Message();
		message.setFrom(person(from));
		message.setTo(person(to));
		message.setTime(time);
		return message;
	}

	@Test
	public void pushMessageShowsAsDialogOrNotification() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		// as Android delivers it: the receiver hands the push to the service
		main.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(main.getPackageName())
				.putExtra("message", "News").putExtra("url", "{\"title\":\"Hello\",\"text\":\"A new stream\"}"));
		waitFor(() -> false, 100);
		Intent push = shadowOf(main.getApplication()).getNextStartedService();
		// The started service intent is run by hand and must show a dialog titled from the JSON in
		// url.
		Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
		assertEquals("Hello", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title)).getText().toString());

		// a message of a user: a notification, which opens the messages
		Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtra("Type", "1")
				.putExtra("Message", "hi").putExtra("FromUser", "Bob")).create().handleIntent();
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Bob", shadowOf(notification).getContentTitle().toString());
		// The notification's saved intent, delivered as a tap would deliver it, must open the
		// messages list.
		main.onNewIntent(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(main.findViewById(R.id.messages_listconversaction).isShown());
	}
}
