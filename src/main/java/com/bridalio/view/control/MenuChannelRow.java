package com.bridalio.view.control;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.menudrawer.Item;
import com.bridalio.utils.DisplayUtils;

/**
 * One command row of the channel menu. The row keeps its Item as tag: the menu's click handler
 * reads the chosen command back from it.
 */
public class MenuChannelRow extends RelativeLayout {
	TextView tvTitle;

	@SuppressWarnings("deprecation")
	public MenuChannelRow(Context context, int width, int height) {
		super(context);
		setBackgroundDrawable(DisplayUtils.createStateListColor(0x00000000, 0xFF257897));
		int padding = DisplayUtils.dpToPixels(10);
		tvTitle = new TextView(context);
		tvTitle.setTextColor(0xFFFFFFFF);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setMinHeight(DisplayUtils.dpToPixels(44));
		tvTitle.setPadding(padding * 2, padding, padding, padding);
		addView(tvTitle, new LayoutParams(width, height));
	}

	public void update(Item item) {
		setTag(item);
		tvTitle.setText(item.getTitle());
	}
}
