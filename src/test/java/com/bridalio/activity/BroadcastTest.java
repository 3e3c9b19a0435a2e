package com.bridalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.activity.MessagesTest.Peer;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Channel;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.bridalio.view.layout.MessagesLayout;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Job 11: broadcasting from the camera and the chat of a stream. */
public class BroadcastTest extends AppTest {

	@Before
	public void reset() {
		User.user = null;
		MessagesLayout.clear();
	}

	@Test
	public void viewersChatOnTheStream() throws Exception {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		User ann = MessagesTest.register(main, "Ann"), bob = MessagesTest.register(main, "Bob");
		Peer bobSocket = new Peer(bob);
		bobSocket.send("UPDATE_STREAM", new JSONObject().put("StreamId", 1));
		bobSocket.send("SEND_MESSAGE_BROADCAST", new JSONObject().put("StreamId", 1).put("Owner", 1).put("Message", "first"));
		bobSocket.send("SEND_MESSAGE_BROADCAST", new JSONObject().put("StreamId", 1).put("Owner", 1).put("Message", "second"));
		bobSocket.next("SEND_MESSAGE_BROADCAST");
		bobSocket.next("SEND_MESSAGE_BROADCAST");

		main.onLoginDone(ann);
		main.playWithChannel((Channel) ServerManager.getChannelById(main, "1"));
		main.findViewById(R.id.screen_chat_btn).performClick();
		ListView lines = (ListView) main.findViewById(R.id.chats_list);
		assertTrue(waitFor(() -> lines.getCount() == 2, 5000));
		assertEquals("Bob: first", lines.getAdapter().getItem(0));
		assertEquals("Bob: second", lines.getAdapter().getItem(1));

		((TextView) main.findViewById(R.id.chats_input)).setText("nice stream");
		main.findViewById(R.id.chats_send_btn).performClick();
		assertEquals("nice stream", bobSocket.next("SEND_MESSAGE_BROADCAST").getJSONObject("Data").getString("Message"));
		assertTrue(waitFor(() -> lines.getCount() == 3, 5000));
		assertEquals("Ann: nice stream", lines.getAdapter().getItem(2));
		screenshot(main, "stream-chat");
		bobSocket.close();
	}
}
