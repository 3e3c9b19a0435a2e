package com.bridalio.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bridalio.activity.MainActivity;
import com.bridalio.data.Constants;
import com.bridalio.player.R;

/**
 * Help screen (layout 3): the help page of the server (Constants.PATH_HELP).
 */
public class HelpLayout extends RelativeLayout implements View.OnClickListener {
	MainActivity activity;
	int width, height;
	WebView wvHelp;

	public HelpLayout(MainActivity activity, int width, int height) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		setBackgroundResource(R.color.screens_background);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.help, this);

		findViewById(R.id.help_back_btn).setOnClickListener(this);
		wvHelp = (WebView) findViewById(R.id.help_web);
		wvHelp.getSettings().setDefaultTextEncodingName("utf-8");
		// Links of the help page open inside this screen.
		wvHelp.setWebViewClient(new WebViewClient());
		update();
	}

	/**
	 * Loads the help page again, from its top.
	 */
	public void update() {
		wvHelp.loadUrl(Constants.PATH_HELP);
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
