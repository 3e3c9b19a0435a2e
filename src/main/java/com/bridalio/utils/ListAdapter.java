/*
 * Each row view is built from scratch in getView, chosen by the class of the row object: Channel
 * and Conversation objects get their own layouts, and every other object gets a text row, Category
 * headers included. The setContents and appendContents methods do not notify the list, so callers
 * must call notifyDataSetChanged themselves. While loading is set and no rows are present,
 * getCount reports one row whose item is null, and that row is drawn as the loading text. In
 * selection mode (subType), each row is wrapped with a check box and a tap toggles the row object
 * in selectedObjects instead of reaching the click listener.
 */
package com.bridalio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Conversation;
import com.bridalio.data.Message;
import com.bridalio.data.Playlist;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Category;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.view.control.ImageStateView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's list adapter. Each row is drawn after the class of its object: Channel, Playlist,
 * Category, Conversation and the marker rows nested below; any other object shows its text. Row
 * clicks go to the listeners with the type given to the constructor, the row object and its
 * position.
 */
public class ListAdapter extends BaseAdapter {
	/** Row shown when the user has no stream yet; a tap adds one. */
	public static class AddOneStream {
		String text;

		public AddOneStream(String text) {
			this.text = text;
		}
	}

	/** Row that goes back one page; title is the name of the page left. */
	public static class BackItem {
		String title;

		/**
		 * The id argument is not stored; only the title reaches the row.
		 */
		public BackItem(int id, String title) {
			this.title = title;
		}
	}

	/** Row shown when no video folder is known; a tap scans the device. */
	public static class ScanLocalVideo {
		String text;

		public ScanLocalVideo(String text) {
			this.text = text;
		}
	}

	/** "More ..." or "No result" row of the search results. */
	public static class ShowMore {
		public String name;

		public ShowMore(String name) {
			this.name = name;
		}
	}

	/** Plain text row. */
	public static class Text {
		String text;

		public Text(String text) {
			this.text = text;
		}
	}

	/** setContents(int) with this state shows the loading row. */
	public static final int STATE_LOADING = 0;
	/**
	 * ARGB colour for rows that act as links: add stream, scan, more and back.
	 */
	static final int COLOR_LINK = 0xFF4FC3F7;
	/**
	 * Translucent white drawn behind a tappable row while it is pressed.
	 */
	static final int COLOR_ROW_PRESSED = 0x33FFFFFF;

	Context context;
	int typeAdapter;
	/**
	 * The setContents overloads always assign a fresh list, so the adapter never shares a list
	 * with its caller.
	 */
	ArrayList<Object> contents = new ArrayList<Object>();
	/**
	 * Set only by setContents(STATE_LOADING); every other setContents call and appendContents
	 * clear it.
	 */
	boolean loading;
	boolean subType;
	/**
	 * Filled only by taps in selection mode; matching uses equals through remove and contains.
	 */
	ArrayList<Object> selectedObjects = new ArrayList<Object>();
	MainActivity controller;
	IListAdapter.setOnItemClickListener onItemClick;
	IListAdapter.setOnItemLongClickListener onItemLongClick;

	/**
	 * @param contents first rows (an ArrayList) or null
	 */
	public ListAdapter(Context context, int typeAdapter, Object contents, int width, int height) {
		this.context = context;
		this.typeAdapter = typeAdapter;
		// Null or any other type leaves the list empty.
		if (contents instanceof ArrayList)
			setContents((ArrayList<?>) contents);
	}

	/** Needed for the favourite button of the stream rows. */
	public void setController(MainActivity controller) {
		this.controller = controller;
	}

	/** A list without dividers showing this adapter's rows, whose taps go to the listener. */
	public ListView newListView(IListAdapter.setOnItemClickListener listener) {
		setOnItemClickListener(listener);
		ListView list = new ListView(context);
		list.setDivider(null);
		list.setAdapter(this);
		return list;
	}

	/** Row taps that play the tapped stream. */
	public static IListAdapter.setOnItemClickListener playChannel(final MainActivity controller) {
		return new IListAdapter.setOnItemClickListener() {
			@Override
			public void onClick(int typeAdapter, Object param, int index) {
				if (param instanceof Channel)
					controller.onChannelClick((Channel) param);
			}
		};
	}

