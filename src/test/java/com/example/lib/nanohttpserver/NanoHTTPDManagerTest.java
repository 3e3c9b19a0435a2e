/*
 * Writes a playlist into the local HTTP server's live folder. It fetches that file and a missing
 * one from the address getAddressIp reports, expecting 200 with the exact bytes and an
 * Access-Control-Allow-Origin of *, then 404. The server is stopped in finally so the fixed port
 * is freed for the next run.
 */
package com.example.lib.nanohttpserver;

import static org.junit.Assert.assertEquals;

import com.bridalio.AppTest;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local server a cast or DLNA device fetches the live files from. */
public class NanoHTTPDManagerTest extends AppTest {

	/**
	 * Binding succeeds only if nothing holds the port, and try-with-resources frees it again at
	 * once.
	 */
	static boolean free(int port) {
		try (ServerSocket socket = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void servesTheLiveFolderOverHttp() throws Exception {
		// the port is fixed: wait while another run on this machine holds it
		for (int i = 0; i < 150 && !free(NanoHTTPDManager.PORT); i++)
			Thread.sleep(200);
		// The folder may not exist on a fresh run, so mkdirs creates it and any parents before the
		// write.
		File live = new File(NanoHTTPDManager.PATH_LIVE_DICTIONARY);
		live.mkdirs();
		Files.write(new File(live, "playlist.m3u8").toPath(), "#EXTM3U\n#EXT-X-VERSION:3\n".getBytes(StandardCharsets.UTF_8));
		String base = "http://" + NanoHTTPDManager.getAddressIp(RuntimeEnvironment.getApplication()) + ":" + NanoHTTPDManager.PORT;
		try {
			// NO_PROXY keeps a configured proxy from handling the local address.
			HttpURLConnection found = (HttpURLConnection) new URL(base + "/playlist.m3u8").openConnection(Proxy.NO_PROXY);
			assertEquals(200, found.getResponseCode());
			assertEquals("*", found.getHeaderField("Access-Control-Allow-Origin"));
			try (InputStream in = found.getInputStream()) {
				assertEquals("#EXTM3U\n#EXT-X-VERSION:3\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			HttpURLConnection missing = (HttpURLConnection) new URL(base + "/segment9.ts").openConnection(Proxy.NO_PROXY);
			assertEquals(404, missing.getResponseCode());
		} finally {
			NanoHTTPDManager.stopServer();
		}
	}
}
