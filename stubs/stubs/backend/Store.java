// Stand-in replacement for the app's backend server, for running and testing on this machine: the data it
// keeps in memory (users and tokens, channels, favourites, ratings, playlists, messages, stream chats, devices),
// first filled from seed.json, written to the JSON file named by -Dbackend.data=FILE when that is set.
package stubs.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Store {
	// field userId is written as "UserId", songId as "SongId" ...: the keys the app reads
	static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
			.disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class User {
		int userId, type;
		String nickname, email, password, facebookId, token;
	}

	static class Channel {
		int songId, userId, privacy, type, showURL, categoryId, order, likeCount, viewByAll, rateCount;
		double averageRating;
		boolean featured;
		String name, description, code, language, imageURL, categoryName, password, lastOnline, publishedDate, userName;
		@SerializedName("URL")
		String url;
		Set<Integer> fans = new TreeSet<>();
	}

	static class Rating {
		int userId, songId;
		double rate;
		String comment;
	}

	static class Playlist {
		int playlistId, userId, privacy;
		String name, description, thumbnail, userName;
		List<Integer> songIds = new ArrayList<>();
	}

	static class Message {
		int messageId, fromId, toId, state;
		String text, time, tag;
		boolean hiddenForSender, hiddenForRecipient;
	}

	static class Chat {
		int streamId, userId, owner;
		String message, time;
	}

	static class Theme {
		String name, color;
		Map<String, List<String>> buttons = new HashMap<>();
	}

	JsonObject config = new JsonObject();
	Map<String, String> categories = new HashMap<>();
	List<User> users = new ArrayList<>();
	List<Channel> channels = new ArrayList<>();
	List<Rating> ratings = new ArrayList<>();
	List<Playlist> playlists = new ArrayList<>();
	List<Message> messages = new ArrayList<>();
	List<Chat> chats = new ArrayList<>();
	List<Theme> themes = new ArrayList<>();
	Map<String, String> devices = new HashMap<>();
	int lastUserId, lastChannelId, lastMessageId;
	private transient Path file;

	static Store load(Path file) throws IOException {
		String text;
		if (file != null && Files.exists(file)) {
			text = Files.readString(file);
		} else {
			try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
				text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
						: Files.readString(Path.of("stubs/stubs/backend/seed.json"));
			}
		}
		Store store = GSON.fromJson(text, Store.class);
		store.file = file;
		for (User u : store.users)
			store.lastUserId = Math.max(store.lastUserId, u.userId);
		for (Channel c : store.channels)
			store.lastChannelId = Math.max(store.lastChannelId, c.songId);
		for (Message m : store.messages)
			store.lastMessageId = Math.max(store.lastMessageId, m.messageId);
		return store;
	}

	void save() {
		if (file == null)
			return;
		try {
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			Files.writeString(temp, GSON.toJson(this));
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			System.err.println("backend: cannot write " + file + ": " + e);
		}
	}

	static String now() {
		return LocalDateTime.now(ZoneOffset.UTC).format(TIME);
	}

	// JSON text with every non-ASCII character escaped, so a reader that decodes the body in chunks gets it whole
	static String json(Object value) {
		String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if (c < 0x7F)
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	User user(int userId) {
		for (User u : users)
			if (u.userId == userId)
				return u;
		return null;
	}

	User userByEmail(String email) {
		for (User u : users)
			if (u.email != null && u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	User userByFacebook(String facebookId) {
		for (User u : users)
			if (facebookId.equals(u.facebookId))
				return u;
		return null;
	}

	User addUser(String nickname, String email, String password, String facebookId, int type) {
		User u = new User();
		u.userId = ++lastUserId;
		u.nickname = nickname;
		u.email = email;
		u.password = password;
		u.facebookId = facebookId;
		u.type = type;
		byte[] token = new byte[16];
		RANDOM.nextBytes(token);
		StringBuilder sb = new StringBuilder();
		for (byte b : token)
			sb.append(String.format("%02x", b));
		u.token = sb.toString();
		users.add(u);
		return u;
	}

	Channel channel(int songId) {
		for (Channel c : channels)
			if (c.songId == songId)
				return c;
		return null;
	}

	Channel channelByCode(String code) {
		for (Channel c : channels)
			if (c.code != null && c.code.equalsIgnoreCase(code))
				return c;
		return null;
	}

	String newCode() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		String code;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++)
				sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
			code = sb.toString();
		} while (channelByCode(code) != null);
		return code;
	}

	Message message(int messageId) {
		for (Message m : messages)
			if (m.messageId == messageId)
				return m;
		return null;
	}

	Theme theme(String name) {
		for (Theme t : themes)
			if (t.name.equals(name))
				return t;
		return null;
	}

	JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("UserId", u.userId);
		o.addProperty("Nickname", u.nickname);
		o.addProperty("UserName", u.nickname);
		o.addProperty("Type", u.type);
		o.addProperty("ChannelNumber", channels.stream().filter(c -> c.userId == u.userId).count());
		return o;
	}

	// a message's FromUser / ToUser: id and nickname
	JsonObject userRef(int userId) {
		User u = user(userId);
		JsonObject o = new JsonObject();
		o.addProperty("UserId", userId);
		o.addProperty("Nickname", u != null ? u.nickname : "User " + userId);
		return o;
	}

	/**
	 * A channel as the app reads it. A channel with a password carries its URL encrypted with that password
	 * (AES/CBC/PKCS5, key = the first 32 bytes of the stored password text, zero IV, Base64) and
	 * "EncryptedPassword":1; the password itself goes only to the owner, who edits it.
	 */
	JsonObject channelJson(Channel c, int viewerId) {
		JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
		o.remove("Fans");
		o.remove("Featured");
		User owner = user(c.userId);
		if (owner != null)
			o.addProperty("UserName", owner.nickname);
		o.addProperty("Encrypted", 0);
		o.addProperty("EncryptedPassword", c.password != null ? 1 : 0);
		if (c.password != null && c.url != null) {
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				byte[] key = Arrays.copyOf(c.password.getBytes(StandardCharsets.UTF_8), 32);
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
				o.addProperty("URL", java.util.Base64.getEncoder()
						.encodeToString(cipher.doFinal(c.url.getBytes(StandardCharsets.UTF_8))));
			} catch (java.security.GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		if (viewerId != c.userId)
			o.remove("Password");
		return o;
	}

	JsonObject playlistJson(Playlist p) {
		JsonObject o = GSON.toJsonTree(p).getAsJsonObject();
		o.remove("SongIds");
		User owner = user(p.userId);
		if (owner != null)
			o.addProperty("UserName", owner.nickname);
		o.addProperty("ChannelNumber", p.songIds.stream().filter(id -> channel(id) != null).count());
		return o;
	}

	JsonObject messageJson(Message m) {
		JsonObject o = new JsonObject();
		o.addProperty("MessageId", m.messageId);
		o.addProperty("Message", m.text);
		o.addProperty("State", m.state);
		o.addProperty("Time", m.time);
		o.addProperty("Tag", m.tag);
		o.add("FromUser", userRef(m.fromId));
		o.add("ToUser", userRef(m.toId));
		return o;
	}

	JsonObject chatJson(Chat chat) {
		JsonObject o = new JsonObject();
		o.addProperty("StreamId", chat.streamId);
		o.addProperty("Owner", chat.owner);
		o.addProperty("Message", chat.message);
		o.addProperty("Time", chat.time);
		o.add("FromUser", userRef(chat.userId));
		return o;
	}
}
