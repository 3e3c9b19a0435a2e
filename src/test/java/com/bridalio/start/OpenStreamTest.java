package com.bridalio.start;

import static com.bridalio.start.StartTest.click;
import static com.bridalio.start.StartTest.mdcDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.activity.BannerActivity;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.sun.net.httpserver.HttpServer;
import com.synerex.livemedia.engine.PlayEngine;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: open a stream (dialog, intent links, .m3u playlist) and the player's controls. */
public class OpenStreamTest extends AppTest {

	HttpServer media;
	/**
	 * A copy-on-write list, because the server's handler threads add to it while the test thread
	 * reads it.
	 */
	final List<String> asked = new CopyOnWriteArrayList<>();

	@Before
	public void startMedia() throws Exception {
		StartTest.resetPlayer();
		media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		media.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// The " auth" suffix marks requests that carried an Authorization header, so a retry
			// with credentials shows up as its own entry.
			asked.add(path + (ex.getRequestHeaders().containsKey("Authorization") ? " auth" : ""));
			byte[] body = ("#EXTM3U\n#EXTINF:-1,One\n" + url("/one.ts") + "\n#EXTINF:-1,Two\n" + url("/two.ts") + "\n")
					.getBytes(StandardCharsets.UTF_8);
			// Only 200 answers carry a body; the -1 passed to sendResponseHeaders means no body
			// for the 404 and 401 cases.
			int code = path.startsWith("/missing") ? 404
					: path.startsWith("/secret") && !ex.getRequestHeaders().containsKey("Authorization") ? 401 : 200;
			// The content type follows the path's extension; the info check later expects
			// video/mp2t for a .ts path.
			ex.getResponseHeaders().set("Content-Type", path.endsWith(".m3u") ? "audio/x-mpegurl" : "video/mp2t");
			ex.sendResponseHeaders(code, code == 200 ? body.length : -1);
			if (code == 200) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		media.start();
	}

	@After
	public void stopMedia() {
		media.stop(0);
	}

	String url(String path) {
		return "http://127.0.0.1:" + media.getAddress().getPort() + path;
	}