	/**
	 * Copies the rows, so later changes to the caller's list do not reach the adapter; null gives
	 * an empty list.
	 */
	public void setContents(ArrayList<?> contents) {
		loading = false;
		this.contents = new ArrayList<Object>();
		if (contents != null)
			this.contents.addAll(contents);
	}

	/** Shows a single text row. */
	public void setContents(String message) {
		loading = false;
		contents = new ArrayList<Object>();
		contents.add(new Text(message));
	}

	/** Empties the list; STATE_LOADING shows the loading row until new contents come. */
	public void setContents(int state) {
		// Any other state empties the list without a loading row.
		loading = state == STATE_LOADING;
		contents = new ArrayList<Object>();
	}

	/**
	 * Adds to the current rows; after setContents(STATE_LOADING), the first append replaces the
	 * loading row because getCount then counts the real rows.
	 */
	public void appendContents(ArrayList<Object> contents) {
		loading = false;
		this.contents.addAll(contents);
	}

	public void removeItem(Channel channel) {
		// Removes only the first row equal to the channel, and does not notify the list.
		contents.remove(channel);
	}

	public boolean isLoading() {
		return loading;
	}

	/** Selection mode: every row gets a check box and a tap checks it instead of opening it. */
	public void enableSubType(boolean enable) {
		subType = enable;
		// Switching the mode either way clears the selection, so no checked row carries over.
		selectedObjects.clear();
		notifyDataSetChanged();
	}

	public ArrayList<Object> getSelectedObjectList() {
		// A copy, so callers cannot change the adapter's selection through it.
		return new ArrayList<Object>(selectedObjects);
	}

	public void setOnItemClickListener(IListAdapter.setOnItemClickListener listener) {
		onItemClick = listener;
	}

	public void setOnItemLongClickListener(IListAdapter.setOnItemLongClickListener listener) {
		onItemLongClick = listener;
	}

	@Override
	public int getCount() {
		// For example, loading with no rows gives 1, and getItem(0) is then null, which getView
		// draws as the loading text; with 3 rows the result is 3 whether loading or not.
		return loading && contents.isEmpty() ? 1 : contents.size();
	}

