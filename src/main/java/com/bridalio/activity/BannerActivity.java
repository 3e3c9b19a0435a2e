/*
 * A one-second splash screen. It takes a URL from the launching intent, styles the intro layout,
 * and then hands off to MainActivity. When the intent carries the BROWSABLE category, onCreate
 * decodes the URL and reshapes it with Utils.remakeUrl; when the intent has no categories, the
 * data string is kept unchanged. The delayed hand-off posted in onCreate and the cleanup in
 * onDestroy share the handler field, so a splash destroyed early never starts MainActivity.
 */
package com.bridalio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.bridalio.controller.ThemeManager;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.StatusBarUtils;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.URLDecoder;

public class BannerActivity extends FragmentActivity {

	/**
	 * Carries the one delayed hand-off; onDestroy clears everything queued on it.
	 */
	Handler handler = new Handler();

	/**
	 * Stays null unless the launch intent supplied data; only a non-null value is forwarded as the
	 * "url" extra.
	 */
	String url = null;

	String tag = BannerActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());

		StatusBarUtils.changeStatusBarColor(BannerActivity.this, Color.TRANSPARENT);

		if (getIntent() != null) {
			// If categories exist but none is BROWSABLE (for example a launcher start), neither
			// branch runs and url stays null.
			if (getIntent().getCategories() != null) {
				if (getIntent().getCategories().contains("android.intent.category.BROWSABLE")) {// Play request opened from outside the app
					url = getIntent().getDataString();
					if (url != null) {
						try {
							// Percent-escapes are undone here, e.g. "%20" becomes a space; if
							// decoding throws, the raw string still goes on to remakeUrl.
							url = URLDecoder.decode(url, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						url = Utils.remakeUrl(url);
					}
				}
			} else {
				url = getIntent().getDataString();
				Log.i("info", "url = " + url);
			}
		}

		setContentView(R.layout.intro);

		RelativeLayout rlIntro = (RelativeLayout) findViewById(R.id.rl_intro);

		TextView tvApplicationName = (TextView) findViewById(R.id.tv_application_name);
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);

		tvApplicationName.setTypeface(DisplayUtils.createFont(BannerActivity.this, "board_directors" + ".otf"));

		tvVersion.setTypeface(DisplayUtils.createFont(BannerActivity.this, "roboto_regular" + ".ttf"));
		tvVersion.setText("Version " + Tools.getVersionName(BannerActivity.this));

		ThemeManager.ThemeObject theme = ThemeManager.sharedInstant().currentTheme(this);
		// The Default theme keeps the layout's own background; other themes replace it only when
		// their local IntroBg.png file exists.
		if (!theme.getName().equals("Default")) {
			String pathIntro = theme.pathLocal("IntroBg.png");
			File fIntroBg = new File(pathIntro);
			if (fIntroBg.exists()) {
				final BitmapDrawable d = new BitmapDrawable(getResources(), pathIntro);
				rlIntro.setBackgroundDrawable(d);
			}
		}

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Finishing the splash removes it from the back stack, so Back from MainActivity
				// does not return here.
				BannerActivity.this.finish();
				Intent main = new Intent(BannerActivity.this, MainActivity.class);
				if (url != null)
					main.putExtra("url", url);
				startActivity(main);
				// MainActivity fades in; the 0 means the splash gets no exit animation.
				overridePendingTransition(R.anim.fade_in, 0);
			}
		}, 1000);

	}

	@Override
	protected void onDestroy() {
		// Without this, the pending runnable would still fire after destruction and launch
		// MainActivity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
