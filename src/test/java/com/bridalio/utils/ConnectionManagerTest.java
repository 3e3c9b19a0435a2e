/*
 * Runs ConnectionManager's GET, form POST and download against a local HttpServer that echoes the
 * method, raw URI, Content-Type and body, and answers 404 for /gone. A body is expected back as a
 * String, any other status as its Integer code, and a timeout or refused connection as null.
 */
package com.bridalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	@Test
	public void answersBodyStatusOrNull() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type")
					+ " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			int code = ex.getRequestURI().getPath().equals("/gone") ? 404 : 200;
			ex.sendResponseHeaders(code, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try (ServerSocket silent = new ServerSocket(0)) {
			// The space in the path should go out as %20, and the empty GET body leaves the
			// trailing space.
			assertEquals("GET /a%20b?x=1 text/plain; charset=utf-8 ", ConnectionManager.connectToServer(base + "/a b?x=1", 5, 5));
			assertEquals(404, ConnectionManager.connectToServer(base + "/gone", 5, 5));
			ArrayList<NameValuePair> form = new ArrayList<>(Arrays.asList(new BasicNameValuePair("Name", "Tom & Jó"),
					new BasicNameValuePair("Empty", null)));
			// Form values are UTF-8 URL-encoded: a space becomes +, & becomes %26, ó becomes
			// %C3%B3, and a null value becomes an empty one.
			assertEquals("POST /post application/x-www-form-urlencoded; charset=utf-8 Name=Tom+%26+J%C3%B3&Empty=",
					ConnectionManager.connectToServer(base + "/post", form, 5, 5));
			// silent accepts the connection and never answers
			assertNull(ConnectionManager.connectToServer("http://127.0.0.1:" + silent.getLocalPort() + "/", 1, 1));
			server.stop(0);
			// Once stopped, the port refuses connections, which should also give null, and a
			// download should give false.
			assertNull(ConnectionManager.connectToServer(base + "/", 1, 1));
			assertFalse(ConnectionManager.downloadFile(base + "/", "build/none.bin"));
		}
	}
}