	static MainActivity started() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		// Dismisses the first-run greeting so that later dialogs are the newest ones.
		click(mdcDialog("Northwind Studio"), com.synerex.mdcdialog.R.id.tv_ok);
		return main;
	}

	/** Streams -> the open-stream icon of the right drawer -> type the URL -> Open. */
	static void openUrl(MainActivity main, String url) {
		main.findViewById(R.id.home_right_menu_btn).performClick();
		// A wait whose condition never holds, used as a 300 ms pause for the drawer to open before
		// its button is pressed.
		waitFor(() -> false, 300);
		main.rightMenu.findViewById(RightMenuDrawerView.ID_PLAY_BTN).performClick();
		Dialog dialog = mdcDialog("Open URL");
		((EditText) dialog.findViewById(com.synerex.mdcdialog.R.id.et_url)).setText(url);
		click(dialog, com.synerex.mdcdialog.R.id.tv_ok);
	}

	static void button(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Runs everything posted to the main looper so the click's effects are visible to the next
		// assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static boolean playing(String url) {
		// Waits up to 10 s for engine state 2, which these tests treat as playing; the URL check
		// makes sure the requested stream is playing, not an earlier one.
		return waitFor(() -> PlayEngine.getEngine().engineState == 2 && url.equals(PlayEngine.getEngine().getCurrentUrl()), 10000);
	}

	@Test
	public void openPlayControlAndPickFromPlaylist() {
		MainActivity main = started();
		openUrl(main, url("/a.ts"));
		assertTrue(playing(url("/a.ts")));
		// Opening a stream closes the right drawer, titles an unnamed URL New Channel and stores
		// the URL under key "45".
		assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
		assertEquals("New Channel", text(main, R.id.home_title));
		assertEquals(url("/a.ts"), PreferenceManager.getDefaultSharedPreferences(main).getString("45", null));

		button(main, R.id.screen_info_btn);
		assertTrue(text(main, R.id.screen_info).contains("Video: video/mp2t"));
		button(main, R.id.screen_zoom_btn);
		// from the default, fit to screen (2), to full screen (0)
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("16", -1));
		button(main, R.id.screen_rotate_btn);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
		button(main, R.id.screen_lock_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.screen_unlock_btn).getVisibility());
		// While the screen is locked, back only shows the screen_locked toast; the unchanged
		// shown-dialog count shows that no exit dialog opened.
		int dialogs = ShadowDialog.getShownDialogs().size();
		main.onBackPressed();
		assertEquals(main.getString(R.string.screen_locked), ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		button(main, R.id.screen_unlock_btn);
		assertEquals(View.GONE, main.findViewById(R.id.screen_unlock_btn).getVisibility());

		// the next stream, a playlist: the playing one stops, the list is offered, the pick plays
		openUrl(main, url("/list.m3u"));
		// The playlist is fetched before its list dialog appears, so the test polls for an
		// AlertDialog that has a ListView.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 10000));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, list.getListView().getAdapter().getCount());
		// Index 1 is the second M3U entry, Two, so the title becomes its position and name, "2.
		// Two".
		shadowOf(list).clickOnItem(1);
		assertTrue(playing(url("/two.ts")));
		assertEquals("2. Two", text(main, R.id.home_title));

		// The button's label names the action it would take: pause while playing, then play after
		// the click stops the engine.
		assertEquals(main.getString(R.string.screen_pause), text(main, R.id.screen_play_btn));
		button(main, R.id.screen_play_btn);
		assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 0, 10000));
		assertEquals(main.getString(R.string.screen_play), text(main, R.id.screen_play_btn));
		// one.ts never appears, because only the picked entry is requested.
		assertEquals("[/a.ts, /list.m3u, /two.ts]", asked.toString());
	}

	@Test
	public void liveAndFileLinksFromIntents() throws Exception {
		MainActivity main = Launcher.launch(Launcher.intent("live://streams.example/channel/SPORT1"));
		assertTrue(playing("http://streams.example/sport/live.ts"));
		assertEquals("Open Sport", text(main, R.id.home_title));
		assertEquals("SPORT1", Channel.currentChannel.getCode());

		File video = new File(main.getCacheDir(), "my clip.mp4");
		Files.write(video.toPath(), new byte[1024]);
		// a file manager's request, to whichever activity the manifest registers for it
		Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
		// Resolving the intent through the package manager checks that the manifest routes video
		// files to BannerActivity before the test launches it by name.
		ActivityInfo handler = main.getPackageManager().resolveActivity(open, 0).activityInfo;
		assertEquals(BannerActivity.class.getName(), handler.name);
		open.setClassName(handler.packageName, handler.name);
		main = Launcher.launch(open);
		// The file plays by its path, is titled by its name, and its channel has type 1.
		assertTrue(playing(video.getPath()));
		assertEquals("my clip.mp4", text(main, R.id.home_title));
		assertEquals(1, Channel.currentChannel.getType());
	}

	@Test
	public void emptyMissingAndProtectedStreams() {
		MainActivity main = started();
		openUrl(main, "");
		assertEquals("Empty URL!", ShadowToast.getTextOfLatestToast());

		// a local server's 404, and a host that nothing serves
		for (String missing : new String[] { url("/missing.ts"), "http://nowhere.example/missing/clip.ts" }) {
			openUrl(main, missing);
			assertTrue(waitFor(() -> mdcDialog("Error") != null && mdcDialog("Error").isShowing(), 10000));
			assertEquals(0, PlayEngine.getEngine().engineState);
			click(mdcDialog("Error"), com.synerex.mdcdialog.R.id.tv_ok);
		}

		openUrl(main, url("/secret.ts"));
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stream authentication required !", shadowOf(login).getTitle().toString());
		((EditText) login.findViewById(R.id.et_user)).setText("ann");
		((EditText) login.findViewById(R.id.et_password)).setText("pw");
		// The 401 on /secret.ts opened this login dialog; confirming it repeats the request with
		// an Authorization header, which asked records as "/secret.ts auth".
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(playing(url("/secret.ts")));
		assertEquals("[/missing.ts, /secret.ts, /secret.ts auth]", asked.toString());
	}
}
