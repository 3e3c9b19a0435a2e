package com.bridalio.Interface;

import android.view.View;

/**
 * Callbacks of the user info panel.
 */
public interface IInfoLayout {

	public interface setOnLoginClickListener {
		void onLoginClickListener(View view, Object param);
	}
}
