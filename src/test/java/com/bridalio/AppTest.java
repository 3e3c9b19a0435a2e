package com.bridalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;
import stubs.backend.BackendServer;

/**
 * What a device gives the app before it starts: a supported CPU ABI, and the backend's hosts
 * pointed at the replacement server on this machine through the JVM's HTTP proxy setting.
 * The application is created lazily, so that it starts on this device.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	protected static BackendServer backend;

	@Before
	public void device() {
		if (backend == null) {
			backend = BackendServer.start(0, 0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		// a spinner reports a selection as Android does: later, and only when it changed
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** Runs the main looper, letting background work post back, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void screenshot(View view, String name) {
		try {
			if (view.getWidth() == 0) {
				view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			}
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void screenshot(Activity activity, String name) {
		screenshot(activity.getWindow().getDecorView(), name);
	}

	public static void screenshot(Dialog dialog, String name) {
		screenshot(dialog.getWindow().getDecorView(), name);
	}
}
