/*
 * Shows the signed-in user's conversations, built by grouping one static, shared message list by
 * the other party, and flips to a per-conversation message view when one is tapped. Messages are
 * fetched over the websocket: if the socket is down, the fetch is queued as command 9 and replayed
 * when the LOGIN packet arrives. A GET_MESSAGES reply is accepted only when its time matches the
 * stamp sent with the request. handlePacket is static and takes a possibly null layout, so packets
 * still update the shared list when no screen exists. Handler timeouts redraw the list when no
 * reply comes, and deletes go to the server and then trigger a refresh.
 */
package com.bridalio.view.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ServerManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Command;
import com.bridalio.data.Conversation;
import com.bridalio.data.Message;
import com.bridalio.data.Packet;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Log;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesLayout extends RelativeLayout implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, IListAdapter.setOnItemClickListener {

	NewMessagesLayout newMessageLayout;
	/**
	 * Shared by every instance and by the static packet handlers; null means nothing has been
	 * loaded yet, which onCheckedChanged uses to decide whether to fetch.
	 */
	static ArrayList<Message> messages; // messages from all users
	/**
	 * Layout ids accepted by showNextLayout; any other id is ignored there.
	 */
	final int ID_CONVERSATION = 1, ID_MESSAGES = 2;

	Handler handler = new Handler();
	int padding = DisplayUtils.dpToPixels(5);
	int margin = DisplayUtils.dpToPixels(10);
	LayoutParams lp = null;
	/**
	 * Stamp of the outstanding GET_MESSAGES request, or null when none is pending; replies
	 * carrying any other time are dropped by handlePacket.
	 */
	public static String timeGetMessages;

	/**
	 * Both timeouts are in seconds and are multiplied by 1000 for postDelayed.
	 */
	final int TIMEOUT_GETMESSAGE = 30;
	final int TIMEOUT_LOGIN = 30;
	/**
	 * Command to replay once the LOGIN reply arrives; id 9 means fetch messages. It is cleared by
	 * that reply or by the login timeout.
	 */
	static Command nextCommand;

	MainActivity activity;
	int width, height;
	TextView tvHome, tvEdit, tvCancel;

	PullToRefreshListView lvConversaction;

	ViewFlipper vfContent;

	/**
	 * The message view is added to the flipper lazily, so its index stays -1 until the first
	 * conversation is opened.
	 */
	int INDEX_CONVERSACTION_LIST = 0, INDEX_MESSAGE_LIST = -1;
	ListAdapter adapterConversaction;

	public MessagesLayout(final MainActivity activity, int width, int height) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.messages, this);

		tvHome = (TextView) findViewById(R.id.messages_home_btn);
		tvEdit = (TextView) findViewById(R.id.messages_edit_btn);
		tvCancel = (TextView) findViewById(R.id.messages_cancel_btn);

		lvConversaction = (PullToRefreshListView) findViewById(R.id.messages_listconversaction);

		vfContent = (ViewFlipper) findViewById(R.id.messages_viewflipper);

		// Type 9 must match the check in onClick(int, Object, int), which only opens conversations
		// from this adapter type; the height leaves 50dp for the header.
		adapterConversaction = new ListAdapter(activity, 9,
				null, width, height - DisplayUtils.dpToPixels(50));
		adapterConversaction.setOnItemClickListener(this);
		IListAdapter.setOnItemLongClickListener mOnItemLongClickListener = new IListAdapter.setOnItemLongClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onLongClick(View v, int type, final Object param, int index) {
				// Only conversation rows get the delete dialog; other row objects ignore long
				// clicks.
				if (param instanceof Conversation) {
					final Conversation conversation = (Conversation) param;
					Dialog dialog = Dialog.showDialog(activity,
							Dialog.TYPE_CONVERSATION, conversation);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setOnClickListener(new IDialog.setOnClickListener() {
						@Override
						public void onClickListener(Dialog dialog, Object mData) {
							dialog.dismiss();
							// Wraps the single conversation in a list so a single delete uses the
							// same path as the batch delete from the Edit button.
							ArrayList<Object> listConversations = new ArrayList<>(1);
							listConversations.add(conversation);
							deleteConversation(listConversations);
						}
					});
				}
			}
		};
		adapterConversaction.setOnItemLongClickListener(mOnItemLongClickListener);

		activity.registerForContextMenu(lvConversaction);

		lvConversaction.setAdapter(adapterConversaction);

		final SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				activity);
		soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
		lvConversaction.setOnPullEventListener(soundListener);

		lvConversaction.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshMessages(refreshView);

			}
		});

		vfContent.setDisplayedChild(INDEX_CONVERSACTION_LIST);
		tvHome.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		// Fills the list at once from the static messages, which may already hold data loaded
		// while this screen did not exist.
		notifyMessagesChange();
	}

	private void refreshMessages(final PullToRefreshBase<ListView> refreshView) {
		// With a load in progress or no signed-in user, no fetch starts, and the pull indicator is
		// closed after one second so it does not spin forever.
		if (adapterConversaction.isLoading() || User.user == null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			}, 1000);

		} else {
			String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getMessages();
		}
	}

	public static void clear() {
		messages = null;
		nextCommand = null;
	}

	/**
	 * Counts messages not in STATE_READ that were not sent by User.user, and returns 0 when
	 * nothing is loaded. Example: one read message, one unread from a friend and one unread from
	 * self gives 1.
	 */
	public static int getMessageUnreadCount() {
		int c = 0;
		if (messages != null) {
			for (Message mess : messages) {
				if (mess.getState() != Message.STATE_READ && !mess.getFrom().equals(User.user))
					c++;
			}
		}
		Log.i("Unread Message=" + c);
		return c;
	}

	/**
	 * Collects each user other than User.user that appears as sender or recipient once, in order
	 * of first appearance. Each friend then gets every message they sent or received, kept in list
	 * order. Example: A→me, me→B, B→me gives friends [A, B], with one message for A and two for B.
	 */
	public static ArrayList<Conversation> toConversaction(ArrayList<Message> messages) {
		ArrayList<Conversation> listConversactions = new ArrayList<Conversation>();
		ArrayList<User> listFriends = new ArrayList<User>();
		for (Message message : messages) {
			User from = message.getFrom();
			User to = message.getTo();
			if (!from.equals(User.user) && !listFriends.contains(from))
				listFriends.add(from);
			if (!to.equals(User.user) && !listFriends.contains(to))
				listFriends.add(to);
		}
		for (User user : listFriends) {
			Conversation conversaction = new Conversation();
			conversaction.setFriend(user);
			listConversactions.add(conversaction);
		}
		for (Conversation c : listConversactions) {
			User friend = c.getFriend();
			ArrayList<Message> messagesBetweenTwoPerson = new ArrayList<Message>();
			for (Message message : messages) {
				if (message.getFrom().equals(friend) || message.getTo().equals(friend)) {
					messagesBetweenTwoPerson.add(message);
				}

			}
			c.setMessages(messagesBetweenTwoPerson);
		}

		return listConversactions;
	}

	/**
	 * Static variant with no timeouts and no list redraw, for when no layout exists; it connects
	 * and queues command 9 if the socket is down.
	 */
	public static void getMessageStatic(MainActivity activity) {
		if (Tools.checkInternetConnection(activity)) {
			if (!WebSocketServer.isConnected()) {
				WebSocketServer.connect(activity);
				nextCommand = new Command();
				nextCommand.setCommandId(9);
			} else {
				timeGetMessages = Tools.getNow();
				// A String result is shown to the user as a toast.
				Object object = WebSocketServer.getMessages(activity, timeGetMessages);
				if (object instanceof String) {
					Toast.show(activity, (String) object, 1);
				}
			}
		}
	}

	/**
	 * Handles three cases. With no network, a text is shown in the list. With the socket down, it
	 * arms the login timeout, connects and queues command 9 so the LOGIN reply calls back here.
	 * With the socket up, it stamps and sends the request and then arms the reply timeout.
	 */
	public void getMessages() {
		if (!Tools.checkInternetConnection(activity)) {
			adapterConversaction.setContents("Connection lost");
			adapterConversaction.notifyDataSetChanged();
		} else if (!WebSocketServer.isConnected()) {
			handler.postDelayed(timeoutLogin, TIMEOUT_LOGIN * 1000);
			WebSocketServer.connect(activity);
			nextCommand = new Command();
			nextCommand.setCommandId(9);
		} else {
			timeGetMessages = Tools.getNow();
			Object object = WebSocketServer.getMessages(activity, timeGetMessages);
			if (object instanceof String) {
				Toast.show(activity, (String) object, 1);
				// The list is redrawn here so the pull indicator closes, since no reply timeout is
				// armed.
				notifyMessagesChange();
			} else {
				handler.postDelayed(timeoutGetMessages, TIMEOUT_GETMESSAGE * 1000);
			}
		}
	}

	/**
	 * Clearing the stamp makes a late GET_MESSAGES reply fail the time check and be ignored.
	 */
	Runnable timeoutGetMessages = new Runnable() {
		@Override
		public void run() {
			timeGetMessages = null;
			notifyMessagesChange();
		}
	};
	/**
	 * Dropping the queued command means a LOGIN reply arriving after the timeout no longer starts
	 * a fetch.
	 */
	Runnable timeoutLogin = new Runnable() {
		@Override
		public void run() {
			notifyMessagesChange();
			nextCommand = null;
		}
	};

	public void removeAllTimeOut() {
		removeLoginTimeOut();
		removeGetMessageTimeout();
	}

	public void removeLoginTimeOut() {
		handler.removeCallbacks(timeoutLogin);
	}

	public void removeGetMessageTimeout() {
		handler.removeCallbacks(timeoutGetMessages);
	}

	/**
	 * Dispatches on the packet's command id. With a null layout, the shared list and the queued
	 * command are still updated but nothing is redrawn. A missing JSON key throws JSONException to
	 * the caller.
	 */
	public static void handlePacket(MainActivity activity, Packet packet,
			MessagesLayout messagesLayout) throws JSONException {
		String command = packet.getCommandId(), dataString, time;
		JSONObject data;

		time = packet.getTime();

		if (command.equals("LOGIN")) {
			if (messagesLayout != null) {
				messagesLayout.removeLoginTimeOut();
				messagesLayout.notifyMessagesChange();
			}
			// The queued command is replayed once and then cleared, whatever its id.
			if (nextCommand != null) {
				if (nextCommand.getCommandId() == 9) {
					if (messagesLayout != null) {
						messagesLayout.getMessages();
					} else {
						getMessageStatic(activity);
					}
				}
				nextCommand = null;
			}
		} else if (command.equals("GET_MESSAGES") && time.equals(timeGetMessages)) {
			data = packet.getData();
			if (messagesLayout != null)
				messagesLayout.removeGetMessageTimeout();
			timeGetMessages = null;
			dataString = data.getString("Result");
			if (dataString.equals("Success")) {
				JSONArray jaChats = data.getJSONArray("Messages");

				int length = jaChats.length();
				// An existing list is cleared and refilled rather than replaced, so every holder
				// of the static list sees the new contents.
				if (messages == null)
					messages = new ArrayList<Message>();
				else
					messages.clear();
				for (int i = 0; i < length; i++) {
					JSONObject jMessage = jaChats.getJSONObject(i);
					Message message = Message.getMessageFromJson(activity, jMessage);
					messages.add(message);
				}
				if (messagesLayout != null)
					messagesLayout.notifyMessagesChange();
			} else {
				// The server's Reason text replaces the list contents, and the pull indicator is
				// closed.
				if (messagesLayout != null) {
					String reason = data.getString("Reason");
					messagesLayout.adapterConversaction.setContents(reason);
					messagesLayout.adapterConversaction.notifyDataSetChanged();
					if (messagesLayout.lvConversaction != null)
						messagesLayout.lvConversaction.onRefreshComplete();
				}
			}
		} else if (command.equals("SEND_MESSAGE")) {
			data = packet.getData();
			data = data.getJSONObject("Message");
			Message messageNew = Message.getMessageFromJson(activity, data);
			// An incoming message is marked delivered locally and that state is reported back to
			// the server.
			messageNew.setState(Message.STATE_DELIVERED);
			addNewMessage(activity, messageNew, messagesLayout);
			WebSocketServer.updateMessageState(activity, messageNew, null);
		} else if (command.equals("UPDATE_MESSAGE_STATE")) {
			data = packet.getData();
			Message message = Message.getMessageFromJson(activity, data);
			// Matches on tag and updates only the first match, copying the server's state, time
			// and chat id onto the local message. An update with a null tag matches nothing.
			if (messages != null)
				for (Message mess : messages) {
					Log.d("mes id:" + mess.getChatId());
					if (message.getTag() != null && message.getTag().equals(mess.getTag())) {
						mess.setState(message.getState());
						mess.setTime(message.getTime());
						mess.setChatId(message.getChatId());
						break;
					}
				}
			if (messagesLayout != null) {
				messagesLayout.notifyMessagesChange();
				// The message view's input is cleared on each state update that reaches a shown
				// layout.
				if (messagesLayout.newMessageLayout != null)
					messagesLayout.newMessageLayout.etInput.setText("");
			}
		}
	}

	/**
	 * ID_CONVERSATION slides back to the list and rebuilds it. ID_MESSAGES expects a Conversation
	 * in data and creates the message view only once, recording its flipper index before showing
	 * it.
	 */
	public void showNextLayout(int layoutId, Object data) {
		switch (layoutId) {
		case ID_CONVERSATION:
			vfContent.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
			vfContent.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out));
			vfContent.setDisplayedChild(INDEX_CONVERSACTION_LIST);
			notifyMessagesChange();
			break;
		case ID_MESSAGES:
			Conversation convesaction = (Conversation) data;
			if (newMessageLayout == null) {
				newMessageLayout = new NewMessagesLayout(activity, width, height);
				newMessageLayout.setOnBackListener(this);
				vfContent.addView(newMessageLayout);
				INDEX_MESSAGE_LIST = vfContent.getChildCount() - 1;
			}
			newMessageLayout.update(convesaction);
			vfContent.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_in));
			vfContent.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
			vfContent.setDisplayedChild(INDEX_MESSAGE_LIST);
			// Resizing the window keeps the message view's input visible above the soft keyboard.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when the back press was used to leave the message view, and false to let the
	 * caller handle it.
	 */
	public boolean onBackPressed() {
		if (vfContent.getCurrentView() instanceof NewMessagesLayout) {
			showNextLayout(ID_CONVERSATION, null);
			return true;
		}
		return false;
	}

	/**
	 * Closes the pull indicator, then rebuilds the conversations sorted by their natural order.
	 * While the message view is shown and its conversation is found, only that view is updated and
	 * the method returns before touching the adapter. An empty or null list shows the placeholder
	 * text instead.
	 */
	public void notifyMessagesChange() {
		if (lvConversaction != null)
			lvConversaction.onRefreshComplete();
		if (messages != null && !messages.isEmpty()) {

			ArrayList<Conversation> listConversactions = toConversaction(messages);
			Collections.sort(listConversactions);
			if (newMessageLayout != null && vfContent.getCurrentView() instanceof NewMessagesLayout) {
				for (Conversation conversaction : listConversactions) {
					if (conversaction.equals(newMessageLayout.conversation)) {
						newMessageLayout.update(conversaction);
						return;
					}
				}
			}
			adapterConversaction.setContents(listConversactions);
			if (listConversactions.size() > 0)
				tvEdit.setVisibility(View.VISIBLE);
			else
				tvEdit.setVisibility(View.GONE);
		} else {
			adapterConversaction.setContents("No Message\nPull down to refresh");
			tvEdit.setVisibility(View.GONE);
		}

		adapterConversaction.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A first switch to this tab fetches from the server; later switches only redraw from the
		// loaded list.
		if (messages == null)
			getMessages();
		else
			notifyMessagesChange();
	}

	/**
	 * The Edit button toggles between these modes; in selection mode its second tap deletes the
	 * checked rows.
	 */
	private static final int LIST_NORMAL_MODE = 0;
	private static final int LIST_SELECTION_MODE = 1;
	private int mListMode = LIST_NORMAL_MODE;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.new_message_back) {
			showNextLayout(ID_CONVERSATION, null);
		} else if (id == R.id.messages_home_btn) {
			activity.showNextLayout(MainActivity.ID_HOME, null);
		} else if (id == R.id.messages_edit_btn) {
			if (adapterConversaction != null) {
				// The first tap turns on row checkboxes and shows Cancel. The second tap deletes
				// the selection, and Cancel leaves the mode without deleting.
				if (mListMode == LIST_NORMAL_MODE) {
					mListMode = LIST_SELECTION_MODE;
					adapterConversaction.enableSubType(true);
					tvCancel.setVisibility(View.VISIBLE);
					tvEdit.setText("Delete");
				} else {
					mListMode = LIST_NORMAL_MODE;
					tvCancel.setVisibility(View.GONE);
					tvEdit.setText("Edit");
					deleteConversation(adapterConversaction.getSelectedObjectList());
				}
			}
		} else if (id == R.id.messages_cancel_btn) {
			mListMode = LIST_NORMAL_MODE;
			adapterConversaction.enableSubType(false);
			tvCancel.setVisibility(View.GONE);
			tvEdit.setText("Edit");
		}
	}

	/**
	 * Appends the message to the shared list. If the screen exists, it only redraws. Otherwise,
	 * for a message addressed to User.user, it plays the notification sound and shows a snackbar
	 * whose Show action opens the messages screen.
	 */
	public static void addNewMessage(final MainActivity activity, Message m,
			final MessagesLayout messagesLayout) {
		if (messages == null) {
			messages = new ArrayList<Message>();
		}
		messages.add(m);
		if (messagesLayout != null) {
			messagesLayout.notifyMessagesChange();
		} else if (m.getTo().equals(User.user)) {
			playDefaultNotification(activity);
			String message = m.getFrom().getNickName() + " : " + m.getMessage();
			Spannable wordtoSpan = new SpannableString(message);
			// The span covers exactly the nickname at the start of the text, so a nickname "Ann"
			// colors indexes 0 to 2 and leaves " : text" plain.
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#26C6DA")), 0, m.getFrom()
					.getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Snackbar.make(activity.findViewById(android.R.id.content), wordtoSpan,
					Snackbar.LENGTH_LONG).setAction("Show", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.closeNavigationDrawer();
					activity.showNextLayout(MainActivity.ID_MESSAGES, null);
				}
			}).show();
		}
	}

	/**
	 * Removes each Message in removeList from the shared list, one equal element per entry. Other
	 * entry types are skipped, and a null or empty input does nothing.
	 */
	public static void removeMessage(List<Object> removeList) {
		if (removeList != null && removeList.size() != 0) {
			if (messages != null && messages.size() != 0) {
				int size = removeList.size();
				for (int i = 0; i < size; i++) {
					if (removeList.get(i) instanceof Message) {
						if (messages.contains(removeList.get(i))) {
							messages.remove(removeList.get(i));
						}
					}
				}
			}

		}
	}

	/**
	 * Plays the system's default notification sound, or nothing when the activity is null or no
	 * ringtone is found.
	 */
	private static void playDefaultNotification(Activity activity) {
		if (null != activity) {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(activity.getApplicationContext(), notification);
			if (null != r)
				r.play();
		}
	}

	@Override
	public void onClick(int typeOfAdapter, Object obj, int position) {
		if (typeOfAdapter == 9)
			showNextLayout(ID_MESSAGES, obj);
	}

	@SuppressWarnings("unchecked")
	private void deleteConversation(final ArrayList<Object> listConversactions) {
		if (listConversactions == null || listConversactions.size() == 0) {
			adapterConversaction.enableSubType(false);
			return;
		}
		AsyncTask mAsyncTask = new AsyncTask(activity);
		mAsyncTask.setRunImmediately(true);
		mAsyncTask.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

			@Override
			public void onPreExucute(Object mData) {
				Toast.show(activity, "Deleting...", 0);
			}
		});
		mAsyncTask.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int taskId, MainActivity activity, Object errorMsg) {
				if (errorMsg == null) {
					Toast.show(MessagesLayout.this.activity, "Success", 0);
					refreshMessages(lvConversaction);
				} else {
					MessagesLayout.this.activity.handleErrorFromServer((String) errorMsg);
				}
				// Selection mode ends whether the delete succeeded or failed.
				adapterConversaction.enableSubType(false);

			}
		});
		mAsyncTask.start(null, new IAsyncTask.ITask() {

			@Override
			public Object executeTask(Object mData) {
				String conversactionIdList = "";
				String result = null;
				int size = listConversactions.size();
				for (int i = 0; i < size; i++) {
					if (listConversactions.get(i) instanceof Conversation) {
						Conversation conversation = (Conversation) listConversactions.get(i);
						// Ids are joined with a trailing comma: friends 12 and 40 build "12,40,",
						// which the trim below turns into "12,40".
						conversactionIdList += conversation.getFriend().getUserId() + ",";
					}
				}
				// With no Conversation in the list, null is returned without a server call, which
				// onComplete then reports as success.
				if (conversactionIdList.length() > 0 && conversactionIdList.contains(","))
					conversactionIdList = conversactionIdList.substring(0,
							conversactionIdList.length() - 1);
				else
					return result;
				result = (String) ServerManager.deleteConversation(activity, User.user.getUserId(),
						conversactionIdList);
				return result;
			}
		});
	}
}
