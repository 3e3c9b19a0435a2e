/*
 * Stand-in for the native media engine (libengine / libmp3lame) behind PlayEngine's native methods,
 * which can't be had here. It is a Robolectric shadow: it decodes, renders and encodes nothing. It
 * opens a stream's URL (http(s) or a local file) to decide whether the stream can be played, then
 * reports connecting, playing with the video information it has (the size of the screen it draws
 * on, the content type as codec info) or an error, and stopping, through PlayEngine's own
 * callbacks, as the native side calls them. A recording copies the opened stream's bytes to the
 * file as they come. Natives not listed here answer plainly (0, false or null) through
 * Robolectric's instrumentation.
 */
package com.synerex.livemedia.shadow;

import android.util.Base64;
import android.util.DisplayMetrics;

import com.bridalio.data.Global;
import com.synerex.livemedia.engine.PlayEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

@Implements(value = PlayEngine.class, isInAndroidSdk = false)
public class ShadowPlayEngine {
	/** Error codes handed to updateInterfaceForEngine (MainActivity: 9 record error, 10 credentials). */
	public static final int ERROR_OPEN = 1;
	public static final int ERROR_TIMEOUT = 3;
	public static final int ERROR_RECORD = 9;
	public static final int ERROR_AUTHENTICATION = 10;

	static final int KIND_PLAY = 0, KIND_RECORD = 1, KIND_HLS = 2;
	static final int PREVIEW_TIMEOUT_MS = 10000;

	@RealObject
	PlayEngine engine;

	private volatile Session session;
	private boolean videoDisabled;
	private volatile boolean previewing, previewStop;

	@Implementation
	protected void playStreamURL(Object[] urls, String user, String password) {
		start(new Session(KIND_PLAY, urls, user, password, null));
	}

	/** The caller passes the stream's URL first and the file to record into second. */
	@Implementation
	protected void startRecord(String url, String saveFile) {
		start(new Session(KIND_RECORD, new Object[] { url }, null, null, saveFile));
	}

	/** data is the ffmpeg argument list; the input follows "-i". States go to the HLS callback. */
	@Implementation
	protected void recordToHttpLiveStream(Object data) {
		String[] args = (String[]) data;
		String input = null;
		for (int i = 0; i + 1 < args.length; i++) {
			if ("-i".equals(args[i])) {
				input = args[i + 1];
			}
		}
		start(new Session(KIND_HLS, new Object[] { input }, null, null, null));
	}

	private void start(Session next) {
		// Runs on the caller's (UI) thread, which has the Looper the connect timer needs.
		engine.stopConnectionTimer();
		engine.runConnectTimer();
		session = next;
		next.start();
	}

	@Implementation
	protected void normalStopEngine() {
		stop(0, null);
	}

	@Implementation
	protected void forceStopEngine() {
		stop(0, null);
	}

	@Implementation
	protected void killStopEngine() {
		stop(0, null);
	}

	@Implementation
	protected void connectTimeout() {
		Session s = session;
		if (s != null && s.connecting) {
			stop(ERROR_TIMEOUT, "Connection timed out");
		}
	}

	private void stop(int error, String errorString) {
		Session s = session;
		if (s != null) {
			s.stopWith(error, errorString);
		}
	}

	@Implementation
	protected float getCurrentTime() {
		Session s = session;
		if (s == null || s.playStart == 0 || s.stopping) {
			return 0;
		}
		return (System.currentTimeMillis() - s.playStart) / 1000f;
	}

	@Implementation
	protected String getCurrentUrl() {
		Session s = session;
		return s != null ? s.url : null;
	}

	@Implementation
	protected void disableVideo(boolean bDis) {
		videoDisabled = bDis;
	}

	/** Previews each channel in turn: status 3 while it is tried, 1 with a blank frame or 2. */
	@Implementation
	protected void startPreview(final long[] list_id, final int width, final int height) {
		if (previewing) {
			return;
		}
		previewing = true;
		previewStop = false;
		Thread preview = new Thread() {
			@Override
			public void run() {
				engine.updateInterfaceForPreviewEngine(1);
				for (long id : list_id) {
					if (previewStop) {
						break;
					}
					engine.updateStatusChannelForPreviewEngine(3, id, null, width, height);
					boolean opened = false;
					Object[] urls = engine.getListUrlOfChannel(id);
					for (int i = 0; urls != null && i < urls.length && !opened; i++) {
						try {
							open((String) urls[i], null, null, PREVIEW_TIMEOUT_MS).close();
							opened = true;
						} catch (IOException e) {
						}
					}
					engine.updateStatusChannelForPreviewEngine(opened ? 1 : 2, id,
							opened ? blankFrame(width, height) : null, width, height);
				}
				previewing = false;
				engine.updateInterfaceForPreviewEngine(0);
			}
		};
		preview.setDaemon(true);
		preview.start();
	}

	@Implementation
	protected void stopPreview() {
		if (previewing) {
			previewStop = true;
			engine.updateInterfaceForPreviewEngine(2);
		}
	}

	/** The duration can't be known without decoding: 0 for a file that opens, -2 otherwise. */
	@Implementation
	protected void getThumbAndDurationVideo(String url, int tick, int last) {
		int duration = -2;
		try {
			open(url, null, null, PREVIEW_TIMEOUT_MS).close();
			duration = 0;
		} catch (IOException e) {
		}
		engine.updateDuration(url, duration);
	}

