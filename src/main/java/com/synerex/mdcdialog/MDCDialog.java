/*
 * Wraps an inflated dialog layout in a platform Dialog whose title colour, button background and
 * optional icon follow a style constant. The constructor inflates the layout, hides both buttons
 * and the icon, then applies the style. Callers set the title, message or view, buttons,
 * cancelability and dismiss delegate, then call show(). show() reads button visibility and the
 * cancelable flag only at that moment, so setters must run before it. A button click runs the
 * caller's listener, then dismisses the current Dialog, which in turn fires the dismiss delegate.
 */
package com.synerex.mdcdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MDCDialog {
	/**
	 * Per the constructor, 0 to 2 only set colours; 3 and 5 reuse red and yellow and also show an
	 * icon; 4 looks like blue with no icon.
	 */
	public static final int STYLE_RED = 0; // red
	public static final int STYLE_BLUE = 1; // blue
	public static final int STYLE_YELLOW = 2; // yellow
	public static final int STYLE_ERROR = 3; // red
	public static final int STYLE_NOTIFICATION = 4; // blue
	public static final int STYLE_WARNING = 5; // yellow

	/**
	 * ARGB values with a full alpha byte, passed straight to setTextColor.
	 */
	private final static int TEXT_COLOR_RED = 0xFFF56060;
	private final static int TEXT_COLOR_BLUE = 0xFF509DF2;
	private final static int TEXT_COLOR_YELLOW = 0xFFFFA718;

	private final static int BG_RED = R.drawable.bg_red;
	private final static int BG_BLUE = R.drawable.bg_blue;
	private final static int BG_YELLOW = R.drawable.bg_yellow;

	/**
	 * Read when the Dialog is dismissed, not when it is built, so setting it after show() still
	 * takes effect.
	 */
	private OnMDCDialogDismissListener dismissDelegate;
	private Activity activity;
	private TextView tvTitle, tvOk, tvCancel;
	private RelativeLayout rlContent;
	private ImageView ivIcon;

	private int style;
	private View rootView;

	/**
	 * Applied only while show() builds a Dialog; changing it afterwards affects only the next
	 * show().
	 */
	private boolean cancelable = true;
	private Dialog dialog;

	public interface OnMDCDialogDismissListener {
		void onDismiss(MDCDialog dialog);
	}

	public interface OnMDCDialogClickListener {
		void onClick(MDCDialog dialog, TextView tvButton);
	}

	/**
	 * A style value outside 0 to 5 matches no branch and keeps the layout's own title colour and
	 * button background.
	 */
	public MDCDialog(Activity activity, int style) {
		this.activity = activity;
		this.style = style;
		rootView = View.inflate(activity, R.layout.mdc_dialog, null);
		tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
		tvCancel.setVisibility(View.GONE);

		tvOk = (TextView) rootView.findViewById(R.id.tv_ok);
		tvOk.setVisibility(View.GONE);

		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		rlContent = (RelativeLayout) rootView.findViewById(R.id.rl_content);
		ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
		ivIcon.setVisibility(View.GONE);

		if (style == STYLE_BLUE) {
			tvTitle.setTextColor(TEXT_COLOR_BLUE);
			tvOk.setBackgroundResource(BG_BLUE);
		} else if (style == STYLE_RED) {
			tvTitle.setTextColor(TEXT_COLOR_RED);
			tvOk.setBackgroundResource(BG_RED);
		} else if (style == STYLE_YELLOW) {
			tvTitle.setTextColor(TEXT_COLOR_YELLOW);
			tvOk.setBackgroundResource(BG_YELLOW);
		} else if (style == STYLE_ERROR) {
			tvTitle.setTextColor(TEXT_COLOR_RED);
			tvOk.setBackgroundResource(BG_RED);
			setIconResource(R.drawable.ico_delete);
		} else if (style == STYLE_NOTIFICATION) {
			tvTitle.setTextColor(TEXT_COLOR_BLUE);
			tvOk.setBackgroundResource(BG_BLUE);
		} else if (style == STYLE_WARNING) {
			tvTitle.setTextColor(TEXT_COLOR_YELLOW);
			tvOk.setBackgroundResource(BG_YELLOW);
			setIconResource(R.drawable.ico_error);
		}
	}

	public void setDismissDelegate(OnMDCDialogDismissListener dismissDelegate) {
		this.dismissDelegate = dismissDelegate;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * Each call adds another child and never removes earlier ones, so two setMessage calls stack
	 * two messages; null is ignored.
	 */
	public void setView(View view) {
		if (view != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
																			 RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			rlContent.addView(view, lp);
		}
	}

	public void setMessage(String message) {
		if (message != null) {
			View vMessage = View.inflate(activity, R.layout.message_dialog, null);
			TextView tvMessage = (TextView) vMessage.findViewById(R.id.tv_message);
			tvMessage.setText(message);

			setView(vMessage);
		}
	}

	/**
	 * Also overrides the icon set by the error and warning styles, and shows an icon for styles
	 * that have none.
	 */
	public void setIcon(Bitmap bitmap) {
		ivIcon.setImageBitmap(bitmap);
		ivIcon.setVisibility(View.VISIBLE);
	}

	public void setIconResource(int resource) {
		ivIcon.setImageResource(resource);
		ivIcon.setVisibility(View.VISIBLE);
	}

	public ImageView getImageViewTitle() {
		return ivIcon;
	}

	public void setTitle(String title) {
		if (title != null) {
			// Upper-cased in the default locale, so "Error" shows as "ERROR"; null keeps the
			// current text.
			this.tvTitle.setText(title.toUpperCase());
		}
	}

	/**
	 * A later call replaces the click listener; with a null listener the button still dismisses.
	 * The callback runs before dismiss, so it sees the dialog still showing.
	 */
	public void setPositiveButton(String text, final OnMDCDialogClickListener onClick) {
		tvOk.setVisibility(View.VISIBLE);
		tvOk.setText(text);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClick != null) {
					onClick.onClick(MDCDialog.this, tvOk);
				}

				// Null only if the button is clicked before the first show().
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	public void setNegativeButton(String text, final OnMDCDialogClickListener onClick) {
		tvCancel.setVisibility(View.VISIBLE);
		tvCancel.setText(text);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClick != null) {
					onClick.onClick(MDCDialog.this, tvCancel);
				}

				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * False before the first show(), since no Dialog exists yet.
	 */
	public boolean isShowing() {
		boolean ret = false;
		if (dialog != null && dialog.isShowing()) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Does nothing if never shown or already dismissed.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void show() {
		prepare();
		// Each call builds a new Dialog around the same rootView, which leaves the earlier one first;
		// the field then points only at the newest one.
		dialog = new Dialog(activity, R.style.MDCDialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (dismissDelegate != null) {
					dismissDelegate.onDismiss(MDCDialog.this);
				}
			}
		});

		// When cancelable is true, the Dialog keeps its default cancel behaviour.
		if (!cancelable) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		// A View that still has a parent cannot be added again; setContentView would throw
		// IllegalStateException.
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		dialog.setContentView(rootView);
		dialog.show();
	}

	// With both buttons shown, each button gets a background rounded on one corner only
	private void prepare() {
		// With only one button, the constructor's background stays; for example,
		// STYLE_NOTIFICATION with both buttons switches tvOk to bg_blue_one_corner.
		if (tvOk.getVisibility() == View.VISIBLE && tvCancel.getVisibility() == View.VISIBLE) {
			tvCancel.setBackgroundResource(R.drawable.bg_white_one_corner);

			if (style == STYLE_BLUE || style == STYLE_NOTIFICATION) {
				tvOk.setBackgroundResource(R.drawable.bg_blue_one_corner);
			} else if (style == STYLE_ERROR || style == STYLE_RED) {
				tvOk.setBackgroundResource(R.drawable.bg_red_one_corner);
			} else if (style == STYLE_WARNING || style == STYLE_YELLOW) {
				tvOk.setBackgroundResource(R.drawable.bg_yellow_one_corner);
			}
		}
	}
}
