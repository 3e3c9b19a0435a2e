/*
 * Keeps the conversation's messages in its own list, which `update` rebuilds from the Conversation
 * and which MessageAdapter draws. Sending, blocking and deleting all hand work to other objects:
 * the activity sends, BlockedUserManager stores blocks, and a background AsyncTask asks the server
 * to delete. Blocking and deleting then call `update(conversation)` again, so the list always
 * comes from the conversation rather than being edited in place. `update` must run before any
 * click, because `conversation` stays null until then.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.BlockedUserManager;
import com.bridalio.controller.ServerManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Conversation;
import com.bridalio.data.Message;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

/**
 * The chat with one user inside MessagesLayout: the messages of the conversation, oldest first,
 * and the box to write a new one. Messages go over MainActivity's WebSocket connection; the back
 * button (R.id.new_message_back) calls the listener MessagesLayout gives to setOnBackListener.
 */
public class NewMessagesLayout extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	public Conversation conversation;
	public EditText etInput;

	MainActivity activity;
	int width, height;
	TextView tvBack, tvTitle, tvBlock;
	ListView lvMessages;
	/**
	 * The messages on screen: `update` rebuilds this list, and both the adapter and the long-click
	 * position index into it.
	 */
	ArrayList<Message> messages = new ArrayList<Message>();
	MessageAdapter adapter = new MessageAdapter();
	/**
	 * Whether the friend is blocked, worked out again by each `update`.
	 */
	boolean bBlocked = false;

	public NewMessagesLayout(MainActivity activity, int width, int height) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		setBackgroundResource(R.color.screens_background);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.new_messages, this);

		tvBack = (TextView) findViewById(R.id.new_message_back);
		tvTitle = (TextView) findViewById(R.id.new_message_title);
		tvBlock = (TextView) findViewById(R.id.new_message_block_btn);
		lvMessages = (ListView) findViewById(R.id.new_message_list);
		etInput = (EditText) findViewById(R.id.new_message_input);

		tvBlock.setOnClickListener(this);
		findViewById(R.id.new_message_send_btn).setOnClickListener(this);
		lvMessages.setAdapter(adapter);
		lvMessages.setOnItemLongClickListener(this);
	}

	/**
	 * The back button is the only control whose click does not come to this class's `onClick`.
	 */
	public void setOnBackListener(View.OnClickListener listener) {
		tvBack.setOnClickListener(listener);
	}

	/**
	 * Shows the conversation. Messages of a blocked friend are left out; the friend's unread
	 * messages count as read from now on, and the server is told so.
	 */
	public void update(Conversation conversation) {
		this.conversation = conversation;
		User friend = conversation.getFriend();
		tvTitle.setText(friend.getNickName());
		// A blocked friend's button is disabled and shows the "blocked" text, so a second block
		// can't be asked for.
		bBlocked = isBlocked(friend);
		tvBlock.setEnabled(!bBlocked);
		tvBlock.setText(bBlocked ? R.string.new_message_blocked : R.string.new_message_block);

		messages.clear();
		// Set when at least one message changes to read, so the server is told once per update and
		// not once per message.
		boolean bUnread = false;
		if (conversation.getMessages() != null) {
			for (Message message : conversation.getMessages()) {
				boolean bFromFriend = friend.equals(message.getFrom());
				if (bFromFriend && bBlocked)
					continue;
				if (bFromFriend && message.getState() != Message.STATE_READ) {
					message.setState(Message.STATE_READ);
					bUnread = true;
				}
				messages.add(message);
			}
		}
		// Collections.sort uses Message's own ordering, so Message must be Comparable.
		Collections.sort(messages);
		adapter.notifyDataSetChanged();
		if (bUnread)
			WebSocketServer.updateWatchedState(activity, friend);
	}

	/**
	 * With no logged-in user, no one counts as blocked.
	 */
	boolean isBlocked(User friend) {
		if (User.user == null)
			return false;
		ArrayList<Integer> blockedUsers = BlockedUserManager.sharedInstant().loadBlockedUser(activity,
				User.user.getUserId());
		if (blockedUsers != null) {
			// The ids are read back from JSON as Integers.
			for (Object id : blockedUsers) {
				// Going through Number compares by value whatever boxed type was loaded; an
				// element that is not a Number is skipped instead of failing a cast.
				if (id instanceof Number && ((Number) id).intValue() == friend.getUserId())
					return true;
			}
		}
		return false;
	}

	/**
	 * The text stays in the box until the server confirms the message (MessagesLayout clears it).
	 */
	void sendMessage() {
		// The text is sent untrimmed; only a text made entirely of whitespace is refused.
		String text = etInput.getText().toString();
		if (text.trim().length() == 0) {
			Toast.show(activity, R.string.chats_empty_message, 0);
			return;
		}
		User friend = conversation.getFriend();
		Message message = new Message();
		message.setMessage(text);
		message.setFrom(User.user);
		// The recipient is a new User carrying only the friend's id and nickname, not the whole
		// friend object.
		User to = new User();
		to.setUserId(friend.getUserId());
		to.setNickName(friend.getNickName());
		message.setTo(to);
		message.setState(Message.STATE_PENDING);
		// The tag is the time of sending, set before the activity gets the message.
		message.setTag(Tools.getNow());
		activity.sendMessage(message);
	}

	void blockFriend() {
		final User friend = conversation.getFriend();
		// A guest is sent to the login prompt first, because a block is stored under the logged-in
		// user's id.
		if (User.user == null) {
			activity.showLoginPrompt(this);
			return;
		}
		Dialog dialog = Dialog.showDialog(activity, Dialog.TYPE_CONFIRMATION,
				activity.getString(R.string.new_message_block_confirm, friend.getNickName()));
		dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
			@Override
			public void onClickPositiveBtn(Dialog dialog, Object param) {
				try {
					BlockedUserManager.sharedInstant().blockUser(activity, User.user.getUserId(),
							friend.getUserId());
				} catch (JSONException e) {
					// If storing the block fails, the error is printed and `update` still runs, so
					// the screen reflects whatever the store now holds.
					e.printStackTrace();
				}
				update(conversation);
			}

			@Override
			public void onClickNeutralBtn(Dialog dialog, Object param) {
			}

			@Override
			public void onClickNegativeBtn(Dialog dialog, Object param) {
			}
		});
	}

	void deleteMessage(final Message message) {
		AsyncTask task = new AsyncTask(activity);
		task.setRunImmediately(true);
		task.configProcessDialog(0, false, true, activity.getString(R.string.deleting));
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				// null means the server deleted it.
				if (result == null) {
					// MessagesLayout takes a list of removed items, so the single message is
					// wrapped in one.
					ArrayList<Object> removed = new ArrayList<Object>();
					removed.add(message);
					MessagesLayout.removeMessage(removed);
					// The message is removed from the conversation before `update` rebuilds the
					// list from it; otherwise the deleted row would come back.
					conversation.getMessages().remove(message);
					update(conversation);
				} else {
					// On failure, the result is treated as the server's error text.
					activity.handleErrorFromServer((String) result);
				}
			}
		});
		task.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.deleteMessage(activity, User.user.getUserId(),
						String.valueOf(message.getChatId()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == tvBlock) {
			blockFriend();
		} else {
			sendMessage();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes `messages`, the same list the adapter shows.
		final Message message = messages.get(position);
		Dialog dialog = Dialog.showDialog(activity, Dialog.TYPE_MESSAGE, message);
		dialog.setOnClickListener(new IDialog.setOnClickListener() {
			@Override
			public void onClickListener(Dialog dialog, Object param) {
				dialog.dismiss();
				deleteMessage(message);
			}
		});
		// Returning true consumes the long press.
		return true;
	}

	String stateText(int state) {
		switch (state) {
		case Message.STATE_PENDING:
			return activity.getString(R.string.new_message_state_pending);
		case Message.STATE_SENT:
			return activity.getString(R.string.new_message_state_sent);
		case Message.STATE_DELIVERED:
			return activity.getString(R.string.new_message_state_delivered);
		case Message.STATE_READ:
			return activity.getString(R.string.new_message_state_read);
		// Any state outside the four known ones shows the error text.
		default:
			return activity.getString(R.string.new_message_state_error);
		}
	}

	/**
	 * One row a message: the user's own on the right with its state, the friend's on the left.
	 */
	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever `update` re-sorts or filters the
			// list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			TextView tvMessage;
			int padding = DisplayUtils.dpToPixels(8);
			// A recycled row is one this adapter built, with the text view as its only child
			// (index 0).
			if (convertView == null) {
				row = new LinearLayout(activity);
				row.setPadding(padding, padding / 2, padding, padding / 2);
				tvMessage = new TextView(activity);
				tvMessage.setTextColor(Color.WHITE);
				tvMessage.setPadding(padding, padding / 2, padding, padding / 2);
				// A bubble is at most three quarters of the width given to the constructor: 1080
				// px gives 810 px.
				tvMessage.setMaxWidth(width * 3 / 4);
				row.addView(tvMessage);
			} else {
				row = (LinearLayout) convertView;
				tvMessage = (TextView) row.getChildAt(0);
			}
			Message message = messages.get(position);
			// Any message not from the friend counts as the user's own, including pending ones
			// sent from this screen.
			boolean bMine = !conversation.getFriend().equals(message.getFrom());
			row.setGravity(bMine ? Gravity.RIGHT : Gravity.LEFT);
			tvMessage.setBackgroundResource(bMine ? R.color.screens_chat_me
					: R.color.screens_chat_friend);
			String text = message.getMessage();
			String info = message.getTime() != null ? message.getTime() : "";
			if (bMine)
				info += " " + stateText(message.getState());
			// `trim` drops the leading space left when a message has no time; for example, a
			// pending own message with no time shows only its state text.
			tvMessage.setText(text + "\n" + info.trim());
			return row;
		}
	}
}
