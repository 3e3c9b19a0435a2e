/*
 * Channel is a serializable stream or video entry carrying server and local-file metadata, and its
 * static lists hold the app-wide collections of user, favourite, recent, local, recording and M3U
 * channels plus the channel now playing. Setters such as setUserChannel, setFavChannel and
 * setRecentChannel fill those lists; other static methods search, merge, reorder and prune them;
 * getNextChannel and getBackChannel step through them from currentChannel with wrap-around.
 * Favourite state lives both in the favourite lists and in each Channel's favourite flag, so the
 * add and remove helpers update both. Local favourites are saved as newline-joined URLs in shared
 * preferences and are re-linked to localChannels after that list is loaded. Identity comes from
 * equals: two local channels match by URL, and any other pair matches by channel id.
 */
package com.bridalio.data;

import android.content.Context;
import android.graphics.Color;

import com.bridalio.controller.ServerManager;
import com.bridalio.menudrawer.Category;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for Channel.
 *
 */
public class Channel implements Comparable<Channel>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final int LOAD_NUMBER = 10;

	/**
	 * Values for the status field; the field starts at STATUS_UNDEFINE.
	 */
	public static final int STATUS_UNDEFINE = 0;

	public static final int STATUS_FAIL = 1;

	public static final int STATUS_SUCCESS = 2;

	/**
	 * Filled by addUrlSoftwareDecoding, which creates the list on the first non-null add. The list
	 * stays null until then, and a URL added twice appears twice.
	 */
	public static ArrayList<String> lUrlSoftwareDecoding;

	public float averageRating;

	public String password;

	public int encrypted = 0;

	/**
	 * Values of the type field. equals, getThumbPath and the next/back navigation branch on
	 * CHANNEL_LOCAL and CHANNEL_LIVE, and getUserChannelWithCategory sets CHANNEL_SCHEDULE.
	 */
	public final static int CHANNEL_LIVE = 0;

	public final static int CHANNEL_LOCAL = 1;

	public final static int CHANNEL_NEW = 2;

	public final static int CHANNEL_SCHEDULE = 3;

	public final static int CHANNEL_M3U = 4;

	/**
	 * Numerically equal to CHANNEL_LOCAL, just as CHANNEL_LIVE_TV equals CHANNEL_LIVE, so a bare
	 * int value can't tell which set it belongs to.
	 */
	public final static int CHANNEL_LIVE_BROADCAST = 1;

	public final static int CHANNEL_LIVE_TV = 0;

	public static final int PRIVACY_PRIVATE = 1;

	public static final int PRIVACY_PUBLIC = 0;

	/**
	 * When this is 1, getDisplayUrl masks the whole URL. When showFullURL is 0 instead,
	 * getDisplayUrl keeps only the part before the path.
	 */
	public int encryptedURL = 0;

	public int showFullURL = 1;

	public int rateCount;

	/**
	 * Stays -1 until it is set, and addLocalChannel gives local channels negative ids. equals
	 * compares this field for every pair except two local channels.
	 */
	private int channelId = -1;

	private String name;

	private int type;

	private String imageUrl;

	private int userId;

	private String description;

	private String url;

	private int artistId;

	private int likeCount;

	private String publishedDate;

	private String artistName;

	/**
	 * Sort key for user channels, where lower values come first, both in compareTo and in
	 * getUserChannelWithCategory. moveUp and moveDown shift it by one.
	 */
	private int order = 0;

	private String userName;

	/**
	 * Play time in seconds. getDurationStr shows -1 as --:-- and -2 as Corrupt File.
	 */
	private int durationBySecond = -1;

	private int viewByAll;

	private String code;

	private int widthThumb;

	private int heightThumb;

	private int status = 0;

	private int privacy;

	private boolean favourite = false;

	private String lastOnline = null;

	private boolean bBroadcasting;

	private int previewingState = 4;

	private String subtitlePath;

	private String localHttpUrl;

	private long lastModified;

	private String format;

	private String mime;

	//category
	private int categoryId;

	private String categoryName;

	private String categoryImagePath;

	private String language;

	// list channel
	public static ArrayList<Channel> favChannels = null;

	/**
	 * Owned channels. getUserChannelWithCategory replaces this reference with a re-sorted list, so
	 * code still holding the old list won't see later changes.
	 */
	public static ArrayList<Channel> userChannels = null;

	public static ArrayList<Channel> recentChannels = null;

	/**
	 * The channel being played. Navigation, isLocalChannel, isUMSChannel and setRecentChannel read
	 * it, and clearChannels resets it.
	 */
	public static Channel currentChannel = null;

	/**
	 * Favourite local files. getFavLocalChannel rebuilds this list from preferences and
	 * saveFavLocalChannel writes it back.
	 */
	public static ArrayList<Channel> favLocalChannels = null;

	public static ArrayList<Channel> localChannels = null;

	public static ArrayList<Channel> recordingChannels = null;

	public static ArrayList<Channel> m3uChannels = null;

	public static void addUrlSoftwareDecoding(String sUrl) {
		if (sUrl != null) {
			if (lUrlSoftwareDecoding == null) {
				lUrlSoftwareDecoding = new ArrayList<String>();
			}
			lUrlSoftwareDecoding.add(sUrl);
		}
	}

	/**
	 * Returns a new list with userChannels followed by favChannels, keeping duplicates. It returns
	 * null when both lists are null or the merged list is empty, so callers must test for null
	 * rather than for emptiness.
	 */
	public static ArrayList<Channel> getUserChannel() {
		ArrayList<Channel> alAllChannel = null;
		if (userChannels != null || favChannels != null) {
			alAllChannel = new ArrayList<Channel>();
		} else {
			return null;
		}

		if (userChannels != null) {
			alAllChannel.addAll(userChannels);
		}

		if (favChannels != null) {
			alAllChannel.addAll(favChannels);
		}
		if (alAllChannel.isEmpty()) {
			alAllChannel = null;
		}
		return alAllChannel;
	}

	/**
	 * Scans only userChannels, so favourites never count as broadcasting here.
	 */
	public static boolean hasBroadcastChannel() {
		boolean bHas = false;
		if (userChannels != null) {
			for (Channel channel : userChannels) {
				if (channel.isbBroadcasting()) {
					bHas = true;
					break;
				}
			}
		}
		return bHas;
	}

	/**
	 * Only CHANNEL_LIVE entries match, and userChannels is searched before favChannels, so a
	 * channel found in both comes from the user list. The int channel id is widened to long before
	 * the comparison.
	 */
	public static Channel getUserChannelsById(long nchannelId) {
		if (userChannels != null) {
			for (Channel channel : userChannels) {
				if (channel.getType() == CHANNEL_LIVE && channel.getChannelId() == nchannelId) {
					return channel;
				}
			}
		}
		if (favChannels != null) {
			for (Channel channel : favChannels) {
				if (channel.getType() == CHANNEL_LIVE && channel.getChannelId() == nchannelId) {
					return channel;
				}
			}
		}
		return null;
	}

	/**
	 * Never returns null. It collects user channels of type CHANNEL_LIVE that are not
	 * broadcasting, then every CHANNEL_LIVE favourite whatever its broadcasting flag.
	 */
	public static ArrayList<Channel> getLiveChannels() {
		ArrayList<Channel> liveChannel = new ArrayList<Channel>();
		if (userChannels != null) {
			for (Channel channel : userChannels) {
				if (!channel.isbBroadcasting() && channel.getType() == CHANNEL_LIVE) {
					liveChannel.add(channel);
				}
			}
		}

		if (favChannels != null) {
			for (Channel channel : favChannels) {
				if (channel.getType() == CHANNEL_LIVE) {
					liveChannel.add(channel);
				}
			}
		}

		return liveChannel;
	}

	/**
	 * Never returns null; only userChannels is scanned.
	 */
	public static ArrayList<Channel> getBroadcastChannels() {
		ArrayList<Channel> broadcastChannel = new ArrayList<Channel>();
		if (userChannels != null) {
			for (Channel channel : userChannels) {
				if (channel.isbBroadcasting()) {
					broadcastChannel.add(channel);
				}
			}
		}
		return broadcastChannel;
	}

	/**
	 * Builds the mixed rows for the channel list: Category headers, Channel items and ListAdapter
	 * placeholder rows, in the order scheduled channel, own channels, favourites. As a side
	 * effect, userChannels is replaced by a copy sorted by order.
	 */
	public static ArrayList<Object> getUserChannelWithCategory(Context context) {
		ArrayList<Object> cat_ListItem = new ArrayList<Object>();

		// add schedule channel
		Channel scheduleChannel = ServerManager.getChannel(context, (String) Tools.getSharedPreferences(context, "42", null));
		// The code stored under preference key "42" is looked up through ServerManager. When no
		// channel comes back, the schedule block is skipped and neither key is touched.
		if (scheduleChannel != null) {
			String sTimeTemp = (String) Tools.getSharedPreferences(context, "41", null);
			if (sTimeTemp != null) {
				long curr_time = Calendar.getInstance().getTime().getTime();
				try {
					// The value under key "41" is parsed as yyyy-MM-dd HH:mm in the default time
					// zone. A negative difference means that time is still ahead, so the channel
					// is shown under a red header with its type set to CHANNEL_SCHEDULE. Once the
					// time has passed both keys are removed, and a parse failure leaves them in
					// place.
					long iLastDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(sTimeTemp).getTime();
					if (curr_time - iLastDate < 0) {
						Category c = new Category(-1, "Scheduled on " + sTimeTemp);
						c.setColor(Color.RED);
						cat_ListItem.add(c);
						scheduleChannel.setType(CHANNEL_SCHEDULE);
						cat_ListItem.add(scheduleChannel);
					} else {
						Tools.removeSharedPreferences(context, "41");
						Tools.removeSharedPreferences(context, "42");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		// add my streams
		Category c = new Category(-1, context.getString(R.string.my_channels));
		cat_ListItem.add(c);
		// With no own channels, a single add-stream placeholder row stands in for the list.
		if (userChannels == null || userChannels.isEmpty()) {
			cat_ListItem.add(new ListAdapter.AddOneStream(context.getString(R.string.add_one_stream)));
		} else {
			// Sorts by order. Every order value is collected and sorted, then slot i gets the
			// first channel with order arrOrder[i] that isn't placed yet. Example: orders 3, 1, 3
			// sort to 1, 3, 3. Slot 0 takes the order-1 channel and slot 1 the first order-3
			// channel. Slot 2 skips that one, because contains finds it, and takes the second. The
			// list is pre-filled with nulls so that set(i) is valid.
			ArrayList<Channel> channels = new ArrayList<Channel>();
			int size = userChannels.size();
			int[] arrOrder = new int[size];

			for (int i = 0; i < size; i++) {
				arrOrder[i] = userChannels.get(i).getOrder();
				channels.add(null);
			}
			Arrays.sort(arrOrder);

			for (int i = 0; i < size; i++) {
				for (Channel channel : userChannels) {
					if (arrOrder[i] == channel.getOrder() && !channels.contains(channel)) {
						channels.set(i, channel);
						break;
					}
				}
			}
			// Replaces the static reference instead of copying into the existing list.
			userChannels = channels;
			cat_ListItem.addAll(userChannels);
		}

		// add fav streams
		c = new Category(-1, context.getString(R.string.favorite_channels));
		cat_ListItem.add(c);
		// Favourites are appended in their stored order, unsorted; a null or empty list becomes
		// one text row.
		if (favChannels == null || favChannels.isEmpty()) {
			cat_ListItem.add(new ListAdapter.Text(context.getString(R.string.no_fav_stream)));
		} else {
			cat_ListItem.addAll(favChannels);
		}

		return cat_ListItem;
	}

	public static ArrayList<Channel> getRecentChannels() {
		return recentChannels;
	}

	public static void clearRecentChannels() {
		if (recentChannels != null) {
			recentChannels.clear();
			recentChannels = null;
		}
	}

	/**
	 * Swaps order values with the neighbour above: the neighbour's order rises by one and this
	 * channel's drops by one. Example: neighbour at 1 and channel at 2 end as 2 and 1. The list
	 * itself isn't reordered here; getUserChannelWithCategory re-sorts it. userChannels must be
	 * non-null, and a channel at index 0 or not in the list leaves everything as is.
	 */
	public static void moveUp(Context context, Channel channel) {
		int ix = userChannels.indexOf(channel);
		if (ix <= 0) {
			return;
		}
		Channel other = userChannels.get(ix - 1);
		other.reduceOrder();
		channel.increaseOrder();
	}

	/**
	 * Mirror of moveUp toward the end: the neighbour below gets a lower order and this channel a
	 * higher one, and the last channel is left alone. userChannels must be non-null and should
	 * contain the channel.
	 */
	public static void moveDown(Context context, Channel channel) {
		int ix = userChannels.indexOf(channel);
		int size = userChannels.size();
		if (ix >= size - 1) {
			return;
		}
		Channel other = userChannels.get(ix + 1);
		other.increaseOrder();
		channel.reduceOrder();
	}

	public static boolean isChannelsEmpty() {
		if ((userChannels == null || userChannels.isEmpty()) && (favChannels == null || favChannels.isEmpty()))
			return true;
		return false;
	}

	/**
	 * Drops the user, favourite and recent lists and the current channel. The local, recording,
	 * M3U and local-favourite lists are kept.
	 */
	public static void clearChannels() {
		if (userChannels != null) {
			userChannels.clear();
			userChannels = null;
		}
		if (favChannels != null) {
			favChannels.clear();
			favChannels = null;
		}
		if (recentChannels != null) {
			recentChannels.clear();
			recentChannels = null;
		}
		currentChannel = null;
	}

	public static boolean isLocalChannel() {
		if (currentChannel != null) {
			return currentChannel.type == Channel.CHANNEL_LOCAL;
		}
		return false;
	}

	public static boolean isUMSChannel() {
		return currentChannel != null && currentChannel.getUrl() != null && currentChannel.getUrl().startsWith("ums://");
	}

	/**
	 * Does nothing until favChannels exists, for example after setFavChannel. Otherwise it flags
	 * the channel and adds it once, using equals to detect a duplicate.
	 */
	public static void addFavChannel(Channel channel) {
		if (favChannels != null && channel != null) {
			channel.setFavourite(true);
			if (!favChannels.contains(channel)) {
				favChannels.add(channel);
			}
		}
	}

	/**
	 * Clears the flag on the given object and removes the first list entry equal to it.
	 */
	public static void removeFavChannel(Channel channel) {
		if (favChannels != null && channel != null) {
			channel.setFavourite(false);
			favChannels.remove(channel);
		}
	}

	public static void getFavChannel(Context context) {

	}

	public static void replaceFavChannel() {

	}

	/**
	 * Takes the channel out of the local list, the recording list and each local playlist's
	 * channels. Playlist counts, preferences, thumbnails and local favourites are left untouched.
	 */
	public static void removeErrorLocalChannel(Channel channel) {
		if (channel != null) {
			if (localChannels != null) {
				localChannels.remove(channel);
			}
			if (recordingChannels != null) {
				recordingChannels.remove(channel);
			}
			if (Playlist.localPlaylists != null) {
				int size = Playlist.localPlaylists.size();
				for (int i = 0; i < size; i++) {
					Playlist playlist = Playlist.localPlaylists.get(i);
					ArrayList<Channel> channels = playlist.getChannels();
					if (channels != null) {
						channels.remove(channel);
					}
				}
			}
		}
	}

	/**
	 * Removes the channel from every local list and fixes each playlist that actually held it. An
	 * emptied playlist is dropped; any other playlist has its channel count lowered by one.
	 */
	public static void removeLocalChannel(Context context, Channel channel) {
		if (channel != null) {
			if (localChannels != null) {
				localChannels.remove(channel);
			}
			if (recordingChannels != null) {
				recordingChannels.remove(channel);
			}
			if (Playlist.localPlaylists != null) {
				int size = Playlist.localPlaylists.size();
				for (int i = 0; i < size; i++) {
					Playlist playlist = Playlist.localPlaylists.get(i);
					ArrayList<Channel> channels = playlist.getChannels();
					if (channels != null && !channels.isEmpty()) {
						boolean ret = channels.remove(channel);
						// Only a successful removal triggers the follow-up, and it runs once for
						// each playlist that held the channel. It removes the saved
						// share_reference_duration entry for the URL, the thumbnail file and the
						// local-favourite entry.
						if (ret) {
							if (channels.isEmpty()) {
								// The slot is set to null rather than removed, so the index loop
								// over the size read beforehand stays in bounds.
								// ArrayList.remove(null) after the loop removes the first null
								// entry.
								Playlist.localPlaylists.set(i, null);
							} else {
								playlist.setChannelNumber(playlist.getChannelNumber() - 1);
							}

							// remove duration if exist
							Tools.removeSharedPreferences(context, "share_reference_duration", channel.getUrl());
							// For a non-live channel getThumbPath hashes the URL, which gives the
							// same file getThumbLocalVideoPath names. File.delete returns false
							// without throwing when the file is absent.
							File file = new File(channel.getThumbPath());
							file.delete();
							removeFavLocalChannel(context, channel);
						}
					}
				}
				Playlist.localPlaylists.remove(null);
			}
		}
	}

	/**
	 * Flags every incoming channel as favourite, then replaces the contents of the existing list,
	 * created on first use, so other holders of the favChannels reference see the new entries. A
	 * null argument changes nothing, and channels dropped from the old list keep their flag.
	 */
	public static void setFavChannel(ArrayList<Channel> alFavChannels) {
		if (alFavChannels != null) {
			for (Channel channel : alFavChannels) {
				channel.setFavourite(true);
			}
			if (favChannels == null) {
				favChannels = new ArrayList<Channel>();
			}
			favChannels.clear();
			favChannels.addAll(alFavChannels);
		}
	}

	/**
	 * Same in-place replacement as setFavChannel, without touching favourite flags; a null
	 * argument leaves the list as it is.
	 */
	public static void setUserChannel(ArrayList<Channel> alUserChannels) {
		if (alUserChannels != null) {
			if (userChannels == null) {
				userChannels = new ArrayList<Channel>();
			}
			userChannels.clear();
			userChannels.addAll(alUserChannels);
		}
	}

	/**
	 * Before storing, each recent channel whose code matches a favourite's code is flagged
	 * favourite. The current channel takes the URL of the recent entry with its code, passing
	 * through setUrl's rewrite. getCode yields "..." for a missing code, so two channels without a
	 * code match each other here.
	 */
	public static void setRecentChannel(ArrayList<Channel> alRecentChannels) {
		if (alRecentChannels != null) {
			if (favChannels != null) {
				for (int i = 0; i < favChannels.size(); i++) {
					for (int j = 0; j < alRecentChannels.size(); j++) {
						if (favChannels.get(i).getCode().equals(alRecentChannels.get(j).getCode())) {
							alRecentChannels.get(j).setFavourite(true);
						}
					}
				}
			}
			if (currentChannel != null) {
				for (int i = 0; i < alRecentChannels.size(); i++) {
					if (alRecentChannels.get(i).getCode().equals(currentChannel.getCode())) {
						currentChannel.setUrl(alRecentChannels.get(i).getUrl());
					}
				}
			}

			if (recentChannels == null) {
				recentChannels = new ArrayList<Channel>();
			}
			recentChannels.clear();
			recentChannels.addAll(alRecentChannels);
		}
	}

	/**
	 * Moves the channel to the front: the first entry with the same code is removed, then the
	 * channel is inserted at index 0. Example: A, B, C becomes B, A, C when B is added again.
	 */
	public static void addItemToRecentChannel(Channel channel) {
		if (channel != null) {
			if (recentChannels != null) {
				for (int i = 0; i < recentChannels.size(); i++) {
					if (recentChannels.get(i).getCode().equals(channel.getCode())) {
						recentChannels.remove(i);
						break;
					}
				}
			} else {
				recentChannels = new ArrayList<Channel>();
			}
			recentChannels.add(0, channel);
		}
	}

	/**
	 * Returns true when at least one recent channel matched a favourite by code. Matching channels
	 * get the flag; flags on non-matching channels are never cleared.
	 */
	public static boolean updateFavoriteForRecentChannel() {
		boolean result = false;
		if (recentChannels != null && favChannels != null) {
			for (int i = 0; i < recentChannels.size(); i++) {
				for (int j = 0; j < favChannels.size(); j++) {
					if (favChannels.get(j).getCode().equals(recentChannels.get(i).getCode())) {
						recentChannels.get(i).setFavourite(true);
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Removes the first entry that equals the channel, by id, or by URL when both are local.
	 */
	public static void deleteUserChannel(Channel channel) {
		if (userChannels != null) {
			userChannels.remove(channel);
		}
	}

	/**
	 * Returns its argument unchanged, so non-Channel rows pass straight through. A Channel equal
	 * to a favourite gets the flag set on the given object, not on the list entry.
	 */
	public static Object checkFavChannel(Object channel) {
		if (channel instanceof Channel && favChannels != null) {
			for (Channel ch : favChannels) {
				if (channel.equals(ch)) {
					((Channel) channel).setFavourite(true);

					break;
				}
			}
		}
		return channel;
	}

	/**
	 * Add local channel to fav list and save it to app
	 * @param context
	 * @param channel
	 */
	public static void addFavLocalChannel(final Context context, final Channel channel) {
		// Both the given object and any equal entry in localChannels are flagged, since they may
		// be distinct objects matched by URL. The list is saved after every call.
		if (channel != null) {
			channel.setFavourite(true);
			if (favLocalChannels == null) {
				favLocalChannels = new ArrayList<Channel>();
			}
			if (!favLocalChannels.contains(channel)) {
				favLocalChannels.add(channel);
			}
			if (localChannels != null) {
				for (Channel c : localChannels) {
					if (c.equals(channel)) {
						c.setFavourite(true);
					}
				}
			}
			saveFavLocalChannel(context);
		}

	}

	/**
	 * Save fav local channel
	 * @param context
	 */
	public static void saveFavLocalChannel(Context context) {
		// Each URL is followed by a newline, so URLs a and b are saved as "a\nb\n". When
		// favLocalChannels is null, nothing is written and the previous value stays.
		if (favLocalChannels != null) {
			StringBuilder sb = new StringBuilder();
			for (Channel channel : favLocalChannels) {
				sb.append(channel.getUrl() + "\n");
			}
			Tools.setSharedPreferences(context, "7", sb.toString());
		}
	}

	/**
	 * Set saved fav channel to local channel
	 * @param context
	 */
	public static void getFavLocalChannel(final Context context) {
		// Does nothing without localChannels, so it must run after that list is loaded. Each saved
		// URL is matched to the first local channel with that URL, which is flagged and added.
		// URLs with no local channel are dropped, and favLocalChannels is replaced by the rebuilt
		// list.
		if (localChannels != null) {
			String s = (String) Tools.getSharedPreferences(context, "7", null);
			if (s != null) {
				String[] aStr = s.split("\n");
				if (aStr != null) {
					favLocalChannels = new ArrayList<Channel>();
					for (String url : aStr) {
						for (Channel channel : localChannels) {
							if (url.equals(channel.getUrl())) {
								channel.setFavourite(true);
								favLocalChannels.add(channel);
								break;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Remove local channel out of fav list and save it to app
	 * @param context
	 * @param channel
	 */
	public static void removeFavLocalChannel(Context context, Channel channel) {
		// Does nothing when favLocalChannels is null. Otherwise it mirrors addFavLocalChannel: it
		// clears the flag on both objects, then saves.
		if (channel != null && favLocalChannels != null) {
			channel.setFavourite(false);
			favLocalChannels.remove(channel);

			if (localChannels != null) {
				for (Channel c : localChannels) {
					if (c.equals(channel)) {
						c.setFavourite(false);
					}
				}
			}
			saveFavLocalChannel(context);
		}
	}

	/**
	 * Add to local channel list
	 * @param channel
	 */
	public static void addLocalChannel(Channel channel) {
		// Assigns a negative id from the list size, so the first local channel gets -1 and the
		// third -3. It forces type CHANNEL_LOCAL so that equals compares by URL. The id and type
		// are set even when an entry with the same URL already exists and the channel isn't added.
		if (channel != null) {
			if (localChannels == null) {
				localChannels = new ArrayList<Channel>();
			}
			int size = localChannels.size();
			channel.setChannelID(-(size + 1));
			channel.setType(Channel.CHANNEL_LOCAL);
			if (!localChannels.contains(channel)) {
				localChannels.add(channel);
			}
		}
	}

	/**
	 * Searches the merged user and favourite list by id alone, for any type; a match in the user
	 * part wins.
	 */
	public static Channel getUserChannelWithId(int channelId) {
		ArrayList<Channel> channels = getUserChannel();
		if (channels != null) {
			for (Channel channel : channels) {
				if (channel.getChannelId() == channelId) {
					return channel;
				}
			}
		}
		return null;
	}

	/**
	 * Case-insensitive substring match on names. Returns null, not an empty list, when the keyword
	 * or localChannels is null or nothing matches.
	 */
	public static ArrayList<Channel> searchLocalChannel(String keyword) {
		ArrayList<Channel> result = null;
		if (keyword == null) {
			return null;
		}
		if (localChannels == null) {
			return null;
		}
		result = new ArrayList<Channel>();
		for (Channel channel : localChannels) {
			if (channel.getName().toLowerCase().contains(keyword.toLowerCase())) {
				result.add(channel);
			}
		}
		if (result.isEmpty()) {
			result = null;
		}
		return result;
	}

	public Channel() {

	}

	/**
	 * The URL is stored as given, without the rewrite done in setUrl.
	 */
	public Channel(int channelId, String name, int type, String imageUrl, int userId, String description, String url, int artistId, int likeCount, String publishedDate) {
		super();
		this.channelId = channelId;
		this.name = name;
		this.type = type;
		this.imageUrl = imageUrl;
		this.userId = userId;
		this.description = description;
		this.url = url;
		this.artistId = artistId;
		this.likeCount = likeCount;
		this.publishedDate = publishedDate;
	}

	/**
	 * Copies only the ten fields the full constructor takes; order, code, duration, the favourite
	 * flag and the rest keep their defaults.
	 */
	public Channel(Channel song) {
		this.channelId = song.channelId;
		this.name = song.name;
		this.type = song.type;
		this.imageUrl = song.imageUrl;
		this.userId = song.userId;
		this.description = song.description;
		this.url = song.url;
		this.artistId = song.artistId;
		this.likeCount = song.likeCount;
		this.publishedDate = song.publishedDate;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelID(int songId) {
		this.channelId = songId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * getDescription, getUserName, getCode and getLastOnline return "..." for a null field, while
	 * toJson reads the raw fields.
	 */
	public String getDescription() {
		return description == null ? "..." : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * A non-null URL is rewritten by Utils.remakeUrl before it is stored.
	 */
	public void setUrl(String url) {
		this.url = url == null ? url : Utils.remakeUrl(url);
	}

	public int getArtistId() {
		return artistId;
	}

	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	/**
	 * Formats epoch milliseconds with pattern yyyy-MMM-dd in the default locale and time zone, so
	 * the month appears as a short name.
	 */
	public void setPublishedDate(long publishedDate) {
		Date date = new Date(publishedDate);
		SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MMM-dd");
		this.publishedDate = parseFormat.format(date);
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	/**
	 * Two local channels are equal when their URLs are equal. Any other pair, including a local
	 * channel with a non-local one, is equal when the ids match. The list helpers' contains,
	 * indexOf and remove depend on this rule. getUrl is called on the other channel, so a local
	 * channel needs a non-null URL.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Channel) {
			// local channel
			if (((Channel) o).type == CHANNEL_LOCAL && this.type == CHANNEL_LOCAL) {
				return ((Channel) o).getUrl().equals(this.url);
			}
			if (((Channel) o).getChannelId() == this.channelId) {
				return true;
			}
		}
		return false;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Lowers the order value by one, which moves the channel earlier when sorted; reduceOrder does
	 * the opposite.
	 */
	public void increaseOrder() {
		this.order--;
	}

	public void reduceOrder() {
		this.order++;
	}

	public String getUserName() {
		return userName == null ? "..." : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getDurationBySecond() {
		return durationBySecond;
	}

	/**
	 * -2 is tested first because every negative value would otherwise show --:--. Example: 90
	 * seconds reaches Utils.convertMS as 90000 milliseconds.
	 */
	public String getDurationStr() {
		if (durationBySecond == -2) {
			return "Corrupt File";
		}
		return durationBySecond < 0 ? "--:--" : Utils.convertMS(durationBySecond * 1000);
	}

	public void setDurationBySecond(int durationBySecond) {
		this.durationBySecond = durationBySecond;
	}

	public int getViewByAll() {
		return viewByAll;
	}

	public void setViewByAll(int viewByAll) {
		this.viewByAll = viewByAll;
	}

	public String getCode() {
		return code == null ? "..." : code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getWidthThumb() {
		return widthThumb;
	}

	public void setWidthThumb(int widthThumb) {
		this.widthThumb = widthThumb;
	}

	public int getHeightThumb() {
		return heightThumb;
	}

	public void setHeightThumb(int heightThumb) {
		this.heightThumb = heightThumb;
	}

	public void setThumb(Object thumb, int mWidthThumb, int mHeightThumb) {
	}

	public int isStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int mPrivacy) {
		this.privacy = mPrivacy;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.favourite = isFavourite;
	}

	/**
	 * True only when User.user is set and its id equals this channel's userId.
	 */
	public boolean isUserChannel() {
		return User.user != null && User.user.getUserId() == this.userId;
	}

	public String getLastOnline() {
		return lastOnline == null ? "..." : lastOnline;
	}

	/**
	 * The literal strings NULL and null are stored as null, so getLastOnline shows "..." for them.
	 */
	public void setLastOnline(String lastOnline) {
		if (lastOnline == null) {
			this.lastOnline = null;
		} else if (lastOnline.equals("NULL") || lastOnline.equals("null")) {
			this.lastOnline = null;
		} else {
			this.lastOnline = lastOnline;
		}
	}

	/**
	 * Live channels hash their code and all other types hash their URL, giving a .png name under
	 * Constants.PATH_THUMB.
	 */
	public String getThumbPath() {
		return (this.type == CHANNEL_LIVE) ? (Constants.PATH_THUMB + Utils.md5(code) + ".png") : (Constants.PATH_THUMB + Utils.md5(url) + ".png");
	}

	/**
	 * Gives the same path that getThumbPath returns for a non-live channel with this URL.
	 */
	public static String getThumbLocalVideoPath(String url) {
		return Constants.PATH_THUMB + Utils.md5(url) + ".png";
	}

	public static ArrayList<String> getUserChannelNameList() {
		ArrayList<String> alUserChannelName = new ArrayList<String>();
		if (userChannels != null) {
			for (Channel channel : userChannels) {
				alUserChannelName.add(channel.getName());
			}
		}

		return alUserChannelName;
	}

	/**
	 * Exact, case-sensitive name match against userChannels only; the first hit is returned.
	 */
	public static Channel getUserChannelWithName(String channelName) {
		if (userChannels != null) {
			for (Channel channel : userChannels) {
				if (channel.getName().equals(channelName)) {
					return channel;
				}
			}
		}

		return null;
	}

	/**
	 * Returns null when no user is set. Otherwise it adds query parameters to edgeServer plus
	 * code. For user type 0 these are Email (the UTF-8 URL-encoded value under key "1"), Password
	 * (the Utils.md5 hash of the value under key "2") and Type=0. For any other type they are
	 * FacebookId (the value under key "28") and Type=1. If encoding throws, the unencoded value is
	 * used.
	 */
	public String getPublisherUrl(Context context) {
		String sUrl = null;
		if (User.user != null) {
			int type = User.user.getType();
			sUrl = ServerConfig.edgeServer + code;

			if (type == 0) { // register
				String sUserName = (String) Tools.getSharedPreferences(context, "1", null);
				String sPass = (String) Tools.getSharedPreferences(context, "2", null);
				try {
					sUserName = URLEncoder.encode(sUserName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sUrl += "?Email=" + sUserName + "&Password=" + Utils.md5(sPass) + "&Type=0";
			} else { // facebook
				// String concatenation turns a missing value into the text null.
				Object sUserName = Tools.getSharedPreferences(context, "28", null);
				sUrl += "?FacebookId=" + sUserName + "&Type=1";
			}
		}

		return sUrl;
	}

	public String getPlaybackUrl(Context context) {
		return ServerConfig.edgeServer + code;
	}

	/**
	 * The width keeps a 14:9 ratio to the 70dp height from getHeightThumb, and multiplying before
	 * dividing limits integer truncation. Example: 210 px times 14 is 2940, and dividing by 9
	 * gives 326.
	 */
	public static int getWidthThumb(Context context) {
		return DisplayUtils.dpToPixels(70) * 14 / 9;
	}

	public static int getBigWidthThumb() {
		return DisplayUtils.dpToPixels(100);
	}

	public static int getBigHeightThumb() {
		return DisplayUtils.dpToPixels(60);
	}

	public static int getHeightThumb(Context context) {
		return DisplayUtils.dpToPixels(70);
	}

	public String getSubtitlePath() {
		return subtitlePath;
	}

	public void setSubtitlePath(String subtitlePath) {
		this.subtitlePath = subtitlePath;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public int getEncryptedURL() {
		return encryptedURL;
	}

	public void setEncryptedURL(int enURL) {
		this.encryptedURL = enURL;
	}

	public float getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(float averageRating) {
		this.averageRating = averageRating;
	}

	public int getRateCount() {
		return rateCount;
	}

	public void setRateCount(int rateCount) {
		this.rateCount = rateCount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(int encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isbBroadcasting() {
		return bBroadcasting;
	}

	public void setbBroadcasting(boolean bBroadcasting) {
		this.bBroadcasting = bBroadcasting;
	}

	/**
	 * Matches by code within userChannels only, so a channel without a code matches the code
	 * "...".
	 */
	public static Channel getChannelByCode(String code) {
		if (userChannels != null) {
			for (Channel channel : userChannels) {
				if (channel.getCode().equals(code)) {
					return channel;
				}
			}
		}

		return null;
	}

	public int getPreviewingState() {
		return previewingState;
	}

	public void setPreviewingState(int previewingState) {
		this.previewingState = previewingState;
	}

	/**
	 * Ascending by order, the same ordering that getUserChannelWithCategory builds by hand.
	 */
	@Override
	public int compareTo(Channel another) {
		return this.getOrder() > another.getOrder() ? 1 : (this.getOrder() == another.getOrder() ? 0 : -1);
	}

	/**
	 * Returns the entry after currentChannel, wrapping from last to first. A local channel is
	 * looked up in the first local playlist that contains it, then in recordingChannels. Any other
	 * channel is looked up in favChannels, then in m3uChannels. Example: in a list of three with
	 * the current channel at index 2, the index becomes 3 and wraps to 0. Returns null when
	 * nothing is playing or no list holds the channel.
	 */
	public static Channel getNextChannel() {
		Channel result = null;
		if (Channel.currentChannel != null) {
			Channel currentChannel = Channel.currentChannel;
			// list local video
			if (currentChannel.getType() == Channel.CHANNEL_LOCAL) {
				// normal video
				if (Playlist.localPlaylists != null) {
					for (Playlist playlist : Playlist.localPlaylists) {
						ArrayList<Channel> channels = playlist.getChannels();
						if (channels != null && channels.contains(currentChannel)) {
							int ix = channels.indexOf(currentChannel);
							++ix;
							if (ix >= channels.size()) {
								ix = 0;
							}
							return channels.get(ix);
						}
					}
				}
				// recording video
				if (recordingChannels != null) {
					int ix = recordingChannels.indexOf(currentChannel);
					if (ix >= 0) {
						++ix;
						if (ix >= recordingChannels.size()) {
							ix = 0;
						}
						return recordingChannels.get(ix);
					}
				}

			} else if (favChannels != null && favChannels.contains(currentChannel)) {
				int ix = favChannels.indexOf(currentChannel);
				++ix;
				if (ix >= favChannels.size()) {
					ix = 0;
				}
				return favChannels.get(ix);
			} else if (Channel.m3uChannels != null && m3uChannels.contains(currentChannel)) {
				int ix = m3uChannels.indexOf(currentChannel);
				++ix;
				if (ix >= m3uChannels.size()) {
					ix = 0;
				}
				return m3uChannels.get(ix);
			}
			return result;
		}
		return result;
	}

	/**
	 * Mirror of getNextChannel stepping backward: index 0 wraps to size minus one, so from the
	 * first of three entries it returns index 2.
	 */
	public static Channel getBackChannel() {
		Channel result = null;
		if (Channel.currentChannel != null) {
			Channel currentChannel = Channel.currentChannel;
			// list local video
			if (currentChannel.getType() == Channel.CHANNEL_LOCAL) {
				// normal video
				if (Playlist.localPlaylists != null) {
					for (Playlist playlist : Playlist.localPlaylists) {
						ArrayList<Channel> channels = playlist.getChannels();
						if (channels != null && channels.contains(currentChannel)) {
							int ix = channels.indexOf(currentChannel);
							--ix;
							if (ix < 0) {
								ix = channels.size() - 1;
							}
							return channels.get(ix);
						}
					}
				}
				// recording video
				if (recordingChannels != null) {
					int ix = recordingChannels.indexOf(currentChannel);
					if (ix >= 0) {
						--ix;
						if (ix < 0) {
							ix = recordingChannels.size() - 1;
						}
						return recordingChannels.get(ix);
					}
				}
			} else if (favChannels != null && favChannels.contains(currentChannel)) {
				int ix = favChannels.indexOf(currentChannel);
				--ix;
				if (ix < 0) {
					ix = favChannels.size() - 1;
				}
				return favChannels.get(ix);
			} else if (Channel.m3uChannels != null && m3uChannels.contains(currentChannel)) {
				int ix = m3uChannels.indexOf(currentChannel);
				--ix;
				if (ix < 0) {
					ix = m3uChannels.size() - 1;
				}
				return m3uChannels.get(ix);
			}
			return result;
		}
		return result;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLocalHttpUrl() {
		return localHttpUrl;
	}

	public void setLocalHttpUrl(String localHttpUrl) {
		this.localHttpUrl = localHttpUrl;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public int getShowFullURL() {
		return showFullURL;
	}

	public void setShowFullURL(int showFullURL) {
		this.showFullURL = showFullURL;
	}

	/**
	 * Writes the server-facing fields under the keys shown, with the channel id under SongId.
	 * org.json drops a key whose value is null, so unset string fields are absent rather than
	 * null. Order, duration, the favourite flag and local-file fields aren't written.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("Name", name);
		obj.put("SongId", channelId);
		obj.put("Type", type);
		obj.put("UserId", userId);
		obj.put("ViewByAll", viewByAll);
		obj.put("ArtistName", artistName);
		obj.put("Code", code);
		obj.put("Description", description);
		obj.put("ImageUrl", imageUrl);
		obj.put("URL", url);
		obj.put("PublishedDate", publishedDate);
		obj.put("UserName", userName);
		obj.put("LastOnline", lastOnline);
		obj.put("SubtilePath", subtitlePath);
		obj.put("ShowURL", showFullURL);
		obj.put("AverageRating", averageRating);
		obj.put("RateCount", rateCount);
		obj.put("Password", password);
		obj.put("Encrypted", encrypted);
		return obj;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryImagePath() {
		return categoryImagePath;
	}

	public void setCategoryImagePath(String categoryImagePath) {
		this.categoryImagePath = categoryImagePath;
	}

	/**
	 * Returns an empty string for a null or empty URL. Otherwise it returns the full URL unless a
	 * flag says otherwise: encryptedURL at 1 masks it, and showFullURL at 0 keeps only the scheme
	 * and host part.
	 */
	public String getDisplayUrl() {
		if (this.url != null && this.url.length() != 0) {
			String displayURL = this.url;
			if (getEncryptedURL() == 1) {
				displayURL = "*****";
			} else {
				if (getShowFullURL() == 0) {
					if (this.url.contains("/") && this.url.indexOf("/") > 0) {
						int indexOfFirstSplash = this.url.indexOf("/");
						while (indexOfFirstSplash < this.url.length() - 1 && (this.url.charAt(indexOfFirstSplash + 1) == '/' || this.url.charAt(indexOfFirstSplash - 1) == '/')) {
							indexOfFirstSplash = this.url.indexOf("/", indexOfFirstSplash + 1);
							if (indexOfFirstSplash <= 0 || indexOfFirstSplash >= this.url.length() - 1) {
								break;
							}
						}
						if (indexOfFirstSplash > 0 && indexOfFirstSplash < this.url.length()) {
							displayURL = this.url.substring(0, indexOfFirstSplash);
						}
					} else {
						// A URL with no slash, or whose first slash is at index 0, is masked
						// entirely.
						displayURL = "*****";
					}
				}
			}
			return displayURL;
		}
		return "";
	}

	/**
	 * Every item must be a Channel, since each one is cast. An item whose toJson throws is skipped
	 * after its trace is printed, and an empty list yields [].
	 */
	public static String listToJson(ArrayList<Object> items) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < items.size(); i++) {
			try {
				sb.append(((Channel) items.get(i)).toJson().toString()).append(",");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// drop the trailing comma, keeping the opening bracket
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		return sb.toString();
	}
}
