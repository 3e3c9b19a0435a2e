/*
 * Checks how ServerManager's request methods turn server answers into their return values, using a
 * local HttpServer whose status and body the test swaps between calls. answer points the
 * http.proxyPort property at that server so the app's requests reach it. A freed port gives a
 * connection failure. The second test feeds channel lists whose URLs are encrypted with keys made
 * from the UTC date and ServerConfig.seed.
 */
package com.bridalio.controller;

import static org.junit.Assert.*;

import android.content.Context;
import com.bridalio.AppTest;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.CryptLibTest;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** How the app's requests read what a server answers: a refusal, a broken answer, an error status, no server. */
public class ServerManagerTest extends AppTest {

	HttpServer server;
	/**
	 * status and body are volatile because the server's handler thread reads them while the test
	 * thread writes them between requests.
	 */
	volatile int status = 200;
	volatile String body;

	/**
	 * Creates the server once per test on a free loopback port and reuses it; each later call only
	 * swaps the answer that every path returns.
	 */
	void answer(int status, String body) throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				byte[] b = this.body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(this.status, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			server.start();
		}
		this.status = status;
		this.body = body;
		// Routes the app's proxied HTTP requests to this server's port.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stop() {
		// Null when a test never called answer.
		if (server != null)
			server.stop(0);
	}

	@Test
	public void refusalsBrokenAnswersErrorStatusAndNoServer() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String parseError = c.getString(R.string.error_parse_json_obj);
		// A logged-in user is set for the calls below and cleared at the end, so later tests start
		// logged out.
		User.user = new User();

		// A Failed result with a Reason makes login, delete and search all return the Reason text.
		answer(200, "{\"Result\":\"Failed\",\"Reason\":\"Account locked\"}");
		assertEquals("Account locked", ServerManager.loginMDC(c, "a@b.c", "pw"));
		assertEquals("Account locked", ServerManager.deleteChannel(c, 7));
		assertEquals("Account locked", ServerManager.search(c, "news", 0, 0, 20));

		// A Failed result without a Reason, an HTML body, and a Success whose UserId is not a
		// number all return the parse-error string.
		answer(200, "{\"Result\":\"Failed\"}");
		assertEquals(parseError, ServerManager.registerMDC(c, "a", "a@b.c", "pw"));
		answer(200, "<html>busy</html>");
		assertEquals(parseError, ServerManager.loginMDC(c, "a@b.c", "pw"));
		assertEquals(parseError, ServerManager.search(c, "news", 0, 0, 20));
		answer(200, "{\"Result\":\"Success\",\"User\":{\"UserId\":\"five\"}}");
		assertEquals(parseError, ServerManager.loginMDC(c, "a@b.c", "pw"));

		answer(503, "down");
		// A non-200 status gives "Http Error Code : " followed by the code.
		assertEquals("Http Error Code : 503", ServerManager.loginMDC(c, "a@b.c", "pw"));

		// Opening and closing a ServerSocket on port 0 leaves a port nothing listens on, so the
		// next requests fail to connect and return error_connection.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		assertEquals(c.getString(R.string.error_connection), ServerManager.loginMDC(c, "a@b.c", "pw"));
		assertEquals(c.getString(R.string.error_connection), ServerManager.likeChannel(c, 7, true));
		User.user = null;
	}

	/** The key of a day's lists: the reversed md5 of the UTC date (days from today) and the config's seed. */
	static String dayKey(int days) {
		// BASIC_ISO_DATE gives the eight-digit yyyyMMdd form of the UTC date shifted by days; the
		// md5 of that plus the seed is then reversed character by character.
		String date = java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(days).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
		return new StringBuilder(com.bridalio.utils.Utils.md5(date + com.bridalio.data.ServerConfig.seed)).reverse().toString();
	}

	static String channels(String... urls) {
		StringBuilder list = new StringBuilder();
		// Entries after the first are comma-separated; each SongId is the builder's length at that
		// point plus one, which only grows, so the ids differ.
		for (String url : urls)
			list.append(list.length() == 0 ? "" : ",").append("{\"SongId\":").append(list.length() + 1)
					.append(",\"Name\":\"C\",\"Encrypted\":1,\"URL\":\"").append(url).append("\"}");
		return "{\"Result\":\"Success\",\"Channels\":[" + list + "]}";
	}

	@Test
	public void listsWithEncryptedLinksOpenWithTheKeyOfTodayOrADayBeside() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String link = "http://streams.example/a.ts";
		// The same link locked with yesterday's, today's and tomorrow's keys must decrypt to it
		// every time, so the app accepts a day on either side.
		answer(200, channels(CryptLibTest.lock(link, dayKey(0)), CryptLibTest.lock(link, dayKey(-1)), CryptLibTest.lock(link, dayKey(1))));
		java.util.ArrayList<?> found = (java.util.ArrayList<?>) ServerManager.search(c, "c", 1, 0, 20);
		assertEquals(3, found.size());
		for (Object channel : found)
			assertEquals(link, ((com.bridalio.data.Channel) channel).getUrl());

		// A key three days back is outside that window, so search returns decrypt_failed instead
		// of a list.
		answer(200, channels(CryptLibTest.lock(link, dayKey(-3))));
		assertEquals(c.getString(R.string.decrypt_failed), ServerManager.search(c, "c", 1, 0, 20));
	}
}
