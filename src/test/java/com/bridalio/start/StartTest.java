/*
 * Checks the app's start: the splash hands over to MainActivity, a first-run greeting shows once,
 * and back leads through an exit dialog to finishing. Further tests cover an unsupported CPU and a
 * browsable http link that plays. The last test uses a backend reporting a newer version, whose
 * config drives the update prompt, a stored message and a pushed ad. reset clears static player
 * and ServerConfig state before each test. stop shuts down any servers, empties the ad list and
 * resets again, so a test does not see another's leftovers.
 */
package com.bridalio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.activity.BannerActivity;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.data.Playlist;
import com.bridalio.data.ServerConfig;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.dlna.main.DLnA;
import com.sun.net.httpserver.HttpServer;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.mdcdialog.MDCAdsManager;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.BackendServer;

/** Job 1: splash -> main screen, first-run greeting, config from the backend, exit. */
public class StartTest extends AppTest {

	BackendServer newer;
	HttpServer media;

	/** What a player test depends on and an earlier test may have left behind. */
	static void resetPlayer() {
		Global.nextCommand = null;
		Global.proVersionState = 0;
		Global.bLockScreen = false;
		Channel.m3uChannels = null;
		Playlist.localPlaylists = null;
		SubtitleManager.timedText = null;
		if (DLnA.upnpServiceController != null) {
			DLnA.upnpServiceController.setSelectedRenderer(null);
		}
	}

	@Before
	public void reset() {
		resetPlayer();
		// The config fields are cleared so a test can tell values loaded at this start from ones
		// kept in memory.
		ServerConfig.version = null;
		ServerConfig.message = null;
		ServerConfig.pushAds = null;
		ServerConfig.recentChanges = null;
	}

	@After
	public void stop() throws Exception {
		if (newer != null) {
			newer.stop();
		}
		if (media != null) {
			media.stop(0);
		}
		// Empties the pushed ads so a later back press does not show an ad from this test.
		MDCAdsManager.shareInstant().setAdsList("[]");
		reset();
	}

