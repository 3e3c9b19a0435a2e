package com.example.lib.nanohttpserver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the files of PATH_LIVE_DICTIONARY (the HLS playlist and segments, or live.ts, that the
 * engine writes there) over HTTP on port 8888, so that a cast or DLNA device on the same network
 * can fetch them at http://getAddressIp(context):8888/<file name>.
 */
public class NanoHTTPDManager {
	public static final int PORT = 8888;
	static final String TAG = NanoHTTPDManager.class.getSimpleName();

	public static String PATH_LIVE_DICTIONARY = Environment.getExternalStorageDirectory().getPath()
			+ "/data/com.synerex.livemedia/live";

	private static LiveServer server;

	/**
	 * The device's address on the local network (Wi-Fi first). The URL built from it must answer,
	 * so the server is started here if it isn't running yet.
	 */
	public static String getAddressIp(Context context) {
		startServer();
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		if (ip != 0) {
			return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
					+ ((ip >> 24) & 0xFF);
		}
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "No network address: " + e);
		}
		return "127.0.0.1";
	}

	private static synchronized void startServer() {
		if (server != null && server.isAlive()) {
			return;
		}
		server = new LiveServer();
		try {
			server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			Log.e(TAG, "Cannot listen on port " + PORT + ": " + e);
			server = null;
		}
	}

	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	static class LiveServer extends NanoHTTPD {
		LiveServer() {
			super(PORT);
		}

		@Override
		public Response serve(IHTTPSession session) {
			String uri = session.getUri();
			if (uri.contains("..")) {
				return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
			}
			File file = new File(PATH_LIVE_DICTIONARY, uri);
			if (!file.isFile()) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
			}
			Response response;
			try {
				response = newFixedLengthResponse(Response.Status.OK,
						getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
			} catch (IOException e) {
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT,
						e.getMessage());
			}
			// Cast receivers load the stream from another origin, and the playlist keeps changing.
			response.addHeader("Access-Control-Allow-Origin", "*");
			response.addHeader("Cache-Control", "no-cache");
			return response;
		}
	}
}
