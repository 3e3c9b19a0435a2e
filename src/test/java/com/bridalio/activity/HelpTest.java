/*
 * Drives the help menu flows on a launched main activity by tapping menu rows through shared
 * helpers, then checking what each row produced: a web view, a layout id, a popup, a started
 * intent or the tip overlay. The second test points the app at a stub backend that offers a newer
 * version. It accepts the update dialog and checks the install intent and the downloaded bytes,
 * and it stops the stub in a finally block so the stub cannot outlive the test.
 */
package com.bridalio.activity;

import static com.bridalio.activity.ProVersionTest.settle;
import static com.bridalio.activity.ProVersionTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.backend.BackendServer;

/** Job 12: help, user guide, about, showcase tips, share on Facebook, and the app update. */
public class HelpTest extends AppTest {

	@Test
	public void userReadsHelpAndShares() {
		// Pro state is static and shared across tests, so it is reset before launch.
		Global.proVersionState = 0;
		MainActivity main = Launcher.launch(Launcher.intent(null));
		tapRow(main, "Help");
		assertEquals(Constants.PATH_HELP, shadowOf((WebView) main.findViewById(R.id.help_web)).getLastLoadedUrl());
		main.findViewById(R.id.help_back_btn).performClick();
		assertEquals(0, main.currentIdLayout);
		tapRow(main, "User guide");
		assertEquals(4, main.currentIdLayout);
		main.findViewById(R.id.user_guide_back_btn).performClick();

		tapRow(main, "About");
		// The About popup is reached through the application shadow, as the latest popup window
		// shown.
		PopupWindow about = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(about.isShowing());
		assertEquals("Version 3.7 - " + Global.VERSION_CODE + "\nMDC Edition",
				((TextView) about.getContentView().findViewById(R.id.tv_version)).getText().toString());
		about.getContentView().performClick();
		assertFalse(about.isShowing());

		tapRow(main, "Share on Facebook");
		// getNextStartedActivity removes the intent it returns; the link must carry the
		// URL-encoded quote, where %3A is a colon and + a space.
		String share = shadowOf(main).getNextStartedActivity().getDataString();
		assertTrue(share, share.startsWith("https://www.facebook.com/sharer/sharer.php?u=")
				&& share.contains("quote=Live+Media+Player%3A+"));

		// tips, the first time the right drawer opens: search, then adding a stream, then done
		main.findViewById(R.id.home_right_menu_btn).performClick();
		// The drawer only reaches its open state as it is drawn, so settle runs before the
		// showcase is checked.
		settle(main);
		assertTrue(main.showcase.isShowing());
		main.showcaseEndButton.performClick();
		// The same end button moves on to the second tip and takes that tip's id.
		assertEquals(R.id.showcase_add_channel, main.showcaseEndButton.getId());
		main.showcaseEndButton.performClick();
		settle(main);
		assertFalse(main.showcase.isShowing());
		assertEquals(true, com.bridalio.utils.Tools.getSharedPreferences(main, "49", false));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// The stub answers with version 3.8, above the 3.7 the About popup shows, so the app
		// should offer the update.
		BackendServer newer = AdsTest.backendWith("\"version\": \"3.8\", \"recent_changes\": \"Faster start\","
				+ " \"UpdateUrl\": \"http://themes.example/livemedia/themes/Night/hdpi/IntroBg.png\"");
		try {
			MainActivity main = Launcher.launch(Launcher.intent(null));
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "New version found".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000));
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
			// assign a local.
			Intent[] install = new Intent[1];
			assertTrue(waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
			assertEquals((byte) 0x89, apk[0]); // the file the backend served
		} finally {
			newer.stop();
		}
	}
}
