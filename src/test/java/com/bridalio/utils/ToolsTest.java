package com.bridalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.media.AudioFormat;
import com.bridalio.AppTest;
import com.bridalio.activity.MainActivity;
import com.bridalio.activity.MainApplication;
import com.bridalio.controller.ThemeManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Tools' preferences: 3 arguments the default file (where the app also reads and writes "53" and "56" itself), 4 a named file. */
public class ToolsTest extends AppTest {

	@Test
	public void preferenceFilesAndTypes() {
		Application app = RuntimeEnvironment.getApplication();
		// read back with the default's type; a null default reads a String
		Tools.setSharedPreferences(app, "18", 60);
		Tools.setSharedPreferences(app, "20", false);
		Tools.setSharedPreferences(app, "30", 17L);
		assertEquals(60, Tools.getSharedPreferences(app, "18", 120));
		assertEquals(false, Tools.getSharedPreferences(app, "20", true));
		assertEquals("17", Tools.getSharedPreferences(app, "30", null));

		// the default file: written here, read by the player as its own setting, and the other way
		Tools.setSharedPreferences(app, "56", true);
		MainActivity player = Robolectric.buildActivity(MainActivity.class).get();
		player.initAudioFromEngine(22050, 1, 8);
		assertEquals(2, player.getAudioTrack().getChannelCount());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, player.getAudioTrack().getAudioFormat());
		Tools.setSharedPreferences(app, "53", true);
		MainApplication.getInstant().exitApp(Robolectric.buildActivity(Activity.class).get());
		assertEquals(false, Tools.getSharedPreferences(app, "53", true));

		// a named file is apart from the default one
		Tools.setSharedPreferences(app, ThemeManager.SHARE_PREFERENCE_FILE, "0", "Night");
		assertNull(Tools.getSharedPreferences(app, "0", null));
		assertEquals("Night", ThemeManager.sharedInstant().currentTheme(app).getName());
		Tools.removeSharedPreferences(app, "0");
		assertEquals("Night", ThemeManager.sharedInstant().currentTheme(app).getName());
		Tools.removeSharedPreferences(app, ThemeManager.SHARE_PREFERENCE_FILE, "0");
		assertEquals(ThemeManager.DEFAULT_THEME, ThemeManager.sharedInstant().currentTheme(app).getName());
	}
}
