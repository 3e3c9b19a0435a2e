package com.bridalio.controller;

import static org.junit.Assert.*;

import android.content.Context;
import com.bridalio.AppTest;
import com.bridalio.data.User;
import com.bridalio.player.R;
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
	volatile int status = 200;
	volatile String body;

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
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void refusalsBrokenAnswersErrorStatusAndNoServer() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String parseError = c.getString(R.string.error_parse_json_obj);
		User.user = new User();

		answer(200, "{\"Result\":\"Failed\",\"Reason\":\"Account locked\"}");
		assertEquals("Account locked", ServerManager.loginMDC(c, "a@b.c", "pw"));
		assertEquals("Account locked", ServerManager.deleteChannel(c, 7));
		assertEquals("Account locked", ServerManager.search(c, "news", 0, 0, 20));

		answer(200, "{\"Result\":\"Failed\"}");
		assertEquals(parseError, ServerManager.registerMDC(c, "a", "a@b.c", "pw"));
		answer(200, "<html>busy</html>");
		assertEquals(parseError, ServerManager.loginMDC(c, "a@b.c", "pw"));
		assertEquals(parseError, ServerManager.search(c, "news", 0, 0, 20));
		answer(200, "{\"Result\":\"Success\",\"User\":{\"UserId\":\"five\"}}");
		assertEquals(parseError, ServerManager.loginMDC(c, "a@b.c", "pw"));

		answer(503, "down");
		assertEquals("Http Error Code : 503", ServerManager.loginMDC(c, "a@b.c", "pw"));

		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		assertEquals(c.getString(R.string.error_connection), ServerManager.loginMDC(c, "a@b.c", "pw"));
		assertEquals(c.getString(R.string.error_connection), ServerManager.likeChannel(c, 7, true));
		User.user = null;
	}
}
