/*
 * Covers recording and subtitles from a launched MainActivity. A free user's Record tap becomes an
 * upgrade offer, and playing on a DLNA renderer records to HLS until a five-minute trial ends. A
 * local video's .srt subtitles follow the colour, size and delay settings. The helpers find
 * controls by visible text and idle the main looper after each click so its posted work has run.
 * resetPlayer runs before and after each test because renderer and pro-version state are static.
 */
package com.bridalio.start;

import static com.bridalio.start.OpenStreamTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Playlist;
import com.bridalio.player.R;
import com.synerex.livemedia.engine.PlayEngine;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: recording (a free user is offered the upgrade), record to HLS, subtitles. */
public class RecordingTest extends AppTest {

	@Before
	@After
	public void reset() {
		StartTest.resetPlayer(); // a renderer left selected would take the next stream
	}

	/**
	 * Depth-first in child order; the first TextView showing exactly this text wins, and the
	 * result is null when there is none.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the control showing text: the view itself or the row holding it. */
	static void tap(View root, String text) {
		View view = find(root, text);
		// Climbs from the text to the nearest ancestor with a click listener, because a label
		// usually sits inside the clickable row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapMenu(String text) {
		// Menus open as dialogs, so the newest dialog's view tree is searched.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter's getView, not taken from the list, so items that
			// are not laid out can still be clicked.
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				row.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when no row holds the text.
		throw new AssertionError("no row " + text);
	}

	@Test
	public void freeUserIsOfferedTheUpgradeInsteadOfARecording() {
		MainActivity main = Launcher.launch(Launcher.intent("live://streams.example/channel/SPORT1"));
		assertTrue(playing("http://streams.example/sport/live.ts"));
		// Clicking the current channel opens its menu, as its row in the drawer would.
		main.onChannelClick(Channel.currentChannel); // the stream's row in the drawer
		tapMenu("Record");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.txt_confirm_upgrade_pro_version_to_use_features),
				shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A 1.5 s pause gives a recording time to start before the checks that none did.
		waitFor(() -> false, 1500);
		assertFalse(PlayEngine.getEngine().isbRecording());
		// An empty recording folder and a stream that is still playing show that confirming the
		// offer did not record.
		assertEquals(0, new File(Constants.pathRecordingFolder).list().length);
		assertTrue(playing("http://streams.example/sport/live.ts"));
	}

	@Test
	public void recordToHlsForARendererStopsAfterTheTrialForAFreeUser() {
		MainActivity main = Launcher.launch(Launcher.intent("live://streams.example/channel/SPORT1"));
		assertTrue(playing("http://streams.example/sport/live.ts"));
		main.onChannelClick(Channel.currentChannel);
		tapMenu("Play on DLNA Renderer");
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 10000));
		// Choosing the renderer menu item switches the engine to HLS recording even before a
		// renderer is picked.
		assertTrue(PlayEngine.getEngine().isbRecordHLS());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.screen_dlna).getVisibility());

		// Moves the main looper's clock forward five minutes, so the trial timer fires without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("Trial period has expired. Please upgrade to Pro version",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 0, 10000));
		assertFalse(PlayEngine.getEngine().isbRecordHLS());
		assertEquals(View.GONE, main.findViewById(R.id.screen_dlna).getVisibility());
	}

	@Test
	public void subtitlesOfALocalVideoShowAndFollowTheSettings() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
		folder.mkdirs();
		Files.write(new File(folder, "clip.mp4").toPath(), new byte[4096]);
		// Two cues: Hello/there from 0 to 3 s, and Later from 3 s to 10 min.
		Files.write(new File(folder, "clip.srt").toPath(), ("1\n00:00:00,000 --> 00:00:03,000\nHello\nthere\n\n"
				+ "2\n00:00:03,000 --> 00:10:00,000\nLater\n").getBytes(StandardCharsets.UTF_8));
		MainActivity main = Launcher.launch(Launcher.intent(null));

		main.findViewById(R.id.home_left_menu_btn).performClick();
		View left = main.findViewById(R.id.left_drawer);
		tap(left, "Settings");
		tap(left, "Subtitle colour");
		// The choices are colour item 4, size item 10 and delay item 0; the checks expect 20 under
		// key "24", -5 under key "25" and opaque yellow text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		tap(left, "Subtitle size");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
		tap(left, "Subtitle delay");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(20, PreferenceManager.getDefaultSharedPreferences(main).getInt("24", 0));
		assertEquals(-5, PreferenceManager.getDefaultSharedPreferences(main).getInt("25", 0));

		main.findViewById(R.id.home_right_menu_btn).performClick();
		assertTrue(waitFor(() -> main.rightMenu.getFragment(2) != null
				&& main.rightMenu.getFragment(2).getView() != null, 5000));
		ViewGroup pages = (ViewGroup) main.rightMenu.getFragment(2).getView();
		assertTrue(waitFor(() -> Playlist.localPlaylists != null, 10000));
		// Page 2 of the right drawer holds a folder list and a file list; the Movies folder row
		// shows its count in brackets.
		tapRow((ListView) pages.getChildAt(0), "Movies  (1)");
		tapRow((ListView) pages.getChildAt(1), "clip");
		tapMenu("Play");
		assertTrue(playing(new File(folder, "clip.mp4").getPath()));

		// the engine hands over its first sound; a delay of -5 s shows what is due 5 s later
		main.updateAudioWithData(null);
		waitFor(() -> false, 100);
		TextView subtitle = (TextView) main.findViewById(R.id.screen_subtitle);
		assertEquals("Later", subtitle.getText().toString());
		assertTrue(subtitle.isShown());
		assertEquals(0xFFFFFF00, subtitle.getCurrentTextColor());
	}
}
