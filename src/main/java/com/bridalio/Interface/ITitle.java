package com.bridalio.Interface;

import android.view.View;

/**
 * Buttons of the title bar.
 */
public interface ITitle {

	public interface setOnclickTitleButton {
		void OnClickRightMenu(View v, Object item);

		void OnClickLeftMenu(View v, Object item);
	}
}
