/*
 * Five button handlers, all with the same (View, Object) shape: the tapped view plus an extra
 * parameter.
 */
package com.bridalio.Interface;

import android.view.View;

/**
 * Buttons of the player's menu bar.
 */
public interface IMenuBar {

	void onLockScreen(View view, Object param);

	void onAdjustScreen(View view, Object param);

	void onRotationScreen(View view, Object param);

	void onShowInfoVideo(View view, Object param);

	void onShowChat(View view, Object param);
}
