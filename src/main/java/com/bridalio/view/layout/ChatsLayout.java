package com.bridalio.view.layout;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.activity.MainActivity;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Chat;
import com.bridalio.data.Global;
import com.bridalio.data.Packet;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat of the stream that plays (HomeLayout.chatsLayout). Lines come over the WebSocket server:
 * GET_CHATS answers with the history of the stream, SEND_MESSAGE_BROADCAST brings each new line.
 * Both carry "Message" and "FromUser" like a private message.
 */
public class ChatsLayout extends RelativeLayout implements View.OnClickListener,
		TextView.OnEditorActionListener {

	static final int MAX_CHATS = 50;

	/** Stream (channel) id of the chat; -1 when the playing stream is not on the server. */
	static int currentStreamId = -1;
	static ArrayList<String> chats = new ArrayList<String>();
	/** Time of the last GET_CHATS request; a reply with another time is stale. */
	static String timeGetChats;
	/** A line typed while the socket was closed, sent once it has logged in. */
	static Chat nextChat;

	MainActivity activity;
	TextView tvTitle;
	ListView lvChats;
	EditText etInput;
	ArrayAdapter<String> adapter;

	public ChatsLayout(MainActivity activity) {
		super(activity);
		this.activity = activity;
		setBackgroundResource(R.color.screens_panel);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chats, this);

		tvTitle = (TextView) findViewById(R.id.chats_title);
		lvChats = (ListView) findViewById(R.id.chats_list);
		etInput = (EditText) findViewById(R.id.chats_input);
		findViewById(R.id.chats_send_btn).setOnClickListener(this);
		etInput.setOnEditorActionListener(this);

		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, chats);
		lvChats.setAdapter(adapter);
		// Taps on the panel stay here instead of reaching the picture below.
		setClickable(true);
	}

	public static void updateCurrentStreamId(int streamId) {
		if (streamId != currentStreamId) {
			currentStreamId = streamId;
			chats.clear();
			timeGetChats = null;
		}
	}

	/**
	 * Shows the lines held and asks the server for the stream's history.
	 */
	void refresh() {
		adapter.notifyDataSetChanged();
		tvTitle.setText(currentStreamId > 0 ? R.string.chats_title : R.string.chats_no_stream);
		if (currentStreamId <= 0)
			return;
		if (!WebSocketServer.isConnected()) {
			// The history is asked for again when the socket reports LOGIN.
			WebSocketServer.connect(activity);
		} else {
			getChats();
		}
	}

	void getChats() {
		if (currentStreamId <= 0)
			return;
		timeGetChats = Tools.getNow();
		try {
			WebSocketServer.getChats(activity, currentStreamId, 0, MAX_CHATS, timeGetChats);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
	}

	public static void handlePacket(Packet packet, ChatsLayout layout) {
		String command = packet.getCommandId();
		JSONObject data = packet.getData();
		if (command.equals(WebSocketServer.COMMAND_LOGIN)) {
			if (nextChat != null) {
				Chat chat = nextChat;
				nextChat = null;
				send(chat);
			}
			if (layout != null && layout.getVisibility() == View.VISIBLE)
				layout.getChats();
		} else if (command.equals(WebSocketServer.COMMAND_GET_COMMNETS)) {
			if (data == null || timeGetChats == null || !timeGetChats.equals(packet.getTime()))
				return;
			timeGetChats = null;
			if ("Success".equals(data.optString("Result"))) {
				chats.clear();
				JSONArray jaChats = data.optJSONArray("Chats");
				if (jaChats != null) {
					for (int i = 0; i < jaChats.length(); i++) {
						JSONObject jChat = jaChats.optJSONObject(i);
						if (jChat != null)
							chats.add(toLine(jChat));
					}
				}
			} else if (layout != null) {
				Toast.show(layout.activity, data.optString("Reason"), 0);
			}
			if (layout != null)
				layout.adapter.notifyDataSetChanged();
		} else if (command.equals(WebSocketServer.COMMAND_COMMENT_STREAM)) {
			if (data != null && data.optInt("StreamId", -1) == currentStreamId) {
				chats.add(toLine(data));
				if (layout != null)
					layout.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * One line of the list: "nickname: message".
	 */
	static String toLine(JSONObject jChat) {
		String name = "";
		JSONObject from = jChat.optJSONObject("FromUser");
		if (from != null)
			name = from.optString("Nickname", from.optString("UserName", ""));
		return name + ": " + jChat.optString("Message");
	}

	static void send(Chat chat) {
		try {
			Object result = WebSocketServer.sendMessageBroadcast(Global.mainActivity, chat);
			if (result instanceof String)
				Toast.show(Global.mainActivity, (String) result, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The line shows once the server passes it back to the stream's viewers, the sender included.
	 */
	void sendChat() {
		String text = etInput.getText().toString().trim();
		if (text.length() == 0) {
			Toast.show(activity, R.string.chats_empty_message, 0);
			return;
		}
		if (User.user == null) {
			activity.showLoginPrompt(this);
			return;
		}
		if (currentStreamId <= 0) {
			Toast.show(activity, R.string.chats_no_stream, 0);
			return;
		}
		Chat chat = new Chat();
		chat.setStreamId(currentStreamId);
		Channel channel = Channel.currentChannel;
		chat.setOwner(channel != null ? channel.getUserId() : -1);
		chat.setMessage(text);
		chat.setTimeTag(Tools.getNow());
		etInput.setText("");
		if (!WebSocketServer.isConnected()) {
			nextChat = chat;
			WebSocketServer.connect(activity);
		} else {
			send(chat);
		}
	}

	@Override
	public void onClick(View v) {
		sendChat();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			sendChat();
			return true;
		}
		return false;
	}
}