	/** An opaque black ARGB_8888 frame: the picture of a renderer that decodes nothing. */
	static ByteBuffer blankFrame(int width, int height) {
		ByteBuffer frame = ByteBuffer.allocate(width * height * 4);
		for (int i = 3; i < frame.capacity(); i += 4) {
			frame.put(i, (byte) 0xFF);
		}
		return frame;
	}

	static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	static class AuthenticationException extends IOException {
		AuthenticationException(String message) {
			super(message);
		}
	}

	/** An opened stream and its content type. */
	static class Source implements Closeable {
		final InputStream in;
		final String contentType;
		final HttpURLConnection connection;

		Source(InputStream in, String contentType, HttpURLConnection connection) {
			this.in = in;
			this.contentType = contentType;
			this.connection = connection;
		}

		@Override
		public void close() {
			ShadowPlayEngine.close(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static Source open(String link, String user, String password, int timeoutMs) throws IOException {
		if (link == null) {
			throw new IOException("no link");
		}
		String lower = link.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			if (user != null && user.length() != 0) {
				String credentials = user + ":" + (password != null ? password : "");
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				connection.disconnect();
				throw new AuthenticationException("Stream authentication required");
			}
			if (code >= 400) {
				connection.disconnect();
				throw new IOException("HTTP " + code);
			}
			return new Source(connection.getInputStream(), connection.getContentType(), connection);
		}
		String path = lower.startsWith("file://") ? link.substring(7) : link;
		if (path.startsWith("/")) {
			File file = new File(path);
			return new Source(new FileInputStream(file), URLConnection.guessContentTypeFromName(file.getName()), null);
		}
		throw new IOException("unsupported protocol");
	}

	/** One play, recording or HLS run of the main engine, on its own thread. */
	class Session extends Thread {
		final int kind;
		final Object[] urls;
		final String user, password, recordFile;
		volatile boolean connecting = true, stopping;
		volatile int error;
		volatile String errorString;
		volatile Closeable resource;
		volatile String url;
		volatile long playStart;

		Session(int kind, Object[] urls, String user, String password, String recordFile) {
			this.kind = kind;
			this.urls = urls;
			this.user = user;
			this.password = password;
			this.recordFile = recordFile;
			setDaemon(true);
		}

		synchronized void stopWith(int error, String errorString) {
			if (!stopping) {
				this.error = error;
				this.errorString = errorString;
				stopping = true;
				close(resource);
				notifyAll();
			}
		}

		void report(int state, int error, String errorString) {
			if (kind == KIND_HLS) {
				engine.updateInterfaceForRecordToHLSEngine(state, errorString);
			} else {
				engine.updateInterfaceForEngine(state, error, !videoDisabled, errorString);
			}
		}

		@Override
		public void run() {
			report(1, 0, null);
			Source source = null;
			int code = ERROR_OPEN;
			String message = "Can't find the media stream";
			for (int i = 0; i < urls.length && source == null && !stopping; i++) {
				String link = kind == KIND_HLS ? (String) urls[i] : engine.decryptLink((String) urls[i]);
				if (link == null) {
					continue;
				}
				url = link;
				try {
					source = open(link, user, password, Global.connectionTimeout * 1000);
					resource = source;
				} catch (AuthenticationException e) {
					code = ERROR_AUTHENTICATION;
					message = e.getMessage();
				} catch (IOException e) {
					code = ERROR_OPEN;
					message = "Can't open " + link + " (" + e.getMessage() + ")";
				}
			}
			connecting = false;
			engine.stopConnectionTimer();
			if (source == null || stopping) {
				close(source);
				if (!stopping) {
					stopWith(code, message);
				}
				end();
				return;
			}
			if (kind == KIND_HLS) {
				// The output is ready for the local server: casting may start.
				report(4, 0, null);
				close(source);
				waitForStop();
			} else {
				DisplayMetrics metrics = engine.delegate.getResources().getDisplayMetrics();
				String format = source.contentType != null ? source.contentType : "unknown";
				engine.updateVideoInfomationFromEngine(0, metrics.widthPixels, metrics.heightPixels, format, format);
				playStart = System.currentTimeMillis();
				report(2, 0, null);
				if (kind == KIND_RECORD) {
					record(source);
				} else {
					close(source);
					waitForStop();
				}
			}
			end();
		}

		private void record(Source source) {
			OutputStream out = null;
			try {
				out = new FileOutputStream(recordFile);
				byte[] buffer = new byte[16384];
				int n;
				while (!stopping && (n = source.in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// The whole stream was recorded: a plain stop.
				stopWith(0, null);
			} catch (IOException e) {
				stopWith(ERROR_RECORD, "Recording failed (" + e.getMessage() + ")");
			} finally {
				close(out);
				close(source);
			}
		}

		private synchronized void waitForStop() {
			while (!stopping) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private void end() {
			if (kind == KIND_RECORD) {
				engine.setbRecording(false);
			}
			if (error == 0) {
				report(3, 0, null);
			}
			report(0, error, errorString);
		}
	}
}
