package com.bridalio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.bridalio.chromecast.IChromecast;
import com.bridalio.utils.FacebookUtils;

/**
 * Base of the app's main screen: holds its FacebookUtils, made in onCreate so it is there by
 * onResume, and follows Chromecast sessions. While a session runs, the receiver plays the stream
 * this device serves, so the screen is kept on until the session ends.
 */
public abstract class BaseActivity extends FragmentActivity implements IChromecast.IChromecastStatus {
	
	protected FacebookUtils facebookUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebookUtils = new FacebookUtils(this);
	}
	
	@Override
	public void onChromecastStartSession() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onChromecastEndSession() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
