// Stand-in replacement for the app's backend server, for running and testing on this machine. The app keeps its
// hosts and reaches this server as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); each path
// it calls is answered from the data in Store, and ChatSocket is the WebSocket endpoint the config names.
// Licence and purchase calls are always refused.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Serves the app's backend calls from a loopback server socket that hands each connection to an
 * internal HttpServer, after percent-encoding the request line and forcing "Connection: close".
 * Each request's query and form body are merged into one parameter map, and a route is picked by
 * exact path. Paths with no route go to theme images when under /livemedia/themes/, and otherwise
 * to stored channel streams and live links. Every route runs while holding the Store lock, and the
 * Store is saved after each route that returns. A missing or bad parameter or a refused call
 * becomes a JSON answer with Result "Failed" and a Reason, while a route that returns null gives a
 * 404 with no body.
 */
public class BackendServer {
	private static final String INVALID_TOKEN = "Invalid token";
	private static final String NOT_ONLINE = "Stream is not online";

	private final Store store;
	private final ChatSocket socket;
	private final HttpServer http;
	private final ServerSocket front;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend-stand-in");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Route> routes = new HashMap<>();

	private interface Route {
		Object answer(Request r) throws IOException;
	}

	/** Starts the server; 0 picks a free port. Data from -Dbackend.data=FILE when set, else from seed.json. */
	public static BackendServer start(int httpPort, int wsPort) {
		try {
			String file = System.getProperty("backend.data");
			return new BackendServer(Store.load(file == null ? null : Path.of(file)), httpPort, wsPort);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 8081);
		System.out.println("Backend stand-in: HTTP on 127.0.0.1:" + server.httpPort() + ", WebSocket on 127.0.0.1:"
				+ server.wsPort());
		System.out.println("Point the app at it with: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.httpPort());
		new CountDownLatch(1).await();
	}

	public int httpPort() {
		return front.getLocalPort();
	}

	public int wsPort() {
		return socket.getPort();
	}

	public void stop() {
		try {
			socket.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		http.stop(0);
		try {
			front.close();
		} catch (IOException e) {
		}
		pool.shutdownNow();
	}

	private BackendServer(Store store, int httpPort, int wsPort) throws IOException {
		this.store = store;
		socket = new ChatSocket(store, wsPort);
		socket.start();
		socket.awaitStart();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort));
		pool.execute(this::accept);

		routes.put("/viettv/get_livemedia_config.php", this::config);
		routes.put("/livemedia/themes/config.json", this::themes);
		routes.put("/gcm/register_device_v2.php", this::registerDevice);
		String user = "/livemedia/user/", channel = "/livemedia/channel_v2/";
		routes.put(user + "register_user.php", this::register);
		routes.put(user + "login.php", this::login);
		routes.put(user + "get_user.php", this::getUser);
		routes.put(channel + "get_channels.php", this::channelsOfSignedInUser);
		routes.put(channel + "get_channels_of_user.php", this::channelsOfUser);
		routes.put(channel + "get_channel_by_id.php", this::channelById);
		routes.put(channel + "get_channels_by_codes.php", this::channelsByCodes);
		routes.put(channel + "get_channels_by_playlist.php", this::channelsOfPlaylist);
		routes.put(channel + "search_channels.php", this::search);
		routes.put(channel + "featured.php", this::featured);
		routes.put(channel + "add_channel.php", this::addChannel);
		routes.put(channel + "update_channel.php", this::updateChannel);
		routes.put(channel + "delete_channel.php", this::deleteChannel);
		routes.put(channel + "update_channel_order.php", this::orderChannels);
		routes.put(channel + "like_channel.php", this::likeChannel);
		routes.put(channel + "rate_channel.php", this::rateChannel);
		routes.put(channel + "get_rating_of_channel_by_user.php", this::getRating);
		routes.put(channel + "update_viewing_channel.php", this::viewChannel);
		routes.put("/livemedia/message/delete_conversation_by_user.php", this::deleteConversation);
		routes.put("/livemedia/message/delete_message_by_id.php", this::deleteMessages);
		routes.put("/livemedia/broadcast/get_stream_info.php", r -> fail(NOT_ONLINE));
		routes.put("/livemedia/broadcast/check_broadcasting_stream_exist.php", this::broadcastExists);
		routes.put("/livemedia/broadcast/check_online.php", r -> fail(NOT_ONLINE));
		routes.put("/livemedia/tool/decrypter_v7.php", r -> fail("Link decryption is not available"));
		routes.put("/sales/get_proversion_key.php", r -> fail("No licence"));
		routes.put("/sales/get_proversion_info.php", r -> fail("No licence"));
		routes.put("/sales/upgrade_livemedia_by_code.php", r -> fail("Not paid"));
		routes.put("/sales/upgrade_livemedia_by_amazon.php", r -> fail("Not paid"));
		routes.put("/sales/amazonpurchase/log_purchase.php", r -> fail("Not paid"));
		routes.put("/sales/check_license_key.php", r -> fail("Key not valid"));
		routes.put("/ads/update_ads_tracking.php", r -> ok());
		routes.put("/ads/update_adslock.php", r -> ok());
	}