	/** The MDC dialog among those shown whose title reads title (MDCDialog upper-cases it). */
	static Dialog mdcDialog(String title) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first, so among dialogs with the same title the latest is returned; the
		// result is null when none matches.
		for (int i = shown.size() - 1; i >= 0; i--) {
			TextView tv = (TextView) shown.get(i).getWindow().getDecorView().findViewById(com.synerex.mdcdialog.R.id.tv_title);
			// The title is shown in upper case, so the argument is upper-cased before comparing.
			if (tv != null && tv.getText().toString().equals(title.toUpperCase())) {
				return shown.get(i);
			}
		}
		return null;
	}

	static void click(Dialog dialog, int id) {
		dialog.getWindow().getDecorView().findViewById(id).performClick();
	}

	@Test
	public void launchGreetsOnceThenBackAsksAndExits() {
		BannerActivity splash = Robolectric.buildActivity(BannerActivity.class, Launcher.intent(null)).setup().get();
		assertEquals("Live Media Player", ((TextView) splash.findViewById(R.id.tv_application_name)).getText().toString());
		assertEquals("Version 3.7", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
		MainActivity main = Launcher.launch(Launcher.intent(null));
		assertTrue(main.homeLayout.isShown());
		assertEquals("Live Media Player", ((TextView) main.findViewById(R.id.home_title)).getText().toString());
		Dialog greeting = mdcDialog("Northwind Studio");
		assertNotNull(greeting);
		assertTrue(greeting.isShowing());
		// The first start stores true under key "21" while the greeting is showing.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("21", false));
		click(greeting, com.synerex.mdcdialog.R.id.tv_ok);
		assertFalse(greeting.isShowing());
		// the server's version is this one: no update dialog
		assertEquals("3.7", ServerConfig.version);
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

		main.onBackPressed();
		Dialog exit = mdcDialog("Exit");
		assertTrue(exit.isShowing());
		click(exit, com.synerex.mdcdialog.R.id.tv_ok);
		assertTrue(main.isFinishing());

		// the next start does not greet again
		Launcher.launch(Launcher.intent(null));
		// The latest dialog with that title is the same object as before, so this start created no
		// new greeting.
		assertTrue(greeting == mdcDialog("Northwind Studio"));
	}

	@Test
	public void unsupportedDeviceSaysSoAndLeavesTheRingerAsFound() {
		// With CPU_ABI set to mips, Device.cpuType set to -1 and a silent ringer, MainActivity
		// shows a Runtime Error dialog.
		org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "CPU_ABI", "mips");
		com.bridalio.data.Device.cpuType = -1;
		android.media.AudioManager audio = (android.media.AudioManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertNotNull(mdcDialog("Runtime Error"));
		click(mdcDialog("Runtime Error"), com.synerex.mdcdialog.R.id.tv_ok);
		// The lifecycle runs all the way to destroy, so the check sees the ringer mode left as it
		// was found.
		main.pause().stop().destroy();
		assertEquals(android.media.AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void browsableLinkIsPlayed() throws Exception {
		AtomicReference<String> asked = new AtomicReference<>();
		media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		media.createContext("/", ex -> {
			asked.set(ex.getRequestURI().toString());
			// Ten zero-filled packets of 188 bytes, the MPEG transport stream packet size.
			byte[] body = new byte[188 * 10];
			ex.getResponseHeaders().set("Content-Type", "video/mp2t");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		media.start();
		// The upper-case HTTP scheme checks that the link is still accepted and played; the server
		// records the path it was asked for.
		String url = "HTTP://127.0.0.1:" + media.getAddress().getPort() + "/tv/live.ts";
		MainActivity main = Launcher.launch(Launcher.intent(url));
		assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 2, 10000));
		assertEquals("/tv/live.ts", asked.get());
		assertEquals("New Channel", ((TextView) main.findViewById(R.id.home_title)).getText().toString());
		assertEquals(main.getString(R.string.screen_pause), ((TextView) main.findViewById(R.id.screen_play_btn)).getText().toString());
		screenshot(main, "start-playing");
	}

	@Test
	public void newerServerVersionAsksToUpdateShowsMessageAndPushedAd() throws Exception {
		String seed = new String(Files.readAllBytes(new File("stubs/stubs/backend/seed.json").toPath()), "UTF-8");
		// Raises the version to 3.10 and adds recent changes, a message JSON and a pushed ad to a
		// copy of the backend's seed data.
		seed = seed.replace("\"version\": \"3.7\"", "\"version\": \"3.10\", \"recent_changes\": \"Faster start\","
				+ " \"message_json\": \"{\\\"title\\\":\\\"News\\\",\\\"text\\\":\\\"<b>Hello</b>\\\",\\\"button\\\":{\\\"title\\\":\\\"More\\\",\\\"link\\\":\\\"http://a.example/\\\"}}\","
				+ " \"push_ads\": \"[{\\\"id\\\":\\\"7\\\",\\\"link\\\":\\\"http://b.example/app\\\",\\\"description\\\":\\\"Try B\\\"}]\"");
		Path data = Files.createTempFile("backend", ".json");
		Files.write(data, seed.getBytes("UTF-8"));
		// The data path is passed through a system property only while the server starts and is
		// cleared in finally.
		System.setProperty("backend.data", data.toString());
		try {
			newer = BackendServer.start(0, 0);
		} finally {
			System.clearProperty("backend.data");
		}
		// Routes the app's proxied HTTP requests to this backend.
		System.setProperty("http.proxyPort", String.valueOf(newer.httpPort()));

		MainActivity main = Launcher.launch(Launcher.intent(null));
		assertTrue(waitFor(() -> mdcDialog("News") != null, 5000));
		AlertDialog update = null;
		// Keeps the last AlertDialog among those shown, which is the update prompt.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) {
				update = (AlertDialog) d;
			}
		}
		assertNotNull(update);
		// Accepting the update starts an activity for the package's store details link, and the
		// message JSON is stored under key "19".
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> false, 0);
		assertEquals("market://details?id=com.android.lsp.player", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals("{\"title\":\"News\",\"text\":\"<b>Hello</b>\",\"button\":{\"title\":\"More\",\"link\":\"http://a.example/\"}}",
				PreferenceManager.getDefaultSharedPreferences(main).getString("19", null));

		// With an ad pushed, back shows the ad's dialog with its description, and its exit button
		// finishes the activity.
		main.onBackPressed();
		Dialog ad = ShadowDialog.getLatestDialog();
		View root = ad.getWindow().getDecorView();
		assertEquals("Try B", ((TextView) root.findViewById(R.id.tv_des)).getText().toString());
		root.findViewById(R.id.tv_exit).performClick();
		assertTrue(main.isFinishing());

		// the same message is not shown again at the next start
		Dialog news = mdcDialog("News");
		Launcher.launch(Launcher.intent(null));
		assertTrue(news == mdcDialog("News"));
	}
}
