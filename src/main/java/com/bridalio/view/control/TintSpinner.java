package com.bridalio.view.control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.Spinner;

/**
 * Spinner whose arrow is drawn white, to show on the dark drawer.
 */
public class TintSpinner extends Spinner {

	public TintSpinner(Context context) {
		super(context);
		if (getBackground() != null)
			getBackground().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
	}
}
