/*
 * Client side of the app's HTTP API: account registration and login, channel listing, search and
 * editing, likes and ratings, message deletion, paid-upgrade keys, broadcast checks, remote link
 * decryption and usage tracking. Most public methods check connectivity with Tools, build either a
 * GET query or a list of POST name-value pairs, call ConnectionManager.connectToServer, and map
 * the reply to one return value. An Integer from that call becomes an "Http Error Code" string,
 * and a null becomes the connection-error string. A JSON body whose Result isn't Success yields
 * its Reason string, so callers usually spot an error by its being a String. Channel JSON is
 * parsed in one place, and lists whose entries carry Encrypted == 1 have their URLs decrypted with
 * keys built from the GMT date and ServerConfig.seed. Shared state read or written here includes
 * User.user (id and token), Channel's static lists, Global.g_encryptedRequest and ServerConfig.
 */
package com.bridalio.controller;

import android.content.Context;

import com.bridalio.data.BroadcastingInfo;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.Playlist;
import com.bridalio.data.ProVersionInfo;
import com.bridalio.data.Rating;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Category;
import com.bridalio.player.R;
import com.bridalio.utils.AndroidId;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.CryptLib;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper: everything is static except the ProKey holder and the instance method
 * checkAuthenticationFailed, so calls can come from any thread that may do network work, and
 * results depend only on arguments and the shared statics above.
 */
public class ServerManager {
	/**
	 * Base prefixes that endpoint paths are appended to; HOST serves user, channel, message,
	 * broadcast and tool calls, HOST_SALES the upgrade and purchase calls, and HOST_ADS the
	 * ad-tracking post, while updateAdsLockDetector builds its own full address.
	 */
	public static final String HOST = "http://edge.streamhost.example/livemedia/";
	public static final String HOST_SALES = "http://edge.streamhost.example/sales/";
	public static final String HOST_ADS = "http://edge.streamhost.example/ads/";

	/**
	 * JSON keys and values shared by the reply checks: most methods compare the string under
	 * RESULT with RESULT_SUCCESS and on mismatch hand back the string under REASON as the error,
	 * while checkBroadcastingStreamExist tests against RESULT_FAIL instead.
	 */
	public static final String RESULT = "Result";
	public static final String RESULT_SUCCESS = "Success";
	public static final String RESULT_FAIL = "Failed";
	public static final String REASON = "Reason";

	public static final int MAX_RESULT_CHANNEL = 20;

	public static final String ERROR_KEY_EXPIRED = "Your key is expired or it has been active on 5 devices. Please buy another Pro Version";

	static String tag = ServerManager.class.getSimpleName();

