/*
 * Serves a fixed playlist from a local HttpServer that is started before and stopped after each
 * test. Each URL line is expected to become one entry, numbered from 1. Its title is the text
 * after the first comma of the preceding #EXTINF line, or Track N when no such line precedes it;
 * blank lines and other # lines add nothing.
 */
package com.bridalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3U_ParserTest {

	HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list.m3u", ex -> {
			byte[] body = ("#EXTM3U\n#EXTINF:-1,News\nhttp://a.example/news.m3u8\n\n"
					+ "# comment\nhttp://a.example/b.ts\n#EXTINF:5,Sport, live\nrtmp://a.example/s\n").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Port 0 let the system pick the port, which is read back here after binding.
	 */
	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void parsesNamedAndUnnamedEntriesInOrder() {
		ArrayList<M3U_Parser.Item> items = M3U_Parser.sharedInstant().parse(url("/list.m3u"));
		assertEquals(3, items.size());
		assertEquals("1. News", items.get(0).name);
		assertEquals("http://a.example/news.m3u8", items.get(0).link);
		assertEquals("2. Track 2", items.get(1).name);
		assertEquals("3. Sport, live", items.get(2).name);
		assertEquals("rtmp://a.example/s", items.get(2).link);
	}

	@Test
	public void missingPlaylistGivesEmptyList() {
		// No context serves this path, so the server answers 404, and the parser is expected to
		// return an empty list, not null.
		assertTrue(M3U_Parser.sharedInstant().parse(url("/none.m3u")).isEmpty());
	}
}
