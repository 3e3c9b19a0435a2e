package com.bridalio.Interface;

import com.bridalio.utils.Dialog;

/**
 * Callbacks of com.bridalio.utils.Dialog.
 */
public interface IDialog {

	/**
	 * The three buttons of a dialog. param is the value the dialog collected (text, channel,
	 * selection) or null.
	 */
	public interface setOnButtonClickListener {
		void onClickPositiveBtn(Dialog dialog, Object param);

		void onClickNeutralBtn(Dialog dialog, Object param);

		void onClickNegativeBtn(Dialog dialog, Object param);
	}

	/**
	 * A choice in a list dialog; param is the chosen index.
	 */
	public interface setOnClickListener {
		void onClickListener(Dialog dialog, Object param);
	}
}
