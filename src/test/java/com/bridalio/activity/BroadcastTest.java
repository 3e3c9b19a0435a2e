/*
 * Robolectric tests of camera broadcasting and stream chat. reset clears the static user, user
 * channels and chat messages before each test. The first test fills the broadcast form and opens
 * StreamingCameraActivity with the Channel extra it receives. It supplies the camera info and
 * surface callbacks that Robolectric does not provide on its own. Then it checks that a second
 * trip through the menu goes straight back to the same stream. The second test has Bob post
 * through a socket peer before Ann opens stream 1's chat, and then checks Ann's reply arriving at
 * Bob.
 */
package com.bridalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.activity.MessagesTest.Peer;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Channel;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.bridalio.utils.Popup;
import com.bridalio.view.layout.MessagesLayout;
import com.synerex.livemedia.streamingcamera.StreamingCameraActivity;
import org.json.JSONObject;
import org.junit.Before;
import com.synerex.livemedia.engine.PlayEngine;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

/** Job 11: broadcasting from the camera and the chat of a stream. */
public class BroadcastTest extends AppTest {

	@Before
	public void reset() {
		// These fields are static and survive between tests, so login and chat state would leak
		// without this reset.
		User.user = null;
		Channel.userChannels = null;
		MessagesLayout.clear();
	}

	@Test
	public void userBroadcastsFromTheCamera() throws Exception {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		MessagesTest.logIn(main, "Cam");
		MessagesTest.menu(main, 30);
		View form = Popup.customPopup.popupWindow.getContentView();
		((TextView) form.findViewById(1)).setText("My camera");
		form.findViewById(5).performClick();
		assertTrue(waitFor(() -> main.findViewById(R.id.broadcast_stream) != null, 5000));
		TextView stream = (TextView) main.findViewById(R.id.broadcast_stream);
		assertTrue(stream.isShown() && stream.getText().toString().startsWith("Stream: My camera"));
		screenshot(main, "broadcast");

		// Start launches the camera activity, and the launched intent carries the stream's
		// Channel, whose code ends the stream label.
		main.findViewById(R.id.broadcast_start_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Channel channel = (Channel) intent.getSerializableExtra("Channel");
		assertTrue(stream.getText().toString().endsWith(channel.getCode()));
		// ShadowCamera needs info for camera 0 before the activity can open it.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		StreamingCameraActivity camera = Robolectric.buildActivity(StreamingCameraActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.sv_streaming_camera);
		// The fake surface holder never calls its callbacks itself, so surfaceCreated is called
		// here.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		camera.findViewById(R.id.tv_streaming_start).performClick();
		TextView status = (TextView) camera.findViewById(R.id.tv_streaming_status);
		assertTrue(waitFor(() -> status.getText().toString().equals("My camera: broadcasting"), 5000));
		screenshot(camera, "broadcast-camera");

		// the next time the menu goes straight to the camera, with the same stream
		assertTrue(waitFor(Channel::hasBroadcastChannel, 5000));
		MessagesTest.menu(main, 30);
		assertEquals(channel.getCode(), ((Channel) shadowOf(main).getNextStartedActivity().getSerializableExtra("Channel")).getCode());
	}

	@Test
	public void viewersChatOnTheStream() throws Exception {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		User ann = MessagesTest.register(main, "Ann"), bob = MessagesTest.register(main, "Bob");
		Peer bobSocket = new Peer(bob);
		// Bob joins stream 1 before posting the two messages.
		bobSocket.send("UPDATE_STREAM", new JSONObject().put("StreamId", 1));
		bobSocket.send("SEND_MESSAGE_BROADCAST", new JSONObject().put("StreamId", 1).put("Owner", 1).put("Message", "first"));
		bobSocket.send("SEND_MESSAGE_BROADCAST", new JSONObject().put("StreamId", 1).put("Owner", 1).put("Message", "second"));
		// Both of Bob's broadcasts are read back from his socket before Ann opens the chat, which
		// then expects exactly two lines.
		bobSocket.next("SEND_MESSAGE_BROADCAST");
		bobSocket.next("SEND_MESSAGE_BROADCAST");

		main.onLoginDone(ann);
		main.playWithChannel((Channel) ServerManager.getChannelById(main, "1"));
		main.findViewById(R.id.screen_chat_btn).performClick();
		ListView lines = (ListView) main.findViewById(R.id.chats_list);
		assertTrue(waitFor(() -> lines.getCount() == 2, 5000));
		// Chat lines read as "Sender: message", in the order they were sent.
		assertEquals("Bob: first", lines.getAdapter().getItem(0));
		assertEquals("Bob: second", lines.getAdapter().getItem(1));

		((TextView) main.findViewById(R.id.chats_input)).setText("nice stream");
		main.findViewById(R.id.chats_send_btn).performClick();
		// Ann's message reaches Bob's socket under Data.Message, and her own list then shows it as
		// the third line.
		assertEquals("nice stream", bobSocket.next("SEND_MESSAGE_BROADCAST").getJSONObject("Data").getString("Message"));
		assertTrue(waitFor(() -> lines.getCount() == 3, 5000));
		assertEquals("Ann: nice stream", lines.getAdapter().getItem(2));
		screenshot(main, "stream-chat");
		bobSocket.close();
		main.stopCurrentStream();
		assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 0, 5000));
	}
}
