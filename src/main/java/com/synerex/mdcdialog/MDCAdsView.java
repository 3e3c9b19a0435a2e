/*
 * Builds a new full-screen dialog from the ad layout on each call, fills in the description and
 * lets Picasso load the banner in the background. Both tap targets dismiss the dialog; the content
 * tap also opens the ad's link in a viewer.
 */
package com.synerex.mdcdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows one house ad over the activity: its banner and description. A tap on the ad opens its
 * link, a tap beside it closes the ad.
 */
public class MDCAdsView {
	private Activity activity;

	public MDCAdsView(Activity activity) {
		this.activity = activity;
	}

	public void show(final MDCAdsItem item) {
		// Nothing is shown for a null ad or an activity that is already finishing.
		if (item == null || activity.isFinishing()) {
			return;
		}
		View root = View.inflate(activity, R.layout.mdc_product, null);
		final Dialog dialog = new Dialog(activity, R.style.MDCAds);

		ImageView ivBanner = (ImageView) root.findViewById(R.id.iv_banner);
		if (item.getImageUrl() != null) {
			Picasso.with(activity).load(item.getImageUrl()).into(ivBanner);
		}
		TextView tvDes = (TextView) root.findViewById(R.id.tv_des);
		tvDes.setText(item.getDescription());

		root.findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first so the dialog is gone when the user comes back; when no app can
				// open the link, only the dismissal happens.
				dialog.dismiss();
				if (item.getLink() != null) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
		root.findViewById(R.id.rl_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(root);
		// MATCH_PARENT both ways makes the dialog window cover the whole screen.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.show();
	}
}
