/*
 * Shows an error-style MDCDialog in a Robolectric activity and reaches its views through the fixed
 * ids of this package's R.
 */
package com.synerex.mdcdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MDCDialogTest {

	/** The hand-written R's fixed ids must find the layout, views and style that aapt built. */
	@Test
	public void showsTitleMessageAndButtonsThroughHandWrittenIds() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		activity.setTheme(com.bridalio.player.R.style.AppTheme);
		MDCDialog dialog = new MDCDialog(activity, MDCDialog.STYLE_ERROR);
		dialog.setTitle("Exit");
		dialog.setMessage("Bye");
		final boolean[] clicked = {false};
		dialog.setPositiveButton("Ok", new MDCDialog.OnMDCDialogClickListener() {
			public void onClick(MDCDialog d, TextView button) {
				clicked[0] = true;
			}
		});
		dialog.show();
		assertTrue(dialog.isShowing());
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The title is expected in upper case, though it was set as Exit.
		assertEquals("EXIT", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Bye", ((TextView) root.findViewById(R.id.tv_message)).getText().toString());
		TextView ok = (TextView) root.findViewById(R.id.tv_ok);
		assertEquals(View.VISIBLE, ok.getVisibility());
		// STYLE_ERROR is expected to show the icon.
		assertEquals(View.VISIBLE, root.findViewById(R.id.iv_icon).getVisibility());
		ok.performClick();
		assertTrue(clicked[0]);
		// A click on the positive button should run the listener and dismiss the dialog.
		assertTrue(!dialog.isShowing());
		// The same dialog can be shown again after that dismissal.
		dialog.show();
		assertTrue(dialog.isShowing());
		// The string id from the hand-written R must also reach the app's resources.
		assertEquals("Live Media Player", activity.getString(R.string.app_name));
	}
}
