package com.bridalio.view.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * Edit box with drop-down suggestions and a clear button at its right end, shown while the box
 * holds text. A tap on the button empties the box.
 */
public class CustomEditText extends AutoCompleteTextView {
	Drawable clearButton;

	/**
	 * @param width drop-down width (-1 = as wide as the parent)
	 * @param height box height; the caller sets it with its layout params
	 * @param watchText true: the box shows and hides its clear button by itself; false: the
	 *            caller calls handleClearButton() from its own TextWatcher
	 * @param clearButtonSize side of the clear button in pixels
	 */
	@SuppressWarnings("deprecation")
	public CustomEditText(Context context, int width, int height, boolean watchText, int clearButtonSize) {
		super(context);
		setDropDownWidth(width);
		clearButton = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		clearButton.setBounds(0, 0, clearButtonSize, clearButtonSize);
		if (watchText) {
			addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					handleClearButton();
				}
			});
		}
		handleClearButton();
	}

	/**
	 * Shows the clear button when the box holds text, hides it otherwise.
	 */
	public void handleClearButton() {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],
				getText().length() > 0 ? clearButton : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight()
						- clearButton.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
