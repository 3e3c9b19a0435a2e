package com.bridalio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import com.bridalio.AppTest;
import com.bridalio.activity.BannerActivity;
import com.bridalio.activity.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start: boots the app as Android would, from its launcher (or, with -Durl=..., from
 * a browser link), lets the splash hand over to MainActivity, and writes a PNG of each screen it
 * shows to target/screens/.
 */
public class Launcher extends AppTest {

	/** Starts BannerActivity from the given intent and returns the MainActivity it opens. */
	public static MainActivity launch(Intent intent) {
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
		screenshot(banner, "1-splash");
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(banner).getNextStartedActivity();
		assertTrue(banner.isFinishing());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(() -> false, 3000);
		screenshot(main, "2-main");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screenshot(dialog, "3-dialog");
		}
		return main;
	}

	public static Intent intent(String url) {
		Intent intent = url == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
		return intent.setClassName("com.android.lsp.player", BannerActivity.class.getName());
	}

	@Test
	public void start() {
		MainActivity main = launch(intent(System.getProperty("url")));
		assertTrue(main.homeLayout.isShown());
	}
}
