/*
 * Paints a filled circle coloured by state with a centred mark inside; setState stores the state
 * and invalidates, so onDraw repaints with it.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Favourite button of a stream row: a round badge with a star, one colour per state.
 */
public class ImageStateView extends View {
	public static final int STATE_FAVOURITE = 1;
	public static final int STATE_IN_PROGRESS = 0;
	public static final int STATE_NOT_FAVOURITE = -1;
	static final int COLOR_FAVOURITE = 0xFFF5B400;
	static final int COLOR_IN_PROGRESS = 0xFF2F80ED;
	static final int COLOR_NOT_FAVOURITE = 0xFF4A4A52;
	int state = STATE_NOT_FAVOURITE;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageStateView(Context context) {
		super(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param state 1 = favourite, -1 = not favourite, 0 = request in progress
	 */
	public void setState(int state) {
		this.state = state;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The circle fits the shorter side: a 100x60 view gives cx 50, cy 30, radius 30.
		float radius = Math.min(cx, cy);
		// Any state other than 1 or 0 draws as not favourite.
		paint.setColor(state == STATE_FAVOURITE ? COLOR_FAVOURITE
				: state == STATE_IN_PROGRESS ? COLOR_IN_PROGRESS : COLOR_NOT_FAVOURITE);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(state == STATE_FAVOURITE ? 0xFF222222 : 0xFFFFFFFF);
		paint.setTextSize(radius);
		String mark = state == STATE_FAVOURITE ? "\u2605" : state == STATE_IN_PROGRESS ? "..." : "\u2606";
		// The baseline moves by half of descent plus ascent to centre the glyph on cy; ascent -30
		// and descent 8 put it 11 px below cy.
		canvas.drawText(mark, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
