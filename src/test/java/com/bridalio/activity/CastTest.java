package com.bridalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Channel;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.synerex.libchromecast.ChromecastController;
import com.synerex.libchromecast.MediaItem;
import java.util.concurrent.TimeUnit;
import com.synerex.livemedia.engine.PlayEngine;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 10: casting to a Chromecast and to a DLNA renderer. */
public class CastTest extends AppTest {

	/** Taps the row with this title in the channel menu that is open. */
	static void choose(String title) {
		// The rows are the siblings of view 1 in the latest dialog, so its parent holds all of
		// them.
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(1).getParent();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// Rows without an Item tag are skipped, and only the first row whose title matches is
			// clicked.
			if (row.getTag() instanceof Item && title.equals(((Item) row.getTag()).getTitle())) {
				row.performClick();
				return;
			}
		}
		// If no row matches, an AssertionError names the missing title.
		throw new AssertionError("no " + title);
	}

	/** Lets the device's time pass (the cast stand-ins answer after a while). */
	static void idle(long millis) {
		// Posts that are due within this span of device time run on the main looper.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	static String status(MainActivity main) {
		View status = main.findViewById(R.id.screen_status_layout);
		// A hidden overlay gives null, which tells "no overlay" apart from an empty text.
		return status.isShown() ? ((TextView) main.findViewById(R.id.screen_status_text)).getText().toString() : null;
	}

	@Test
	public void userCastsToChromecast() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		ChromecastController cast = ChromecastController.sharedInstant();
		MediaRouteButton button = (MediaRouteButton) main.findViewById(R.id.mrb_cast);
		idle(1000);
		button.performClick();
		// The first item in the route chooser is the Chromecast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(waitFor(cast::isApplicationConnected, 3000));
		assertEquals("Casting", button.getText().toString());

		// the free version casts nothing: the program asks to upgrade
		Channel channel = (Channel) ServerManager.getChannelById(main, "1");
		main.onChannelClick(channel);
		choose("Play via chromecast");
		// With proVersionState left free, choosing Chromecast playback shows the upgrade dialog
		// and does not play; the title is compared without regard to case.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_title)).getText().toString().equalsIgnoreCase(main.getString(R.string.upgrade_pro_version)), 3000));

		// the status overlay follows the device's states
		assertEquals(null, cast.playMedia(new MediaItem(channel.getUrl(), channel.getName(), null, null, "application/x-mpegURL", null)));
		assertEquals("Connecting to Chromecast", status(main));
		idle(1000);
		assertEquals("Casting to Chromecast", status(main));

		button.performClick();
		// While connected, the route button's dialog offers disconnecting on its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> !cast.isApplicationConnected(), 3000));
		assertEquals("Cast", button.getText().toString());
		// Once disconnected, playMedia returns this error text instead of null.
		assertEquals("Chromecast is not connected", cast.playMedia(new MediaItem(channel.getUrl(), null, null, null, null, null)));

		// connecting again starts a new session
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(waitFor(cast::isApplicationConnected, 3000));
	}

	@Test
	public void userCastsToDlnaRenderer() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		main.onChannelClick((Channel) ServerManager.getChannelById(main, "1"));
		choose("Play on DLNA Renderer");
		// The renderer list arrives asynchronously, and its first entry is "Media Renderer".
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		assertEquals("Media Renderer", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(main.findViewById(R.id.screen_dlna).isShown());
		// The DLNA screen is shown, but the status overlay stays hidden.
		assertEquals(null, status(main));
		idle(100);
		screenshot(main, "cast-dlna");
		main.stopCurrentStream();
		assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 0, 5000));
	}
}