	/**
	 * Registers an email account and returns "Success" or a readable error: the connection
	 * message, "Http Error Code : N", the server's Reason, or the JSON parse message. The nickname
	 * and email are URL-encoded; if encoding throws, they are sent raw. Only Utils.md5 of the
	 * password is sent. Type=0 is the same marker loginMDC sends with an email, while the
	 * FacebookId form of the same endpoint uses Type=1.
	 */
	public static String registerMDC(Context context, String nickName,
			String email, String password) {
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		String path = HOST + "user/register_user.php?";

		try {
			nickName = URLEncoder.encode(nickName, "UTF-8");
			email = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		path += "Nickname=" + nickName + "&Email=" + email + "&Password="
				+ Utils.md5(password) + "&Type=0";

		// Only the endpoint is logged here, so the query carrying the email and password hash
		// stays out of the log.
		Log.i("Server path = " + HOST + "user/register_user.php");

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		// connectToServer hands back a status code as an Integer when the HTTP call fails and the
		// body as a String otherwise; a 500, for example, reaches the caller as "Http Error Code :
		// 500". The null check below covers the remaining case and reports it as a connection
		// error.
		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String strResult = (String) temp;
		
		if (strResult == null) {
			return context.getString(R.string.error_connection);
		}

		try {
			JSONObject jObj = new JSONObject(strResult);

			String result = "";

			// A reply lacking Result, or lacking Reason on failure, makes getString throw, which
			// ends in the parse-error message rather than an empty result.
			if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				result = "Success";
			} else {
				result = jObj.getString(REASON);
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Registers an account keyed by a FacebookId with Type=1 and returns "Success" or an error
	 * string, like registerMDC. Only the nickname is URL-encoded; the id is concatenated as given.
	 * The device identity goes out as Utils.md5 of Utils.getImei_AndroidId, the same hashed value
	 * loginMDC and updateAdsLockDetector send.
	 */
	public static String registerFacebook(Context context, String facebookId,
			String nickName) {
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		String path = HOST + "user/register_user.php?";

		try {
			nickName = URLEncoder.encode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		path += "Nickname=" + nickName + "&FacebookId=" + facebookId
				+ "&Type=1" + "&IMEI="
				+ Utils.md5(Utils.getImei_AndroidId(context))
				+ "&ApplicationId=Live Media Player";

		// Unlike registerMDC, the whole query is logged, since it carries no password hash.
		Log.i("Server path = " + path);

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String strResult = (String) temp;
		
		if (strResult == null) {
			return context.getString(R.string.error_connection);
		}

		try {
			JSONObject jObj = new JSONObject(strResult);

			String result = "";

			if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				result = RESULT_SUCCESS;
			} else {
				result = jObj.getString(REASON);
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	// return error if login fail or user obj if login success
	public static Object loginMDC(Context context, String email,
			String password) {
		// Returns a User on success or a String on every failure, so callers branch on instanceof.
		// The request carries the encoded email, the md5 of the password and the md5 of the device
		// identity, so the server sees the same hashed device value that registerFacebook sends.
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		try {
			email = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String path = HOST + "user/login.php?";

		path += "Type=0&Email=" + email + "&Password=" + Utils.md5(password)
				+ "&IMEI=" + Utils.md5(Utils.getImei_AndroidId(context))
				+ "&ApplicationId=Live Media Player";

		Log.i("Server path = " + HOST + "user/login.php");

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String strResult = (String) temp;
		
		if (strResult == null) {
			return context.getString(R.string.error_connection);
		}

		try {
			JSONObject obj = new JSONObject(strResult);

			if (obj.getString(RESULT).equals(RESULT_SUCCESS)) {
				// The User value is fetched with getString and parsed again; org.json's getString
				// turns a nested object into its JSON text, so this works whether the server nests
				// the object or sends it as an encoded string.
				JSONObject jUser = new JSONObject(obj.getString("User"));
				User user = userFromJSONObj(context, jUser);
				// userFromJSONObj returns null only when a present field can't be read as the
				// expected type, and that case is reported as a parse error instead of returning a
				// half-empty user.
				if (user == null) {
					return context.getString(R.string.error_parse_json_obj);
				} else {
					return user;
				}
			} else {
				return obj.getString(REASON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Logs in by FacebookId alone with Type=1, sending no password or device hash, and returns a
	 * User or an error String exactly as loginMDC does.
	 */
	public static Object loginFacebook(Context context, String facebookId) {
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "user/login.php?";

		path += "Type=1" + "&FacebookId=" + facebookId;

		Log.i("Server path = " + path);

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String strResult = (String) temp;
		
		if (strResult == null) {
			return context.getString(R.string.error_connection);
		}

		try {
			JSONObject obj = new JSONObject(strResult);

			if (obj.getString(RESULT).equals(RESULT_SUCCESS)) {
				JSONObject jUser = new JSONObject(obj.getString("User"));
				User user = userFromJSONObj(context, jUser);
				if (user == null) {
					return context.getString(R.string.error_parse_json_obj);
				} else {
					return user;
				}
			} else {
				return obj.getString(REASON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Fetches one page of a playlist's channels, StartIndex and MaxResult selecting the window,
	 * and returns an ArrayList of Channel, null if Songs isn't a JSON array, or an error String.
	 * The decrypt_failed message comes back only when a channel's URL fails all three date keys
	 * inside getChannels.
	 */
	public static Object getChannelsByPlaylist(Context context, int playlistId,
			int startIndex, int maxResult) {
		Log.i("StartIndex = " + startIndex);

		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "channel_v2/get_channels_by_playlist.php?";

		path += "PlaylistId=" + playlistId + "&StartIndex=" + startIndex
				+ "&MaxResult=" + maxResult;

		Log.i("Server path = " + path);

		// List and search calls use 300 for both timeouts, while single-record and write calls use
		// 120.
		int connectionTimeoutInSeconds = 300;
		int readTimeoutInSeconds = 300;

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			}

			try {
				// Songs is read as a string and parsed as an array by the private getChannels,
				// which also decrypts URLs of channels flagged as encrypted.
				String songs = jObj.getString("Songs");
				return getChannels(context, songs);
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return context.getString(R.string.decrypt_failed);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				return context.getString(R.string.decrypt_failed);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}

	}

	/**
	 * Parses a JSON array text into channels, decrypting each encrypted URL. Returns null for null
	 * input or text that isn't an array. An item that fails to parse is skipped. A crypto
	 * exception other than padding or key errors stops the loop, and the channels gathered so far
	 * are returned. A padding or key error on the final attempt leaves the method, so callers lose
	 * the whole list.
	 */
	private static ArrayList<Channel> getChannels(Context context, String json)
			throws BadPaddingException, InvalidKeyException {
		if (json == null)
			return null;

		ArrayList<Channel> channels;

		try {
			JSONArray jArray = new JSONArray(json);
			int length = jArray.length();

			channels = new ArrayList<Channel>();

			try {
				// The three keys are computed once per list, not per channel; each is null when
				// ServerConfig.seed is null or empty.
				CryptLib cryptLib = new CryptLib();
				String key = getDecryptKey();
				String keyWithPreviousDate = getDecryptKeyWithPreviousDate();
				String keyWithNextDate = getDecryptKeyWithNextDate();

				for (int i = 0; i < length; i++) {
					try {
						JSONObject jObj = jArray.getJSONObject(i);
						Channel c = getChannel(context, jObj);
						if (c != null) {
							// Only entries whose Encrypted field was exactly 1 are decrypted;
							// every other channel keeps the URL as received, which may already be
							// plain.
							if (c.getEncrypted() == 1) {
								// try today's key first, then the next and the previous day's
								String encryptedURL = c.getUrl();
								String originalURL;
								// isSuccessful is set back to true before each retry so it
								// reflects only the latest attempt; the next-day key is tried only
								// if today's failed.
								boolean isSuccessful = true;
								try {
									originalURL = cryptLib.decrypt(
											encryptedURL, key, "");
									c.setUrl(originalURL);
								} catch (BadPaddingException e) {
									e.printStackTrace();
									isSuccessful = false;
								} catch (InvalidKeyException e) {
									e.printStackTrace();
									isSuccessful = false;
								}

								if (!isSuccessful) {
									isSuccessful = true;
									try {
										originalURL = cryptLib.decrypt(
												encryptedURL, keyWithNextDate,
												"");
										c.setUrl(originalURL);
									} catch (BadPaddingException e) {
										e.printStackTrace();
										isSuccessful = false;
									} catch (InvalidKeyException e) {
										e.printStackTrace();
										isSuccessful = false;
									}
								}

								// This last attempt has no catch of its own: if the previous day's
								// key also fails, the BadPaddingException or InvalidKeyException
								// propagates to the public caller, which turns it into
								// decrypt_failed.
								if (!isSuccessful) {
									originalURL = cryptLib.decrypt(
											encryptedURL, keyWithPreviousDate,
											"");
									c.setUrl(originalURL);
								}
							}

							channels.add(c);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return channels;
	}

	/**
	 * Converts an already parsed array into a list typed as Object so it can be mixed with other
	 * row types; unlike the String overload it does no decryption, and unreadable entries are
	 * skipped.
	 */
	public static ArrayList<Object> getChannels(Context context,
			JSONArray jsonArray) {
		if (jsonArray == null)
			return null;

		JSONArray jArray = jsonArray;
		int length = jArray.length();

		ArrayList<Object> broadcastings = new ArrayList<Object>();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject jObj = jArray.getJSONObject(i);
				Channel c = getChannel(context, jObj);
				if (c != null) {
					broadcastings.add(c);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return broadcastings;
	}

	/**
	 * Parses a JSON object text into a Channel, returning null for null input, text that isn't an
	 * object, or a field of the wrong type.
	 */
	public static Channel getChannel(Context context, String json) {
		Channel c = null;

		if (json != null) {
			try {
				JSONObject jObj = new JSONObject(json);
				c = getChannel(context, jObj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return c;
	}

	/**
	 * Copies each key present in the object into a Channel; absent keys leave the Channel's
	 * defaults. If any present value can't be read as the needed type, getInt or getString throws
	 * and the whole channel becomes null, which the list builders then skip.
	 */
	public static Channel getChannel(Context context, JSONObject jObj) {
		Channel c = new Channel();

		try {
			if (jObj.has("SongId"))
				c.setChannelID(jObj.getInt("SongId"));

			if (jObj.has("Name"))
				c.setName(jObj.getString("Name"));

			if (jObj.has("ImageURL"))
				c.setImageUrl(jObj.getString("ImageURL"));

			if (jObj.has("UserId"))
				c.setUserId(jObj.getInt("UserId"));

			if (jObj.has("Description"))
				c.setDescription(jObj.getString("Description"));

			if (jObj.has("URL"))
				c.setUrl(jObj.getString("URL"));

			if (jObj.has("ArtistId"))
				c.setArtistId(jObj.getInt("ArtistId"));

			if (jObj.has("LikeCount"))
				c.setLikeCount(jObj.getInt("LikeCount"));

			if (jObj.has("PublishedDate"))
				c.setPublishedDate(jObj.getString("PublishedDate"));

			if (jObj.has("ArtistName"))
				c.setArtistName(jObj.getString("ArtistName"));

			if (jObj.has("Order"))
				c.setOrder(jObj.getInt("Order"));

			if (jObj.has("ViewByAll"))
				c.setViewByAll(jObj.getInt("ViewByAll"));

			if (jObj.has("UserName"))
				c.setUserName(jObj.getString("UserName"));

			if (jObj.has("Code"))
				c.setCode(jObj.getString("Code"));

			if (jObj.has("Privacy"))
				c.setPrivacy(jObj.getInt("Privacy"));

			if (jObj.has("LastOnline"))
				c.setLastOnline(jObj.getString("LastOnline"));

			// The lowercase key is read after "Order", so when both are present this one wins.
			if (jObj.has("order"))
				c.setOrder(jObj.getInt("order"));

			// Type only switches the broadcasting flag on for CHANNEL_LIVE_BROADCAST; other values
			// leave it at the Channel default, and setType is not called here.
			if (jObj.has("Type")) {
				int type = jObj.getInt("Type");
				if (type == Channel.CHANNEL_LIVE_BROADCAST) {
					c.setbBroadcasting(true);
				}
			}
			
			if (jObj.has("Language"))
				c.setLanguage(jObj.getString("Language"));
			
			if (jObj.has("SubtilePath"))
				c.setSubtitlePath(jObj.getString("SubtilePath"));
			
			// The EncryptedPassword integer goes into setEncryptedURL, while Encrypted, read
			// further down, is the flag that getChannels checks before decrypting the URL.
			if (jObj.has("EncryptedPassword"))
				c.setEncryptedURL(jObj.getInt("EncryptedPassword"));
			
			// BigDecimal.valueOf goes through the double's decimal string, so a rating such as 4.5
			// arrives as exactly 4.5f.
			if (jObj.has("AverageRating"))
				c.setAverageRating(BigDecimal
						.valueOf(jObj.getDouble("AverageRating")).floatValue());
			
			if (jObj.has("RateCount"))
				c.setRateCount(jObj.getInt("RateCount"));
			
			if (jObj.has("Password"))
				c.setPassword(jObj.getString("Password"));
			
			if (jObj.has("ShowURL"))
				c.setShowFullURL(jObj.getInt("ShowURL"));
			
			if (jObj.has("Encrypted"))
				c.setEncrypted(jObj.getInt("Encrypted"));
			
			if (jObj.has("CategoryName"))
				c.setCategoryName(jObj.getString("CategoryName"));
			
			if (jObj.has("CategoryImagePath"))
				c.setCategoryImagePath(jObj.getString("CategoryImagePath"));
			
			if (jObj.has("CategoryId"))
				c.setCategoryId(jObj.getInt("CategoryId"));
		} catch (JSONException e) {
			e.printStackTrace();
			c = null;
		}

		return c;
	}

	// return error if request fails or user obj if it succeeds
	public static Object getUserInfo(Context context, int targetId) {
		// Fetches another user's profile by TargetId and returns a User, null if that user's
		// fields fail to parse, or an error String. A Success reply without a User key falls
		// through to the fixed retry message at the end.
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		String path = HOST + "user/get_user.php?";

		path += "TargetId=" + targetId;

		Log.i("Server path = " + path);

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String json = (String) temp;

		if (json == null) {
			return context.getString(R.string.error_connection);
		}

		try {
			JSONObject jObj = new JSONObject(json);

			if (jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				// Only a successful reply that carries User returns from inside this block;
				// anything else reaches the final return below.
				if (jObj.has("User")) {
					JSONObject jUser = new JSONObject(jObj.getString("User"));
					return userFromJSONObj(context, jUser);
				}
			} else {
				return jObj.getString(REASON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}

		return "Get infomation failed. Try again!";
	}

	/**
	 * Builds a User from whichever keys are present and returns null for a null object or a value
	 * of the wrong type. Nickname is read after UserName, so when both exist the Nickname value is
	 * kept as the nick name.
	 */
	public static User userFromJSONObj(Context context, JSONObject obj) {
		if (obj == null)
			return null;

		User user;

		try {
			user = new User();
			if (obj.has("UserId"))
				user.setUserId(obj.getInt("UserId"));
			if (obj.has("UserName"))
				user.setNickName(obj.getString("UserName"));
			if (obj.has("Nickname"))
				user.setNickName(obj.getString("Nickname"));
			if (obj.has("Fullname"))
				user.setFullName(obj.getString("Fullname"));
			if (obj.has("Email"))
				user.setEmail(obj.getString("Email"));
			if (obj.has("Avatar"))
				user.setAvatarUrl(obj.getString("Avatar"));
			if (obj.has("FacebookId"))
				user.setFacebookId(obj.getString("FacebookId"));
			if (obj.has("Phone"))
				user.setPhone(obj.getString("Phone"));
			if (obj.has("YouTubeId"))
				user.setYoutubeId(obj.getString("YouTubeId"));
			if (obj.has("Type"))
				user.setType(obj.getInt("Type"));
			if (obj.has("Status"))
				user.setStatus(obj.getInt("Status"));
			if (obj.has("StatusMessage"))
				user.setStatusMessage(obj.getString("StatusMessage"));
			if (obj.has("Birthday"))
				user.setBirthday(obj.getString("Birthday"));
			if (obj.has("Sex"))
				user.setSex(obj.getString("Sex"));
			if (obj.has("NowPlayingSongId"))
				user.setNowPlayingSongId(obj.getString("NowPlayingSongId"));
			if (obj.has("NowPlayingPlaylistId"))
				user.setNowPlayingPlaylistId(obj
						.getString("NowPlayingPlaylistId"));
			if (obj.has("NowPlayingTime"))
				user.setNowPlayingTime(obj.getString("NowPlayingTime"));
			if (obj.has("Token"))
				user.setToken(obj.getString("Token"));
			if (obj.has("PlaylistNumber"))
				user.setPlaylistNumber(obj.getInt("PlaylistNumber"));
			if (obj.has("FriendNumber"))
				user.setFriendNumber(obj.getInt("FriendNumber"));
			if (obj.has("PinnedPlaylistNumber"))
				user.setPinnedPlaylistNumber(obj.getInt("PinnedPlaylistNumber"));
			if (obj.has("Role"))
				user.setRole(obj.getInt("Role"));
			if (obj.has("Password"))
				user.setPassword(obj.getString("Password"));
			if (obj.has("ChannelNumber"))
				user.setChannelNumber(obj.getInt("ChannelNumber"));
		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		}

		return user;
	}

	// return error or channel
	public static Object getChannelById(Context context, String channelId) {
		// Fetches one channel by id and returns the Channel, null if the Channel value can't be
		// parsed, or an error String. The id is concatenated unencoded, and no URL decryption is
		// applied here even when the channel is flagged Encrypted.
		Channel channel;

		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "channel_v2/get_channel_by_id.php?";

		path += "ChannelId=" + channelId;

		Log.i("Server path = " + path);

		int connectionTimeoutInSeconds = 300;
		int readTimeoutInSeconds = 300;

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			}

			// Channel is read as a string and parsed by the String overload of getChannel, so a
			// malformed value gives a null channel rather than an error message.
			String channelStr = jObj.getString("Channel");
			channel = getChannel(context, channelStr);

			return channel;
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}

	}

	// return error or list channel
	public static Object getChannelOfOtherUser(Context context, int targetId,
			int startIndex, int maxResult) {
		// Pages through another user's channels and returns an ArrayList of Channel with encrypted
		// URLs decoded, null for a non-array value, or an error String. A Success reply without
		// UserChannels returns RESULT_FAIL, i.e. "Failed", as the error text.
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "channel_v2/get_channels_of_user.php?";

		path += "TargetId=" + targetId + "&StartIndex=" + startIndex
				+ "&MaxResult=" + maxResult;

		Log.i("Server path = " + path);

		int connectionTimeoutInSeconds = 300;
		int readTimeoutInSeconds = 300;

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				if (jObj.has("UserChannels")) {
					try {
						return getChannels(context,
								jObj.getString("UserChannels"));
					} catch (BadPaddingException e) {
						e.printStackTrace();
						return context.getString(R.string.decrypt_failed);
					} catch (InvalidKeyException e) {
						e.printStackTrace();
						return context.getString(R.string.decrypt_failed);
					}
				} else {
					return RESULT_FAIL;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	// return error if request fails or 0 if it succeeds
	public static Object getChannelsByUser(Context context, int userId,
			String accessToken, int targetId, int recentId) {
		// Loads the signed-in user's own and favourite channels and stores them through Channel's
		// static setters instead of returning them. The request needs the caller's id and token;
		// RecentId is passed through unchanged. Returns Integer 0 on success and an error String
		// otherwise. Each list is replaced only when its key is present, so a reply without
		// FavChannels keeps the earlier favourites.
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "channel_v2/get_channels.php?";

		path += "UserId=" + userId + "&Token=" + accessToken + "&TargetId="
				+ targetId + "&RecentId=" + recentId;

		Log.i("Server path = " + path);

		int connectionTimeoutInSeconds = 300;
		int readTimeoutInSeconds = 300;

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				try {
					if (jObj.has("UserChannels")) {
						String strUserChannel = jObj
								.getString("UserChannels");
						ArrayList<Channel> userChannel = getChannels(context,
								strUserChannel);
						Channel.setUserChannel(userChannel);
					}
					
					if (jObj.has("FavChannels")) {
						String strFavChannel = jObj.getString("FavChannels");
						ArrayList<Channel> favChannels = getChannels(context,
								strFavChannel);
						Channel.setFavChannel(favChannels);
					}
				} catch (BadPaddingException e) {
					e.printStackTrace();
					return context.getString(R.string.decrypt_failed);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
					return context.getString(R.string.decrypt_failed);
				}

				// The Integer 0 is the success marker; callers can't just test for Integer,
				// because the HTTP-error case was already turned into a String above.
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Searches channels, broadcasts, playlists and channels by code. Returns a list of rows or an
	 * error String. For type 0 each section present in the reply adds a Category header, its items
	 * and a ShowMore row. Other types give one flat list with no headers. On the vendor tested
	 * below, the search runs over the locally held lists and no request is made.
	 */
	public static Object search(Context context, String keyword, int type,
			int startIndex, int maxResult) {
		Log.i("startIndex = " + startIndex);

		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}else if(Device.deviceVendor.equals("google")){
			// search only the user's own and favourite channels locally
			if(User.user == null){
				return "Please Login";
			}
			ArrayList<Channel> results = new ArrayList<Channel>();
			if(Channel.favChannels != null){
				for(Channel c: Channel.favChannels){
					// Matching is a case-insensitive substring test, so an empty keyword matches
					// every channel in both lists.
					if(c.getName().toLowerCase().contains(keyword.toLowerCase())){
						results.add(c);
					}
				}
			}
			if(Channel.userChannels != null){
				for(Channel c: Channel.userChannels){
					if(c.getName().toLowerCase().contains(keyword.toLowerCase())){
						results.add(c);
					}
				}
			}
			if(results.isEmpty()){
				return "No Stream";
			}else{
				return results;
			}
		}

		String path = HOST + "channel_v2/search_channels.php?";

		int connectionTimeoutInSeconds = 300;
		int readTimeoutInSeconds = 300;

		try {
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The keyword is URL-encoded before use; if encoding throws, the raw text is sent. Type
		// both filters on the server and chooses the sectioned or flat layout below.
		path += "Name=" + keyword + "&StartIndex=" + startIndex + "&MaxResult="
				+ maxResult + "&Type=" + type;

		// Global.g_encryptedRequest adds Encrypted=1, so the reply may hold encrypted URLs, which
		// getChannels decodes.
		if (Global.g_encryptedRequest) {
			path += "&Encrypted=1";
		}

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			String result = jObj.getString(RESULT);

			if (!result.equals(RESULT_SUCCESS))
				return jObj.getString(REASON);

			ArrayList<Object> list = new ArrayList<Object>();

			if (jObj.has("Channels")) {
				String jChannel = jObj.getString("Channels");
				ArrayList<Channel> channels = getChannels(context, jChannel);

				// Worked example for type 0: seven channels give a "Channels" header, the seven
				// channels and a "More channels" row, nine entries in all; four channels give five
				// entries with no ShowMore; none gives the header and a "No result" row. The
				// header id is always -1.
				if (type == 0) {
					list.add(new Category(-1, "Channels"));

					if (channels != null && !channels.isEmpty()) {
						list.addAll(channels);
						if (channels.size() >= 5)
							list.add(new ListAdapter.ShowMore("More channels"));
					} else {
						list.add(new ListAdapter.ShowMore("No result"));
					}
				} else {
					if (channels != null)
						list.addAll(channels);
				}
			}

			if (jObj.has("Broadcasts")) {
				// broadcasting result
				String jBroadcasting = jObj.getString("Broadcasts");
				ArrayList<Channel> broadcastings = getChannels(context,
						jBroadcasting);

				if (type == 0) {
					list.add(new Category(-1, "Broadcasts"));
					if (broadcastings != null && !broadcastings.isEmpty()) {
						list.addAll(broadcastings);
						if (broadcastings.size() >= 5)
							list.add(new ListAdapter.ShowMore("More broadcasts"));
					} else {
						list.add(new ListAdapter.ShowMore("No result"));
					}
				} else {
					if (broadcastings != null)
						list.addAll(broadcastings);
				}
			}

			// Playlists are parsed inline; an entry that isn't an object makes getJSONObject
			// throw, and that aborts the whole search with the parse message, while a field-type
			// error only drops that playlist.
			if (jObj.has("Playlists")) {
				// playlist result
				ArrayList<Playlist> playlists = new ArrayList<Playlist>();
				String jPlaylistStr = jObj.getString("Playlists");
				JSONArray jArray = new JSONArray(jPlaylistStr);

				// change json array to array list
				int length = jArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jPlaylist = jArray.getJSONObject(i);
					Playlist playlist = getPlaylist(context, jPlaylist);
					if (playlist != null) {
						playlists.add(playlist);
					}
				}

				if (type == 0) {
					list.add(new Category(-1, "Playlists"));

					if (playlists.isEmpty()) {
						list.add(new ListAdapter.ShowMore("No result"));
					} else {
						list.addAll(playlists);
						if (playlists.size() >= 5)
							list.add(new ListAdapter.ShowMore("More playlists"));
					}
				} else {
					list.addAll(playlists);
				}
			}
			
			// Code matches reuse the channel parser and the same five-item threshold, under their
			// own header.
			if (jObj.has("Codes")) {
				String jChannel = jObj.getString("Codes");
				ArrayList<Channel> channels = getChannels(context, jChannel);

				if (type == 0) {
					list.add(new Category(-1, "Channels by code"));

					if (channels != null && !channels.isEmpty()) {
						list.addAll(channels);
						if (channels.size() >= 5)
							list.add(new ListAdapter.ShowMore("More channels by code"));
					} else {
						list.add(new ListAdapter.ShowMore("No result"));
					}
				} else {
					if (channels != null)
						list.addAll(channels);
				}
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return context.getString(R.string.decrypt_failed);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return context.getString(R.string.decrypt_failed);
		}
	}

	/**
	 * Fetches featured channels for a Type, optionally asking for encrypted URLs. Returns a flat
	 * list of channels, a single "No result" row when the list is empty or unreadable, an empty
	 * list when the reply has no Channels key, or an error String.
	 */
	public static Object getFeatured(Context context, int type) {
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "channel_v2/featured.php?";

		int connectionTimeoutInSeconds = 300;
		int readTimeoutInSeconds = 300;

		path += "Type=" + type;

		if (Global.g_encryptedRequest) {
			path += "&Encrypted=1";
		}

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		JSONObject jObj;
		try {
			jObj = new JSONObject(sJson);

			String result = jObj.getString(RESULT);

			if (!result.equals(RESULT_SUCCESS))
				return jObj.getString(REASON);

			ArrayList<Object> list = new ArrayList<Object>();
			if (jObj.has("Channels")) {
				String jChannel = jObj.getString("Channels");
				ArrayList<Channel> channels = getChannels(context, jChannel);

				if (channels != null && !channels.isEmpty()) {
					list.addAll(channels);
				} else {
					list.add(new ListAdapter.ShowMore("No result"));
				}

			}
			return list;

		} catch (BadPaddingException e) {
			e.printStackTrace();
			return context.getString(R.string.decrypt_failed);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return context.getString(R.string.decrypt_failed);
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}

	}

	/**
	 * Fetches channels for a set of codes, joined with '|', which are sent unencoded. Returns
	 * Integer 0 on success; the channels are stored through Channel.setRecentChannel, after being
	 * put into the order of the requested codes. An empty or unreadable list stores nothing, so
	 * the previous recent list stays.
	 */
	public static Object getChannelsByCodes(Context context, String codes) {

		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "channel_v2/get_channels_by_codes.php?";

		int connectionTimeoutInSeconds = 300;
		int readTimeoutInSeconds = 300;

		path += "Codes=" + codes;

		if (Global.g_encryptedRequest) {
			path += "&Encrypted=1";
		}

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		JSONObject jObj;
		try {
			jObj = new JSONObject(sJson);

			String result = jObj.getString(RESULT);

			if (!result.equals(RESULT_SUCCESS))
				return jObj.getString(REASON);

			ArrayList<Channel> list = new ArrayList<Channel>();
			if (jObj.has("Channels")) {
				String jChannel = jObj.getString("Channels");
				ArrayList<Channel> channels = getChannels(context, jChannel);

				if (channels != null && channels.size() > 0) {
					// reorder the channels to follow the order of the requested codes
					String[] listCodes = codes.split("\\|");
					// Reordering runs only when every code came back. Example: codes "a|b|c" with
					// channels [c, a, b]: i=0 finds a at 1 and swaps, giving [a, c, b]; i=1 finds
					// b at 2 and swaps, giving [a, b, c]; i=2 finds c in place. If counts differ
					// the server's order is kept.
					if (listCodes.length == channels.size()) {
						for (int i = 0; i < listCodes.length; i++) {
							for (int j = 0; j < channels.size(); j++) {
								if (listCodes[i].equals(channels.get(j)
										.getCode())) {
									Channel c = channels.get(j);
									channels.set(j, channels.get(i));
									channels.set(i, c);
									break;
								}
							}
						}
					}
					Channel.setRecentChannel(channels);

				}

			}
			return 0;

		} catch (BadPaddingException e) {
			e.printStackTrace();
			return context.getString(R.string.decrypt_failed);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return context.getString(R.string.decrypt_failed);
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}

	}

	/**
	 * Parses playlist JSON text, returning null for null input or invalid JSON; delegates the
	 * field copy to the JSONObject overload.
	 */
	private static Playlist getPlaylist(Context context, String json) {
		Playlist playlist = null;
		JSONObject jsonObj;
		if (json != null) {
			try {
				jsonObj = new JSONObject(json);
				playlist = getPlaylist(context, jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return playlist;
	}

	/**
	 * Copies each present key into a Playlist; a value of the wrong type makes the whole playlist
	 * null. CountByWeek is stored as the view count for this week.
	 */
	private static Playlist getPlaylist(Context context, JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		Playlist playlist = new Playlist();
		try {
			if (jsonObj.has("UserId"))
				playlist.setUserId(jsonObj.getInt("UserId"));
			if (jsonObj.has("ArtistId"))
				playlist.setAritistId(jsonObj.getInt("ArtistId"));
			if (jsonObj.has("PlaylistId"))
				playlist.setPlaylistId(jsonObj.getInt("PlaylistId"));
			if (jsonObj.has("LikeCount"))
				playlist.setLikeCount(jsonObj.getInt("LikeCount"));
			if (jsonObj.has("Thumbnail"))
				playlist.setThumbnail(jsonObj.getString("Thumbnail"));
			if (jsonObj.has("ViewAllTime"))
				playlist.setViewAllTime(jsonObj.getInt("ViewAllTime"));
			if (jsonObj.has("Privacy"))
				playlist.setPrivacy(jsonObj.getInt("Privacy"));
			if (jsonObj.has("CountryCode"))
				playlist.setCountryCode(jsonObj.getString("CountryCode"));
			if (jsonObj.has("Description"))
				playlist.setDescription(jsonObj.getString("Description"));
			if (jsonObj.has("Name"))
				playlist.setName(jsonObj.getString("Name"));
			if (jsonObj.has("URL"))
				playlist.setUrl(jsonObj.getString("URL"));
			if (jsonObj.has("PublishedDate"))
				playlist.setPublishedDate(jsonObj.getString("PublishedDate"));
			if (jsonObj.has("ChannelNumber"))
				playlist.setChannelNumber(jsonObj.getInt("ChannelNumber"));
			if (jsonObj.has("UserName"))
				playlist.setUserName(jsonObj.getString("UserName"));
			if (jsonObj.has("CountByWeek"))
				playlist.setViewThisWeek(jsonObj.getInt("CountByWeek"));
		} catch (JSONException e) {
			e.printStackTrace();
			playlist = null;
		}

		return playlist;
	}

	/**
	 * Copies the optional rating fields; on a field-type error the partially filled Rating is
	 * still returned, unlike the channel and playlist parsers, which return null.
	 */
	private static Rating getRating(Context context, JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		Rating rating = new Rating();
		try {
			if (jsonObj.has("UserId"))
				rating.setUserId(jsonObj.getInt("UserId"));

			if (jsonObj.has("SongId"))
				rating.setSongId(jsonObj.getInt("SongId"));

			if (jsonObj.has("Rate"))
				rating.setRating(BigDecimal
						.valueOf(jsonObj.getDouble("Rate")).floatValue());

			if (jsonObj.has("Comment"))
				rating.setComment(jsonObj.getString("Comment"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rating;
	}

	// return error if failed or the new channel on success
	public static Object addChannel(Context context, String name,
			String description, String urlstring, int privacy, int type,
			String language, String password, int showFullURL, int categoryId) {

		// Creates a channel by POST and returns a Channel built from the inputs plus the server's
		// Code and ChannelId, or an error String. It needs a logged-in User.user, whose id and
		// token are sent. Privacy, language, password, the show-URL flag and the category are sent
		// but not copied into the returned object.
		if (User.user == null) {
			return context.getString(R.string.error_login_request);
		}
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		String path = HOST + "channel_v2/add_channel.php?";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		Log.i("Server path = " + path);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Privacy", String
				.valueOf(privacy)));
		nameValuePairs.add(new BasicNameValuePair("Name", name));
		nameValuePairs.add(new BasicNameValuePair("Description", description));
		nameValuePairs.add(new BasicNameValuePair("URL", urlstring));
		nameValuePairs.add(new BasicNameValuePair("UserId", String
				.valueOf(User.user.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("Token", User.user.getToken()));
		nameValuePairs.add(new BasicNameValuePair("Type", String.valueOf(type)));
		
		nameValuePairs.add(new BasicNameValuePair("Language", language));
		nameValuePairs.add(new BasicNameValuePair("ShowURL", String.valueOf(showFullURL)));
		nameValuePairs.add(new BasicNameValuePair("CategoryId", String.valueOf(categoryId)));
		// Password is sent only when non-empty, so a blank field creates a channel without one.
		if (password != null && password.length() > 0) {
			nameValuePairs.add(new BasicNameValuePair("Password", password));
		}
		Object temp = ConnectionManager.connectToServer(path, nameValuePairs,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				Channel channel = new Channel();

				channel.setName(name);
				channel.setDescription(description);
				channel.setUrl(urlstring);
				channel.setType(type);

				// Without a Code in the reply the URL stays as entered, even for a broadcast
				// channel.
				if (jObj.has("Code")) {
					String code = jObj.getString("Code");
					channel.setCode(code);
					// broadcasting channels play from the edge server
					if (type == Channel.CHANNEL_LIVE_BROADCAST) {
						channel.setUrl(ServerConfig.edgeServer + code);
					}
				}

				if (jObj.has("ChannelId")) {
					channel.setChannelID(jObj.getInt("ChannelId"));
				}

				return channel;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	// return error if failed or null success
	public static Object updateChannel(Context context, String name,
			String description, String urlstring, int privacy, int channelId,
			String language, String password, int showFullURL, int categoryId) {

		// Updates a channel by POST with the caller's id and token and returns null on success or
		// an error String. Unlike addChannel, Password is included even when empty, so the server
		// receives whatever the caller passed.
		if (User.user == null) {
			return context.getString(R.string.error_login_request);
		}
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		String path = HOST + "channel_v2/update_channel.php";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		Log.i("Server path = " + path);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Privacy", String
				.valueOf(privacy)));
		nameValuePairs.add(new BasicNameValuePair("Name", name));
		nameValuePairs.add(new BasicNameValuePair("Description", description));
		nameValuePairs.add(new BasicNameValuePair("URL", urlstring));
		nameValuePairs.add(new BasicNameValuePair("UserId", String
				.valueOf(User.user.getUserId())));
		nameValuePairs.add(new BasicNameValuePair("Token", User.user.getToken()));
		nameValuePairs.add(new BasicNameValuePair("ChannelId", String
				.valueOf(channelId)));
		nameValuePairs.add(new BasicNameValuePair("Language", language));
		nameValuePairs.add(new BasicNameValuePair("Password", password));
		nameValuePairs.add(new BasicNameValuePair("ShowURL", String.valueOf(showFullURL)));
		nameValuePairs.add(new BasicNameValuePair("CategoryId", String.valueOf(categoryId)));
		Object temp = ConnectionManager.connectToServer(path, nameValuePairs,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	// return error if failed or null success
	public static Object deleteChannel(Context context, int channelId) {
		// Deletes a channel with a GET that carries the user id and token, returning null on
		// success or an error String; it needs a logged-in User.user.
		if (User.user == null) {
			return context.getString(R.string.error_login_request);
		}

		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "channel_v2/delete_channel.php?";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		path += "UserId=" + User.user.getUserId() + "&Token="
				+ User.user.getToken() + "&ChannelId=" + channelId;

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Sends a like (1) or unlike (0) for a channel, which the endpoint takes as SongId, and
	 * returns null on success or an error String.
	 */
	public static Object likeChannel(Context context, int channelId,
			boolean isLike) {
		if (User.user == null) {
			return context.getString(R.string.error_login_request);
		}
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		String path = HOST + "channel_v2/like_channel.php?";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		path += "UserId=" + User.user.getUserId() + "&Token="
				+ User.user.getToken() + "&SongId=" + channelId + "&Like="
				+ (isLike ? 1 : 0);

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	// return error if failed or null success
	public static Object rateChannel(Context context, int userId,
			int channelId, float rating, String comment) {
		// Submits a rating and comment for the channel, sent as SongId, with credentials taken
		// from User.user. Returns null on success or an error String. The float is appended by
		// string conversion, so 4.5f goes out as "4.5" and 4f as "4.0".
		if (User.user == null) {
			return context.getString(R.string.error_login_request);
		}
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		String path = HOST + "channel_v2/rate_channel.php?";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		path += "UserId=" + User.user.getUserId() + "&Token="
				+ User.user.getToken() + "&SongId=" + channelId + "&Rate="
				+ rating + "&Comment=";
		// Only the comment is URL-encoded; if encoding throws, Comment is left empty because
		// nothing is appended.
		try {
			path += URLEncoder.encode(comment, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	// return error if failed, or the Rating (possibly null) on success
	public static Object getRating(Context context, int userId, int songId) {
		// Fetches the signed-in user's rating for a channel. Returns a Rating, null when the reply
		// has no Rating key (the user hasn't rated), or an error String. Rating must be a nested
		// object here, since getJSONObject does not accept the string form that User tolerates.
		if (User.user == null) {
			return context.getString(R.string.error_login_request);
		}
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		String path = HOST + "channel_v2/get_rating_of_channel_by_user.php?";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;
		path += "UserId=" + User.user.getUserId() + "&Token="
				+ User.user.getToken() + "&SongId=" + songId;

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				Rating rating = null;

				if (jObj.has("Rating")) {
					rating = getRating(context, jObj.getJSONObject("Rating"));
				}

				return rating;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Reports that this device started or stopped viewing a channel; the device is identified by
	 * AndroidId.md5OfAndroidId. Nothing is returned: offline calls are skipped and the reply is
	 * only logged.
	 */
	public static void updateViewingChannel(Context context, int channelId,
			int status) {
		if (Tools.checkInternetConnection(context)) {
			String path = HOST + "channel_v2/update_viewing_channel.php?";

			int connectionTimeoutInSeconds = 120;
			int readTimeoutInSeconds = 120;

			path += "SongId=" + channelId + "&Online=" + status
					+ "&MD5OfAndroidId="
					+ AndroidId.md5OfAndroidId(context);

			Log.i("Server path = " + path);

			Object temp = ConnectionManager.connectToServer(path,
					connectionTimeoutInSeconds, readTimeoutInSeconds);

			Log.i("json = " + temp);
		}
	}

	/**
	 * Posts the ad counters kept in AdsManager, one value per entry of ADS_TYPE, as
	 * underscore-joined strings. Offline it does nothing, and the reply is only logged.
	 */
	public static void updateAdsTracking(Context context) {
		if (Tools.checkInternetConnection(context)) {
			String path = HOST_ADS + "update_ads_tracking.php";
			int connectionTimeoutInSeconds = 120;
			int readTimeoutInSeconds = 120;
			String sError = "";
			String sClick = "";
			String sType = "";
			String sRequest = "";
			String sReceiver = "";

			// Example with types "A" and "B", errors 3 and a missing entry: sType builds "A B "
			// and sError "3 null ", which after trim and replacement become "A_B" and "3_null". A
			// type name containing a space would also turn into underscores.
			for (String adsType : AdsManager.ADS_TYPE) {
				sType += adsType + " ";
				sError += String.valueOf(AdsManager.adsErrors.get(adsType))
						+ " ";
				sClick += String.valueOf(AdsManager.adsClicks.get(adsType))
						+ " ";
				sRequest += String
						.valueOf(AdsManager.adsRequests.get(adsType)) + " ";
				sReceiver += String.valueOf(AdsManager.adsReceivers
						.get(adsType)) + " ";
			}
			sType = sType.trim();
			sError = sError.trim();
			sClick = sClick.trim();
			sRequest = sRequest.trim();
			sReceiver = sReceiver.trim();
			sType = sType.replaceAll(" ", "_");
			sError = sError.replaceAll(" ", "_");
			sClick = sClick.replaceAll(" ", "_");
			sRequest = sRequest.replaceAll(" ", "_");
			sReceiver = sReceiver.replaceAll(" ", "_");
			Log.i("Type=" + sType);
			Log.i("Click=" + sClick);
			Log.i("Receiver=" + sReceiver);
			Log.i("Request=" + sRequest);
			Log.i("Error=" + sError);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("Type", sType));
			nameValuePairs.add(new BasicNameValuePair("ApplicationId",
					"Live Media Player"));
			nameValuePairs.add(new BasicNameValuePair("Error", sError));
			nameValuePairs.add(new BasicNameValuePair("Click", sClick));
			nameValuePairs.add(new BasicNameValuePair("Request", sRequest));
			nameValuePairs.add(new BasicNameValuePair("Receiver", sReceiver));

			Log.i("Server path = " + path);

			Object temp = ConnectionManager
					.connectToServer(path, nameValuePairs,
							connectionTimeoutInSeconds, readTimeoutInSeconds);

			Log.i("json = " + temp);
		}
	}

	/**
	 * Sends the user's channel order as dash-joined ids. It returns without a request when no user
	 * is logged in, the device is offline, or the list is null or empty.
	 */
	public static void updateOrderChannel(Context context,
			ArrayList<Channel> listChannel) {
		if (User.user == null) {
			return;
		}
		if (Tools.checkInternetConnection(context)) {
			if (listChannel != null && !listChannel.isEmpty()) {
				String NewOrder = "";
				for (Channel c : listChannel) {
					NewOrder += c.getChannelId() + "-";
				}
				// The loop leaves a trailing dash; ids 5, 9 and 2 give "5-9-2-", cut to "5-9-2".
				// The empty-list guard above keeps the substring from running on an empty string.
				NewOrder = NewOrder.substring(0, NewOrder.length() - 1);
				String path = HOST
						+ "channel_v2/update_channel_order.php?UserId="
						+ User.user.getUserId() + "&Token="
						+ User.user.getToken() + "&NewOrder=" + NewOrder;

				int connectionTimeoutInSeconds = 120;
				int readTimeoutInSeconds = 120;

				Log.i("Server path = " + path);

				Object temp = ConnectionManager.connectToServer(path,
						connectionTimeoutInSeconds, readTimeoutInSeconds);

				Log.i("json = " + temp);
			}
		}
	}

	/**
	 * Deletes a conversation with another user and returns null on success or an error String. The
	 * token comes from User.user, so a user must be logged in, while UserId is whatever the caller
	 * passed.
	 */
	public static Object deleteConversation(Context context, int userId,
			String toUserId) {
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "message/delete_conversation_by_user.php?";

		int connectionTimeoutInSeconds = 300;
		int readTimeoutInSeconds = 300;

		path += "UserId=" + userId + "&Token=" + User.user.getToken()
				+ "&ToUserId=" + toUserId;

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			}

			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Deletes messages by id, sending listMessageId exactly as given, with the token from
	 * User.user; returns null on success or an error String.
	 */
	public static Object deleteMessage(Context context, int userId,
			String listMessageId) {
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = HOST + "message/delete_message_by_id.php?";

		int connectionTimeoutInSeconds = 300;
		int readTimeoutInSeconds = 300;

		path += "UserId=" + userId + "&Token=" + User.user.getToken()
				+ "&MessageId=" + listMessageId;

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		if (temp instanceof Integer) {
			return "Http Error Code : " + temp;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			}

			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Posts a store purchase to the sales endpoint with the customer fields, purchase Info,
	 * Duration and application version, plus the md5 of the IMEI. Returns a ProKey on success or
	 * an error String. Key stays null and the order id -1 when the reply leaves them out.
	 */
	public static Object upgradeProVersionByAmazon(Context context,
			String customerName, String customerType, String applicationId,
			String info, String imei, String applicationVersion, String duration) {
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		int connectionTimeoutInMillis = 300;
		int readTimeoutInMillis = 300;
		String path = HOST_SALES + "upgrade_livemedia_by_amazon.php";
		Log.i("Server path = " + path);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("CustomerName", customerName));
		nameValuePairs.add(new BasicNameValuePair("CustomerType", customerType));
		nameValuePairs.add(new BasicNameValuePair("ApplicationId",
				applicationId));
		nameValuePairs.add(new BasicNameValuePair("Info", info));
		nameValuePairs.add(new BasicNameValuePair("Duration", duration));
		nameValuePairs.add(new BasicNameValuePair("IMEI", Utils.md5(imei)));
		nameValuePairs.add(new BasicNameValuePair("ApplicationVersion",
				applicationVersion));
		Object temp = ConnectionManager.connectToServer(path, nameValuePairs,
				connectionTimeoutInMillis, readTimeoutInMillis);

		if (temp instanceof Integer) {
			// The Integer is unboxed before formatting; the text is the same "Http Error Code : N"
			// as elsewhere.
			int responseCode = (int) temp;
			String response = "Http Error Code : " + responseCode;
			return response;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				String key = null;
				int orderIdNumber = -1;

				if (jObj.has("Key")) {
					key = jObj.getString("Key");
				}

				if (jObj.has("OrderId")) {
					orderIdNumber = jObj.getInt("OrderId");
				}

				ProKey proKey = new ProKey(key, orderIdNumber);

				return proKey;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Redeems a promo code through the sales endpoint with the same customer fields and hashed
	 * IMEI as the store upgrade, and returns a ProKey (null key and -1 order id when absent) or an
	 * error String.
	 */
	public static Object upgradeProVersionByPromoCode(Context context,
			String customerName, String customerType, String applicationId,
			String promoCode, String imei, String applicationVersion) {

		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}
		int connectionTimeoutInMillis = 300;
		int readTimeoutInMillis = 300;
		String path = HOST_SALES + "upgrade_livemedia_by_code.php";
		Log.i("Server path = " + path);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("CustomerName", customerName));
		nameValuePairs.add(new BasicNameValuePair("CustomerType", customerType));
		nameValuePairs.add(new BasicNameValuePair("ApplicationId",
				applicationId));
		nameValuePairs.add(new BasicNameValuePair("Code", promoCode));
		nameValuePairs.add(new BasicNameValuePair("IMEI", Utils.md5(imei)));
		nameValuePairs.add(new BasicNameValuePair("ApplicationVersion",
				applicationVersion));
		Object temp = ConnectionManager.connectToServer(path, nameValuePairs,
				connectionTimeoutInMillis, readTimeoutInMillis);

		if (temp instanceof Integer) {
			int responseCode = (int) temp;
			String response = "Http Error Code : " + responseCode;
			return response;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				String key = null;
				int orderIdNumber = -1;

				if (jObj.has("Key")) {
					key = jObj.getString("Key");
				}

				if (jObj.has("OrderId")) {
					orderIdNumber = jObj.getInt("OrderId");
				}

				ProKey proKey = new ProKey(key, orderIdNumber);

				return proKey;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}

	}

	// Return an error message if failed or ProKey if success
	public static Object getProVersionKey(Context context, String customerName,
			String customerType, String applicationId, String imei,
			String applicationVersion) {
		// Asks the sales endpoint for an existing key for this customer and hashed IMEI. Returns a
		// ProKey or an error String; the optional Info in the reply is only logged, not returned.
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		int connectionTimeoutInMillis = 300;
		int readTimeoutInMillis = 300;
		String path = HOST_SALES + "get_proversion_key.php";
		Log.i("Server path = " + path);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("CustomerName", customerName));
		nameValuePairs.add(new BasicNameValuePair("CustomerType", customerType));
		nameValuePairs.add(new BasicNameValuePair("ApplicationId",
				applicationId));
		nameValuePairs.add(new BasicNameValuePair("IMEI", Utils.md5(imei)));
		nameValuePairs.add(new BasicNameValuePair("ApplicationVersion",
				applicationVersion));
		Object temp = ConnectionManager.connectToServer(path, nameValuePairs,
				connectionTimeoutInMillis, readTimeoutInMillis);

		if (temp instanceof Integer) {
			int responseCode = (int) temp;
			String response = "Http Error Code : " + responseCode;
			return response;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		try {
			JSONObject jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				String key = null;
				int orderIdNumber = -1;

				if (jObj.has("Key")) {
					key = jObj.getString("Key");
				}

				if (jObj.has("OrderId")) {
					orderIdNumber = jObj.getInt("OrderId");
				}

				if (jObj.has("Info")) {
					Log.i("Info Purchase = " + jObj.getString("Info"));
				}

				ProKey proKey = new ProKey(key, orderIdNumber);

				return proKey;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}

	}

	// Return an error message if failed or ProVersionInfo if success
	public static Object getProVersionInfo(Context context, int orderId) {
		// Fetches the details of a paid order and returns a ProVersionInfo or an error String. A
		// Success reply without Info returns the local ERROR text.
		String ERROR = "Get infomation failed. Try again!";
		if (!Tools.checkInternetConnection(context)) {
			return context.getString(R.string.error_connection);
		}

		String path = ServerManager.HOST_SALES
				+ "get_proversion_info.php?OrderId=";

		int connectionTimeoutInMillis = 120;
		int readTimeoutInMillis = 120;

		path += orderId;

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInMillis, readTimeoutInMillis);

		if (temp instanceof Integer) {
			int responseCode = (int) temp;
			String response = "Http Error Code : " + responseCode;
			return response;
		}

		String sJson = (String) temp;

		if (sJson == null) {
			return context.getString(R.string.error_connection);
		}

		Log.i("Server Response = " + sJson);

		JSONObject jObj;
		try {
			jObj = new JSONObject(sJson);

			if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
				return jObj.getString(REASON);
			} else {
				if (jObj.has("Info")) {
					String sInfo = jObj.getString("Info");
					// Info is fetched as a string and parsed again; jObj is reused, so the keys
					// below are read from the Info object, not the outer reply.
					jObj = new JSONObject(sInfo);

					ProVersionInfo info = new ProVersionInfo();
					if (jObj.has("ExpiredDate")) {
						String expiredDate = jObj.getString("ExpiredDate");
						// This zero date marks an order that doesn't expire and is shown as
						// "Forever"; any other value is kept as the server sent it.
						if (expiredDate.equals("0000-00-00")) {
							info.setExpiredDate("Forever");
						} else {
							info.setExpiredDate(expiredDate);
						}
					}
					if (jObj.has("PurchaseDate")) {
						info.setPurchaseDate(jObj.getString("PurchaseDate"));
					}

					if (jObj.has("PurchaseMethodStr")) {
						info.setPurchaseMethod(jObj
								.getString("PurchaseMethodStr"));
					}

					if (jObj.has("PurchaseInfo")) {
						info.setPurchaseInfo(jObj.getString("PurchaseInfo"));
					}

					if (jObj.has("DeviceNumber")) {
						info.setActiveDevice(jObj.getInt("DeviceNumber"));
					}

					if (jObj.has("CustomerType")) {
						info.setCustomerType(Tools.getIntFromJson(jObj,
								"CustomerType"));
					}

					return info;
				} else {
					return ERROR;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.error_parse_json_obj);
		}
	}

	/**
	 * Logs a store purchase with the user id, SKU and purchase token, each URL-encoded. Offline it
	 * returns at once, and the reply is only logged. If encoding throws partway, the values not
	 * yet encoded are sent raw.
	 */
	public static void logAmazonPurchase(Context context, String userId,
			String SKU, String purchaseToken) {
		if (!Tools.checkInternetConnection(context)) {
			return;
		}

		String path = HOST_SALES + "amazonpurchase/log_purchase.php?";

		int connectionTimeoutInMillis = 120;
		int readTimeoutInMillis = 120;

		try {
			userId = URLEncoder.encode(userId, "UTF-8");
			SKU = URLEncoder.encode(SKU, "UTF-8");
			purchaseToken = URLEncoder.encode(purchaseToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		path += "UserId=" + userId + "&SKU=" + SKU + "&PurchaseToken=" + purchaseToken;

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInMillis, readTimeoutInMillis);

		Log.i("Log purchase response = " + temp);
	}

	/**
	 * Looks up a live stream by name and returns a BroadcastingInfo with bitrate and view count,
	 * or null for any failure: offline, HTTP error, bad JSON, a non-Success result or a missing
	 * Info. Unlike the methods above, it gives callers no error text.
	 */
	public static Object getBroadcastingStreamInfo(Context context,
			String streamName) {
		if (!Tools.checkInternetConnection(context)) {
			return null;
		}

		String path = HOST + "broadcast/get_stream_info.php?";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;

		try {
			streamName = URLEncoder.encode(streamName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		path += "Name=" + streamName;

		Log.i("Server path = " + path);

		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		Log.i("response = " + temp);

		if (temp instanceof String) {
			String response = (String) temp;

			try {
				JSONObject obj = new JSONObject(response);

				if (obj.getString(RESULT).equals(RESULT_SUCCESS)) {
					if (obj.has("Info")) {
						// Info must be a nested object; missing Bitrate or ViewCount keeps the
						// BroadcastingInfo defaults.
						obj = obj.getJSONObject("Info");

						BroadcastingInfo info = new BroadcastingInfo();
						if (obj.has("Bitrate")) {
							info.setBitrate(obj.getInt("Bitrate"));
						}

						if (obj.has("ViewCount")) {
							info.setViewCount(obj.getInt("ViewCount"));
						}

						return info;

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return null;
	}

	/**
	 * Asks whether a stream URL is already registered, returning Boolean true, Boolean false or
	 * null when the answer is unknown (offline, HTTP error, bad JSON, a Failed result or no Exist
	 * key).
	 */
	public static Object checkBroadcastingStreamExist(Context context, String URL) {
		if (!Tools.checkInternetConnection(context)) {
			return null;
		}
		
		String path = HOST + "broadcast/check_broadcasting_stream_exist.php";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;

		Log.i("Server path = " + path);
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("URL", URL));
		
		Object temp = ConnectionManager.connectToServer(path, nameValuePairs,
				connectionTimeoutInSeconds, readTimeoutInSeconds);
		Log.i("response = " + temp);
		if (temp instanceof String) {
			String response = (String) temp;

			try {
				JSONObject obj = new JSONObject(response);

				// Any result other than "Failed" is accepted, and only the exact text "true"
				// counts as existing, so "True" or "1" gives false.
				if (!obj.getString(RESULT).equals(RESULT_FAIL)) {
					if (obj.has("Exist")) {
						String exist = obj.getString("Exist");

						boolean result = false;
						if (exist.equals("true")) {
							result = true;
						} else {
							result = false;
						}
						return result;

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return null;
	}

	/**
	 * Reports whether a named broadcast is online as Boolean true when Result is Success and false
	 * for any other result; null means offline, an HTTP error or unparsable JSON.
	 */
	public static Object checkBroadcastingStreamOnline(Context context, String name) {
		if (!Tools.checkInternetConnection(context)) {
			return null;
		}

		String path = HOST + "broadcast/check_online.php";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;

		Log.i("Server path = " + path);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("Name", name));

		Object temp = ConnectionManager.connectToServer(path, nameValuePairs,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		Log.i("response = " + temp);

		if (temp instanceof String) {
			String sResponse = (String) temp;
			try {
				JSONObject obj = new JSONObject(sResponse);
				String result = obj.getString(RESULT);
				if (result.equals(RESULT_SUCCESS)) {
					return true;
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	// return decrypted Link if success, null if failed
	public static Object decryptLink(Context context, String content,
			String Link, String Header) {
		// Posts a link, the fetched page content and its header to the remote decrypter with the
		// platform name and this app's package name. Returns the decrypted link string or null for
		// any failure, including a Success reply without Link.
		if (!Tools.checkInternetConnection(context)) {
			return null;
		}

		String path = HOST + "tool/decrypter_v7.php";

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;

		Log.i("Server path = " + path);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("Link", Link));
		nameValuePairs.add(new BasicNameValuePair("Content", content));
		nameValuePairs.add(new BasicNameValuePair("Base64", "0"));
		nameValuePairs.add(new BasicNameValuePair("Header", Header));
		nameValuePairs.add(new BasicNameValuePair("Platform", "Android"));
		nameValuePairs.add(new BasicNameValuePair("AppId", Device.packageName));
		
		Object temp = ConnectionManager.connectToServer(path, nameValuePairs,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		Log.i("Response Decrypt Link = " + temp);

		String DecryptedLink = null;
		if (temp instanceof String) {
			String sResponse = (String) temp;
			try {
				JSONObject Obj = new JSONObject(sResponse);
				String result = Obj.getString(RESULT);
				if (result.equals(RESULT_SUCCESS)) {
					if (Obj.has("Link")) {
						DecryptedLink = Obj.getString("Link");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return DecryptedLink;
	}
	
	/**
	 * Reports by GET whether an ad lock was detected, as Lock 1 or 0, with the package name and
	 * the md5 of the device identity. Offline it does nothing, and the reply is only logged.
	 */
	public static void updateAdsLockDetector(Context context, boolean isLocked){
		if (!Tools.checkInternetConnection(context)) {
			return;
		}
		
		int isLock = isLocked ? 1 : 0;
		String path = "http://streamhost.example/ads/update_adslock.php?ApplicationId=" + Device.packageName
				+ "&Lock=" + isLock
				+ "&IMEI=" + Utils.md5(Utils.getImei_AndroidId(context));

		int connectionTimeoutInSeconds = 120;
		int readTimeoutInSeconds = 120;

		Log.i("Server path = " + path);
		Object temp = ConnectionManager.connectToServer(path,
				connectionTimeoutInSeconds, readTimeoutInSeconds);

		Log.i("json = " + temp);
	}

	/**
	 * Builds today's decryption key: the current GMT date as yyyyMMdd joined with
	 * ServerConfig.seed, hashed with CryptLib.md5 and reversed character by character. Returns
	 * null when the seed is null or empty. The calendar keeps the local zone, so its wall-clock
	 * fields are shifted until they read GMT time, and the formatter, also in the default zone,
	 * prints the GMT date.
	 */
	private static String getDecryptKey() {
		Calendar dateToday;

		TimeZone fromTimezone;
		TimeZone toTimezone;

		String finalDate;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// Get today's date
		dateToday = Calendar.getInstance();

		// Set "fromTimezone" to current timezone
		fromTimezone = dateToday.getTimeZone();

		// Set "toTimeZone" to GMT
		toTimezone = TimeZone.getTimeZone("GMT+0");

		// dateToday initially contains the system clock's date & time
		dateToday.setTimeZone(fromTimezone); // Sets to default time zone

		// Get the correct date by converting the date to GMT by subtracting
		// using getRawOffset
		dateToday.add(Calendar.MILLISECOND, fromTimezone.getRawOffset() * -1);
		// dateToday now contains current GMT date & time

		// Also check DST issues
		if (fromTimezone.inDaylightTime(dateToday.getTime())) {

			// DST is taken off on top of the raw offset; e.g. a zone at raw +1h during summer time
			// is two hours ahead of GMT, and both hours must be removed.
			dateToday.add(Calendar.MILLISECOND, dateToday.getTimeZone()
					.getDSTSavings() * -1);
		}

		// Now, set the time for DAY in toTimezone
		dateToday.add(Calendar.MILLISECOND, toTimezone.getRawOffset());

		// Check DST
		if (toTimezone.inDaylightTime(dateToday.getTime())) {
			// With GMT as the target, both its raw offset and DST saving are zero, so these two
			// steps leave the time as it is.
			dateToday
					.add(Calendar.MILLISECOND, toTimezone.getDSTSavings() * 1);
		}

		// Example: at 03:00 local in a zone seven hours ahead of GMT, subtracting seven hours
		// gives 20:00 on the previous day, so the key uses the previous day's date, which is the
		// GMT date at that instant.
		finalDate = formatter.format(dateToday.getTime());

		String key = null;
		// Only a non-empty seed produces a key, so the three date keys are either all null or all
		// set.
		if (ServerConfig.seed != null && ServerConfig.seed.length() > 0) {
			// key is the reversed md5 of date + seed
			key = finalDate + ServerConfig.seed;
			key = CryptLib.md5(key);
			int lengthKey = key.length();
			int size = lengthKey;
			StringBuilder stringBuilder = new StringBuilder(size);

			for (int i = lengthKey - 1; i >= 0; i--) {
				char c = key.charAt(i);
				stringBuilder.append(c);
			}

			key = stringBuilder.toString();
		}

		return key;
	}

	/**
	 * Same derivation as getDecryptKey for the GMT date one day later, used as the second try in
	 * getChannels when a URL was encrypted on a server already past midnight GMT.
	 */
	private static String getDecryptKeyWithNextDate() {
		Calendar dateToday;

		TimeZone fromTimezone;
		TimeZone toTimezone;

		String finalDate;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// Get today's date
		dateToday = Calendar.getInstance();

		// Shifting the day before the zone conversion gives the same result as shifting after it;
		// the lenient Calendar rolls the last day of a month over into the next month.
		dateToday.set(Calendar.DATE, dateToday.get(Calendar.DATE) + 1);

		// Set "fromTimezone" to current timezone
		fromTimezone = dateToday.getTimeZone();

		// Set "toTimeZone" to GMT
		toTimezone = TimeZone.getTimeZone("GMT+0");

		// dateToday initially contains the system clock's date & time
		dateToday.setTimeZone(fromTimezone); // Sets to default time zone

		// Get the correct date by converting the date to GMT by subtracting
		// using getRawOffset
		dateToday.add(Calendar.MILLISECOND, fromTimezone.getRawOffset() * -1);
		// dateToday now contains current GMT date & time

		// Also check DST issues
		if (fromTimezone.inDaylightTime(dateToday.getTime())) {

			dateToday.add(Calendar.MILLISECOND, dateToday.getTimeZone()
					.getDSTSavings() * -1);
		}

		// Now, set the time for DAY in toTimezone
		dateToday.add(Calendar.MILLISECOND, toTimezone.getRawOffset());

		// Check DST
		if (toTimezone.inDaylightTime(dateToday.getTime())) {
			dateToday
					.add(Calendar.MILLISECOND, toTimezone.getDSTSavings() * 1);
		}

		finalDate = formatter.format(dateToday.getTime());

		String key = null;
		if (ServerConfig.seed != null && ServerConfig.seed.length() > 0) {
			key = finalDate + ServerConfig.seed;
			key = CryptLib.md5(key);
			int lengthKey = key.length();
			int size = lengthKey;
			StringBuilder stringBuilder = new StringBuilder(size);

			for (int i = lengthKey - 1; i >= 0; i--) {
				char c = key.charAt(i);
				stringBuilder.append(c);
			}

			key = stringBuilder.toString();
		}

		return key;
	}

	/**
	 * Same derivation for the GMT date one day earlier, the last key getChannels tries before
	 * giving up on a URL.
	 */
	private static String getDecryptKeyWithPreviousDate() {
		Calendar dateToday;

		TimeZone fromTimezone;
		TimeZone toTimezone;

		String finalDate;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// Get today's date
		dateToday = Calendar.getInstance();

		// Subtracting from day one of a month rolls back to the last day of the month before,
		// again through Calendar leniency.
		dateToday.set(Calendar.DATE, dateToday.get(Calendar.DATE) - 1);

		// Set "fromTimezone" to current timezone
		fromTimezone = dateToday.getTimeZone();

		// Set "toTimeZone" to GMT
		toTimezone = TimeZone.getTimeZone("GMT+0");

		// dateToday initially contains the system clock's date & time
		dateToday.setTimeZone(fromTimezone); // Sets to default time zone

		// Get the correct date by converting the date to GMT by subtracting
		// using getRawOffset
		dateToday.add(Calendar.MILLISECOND, fromTimezone.getRawOffset() * -1);
		// dateToday now contains current GMT date & time

		// Also check DST issues
		if (fromTimezone.inDaylightTime(dateToday.getTime())) {

			dateToday.add(Calendar.MILLISECOND, dateToday.getTimeZone()
					.getDSTSavings() * -1);
		}

		// Now, set the time for DAY in toTimezone
		dateToday.add(Calendar.MILLISECOND, toTimezone.getRawOffset());

		// Check DST
		if (toTimezone.inDaylightTime(dateToday.getTime())) {
			dateToday
					.add(Calendar.MILLISECOND, toTimezone.getDSTSavings() * 1);
		}

		finalDate = formatter.format(dateToday.getTime());

		String key = null;
		if (ServerConfig.seed != null && ServerConfig.seed.length() > 0) {
			key = finalDate + ServerConfig.seed;
			key = CryptLib.md5(key);
			int lengthKey = key.length();
			int size = lengthKey;
			StringBuilder stringBuilder = new StringBuilder(size);

			for (int i = lengthKey - 1; i >= 0; i--) {
				char c = key.charAt(i);
				stringBuilder.append(c);
			}

			key = stringBuilder.toString();
		}

		return key;
	}

	/**
	 * Builds the same reversed md5 of date plus seed, but from the device's local date with no GMT
	 * shift, so near midnight it can differ from getDecryptKey by one day.
	 */
	private static String getDecryptKeyWithLocalTime() {
		Calendar dateToday;

		String finalDate;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// Get today's date
		dateToday = Calendar.getInstance();

		finalDate = formatter.format(dateToday.getTime());

		String key = null;
		if (ServerConfig.seed != null && ServerConfig.seed.length() > 0) {
			key = finalDate + ServerConfig.seed;
			key = CryptLib.md5(key);
			int lengthKey = key.length();
			int size = lengthKey;
			StringBuilder stringBuilder = new StringBuilder(size);

			for (int i = lengthKey - 1; i >= 0; i--) {
				char c = key.charAt(i);
				stringBuilder.append(c);
			}

			key = stringBuilder.toString();
		}

		return key;
	}

	/**
	 * Returns true only when the reply has "result" equal to "Failed" and "reason" exactly
	 * "Authentication Failed". It reads these lowercase keys, not the RESULT and REASON constants
	 * used elsewhere. Being an instance method, it needs a ServerManager object.
	 */
	private boolean checkAuthenticationFailed(JSONObject obj)
			throws JSONException {
		boolean result = false;

		if (obj.has("result")) {
			if (obj.getString("result").equals("Failed")) {
				if (obj.has("reason")) {
					String reason = obj.getString("reason");
					if (reason.equals("Authentication Failed")) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Result holder returned by the three upgrade calls: the licence key from the reply (null if
	 * absent) and its order id (-1 if absent), which getProVersionInfo takes to look up the order.
	 */
	public static class ProKey {
		private String key;
		private int orderId;

		public ProKey(String key, int orderId) {
			this.key = key;

			setOrderId(orderId);

		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public int getOrderId() {
			return orderId;
		}

		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}
	}
}
