package com.bridalio.chromecast;

/**
 * Callbacks of ChromecastManager: the session side and the view side.
 */
public interface IChromecast {

	public interface IChromecastStatus {
		void onChromecastStartSession();

		void onChromecastEndSession();
	}

	public interface IChromecastView {
		void update(ChromecastData data);
	}
}
