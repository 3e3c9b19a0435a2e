/*
 * Pairs a setter-filled profile bean with the login state of the process. The static field holds
 * the signed-in user, and logout clears it along with four preference keys. loginMDC reads two of
 * those keys and runs the server login on an AsyncTask kept in Global.taskLogin. toJson writes
 * every field under capitalised keys, while equals and hashCode rest on userId alone.
 */
package com.bridalio.data;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IUser;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ServerManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the service: message sender, channel owner, friend. The static user is the one
 * logged in on this device, null for a guest. Two users are equal when they have the same id.
 */
public class User {

	/**
	 * Static and unsynchronised; getUser and setUser read and write it directly. loginMDC never
	 * assigns it: it only hands the server's result to the callback.
	 */
	public static User user = null;

	private int userId;

	private String nickName;

	private String fullName;

	private String email;

	private String avatarUrl;

	private String facebookId;

	private String phone;

	private String youtubeId;

	private int type;

	private int status;

	private String statusMessage;

	private String birthday;

	private String sex;

	private String nowPlayingSongId;

	private String nowPlayingPlaylistId;

	private String nowPlayingTime;

	private String token;

	private int playlistNumber;

	private int friendNumber;

	private int pinnedPlaylistNumber;

	private int role;

	/**
	 * Has no getter; it leaves the object only through toJson.
	 */
	private String password;

	private int channelNumber;

	public User() {}

	public static User getUser() {
		return user;
	}

	public static void setUser(User user) {
		User.user = user;
	}

	/**
	 * Forgets the logged-in user and the account saved for the automatic login.
	 */
	public static void logout(MainActivity activity) {
		user = null;
		// Keys "1" and "2" are the email and password loginMDC reads, so once they are removed a
		// later loginMDC returns false without starting a task.
		Tools.removeSharedPreferences(activity, "1");
		Tools.removeSharedPreferences(activity, "2");
		Tools.removeSharedPreferences(activity, "3");
		Tools.removeSharedPreferences(activity, "28");
	}

	/**
	 * Logs in with the account saved on this device ("1" and "2"). The server's answer, a User or
	 * an error text, goes to callback on the UI thread.
	 *
	 * @return false when no account is saved, so no login was started
	 */
	public static boolean loginMDC(final MainActivity activity, final IUser.setOnLoginAutoResult callback) {
		final String email = (String) Tools.getSharedPreferences(activity, "1", null);
		final String password = (String) Tools.getSharedPreferences(activity, "2", null);
		// Both values must be saved. If either is missing, the method returns before any task is
		// made, and Global.taskLogin is left as it was.
		if (email == null || password == null) {
			return false;
		}

		// The earlier login task, if any, is stopped before the new task takes its place in the
		// shared Global.taskLogin slot.
		if (Global.taskLogin != null)
			Global.taskLogin.stop();
		Global.taskLogin = new AsyncTask(activity);
		Global.taskLogin.configProcessDialog(0, false, true, "Logging in...");
		Global.taskLogin.setRunImmediately(true);
		Global.taskLogin.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				// A null callback is allowed: the login still runs, and its result is dropped.
				if (callback != null)
					callback.onLoginAutoResult(result);
			}
		});
		// The param is null because executeTask uses the email and password captured above; the
		// ServerManager call runs as the background job.
		Global.taskLogin.start(null, new IAsyncTask.ITask() {

			@Override
			public Object executeTask(Object param) {
				return ServerManager.loginMDC(activity, email, password);
			}
		});
		// True only means a login was started, not that it worked. The User or the error text
		// comes later through the callback.
		return true;
	}

	/**
	 * The keys ServerManager.userFromJSONObj reads; texts not set are left out.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		// Int fields, unlike texts, are always written, as 0 when never set.
		obj.put("UserId", userId);
		obj.put("Nickname", nickName);
		obj.put("Fullname", fullName);
		obj.put("Email", email);
		obj.put("Avatar", avatarUrl);
		obj.put("FacebookId", facebookId);
		obj.put("Phone", phone);
		obj.put("YouTubeId", youtubeId);
		obj.put("Type", type);
		obj.put("Status", status);
		obj.put("StatusMessage", statusMessage);
		obj.put("Birthday", birthday);
		obj.put("Sex", sex);
		obj.put("NowPlayingSongId", nowPlayingSongId);
		obj.put("NowPlayingPlaylistId", nowPlayingPlaylistId);
		obj.put("NowPlayingTime", nowPlayingTime);
		obj.put("Token", token);
		obj.put("PlaylistNumber", playlistNumber);
		obj.put("FriendNumber", friendNumber);
		obj.put("PinnedPlaylistNumber", pinnedPlaylistNumber);
		obj.put("Role", role);
		obj.put("Password", password);
		obj.put("ChannelNumber", channelNumber);
		return obj;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setYoutubeId(String youtubeId) {
		this.youtubeId = youtubeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setNowPlayingSongId(String nowPlayingSongId) {
		this.nowPlayingSongId = nowPlayingSongId;
	}

	public void setNowPlayingPlaylistId(String nowPlayingPlaylistId) {
		this.nowPlayingPlaylistId = nowPlayingPlaylistId;
	}

	public void setNowPlayingTime(String nowPlayingTime) {
		this.nowPlayingTime = nowPlayingTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPlaylistNumber(int playlistNumber) {
		this.playlistNumber = playlistNumber;
	}

	public void setFriendNumber(int friendNumber) {
		this.friendNumber = friendNumber;
	}

	public void setPinnedPlaylistNumber(int pinnedPlaylistNumber) {
		this.pinnedPlaylistNumber = pinnedPlaylistNumber;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof User))
			return false;
		// Only the id counts: two objects for the same account are equal even if their other
		// fields differ. Every user whose id was never set has id 0, so all of them are equal to
		// each other.
		return userId == ((User) o).userId;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing the id itself.
		return userId;
	}
}