	@Override
	public Object getItem(int position) {
		// Only the loading row lies past the end of contents, and it maps to null.
		return position < contents.size() ? contents.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is built on every call and convertView is not reused, so check marks and the
		// playing channel's colour always match the current state.
		final Object item = getItem(position);
		View row;
		if (item instanceof Channel)
			row = getChannelRow((Channel) item);
		else if (item instanceof Conversation)
			row = getConversationRow((Conversation) item);
		else
			row = getTextRow(item);

		// Loading, header and text rows get no pressed background and no handlers, so taps on them
		// do nothing and they can never be selected.
		if (item == null || item instanceof Category || item instanceof Text)
			return row;
		row.setBackgroundDrawable(DisplayUtils.createStateListColor(0x00000000, COLOR_ROW_PRESSED));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (subType) {
					// remove returns false when the object was not selected, so this line either
					// unchecks the row or checks it; notifyDataSetChanged redraws the check box.
					if (!selectedObjects.remove(item))
						selectedObjects.add(item);
					notifyDataSetChanged();
				} else if (onItemClick != null) {
					onItemClick.onClick(typeAdapter, item, position);
				}
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the press unconsumed, so in selection mode, or without a
				// listener, a long press still ends as a plain tap on release.
				if (onItemLongClick == null || subType)
					return false;
				onItemLongClick.onLongClick(v, typeAdapter, item, position);
				return true;
			}
		});
		return row;
	}

	private View addCheckBox(View row, Object item) {
		// Outside selection mode, the row is returned unwrapped.
		if (!subType)
			return row;
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		CheckBox cb = new CheckBox(context);
		cb.setChecked(selectedObjects.contains(item));
		// The check box takes no taps or focus, so a tap reaches the row's listener, which keeps
		// selectedObjects and the box in step.
		cb.setClickable(false);
		cb.setFocusable(false);
		layout.addView(cb);
		// Zero width with weight 1 gives the row all the width left after the check box.
		layout.addView(row, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return layout;
	}

	private View getTextRow(Object item) {
		int padding = DisplayUtils.dpToPixels(10);
		TextView tv = new TextView(context);
		// The left padding is twice the others, 20dp against 10dp, so text rows line up with the
		// channel rows' inset.
		tv.setPadding(padding * 2, padding, padding, padding);
		tv.setMinHeight(DisplayUtils.dpToPixels(40));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setTextColor(RightMenuDrawerView.COLOR_PLAYLIST);
		if (item == null) {
			tv.setText(R.string.drawer_loading);
			tv.setTextColor(RightMenuDrawerView.COLOR_CATEGORY);
		} else if (item instanceof Category) {
			Category category = (Category) item;
			tv.setText(category.getTitle());
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			// A category colour of 0 means none was set, so the default category colour is used.
			tv.setTextColor(category.getColor() != 0 ? category.getColor() : RightMenuDrawerView.COLOR_CATEGORY);
			tv.setBackgroundColor(0x22FFFFFF);
			tv.setMinHeight(0);
		} else if (item instanceof Text) {
			tv.setText(((Text) item).text);
			tv.setTextColor(RightMenuDrawerView.COLOR_CATEGORY);
		} else if (item instanceof AddOneStream) {
			tv.setText("+  " + ((AddOneStream) item).text);
			tv.setTextColor(COLOR_LINK);
		} else if (item instanceof ScanLocalVideo) {
			tv.setText(((ScanLocalVideo) item).text);
			tv.setTextColor(COLOR_LINK);
		} else if (item instanceof ShowMore) {
			tv.setText(((ShowMore) item).name);
			tv.setTextColor(COLOR_LINK);
		} else if (item instanceof BackItem) {
			// Renders as an angle quote, the localised back word and the title of the page left.
			tv.setText("\u2039  " + context.getString(R.string.drawer_back) + "   "
					+ ((BackItem) item).title);
			tv.setTextColor(COLOR_LINK);
		} else if (item instanceof Playlist) {
			Playlist playlist = (Playlist) item;
			// Uses the loaded channel list's size when present, otherwise the stored count; 12
			// loaded channels give "Name  (12)".
			int number = playlist.getChannels() != null ? playlist.getChannels().size()
					: playlist.getChannelNumber();
			tv.setText(playlist.getName() + "  (" + number + ")");
		} else {
			tv.setText(String.valueOf(item));
		}
		return addCheckBox(tv, item);
	}

	/** Thumbnail, name, a line of details and, for live and local streams, the favourite button. */
	private View getChannelRow(final Channel channel) {
		int padding = DisplayUtils.dpToPixels(5);
		// Thumbnails here are two thirds of the channel thumbnail size.
		int thumbWidth = Channel.getWidthThumb(context) * 2 / 3;
		int thumbHeight = Channel.getHeightThumb(context) * 2 / 3;
		RelativeLayout row = new RelativeLayout(context);
		row.setPadding(padding * 2, padding, padding * 2, padding);

		ImageView ivThumb = new ImageView(context);
		// Ids 1 and 2 let the text block sit RIGHT_OF the thumbnail and LEFT_OF the favourite
		// button, when that button is added.
		ivThumb.setId(1);
		ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		row.addView(ivThumb, lp);
		loadThumb(channel, ivThumb, thumbWidth);

		int type = channel.getType();
		// The favourite button needs the controller, because the tap goes to likeChannel along
		// with the button so its state can be updated; it appears only for live and local streams.
		if (controller != null && (type == Channel.CHANNEL_LIVE || type == Channel.CHANNEL_LOCAL)) {
			final ImageStateView favourite = new ImageStateView(context);
			favourite.setId(2);
			favourite.setState(channel.isFavourite() ? ImageStateView.STATE_FAVOURITE : ImageStateView.STATE_NOT_FAVOURITE);
			favourite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.likeChannel(channel, favourite);
				}
			});
			int size = DisplayUtils.dpToPixels(32);
			lp = new RelativeLayout.LayoutParams(size, size);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			row.addView(favourite, lp);
		}

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding * 2, 0, padding, 0);
		TextView tvName = new TextView(context);
		tvName.setSingleLine();
		tvName.setEllipsize(TextUtils.TruncateAt.END);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvName.setText(channel.getName());
		// The stream now playing, matched with equals, gets the active text colour.
		tvName.setTextColor(channel.equals(Channel.currentChannel) ? RightMenuDrawerView.COLOR_TEXT_ACTIVE
				: RightMenuDrawerView.COLOR_PLAYLIST);
		texts.addView(tvName);
		TextView tvInfo = new TextView(context);
		tvInfo.setSingleLine();
		tvInfo.setEllipsize(TextUtils.TruncateAt.END);
		tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tvInfo.setTextColor(RightMenuDrawerView.COLOR_CATEGORY);
		tvInfo.setText(getChannelInfo(channel));
		texts.addView(tvInfo);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, 1);
		lp.addRule(RelativeLayout.LEFT_OF, 2);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		row.addView(texts, lp);
		return addCheckBox(row, channel);
	}

	private String getChannelInfo(Channel channel) {
		// A preview running or failed is told first: previewing state 3 = previewing now, 2 =
		// the stream did not answer.
		if (channel.getPreviewingState() == 3)
			return context.getString(R.string.drawer_previewing);
		if (channel.getPreviewingState() == 2)
			return context.getString(R.string.drawer_offline);
		// Local videos show their duration; other streams show their user name, or nothing when it
		// is null.
		if (channel.getType() == Channel.CHANNEL_LOCAL)
			return channel.getDurationStr();
		return channel.getUserName() != null ? channel.getUserName() : "";
	}

	/**
	 * Thumbnail: the saved preview or video frame when there is one, else the stream's image,
	 * else the placeholder.
	 */
	private void loadThumb(Channel channel, ImageView iv, int width) {
		// Drops any Picasso request still bound to this view before a thumbnail is set on it.
		Picasso.with(context).cancelRequest(iv);
		String path = null;
		// A live stream without a code skips the saved file and goes straight to its image URL.
		if (channel.getType() != Channel.CHANNEL_LIVE || channel.getCode() != null)
			path = channel.getThumbPath();
		if (path != null && new File(path).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Bounds are read in a first pass, then a sample size cuts decoding to roughly the
			// target width: 1280 over 320 gives 4. The decoder rounds the value down to a power of
			// two, so 960 over 320 (3) decodes at 2. The max calls keep the size at least 1 when
			// the width is 0 or the bounds could not be read.
			options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, width));
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			// A file that cannot be decoded falls through to the network image or the placeholder.
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
				return;
			}
		}
		String url = channel.getImageUrl();
		if (url != null && url.length() > 0)
			ImageUtil.getInstant().loadImage(url, iv, ImageUtil.TYPE_NETWORK, R.drawable.thumb_channel);
		else
			iv.setImageResource(R.drawable.thumb_channel);
	}

	/** Friend's name, the last message and, in bold, whether some message is unread. */
	private View getConversationRow(Conversation conversation) {
		int padding = DisplayUtils.dpToPixels(10);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(padding * 2, padding, padding, padding);
		User friend = conversation.getFriend();
		ArrayList<Message> messages = conversation.getMessages();
		Message last = null;
		boolean unread = false;
		if (messages != null) {
			for (Message message : messages) {
				// The latest message is the greatest by compareTo; the first message seeds it.
				if (last == null || message.compareTo(last) > 0)
					last = message;
				// A conversation counts as unread when any message not sent by the current user is
				// not in the read state.
				if (message.getState() != Message.STATE_READ && !message.getFrom().equals(User.user))
					unread = true;
			}
		}
		TextView tvName = new TextView(context);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvName.setTextColor(RightMenuDrawerView.COLOR_PLAYLIST);
		tvName.setTypeface(unread ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// A conversation without a friend shows an empty name.
		tvName.setText(friend != null ? friend.getNickName() : "");
		row.addView(tvName);
		// With no messages, the row shows the name only.
		if (last != null) {
			TextView tvMessage = new TextView(context);
			tvMessage.setSingleLine();
			tvMessage.setEllipsize(TextUtils.TruncateAt.END);
			tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tvMessage.setTextColor(RightMenuDrawerView.COLOR_CATEGORY);
			tvMessage.setText(last.getMessage());
			row.addView(tvMessage);
		}
		return addCheckBox(row, conversation);
	}
}
