/*
 * Builds the user guide screen by inflating the user_guide layout over the screens background
 * colour. The back button is the only view this class gives a click handler.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridalio.activity.MainActivity;
import com.bridalio.player.R;

/**
 * User guide screen (layout 4): the guide picture in a scroll view.
 */
public class UserGuideLayout extends RelativeLayout implements View.OnClickListener {
	MainActivity activity;
	int width, height;

	public UserGuideLayout(MainActivity activity, int width, int height) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		setBackgroundResource(R.color.screens_background);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.user_guide, this);

		findViewById(R.id.user_guide_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click that reaches here comes from the back button, so it behaves like the system
		// Back key on the activity.
		activity.onBackPressed();
	}
}
