package com.bridalio.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalio.player.R;
import com.squareup.picasso.Picasso;
import com.synerex.mdcdialog.MDCAdsItem;
import com.synerex.mdcdialog.MDCAdsManager;

/**
 * The exit dialog with a house ad. Its ads are the ones the app's own server config pushes
 * (MDCAdsManager); no ad service is asked. Ads that point to this app itself are skipped.
 */
public class MDCAds {
	public interface ILoadConfigComplete {
		void onComplete();
	}

	private static MDCAds instant;
	public ILoadConfigComplete loadConfigComplete;
	private String appId;

	public static MDCAds sharedInstant() {
		if (instant == null) {
			instant = new MDCAds();
		}
		return instant;
	}

	public void init(Activity activity, String appId) {
		this.appId = appId;
		// The config is the local list, so it is complete at once; the listener, set right after
		// this call, is told on the next turn of the main loop.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loadConfigComplete != null) {
					loadConfigComplete.onComplete();
				}
			}
		});
	}

	/**
	 * Shows the exit dialog when there is an ad to show in it, and returns whether it did. Every
	 * click in it (ad, tv_cancel, tv_exit) is passed on to onExit, which tells them apart by id.
	 */
	public boolean showExitDialog(final Activity activity, final View.OnClickListener onExit) {
		MDCAdsItem item = MDCAdsManager.shareInstant().nextAds();
		while (item != null && appId != null && item.getLink() != null
				&& item.getLink().contains(appId)) {
			item = MDCAdsManager.shareInstant().nextAds();
		}
		if (item == null || activity.isFinishing()) {
			return false;
		}
		final String link = item.getLink();
		View root = View.inflate(activity, R.layout.mdc_ads_exit, null);
		final Dialog dialog = new Dialog(activity, R.style.MDCDialog);

		ImageView ivBanner = (ImageView) root.findViewById(R.id.iv_banner);
		if (item.getImageUrl() != null) {
			Picasso.with(activity).load(item.getImageUrl()).into(ivBanner);
		}
		((TextView) root.findViewById(R.id.tv_des)).setText(item.getDescription());

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (v.getId() != R.id.tv_cancel && v.getId() != R.id.tv_exit && link != null) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (onExit != null) {
					onExit.onClick(v);
				}
			}
		};
		ivBanner.setOnClickListener(onClick);
		root.findViewById(R.id.tv_des).setOnClickListener(onClick);
		root.findViewById(R.id.tv_cancel).setOnClickListener(onClick);
		root.findViewById(R.id.tv_exit).setOnClickListener(onClick);

		dialog.setContentView(root);
		dialog.show();
		return true;
	}
}