	/*
	 * The front: the app sends proxy requests ("GET http://host/path?query HTTP/1.1") with characters left raw
	 * that com.sun.net.httpserver refuses ('|' gives 400) or cuts at (a space ends the URI). Each request line is
	 * percent-encoded here and passed on, one request per connection, to the HttpServer behind it.
	 */
	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				pool.execute(() -> relay(client));
			} catch (IOException e) {
			}
		}
	}

	private void relay(Socket client) {
		try (client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b, lineEnds = 0; lineEnds < 2 && (b = in.read()) != -1;) {
				head.write(b);
				lineEnds = b == '\n' ? lineEnds + 1 : b == '\r' ? lineEnds : 0;
			}
			String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r?\n");
			if (lines[0].isEmpty())
				return;
			StringBuilder sb = new StringBuilder(requestLine(lines[0])).append("\r\n");
			for (int i = 1; i < lines.length; i++)
				if (!lines[i].isEmpty() && !lines[i].toLowerCase().matches("(proxy-)?connection:.*"))
					sb.append(lines[i]).append("\r\n");
			sb.append("Connection: close\r\n\r\n");
			OutputStream innerOut = inner.getOutputStream();
			innerOut.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
			pool.execute(() -> {
				try {
					in.transferTo(innerOut);
				} catch (IOException e) {
				}
			});
			inner.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
		}
	}

	static String requestLine(String line) {
		int first = line.indexOf(' '), last = line.lastIndexOf(' ');
		if (first < 0 || last <= first)
			return line;
		StringBuilder sb = new StringBuilder(line.substring(0, first + 1));
		for (int i = first + 1; i < last; i++) {
			char c = line.charAt(i);
			boolean escape = c == '%' && i + 2 < last && Character.digit(line.charAt(i + 1), 16) >= 0
					&& Character.digit(line.charAt(i + 2), 16) >= 0;
			if (c <= ' ' || c >= 0x7F || "\"#<>[\\]^`{|}".indexOf(c) >= 0 || (c == '%' && !escape))
				sb.append(String.format("%%%02X", (int) c));
			else
				sb.append(c);
		}
		return sb.append(line.substring(last)).toString();
	}

	private static class Request {
		final String path, rawQuery, url;
		final Map<String, String> params = new HashMap<>();

		Request(HttpExchange exchange) throws IOException {
			URI uri = exchange.getRequestURI(); // absolute for proxy requests, a plain path otherwise
			path = uri.getPath() == null ? "/" : uri.getPath();
			url = uri.getScheme() + "://" + uri.getAuthority() + path;
			rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			parse(rawQuery, StandardCharsets.UTF_8);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Charset charset = StandardCharsets.UTF_8;
			if (type != null && type.contains("charset="))
				charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
			if (body.length > 0)
				parse(new String(body, charset), charset);
		}

		private void parse(String text, Charset charset) {
			for (String pair : text.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq), charset),
						eq < 0 ? null : decode(pair.substring(eq + 1), charset));
			}
		}

		static String decode(String text, Charset charset) {
			try {
				return URLDecoder.decode(text, charset);
			} catch (IllegalArgumentException e) {
				return text;
			}
		}

		String get(String key) {
			return params.get(key);
		}

		String text(String key) {
			String value = params.get(key);
			if (value == null)
				throw new IllegalArgumentException("Missing " + key);
			return value;
		}

		int number(String key) {
			try {
				return Integer.parseInt(text(key).trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Bad " + key);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Object answer;
		String path = exchange.getRequestURI().getPath();
		try {
			Request r = new Request(exchange);
			Route route = routes.get(r.path);
			if (route == null)
				route = r.path.startsWith("/livemedia/themes/") ? this::themeImage : this::streamOrLiveLink;
			synchronized (store) {
				answer = route.answer(r);
				store.save();
			}
		} catch (RuntimeException e) {
			boolean known = e instanceof IllegalArgumentException && !(e instanceof NumberFormatException);
			answer = fail(known ? e.getMessage() : "Bad request");
		}
		byte[] body = answer instanceof byte[] ? (byte[]) answer
				: answer == null ? new byte[0] : Store.json(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", !(answer instanceof byte[]) ? "application/json; charset=utf-8"
				: path.endsWith(".png") ? "image/png" : path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("Result", "Success");
		return o;
	}

	private static JsonObject fail(String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("Result", "Failed");
		o.addProperty("Reason", reason);
		return o;
	}

	private Store.User signedIn(Request r) {
		Store.User u = store.user(r.number("UserId"));
		if (u == null || u.token == null || !u.token.equals(r.get("Token")))
			throw new IllegalArgumentException(INVALID_TOKEN);
		return u;
	}

	private Store.Channel channel(int songId) {
		Store.Channel c = store.channel(songId);
		if (c == null)
			throw new IllegalArgumentException("Channel not found");
		return c;
	}

	private Store.Channel ownChannel(Request r, Store.User u) {
		Store.Channel c = channel(r.number("ChannelId"));
		if (c.userId != u.userId)
			throw new IllegalArgumentException("This channel is not yours");
		return c;
	}

	private JsonArray page(Stream<Store.Channel> channels, Request r, int viewerId) {
		JsonArray list = new JsonArray();
		int start = r.get("StartIndex") == null ? 0 : r.number("StartIndex");
		int max = r.get("MaxResult") == null ? Integer.MAX_VALUE : r.number("MaxResult");
		channels.skip(Math.max(start, 0)).limit(Math.max(max, 0)).forEach(c -> list.add(store.channelJson(c, viewerId)));
		return list;
	}

	private Stream<Store.Channel> publicChannels() {
		return store.channels.stream().filter(c -> c.privacy == 0);
	}

	// config: the seed's values, this server's WebSocket port and today's date
	private Object config(Request r) {
		JsonObject config = store.config.deepCopy();
		config.addProperty("websocket_url", "ws://127.0.0.1:" + wsPort() + "/");
		config.addProperty("CurrentDate", LocalDate.now().toString());
		JsonObject o = new JsonObject();
		o.add("config", config);
		return o;
	}

	private Object themes(Request r) {
		JsonArray list = new JsonArray();
		for (Store.Theme t : store.themes) {
			JsonObject o = new JsonObject();
			o.addProperty("Name", t.name);
			list.add(o);
		}
		return list;
	}

	// /livemedia/themes/NAME/DPI/FILE.png: a plain placeholder, one colour each, a word on the play/pause buttons
	private Object themeImage(Request r) throws IOException {
		String[] part = r.path.split("/");
		Store.Theme theme = part.length == 6 ? store.theme(part[3]) : null;
		if (theme == null)
			return null;
		List<String> button = theme.buttons.get(part[5]);
		int size = button == null ? 32 : 96;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(button == null ? theme.color : button.get(0)));
		g.fillRect(0, 0, size, size);
		if (button != null && button.size() > 1) {
			g.setColor(Color.WHITE);
			g.drawString(button.get(1), 8, size / 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private Object registerDevice(Request r) {
		store.devices.put(r.text("Imei"), r.text("GcmId"));
		return ok();
	}

	private Object register(Request r) {
		if (r.number("Type") == 1) {
			String facebookId = r.text("FacebookId");
			if (store.userByFacebook(facebookId) != null)
				return fail("FacebookId already registered");
			store.addUser(r.text("Nickname"), null, null, facebookId, 1);
		} else {
			String email = r.text("Email");
			if (store.userByEmail(email) != null)
				return fail("Email already registered");
			store.addUser(r.text("Nickname"), email, r.text("Password"), null, 0);
		}
		return ok();
	}

	private Object login(Request r) {
		Store.User u;
		if (r.number("Type") == 1) {
			u = store.userByFacebook(r.text("FacebookId"));
			if (u == null)
				return fail("Invalid FacebookId"); // the app registers the Facebook user on exactly this reason
		} else {
			u = store.userByEmail(r.text("Email"));
			if (u == null || u.password == null || !u.password.equals(r.text("Password")))
				return fail("Wrong email or password");
		}
		JsonObject user = store.userJson(u);
		user.addProperty(u.type == 1 ? "FacebookId" : "Email", u.type == 1 ? u.facebookId : u.email);
		user.addProperty("Token", u.token);
		JsonObject o = ok();
		o.add("User", user);
		return o;
	}

	private Object getUser(Request r) {
		Store.User u = store.user(r.number("TargetId"));
		if (u == null)
			return fail("User not found");
		JsonObject o = ok();
		o.add("User", store.userJson(u));
		return o;
	}

	// the signed-in user's own channels (in their order) and favourites
	private Object channelsOfSignedInUser(Request r) {
		Store.User u = signedIn(r);
		JsonArray own = new JsonArray(), favourites = new JsonArray();
		store.channels.stream().filter(c -> c.userId == u.userId).sorted(Comparator.comparingInt(c -> c.order))
				.forEach(c -> own.add(store.channelJson(c, u.userId)));
		store.channels.stream().filter(c -> c.fans.contains(u.userId))
				.forEach(c -> favourites.add(store.channelJson(c, u.userId)));
		JsonObject o = ok();
		o.add("UserChannels", own);
		o.add("FavChannels", favourites);
		return o;
	}

	private Object channelsOfUser(Request r) {
		int target = r.number("TargetId");
		JsonObject o = ok();
		o.add("UserChannels", page(publicChannels().filter(c -> c.userId == target)
				.sorted(Comparator.comparingInt(c -> c.order)), r, -1));
		return o;
	}

	private Object channelById(Request r) {
		JsonObject o = ok();
		o.add("Channel", store.channelJson(channel(r.number("ChannelId")), -1));
		return o;
	}

	// the recent list: channels by their codes ("A|B|C"), in the order asked, unknown codes left out
	private Object channelsByCodes(Request r) {
		JsonArray list = new JsonArray();
		for (String code : r.text("Codes").split("\\|")) {
			Store.Channel c = store.channelByCode(code.trim());
			if (c != null)
				list.add(store.channelJson(c, -1));
		}
		JsonObject o = ok();
		o.add("Channels", list);
		return o;
	}

	private Object channelsOfPlaylist(Request r) {
		int id = r.number("PlaylistId");
		Store.Playlist p = store.playlists.stream().filter(x -> x.playlistId == id).findFirst().orElse(null);
		if (p == null)
			return fail("Playlist not found");
		JsonObject o = ok();
		o.add("Songs", page(p.songIds.stream().map(store::channel).filter(c -> c != null), r, -1));
		return o;
	}

	/* Type 1 channels, 2 playlists, 3 codes, 5 broadcasts (camera channels), 0 all four: public ones whose name
	 * (code for 3) holds the words asked, StartIndex/MaxResult pages. */
	private Object search(Request r) {
		String words = r.text("Name").trim().toLowerCase();
		int type = r.number("Type");
		JsonObject o = ok();
		if (type == 0 || type == 1)
			o.add("Channels", page(publicChannels().filter(c -> c.type == 0 && named(c.name, words)), r, -1));
		if (type == 0 || type == 5)
			o.add("Broadcasts", page(publicChannels().filter(c -> c.type == 1 && named(c.name, words)), r, -1));
		if (type == 0 || type == 2) {
			JsonArray list = new JsonArray();
			int start = r.get("StartIndex") == null ? 0 : r.number("StartIndex");
			int max = r.get("MaxResult") == null ? Integer.MAX_VALUE : r.number("MaxResult");
			store.playlists.stream().filter(p -> p.privacy == 0 && named(p.name, words)).skip(Math.max(start, 0))
					.limit(Math.max(max, 0)).forEach(p -> list.add(store.playlistJson(p)));
			o.add("Playlists", list);
		}
		if (type == 0 || type == 3)
			o.add("Codes", page(publicChannels().filter(c -> named(c.code, words)), r, -1));
		return o;
	}

	private static boolean named(String name, String words) {
		return name != null && name.toLowerCase().contains(words);
	}

	private Object featured(Request r) {
		JsonObject o = ok();
		o.add("Channels", page(publicChannels().filter(c -> c.featured), r, -1));
		return o;
	}

	private Object addChannel(Request r) {
		Store.User u = signedIn(r);
		Store.Channel c = new Store.Channel();
		c.songId = ++store.lastChannelId;
		c.userId = u.userId;
		c.type = r.number("Type");
		c.code = store.newCode();
		c.publishedDate = Store.now();
		c.order = store.channels.stream().filter(x -> x.userId == u.userId).mapToInt(x -> x.order + 1).max().orElse(0);
		fill(c, r);
		if (c.type == 1) // a camera channel plays from the edge server under its code
			c.url = (store.config.has("edge_server") ? store.config.get("edge_server").getAsString() : "") + c.code;
		store.channels.add(c);
		JsonObject o = ok();
		o.addProperty("ChannelId", c.songId);
		o.addProperty("Code", c.code);
		return o;
	}

	private Object updateChannel(Request r) {
		fill(ownChannel(r, signedIn(r)), r);
		return ok();
	}

	// the fields the app sends on add and update; a Password sent empty removes it, one sent without value keeps it
	private void fill(Store.Channel c, Request r) {
		if (r.get("Name") != null)
			c.name = r.get("Name");
		if (r.get("Description") != null)
			c.description = r.get("Description");
		if (r.get("URL") != null && c.type != 1)
			c.url = r.get("URL");
		if (r.get("Language") != null)
			c.language = r.get("Language");
		if (r.get("Privacy") != null)
			c.privacy = r.number("Privacy");
		if (r.get("ShowURL") != null)
			c.showURL = r.number("ShowURL");
		if (r.get("CategoryId") != null) {
			c.categoryId = r.number("CategoryId");
			c.categoryName = store.categories.get(String.valueOf(c.categoryId));
		}
		if (r.get("Password") != null)
			c.password = r.get("Password").isEmpty() ? null : r.get("Password");
	}

	private Object deleteChannel(Request r) {
		Store.Channel c = ownChannel(r, signedIn(r));
		store.channels.remove(c);
		store.ratings.removeIf(x -> x.songId == c.songId);
		// the app moves a channel by one Order step: the owner's Orders stay their positions
		int[] order = { 0 };
		store.channels.stream().filter(x -> x.userId == c.userId).sorted(Comparator.comparingInt(x -> x.order))
				.forEach(x -> x.order = order[0]++);
		return ok();
	}

	// NewOrder = the user's channel ids joined by '-', top first
	private Object orderChannels(Request r) {
		Store.User u = signedIn(r);
		String[] ids = r.text("NewOrder").split("-");
		for (int i = 0; i < ids.length; i++) {
			Store.Channel c = store.channel(Integer.parseInt(ids[i].trim()));
			if (c != null && c.userId == u.userId)
				c.order = i;
		}
		return ok();
	}

	// Like=1 makes the channel a favourite of the user and counts a like, Like=0 takes both back
	private Object likeChannel(Request r) {
		Store.User u = signedIn(r);
		Store.Channel c = channel(r.number("SongId"));
		if (r.number("Like") == 1) {
			if (c.fans.add(u.userId))
				c.likeCount++;
		} else if (c.fans.remove(u.userId)) {
			c.likeCount--;
		}
		return ok();
	}

	private Object rateChannel(Request r) {
		Store.User u = signedIn(r);
		Store.Channel c = channel(r.number("SongId"));
		double rate;
		try {
			rate = Double.parseDouble(r.text("Rate"));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Bad Rate");
		}
		String comment = r.get("Comment");
		Store.Rating rating = store.ratings.stream().filter(x -> x.userId == u.userId && x.songId == c.songId)
				.findFirst().orElse(null);
		if (rating == null) {
			rating = new Store.Rating();
			rating.userId = u.userId;
			rating.songId = c.songId;
			store.ratings.add(rating);
		}
		rating.rate = rate;
		rating.comment = comment;
		c.rateCount = (int) store.ratings.stream().filter(x -> x.songId == c.songId).count();
		c.averageRating = store.ratings.stream().filter(x -> x.songId == c.songId).mapToDouble(x -> x.rate).average()
				.orElse(0);
		return ok();
	}

	private Object getRating(Request r) {
		Store.User u = signedIn(r);
		int songId = r.number("SongId");
		JsonObject o = ok();
		store.ratings.stream().filter(x -> x.userId == u.userId && x.songId == songId).findFirst()
				.ifPresent(x -> o.add("Rating", Store.GSON.toJsonTree(x)));
		return o;
	}

	// a play that reached "playing" (Online=1) counts a view and is the channel's last time online
	private Object viewChannel(Request r) {
		Store.Channel c = channel(r.number("SongId"));
		if (r.number("Online") == 1) {
			c.viewByAll++;
			c.lastOnline = Store.now();
		}
		return ok();
	}

	// the conversations with ToUserId (ids joined by ',') disappear for this user only
	private Object deleteConversation(Request r) {
		Store.User u = signedIn(r);
		for (String id : r.text("ToUserId").split(",")) {
			int friend = Integer.parseInt(id.trim());
			for (Store.Message m : store.messages) {
				if (m.fromId == u.userId && m.toId == friend)
					m.hiddenForSender = true;
				if (m.toId == u.userId && m.fromId == friend)
					m.hiddenForRecipient = true;
			}
		}
		store.messages.removeIf(m -> m.hiddenForSender && m.hiddenForRecipient);
		return ok();
	}

	private Object deleteMessages(Request r) {
		Store.User u = signedIn(r);
		for (String id : r.text("MessageId").split("[^0-9]+")) {
			Store.Message m = id.isEmpty() ? null : store.message(Integer.parseInt(id));
			if (m != null && m.fromId == u.userId)
				m.hiddenForSender = true;
			if (m != null && m.toId == u.userId)
				m.hiddenForRecipient = true;
		}
		store.messages.removeIf(m -> m.hiddenForSender && m.hiddenForRecipient);
		return ok();
	}

	// whether a camera channel has this URL (edge_server + code); no media server here, so none is online
	private Object broadcastExists(Request r) {
		String url = r.text("URL");
		JsonObject o = ok();
		o.addProperty("Exist", store.channels.stream().anyMatch(c -> c.type == 1 && url.equals(c.url)) ? "true" : "false");
		return o;
	}

	/*
	 * A stored channel's own stream, served as its stream host would: an .m3u8 is a live playlist of one segment
	 * beside it, and that segment or any other stream is a few MPEG-TS null packets. What is neither a stream nor a
	 * live link is not here (404).
	 */
	private Object streamOrLiveLink(Request r) {
		for (Store.Channel c : store.channels) {
			if (c.url == null)
				continue;
			String folder = c.url.substring(0, c.url.lastIndexOf('/') + 1);
			if (r.url.equals(c.url) || c.url.endsWith(".m3u8") && r.url.equals(folder + "segment0.ts")) {
				if (r.url.endsWith(".m3u8"))
					return "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nsegment0.ts\n".getBytes(StandardCharsets.UTF_8);
				byte[] packets = new byte[188 * 8];
				for (int i = 0; i < packets.length; i += 188) {
					Arrays.fill(packets, i + 4, i + 188, (byte) 0xFF);
					packets[i] = 0x47;
					packets[i + 1] = 0x1F;
					packets[i + 2] = (byte) 0xFF;
					packets[i + 3] = 0x10;
				}
				return packets;
			}
		}
		return resolveLiveLink(r);
	}

	/*
	 * A live:// link: the app asks http://HOST/PATH for live://HOST/PATH. Its last path part is the code (or the
	 * id) of a stored channel; the answer is that channel's stream. A password-protected one is not given out.
	 */
	private Object resolveLiveLink(Request r) {
		String key = r.path.substring(r.path.lastIndexOf('/') + 1);
		Store.Channel c = store.channelByCode(key);
		if (c == null && key.matches("\\d{1,9}"))
			c = store.channel(Integer.parseInt(key));
		if (c == null)
			return null;
		if (c.password != null)
			return fail("This stream is protected by a password");
		JsonObject o = ok();
		o.addProperty("ChannelName", c.name);
		o.addProperty("Code", c.code);
		o.addProperty("StreamId", c.songId);
		o.addProperty("ShowURL", c.showURL);
		JsonArray links = new JsonArray();
		links.add(c.url);
		o.add("Links", links);
		return o;
	}
}
