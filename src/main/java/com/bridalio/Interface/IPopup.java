/*
 * Of its two listener types, only the dismiss listener declares a method; the button listener
 * declares none.
 */
package com.bridalio.Interface;

import com.bridalio.utils.Popup;

/**
 * Callbacks of com.bridalio.utils.Popup.
 */
public interface IPopup {

	public interface setOnButtonClickListener {
	}

	public interface setOnDismissListener {
		void onDismiss(Popup popup, int type, Object obj);
	}
}
