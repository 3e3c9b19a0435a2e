/*
 * Drives the left drawer's settings page of a launched MainActivity the way a user would. It opens
 * the drawer, taps rows by their visible titles and picks items in the dialogs they open. It then
 * checks the shown subtitles, the stored preferences, the window brightness, and the Global fields
 * that a fresh Global.init reads back. The text, row and choose helpers find views by exact text,
 * so every step depends on the English labels. reset runs before the test and again in the middle
 * of it, so the read-back can only come from storage.
 */
package com.bridalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bridalio.AppTest;
import com.bridalio.controller.ThemeManager;
import com.bridalio.data.Global;
import com.bridalio.start.Launcher;
import com.bridalio.utils.Tools;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the settings page of the left drawer, through MainActivity's ISetting handlers. */
public class SettingsTest extends AppTest {

	/**
	 * Sets the Global fields the test later reads back to values that differ from the ones it
	 * chooses, so a passing read-back shows they came from the stored preferences.
	 */
	@Before
	public void reset() {
		Global.connectionTimeout = 120;
		Global.recordingFormat = "mp4";
		Global.automaticallyLogin = true;
	}

	/** The first view under root showing exactly this text. */
	public static View text(View root, String text) {
		// Depth-first in child order, so when two views match, the one earlier in the tree wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		// Null when no view under root shows exactly this text.
		return null;
	}

	/** The settings row with this title (title -> texts -> row). */
	static View row(MainActivity main, String title) {
		// Climbs two levels because the title sits in a group of texts inside the clickable row,
		// so this depends on that nesting in the row layout.
		return (View) text(main.leftMenu.settingsLayout, title).getParent().getParent();
	}

	static void choose(MainActivity main, String title, int which) {
		row(main, title).performClick();
		// Clicks the item at this index in the newest AlertDialog's list, which is the dialog the
		// row's click just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void userChangesSettings() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		main.findViewById(com.bridalio.player.R.id.home_left_menu_btn).performClick();
		text(main.leftMenu, "Settings").performClick();
		assertNotNull(main.leftMenu.settingsLayout);
		assertNotNull(text(main.leftMenu.settingsLayout, "White")); // the first run's subtitle colour

		// Item 2 of the timeout list is the one the later checks expect to show as "60 s" and to
		// store 60 under key "18".
		choose(main, "Connection timeout", 2);
		choose(main, "Recording format", 1);
		row(main, "Log in automatically").performClick();
		choose(main, "Decoding", 0);
		// Decoding item 0 is stored as 0 under key "15", and the row then shows Hardware.
		assertEquals(0, Tools.getSharedPreferences(main, "15", -1));
		assertNotNull(text(main.leftMenu.settingsLayout, "Hardware"));
		SeekBar brightness = (SeekBar) ((ViewGroup) text(main.leftMenu.settingsLayout, "Brightness").getParent()).getChildAt(1);
		// Calls the SeekBar listener directly with progress 40 as a user change; the window
		// brightness becomes 40 / 100 = 0.4.
		shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 40, true);
		assertEquals(0.4f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		assertNotNull(text(main.leftMenu.settingsLayout, "60 s"));
		assertNotNull(text(main.leftMenu.settingsLayout, "ts"));
		assertEquals(60, Tools.getSharedPreferences(main, "18", 0));
		assertEquals("ts", Tools.getSharedPreferences(main, "17", null));
		assertEquals(false, Tools.getSharedPreferences(main, "20", true));

		// the next start reads them back
		reset();
		// Global.init reloads the fields from the preferences after reset overwrote them, as at
		// the next start.
		Global.init(main, main);
		assertEquals(60, Global.connectionTimeout);
		assertEquals("ts", Global.recordingFormat);
		assertFalse(Global.automaticallyLogin);

		// sleep timer: a time picker, then the due time shows under the checked row
		row(main, "Sleep timer").performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls up to 2 s for key "43" to be written, then expects that same string to be shown on
		// the settings page.
		waitFor(() -> Tools.getSharedPreferences(main, "43", null) != null, 2000);
		String due = (String) Tools.getSharedPreferences(main, "43", null);
		assertNotNull(due);
		assertNotNull(text(main.leftMenu.settingsLayout, due));

		// theme: the backend's list, the theme downloaded and kept
		assertTrue(waitFor(() -> ThemeManager.sharedInstant().themes != null, 5000));
		choose(main, "Theme", 1);
		// After item 1 is picked, waits up to 10 s for the name Night to be stored in the theme
		// preference file; the drawer background is then expected to be a bitmap.
		assertTrue(waitFor(() -> "Night".equals(Tools.getSharedPreferences(main, ThemeManager.SHARE_PREFERENCE_FILE, "0", null)), 10000));
		assertTrue(main.leftMenu.getBackground() instanceof BitmapDrawable);
		assertNotNull(text(main.leftMenu.settingsLayout, "Night"));
	}
}
