/*
 * Builds one Android dialog for each integer type code and shows it. Most types use
 * AlertDialog.Builder with views assembled in code. A static factory constructs the wrapper, and
 * the constructor builds the dialog for the given type and payload right away. The factory then
 * shows it and keeps it in a static slot so it can be dismissed later from anywhere. Button,
 * list-item and link handlers read the listener and activity fields only when they fire, so
 * callers attach them after the factory returns. Some types also start background server calls or
 * route results into the main activity.
 */
package com.bridalio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IAsyncTask.setOnCompeteTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Conversation;
import com.bridalio.data.Device;
import com.bridalio.data.Message;
import com.bridalio.data.ProVersionInfo;
import com.bridalio.data.Rating;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;
import com.bridalio.view.control.CustomEditText;
import com.bridalio.view.control.MenuChannelRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a built android.app.Dialog with the caller's callbacks. The payload's required shape
 * depends on the type. A mismatched payload either fails its cast or, for the types that check it
 * with instanceof, leaves no dialog at all.
 */
public class Dialog {
	/**
	 * Listener for the dialog buttons
	 **/
	IDialog.setOnButtonClickListener onClickBtn;
	/**
	 * Set option for dialog confirm something
	 **/
	Object option;
	/**
	 * Item-index callback used by the list dialogs and by the date-time error's OK button. It
	 * receives the wrapper and the clicked row index or button code.
	 */
	IDialog.setOnClickListener onClickListener;
	/**
	 * Needed to create every view. TYPE_INFO_HTML also requires it to be a ContextThemeWrapper,
	 * such as an activity.
	 */
	Context context;
	/**
	 * Data used to build the dialog
	 **/
	Object param;
	/**
	 * Type of dialog
	 **/
	int type;
	/**
	 * Holds the most recent wrapper made by either static showDialog. Each call overwrites it, so
	 * dismissDialog reaches only the latest one.
	 */
	public static Dialog customDialog;
	/**
	 * Stays null when the type has no case or a guarded payload check fails. showDialog and
	 * dismiss tolerate that, but setOnDismissListener and setCanceledOnTouchOutside require a
	 * built dialog.
	 */
	android.app.Dialog dialog;
	/**
	 * Recreated at the start of each addView. The channel-menu type ignores it and builds a plain
	 * Dialog instead.
	 */
	AlertDialog.Builder builder;
	/**
	 * Read only when a handler fires. The open-stream, channel-menu and greeting handlers act on
	 * it only when it is a MainActivity; the share and web-link handlers pass it on as is.
	 */
	Activity activity;
	public static final int THEME_DIALOG = 2;
	/**
	 * Dialog types
	 **/
	public static final int TYPE_EXIT = 0, TYPE_INFO = 2,
			TYPE_CONFIRMATION = 3, TYPE_ERROR = 4, TYPE_OPEN_STREAM = 5,
			TYPE_INFO_HTML = 6, TYPE_MENU_LIST = 7, TYPE_STREAM_INFO = 8,
			TYPE_MENU_CHANNEL_SEARCH = 9, TYPE_ADD_OR_UPDATE_CHANNEL = 10,
			TYPE_GREETING = 11, TYPE_LOCAL_VIDEO_MENU = 12,
			TYPE_RENAME_VIDEO = 13;
	/**
	 * Any value outside the declared codes, such as 1, reaches the default branch of addView and
	 * leaves the dialog null.
	 */
	public static final int TYPE_UPGRADE_PRO_VERSION = 17,
			TYPE_PROVERSION_INFO = 15, TYPE_UPGRADE_PROMO_CODE = 14;
	public static final int TYPE_TERM_AND_CONDITION = 16;
	public static final int TYPE_SELECT_STREAM_TO_BROADCAST = 18,
			TYPE_CHANNEL_MENU = 19;
	public static final int TYPE_CONFIRMATION_UPGRADE = 20,
			TYPE_SEND_MESSAGE = 21;
	public static final int TYPE_ENTER_PASSWORD = 22;
	public static final int TYPE_RATING = 23, TYPE_CONVERSATION = 24,
			TYPE_MESSAGE = 25;
	public static final int TYPE_ERROR_DATE_TIME = 26;
	public static final int TYPE_SESSION_EXPIRED_AND_LOGIN_AGAIN = 27;

	/**
	 * Private, so instances come only from the static showDialog methods. addView runs here,
	 * before any setter can be called, which is why every handler looks up the listeners at click
	 * time rather than at build time.
	 */
	private Dialog(Context context, int type, Object param) {
		this.context = context;
		this.type = type;
		this.param = param;
		addView();
	}

	/**
	 * Must be set before a handler that uses the activity fires. For TYPE_CHANNEL_MENU the dialog
	 * is already visible when this runs.
	 */
	public void setActivity(Activity controller) {
		this.activity = controller;
	}

	/**
	 * Replaces any dismiss listener that addView installed. For the text-entry types, the keyboard
	 * is then no longer hidden on dismissal unless the new listener does it. Requires a built
	 * dialog.
	 */
	public void setOnDismissListener(OnDismissListener onDismiss) {
		dialog.setOnDismissListener(onDismiss);
	}

	public void setOption(Object option) {
		this.option = option;
	}

	/**
	 * Receives the positive, negative and neutral button events. What the second argument holds
	 * varies by type: null, typed text, a selection holder, a chosen channel, or a server result.
	 */
	public void setOnButtonClickListener(
			IDialog.setOnButtonClickListener onClick) {
		this.onClickBtn = onClick;
	}

	/**
	 * Used by the list-style types and by the date-time error type instead of the button listener.
	 */
	public void setOnClickListener(IDialog.setOnClickListener onclick) {
		this.onClickListener = onclick;
	}

	// Builds the dialog content and buttons for the current type
	public void addView() {
		// A fresh builder on every call. Each case either creates the dialog from it or, for
		// TYPE_CHANNEL_MENU, builds and shows a plain Dialog directly.
		builder = new Builder(context);
		switch (type) {
		// Exit prompt with a rate link, a share link, and two buttons that forward to the positive
		// and negative callbacks. A touch outside the window also closes it.
		case TYPE_EXIT:
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("Exit");
			RelativeLayout layout = new RelativeLayout(context);
			int padding = DisplayUtils.dpToPixels(10);
			layout.setPadding(padding, padding, padding, padding);
			// ----------------------------------------------------------------------------------------
			// TEXT VIEW 1
			// ----------------------------------------------------------------------------------------
			TextView textView = new TextView(context);
			// IDs 1 and 2 anchor the relative-layout rules. The share label sits below view 1, and
			// the "Tap here" text sits below view 1 and right of view 2, so the second line reads
			// "Share App ? Tap here".
			textView.setId(1);
			textView.setTextAppearance(context,
					android.R.style.TextAppearance_DeviceDefault_Medium);
			String shareContent = ServerConfig.marketUrl;
			context.getString(R.string.config_exit);
			String holaText = "Like us ? ";
			String actionLink = "Tap here to rate";
			// Html.fromHtml turns the anchor into a link span pointing at the market URL. The
			// LinkMovementMethod set on the next line is what makes that span respond to taps.
			textView.setText(Html.fromHtml(holaText + "<i><a href=\""
					+ shareContent + "\">" + actionLink + "</a></i>"));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layout.addView(textView, lp);

			// ----------------------------------------------------------------------------------------
			// TEXTVIEW 2
			// ----------------------------------------------------------------------------------------
			TextView tvShare = new TextView(context);
			tvShare.setId(2);
			tvShare.setTextAppearance(context,
					android.R.style.TextAppearance_DeviceDefault_Medium);
			tvShare.setText("Share App ? ");
			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.BELOW, 1);
			layout.addView(tvShare, lp1);

			// ----------------------------------------------------------------------------------------
			// TEXTVIEW 3
			// ----------------------------------------------------------------------------------------
			TextView tvTapHere = new TextView(context);
			tvTapHere.setTextAppearance(context,
					android.R.style.TextAppearance_DeviceDefault_Medium);
			DisplayUtils.setTextColorListForView(tvTapHere, 0xff33b5e5,
					Color.WHITE);
			tvTapHere.setTypeface(Typeface
					.create(Typeface.DEFAULT, Typeface.ITALIC));
			SpannableString sStr = new SpannableString("Tap here");
			sStr.setSpan(new UnderlineSpan(), 0, sStr.length(), 0);
			tvTapHere.setText(sStr);
			LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.BELOW, 1);
			lp2.addRule(RelativeLayout.RIGHT_OF, 2);
			layout.addView(tvTapHere, lp2);
			// Opens an e-mail composer through Tools.sendEmail. The subject is the app name and
			// the body is a share message ending in the market URL. The activity field is read at
			// tap time, so setActivity may come after creation.
			tvTapHere.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.sendEmail(
							null,
							context.getString(com.synerex.mdcdialog.R.string.app_name),
							"LiveMediaPlayer - "
									+ context
											.getString(R.string.txt_share_app)
									+ "\n" + ServerConfig.marketUrl, activity);
				}
			});

			// ----------------------------------------------------------------------------------------
			// ----------------------------------------------------------------------------------------
			builder.setView(layout);
			// AlertDialog buttons dismiss the dialog after their listener returns, so these
			// handlers only need to forward the event to the caller.
			builder.setPositiveButton(R.string.exit,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(Dialog.this, null);
						}
					});
			builder.setNegativeButton("More App",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null)
								onClickBtn.onClickNegativeBtn(Dialog.this, null);
						}
					});
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			break;
		// Plain message dialog. param must be a String, and OK only dismisses, ignoring any button
		// listener.
		case TYPE_INFO:
			builder.setMessage((String) param);
			builder.setTitle(R.string.infor);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			dialog = builder.create();
			break;
		// With a button listener set, both buttons forward to it; without one they just dismiss.
		// param must be the message String.
		case TYPE_CONFIRMATION:
			builder.setMessage((String) param);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.confirmation);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(Dialog.this, null);
							else
								dialog.dismiss();

						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null)
								onClickBtn.onClickNegativeBtn(Dialog.this, null);
							else
								dialog.dismiss();
						}
					});
			dialog = builder.create();

			break;
		// The "Not Now" button has a null listener, which in AlertDialog simply dismisses the
		// dialog.
		case TYPE_UPGRADE_PRO_VERSION:
			builder.setTitle(R.string.upgrade_pro_version);
			builder.setMessage(R.string.upgrade_pro_version_content);
			builder.setPositiveButton(R.string.upgrade,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(Dialog.this, null);
						}
					});
			builder.setNegativeButton("Not Now", null);
			dialog = builder.create();
			break;
		// Close follows the same rule as the confirmation type: it forwards to the button listener
		// when one is set and otherwise dismisses. param is the message String.
		case TYPE_ERROR:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(context.getString(R.string.error));
			builder.setMessage((String) param);
			builder.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(Dialog.this, null);
							else
								dialog.dismiss();

						}
					});
			dialog = builder.create();
			break;
		// Unlike most types, OK reports through onClickListener, with which set to
		// DialogInterface.BUTTON_POSITIVE (-1). Callers must therefore register setOnClickListener
		// rather than the button listener. Cancel only cancels.
		case TYPE_ERROR_DATE_TIME:
			builder.setTitle("Decryption failed");
			builder.setMessage("Unable to decrypt response from server. It could be caused by wrong Date & Time settings.\n\nWould you like to adjust Date & Time now?");
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (onClickListener != null)
								onClickListener.onClickListener(Dialog.this,
										which);
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		// Cancel cancels the dialog first and then notifies the negative callback, so the caller
		// sees the dialog already closing.
		case TYPE_SESSION_EXPIRED_AND_LOGIN_AGAIN:
			builder.setTitle("Error");
			builder.setMessage("Session expired. Please login again");
			builder.setPositiveButton("Login",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(Dialog.this, null);

						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							if (onClickBtn != null)
								onClickBtn.onClickNegativeBtn(Dialog.this, null);
						}
					});
			dialog = builder.create();
			break;

		// URL entry dialog. param, when non-null, must be a String and prefills the field.
		case TYPE_OPEN_STREAM:
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(R.string.open_stream);

			RelativeLayout rlOpenStream = new RelativeLayout(context);
			// The field is 40dp tall, and its text size is that height divided by 2.2. For
			// example, if dpToPixels(40) returns 80, the text size is (int)(80 / 2.2) = 36 px.
			int heightUrl = DisplayUtils.dpToPixels(40);
			int margin = DisplayUtils.dpToPixels(20);
			rlOpenStream.setPadding(margin, margin, margin, margin);
			// ------------------------------------------------------------------------------------------

			final EditText etUrl = new EditText(context);
			etUrl.setId(ID_URL);
			etUrl.setGravity(Gravity.CENTER_VERTICAL);
			etUrl.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etUrl.setSingleLine();
			etUrl.setTextColor(Color.WHITE);
			etUrl.setHint(R.string.enter_url);

			if (param != null)
			{
				etUrl.setText((String)param);
			}
			// ------------------------------------------------------------------------------------------
			DisplayUtils
					.setTextSizeForView(etUrl, (int) (heightUrl / 2.2f));
			DisplayUtils.setSoftKeyboardForView(context, etUrl, false);
			LayoutParams lpOpenStream = new LayoutParams(
					LayoutParams.MATCH_PARENT, heightUrl);
			lpOpenStream.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlOpenStream.addView(etUrl, lpOpenStream);
			// hint listing the supported formats
			TextView tvHelp = new TextView(context);

			tvHelp.setId(ID_TEXT_HELP);
			tvHelp.setTypeface(Typeface
					.create(Typeface.SANS_SERIF, Typeface.ITALIC));
			tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtils.dpToPixels(17));
			tvHelp.setTextColor(0xffc0bfbf);
			tvHelp.setGravity(Gravity.CENTER);
			tvHelp.setText(R.string.format_support);
			LayoutParams lpOpenStream1 = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpOpenStream1.topMargin = margin / 2;
			lpOpenStream1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The help text sits below the field by way of ID_URL, with half the outer margin
			// (10dp) between them.
			lpOpenStream1.addRule(RelativeLayout.BELOW, ID_URL);
			rlOpenStream.addView(tvHelp, lpOpenStream1);
			// The relative layout is wrapped in a scroll view so the content can scroll if it is
			// taller than the space the dialog gets.
			ScrollView scroll = new ScrollView(context);
			scroll.setVerticalScrollBarEnabled(false);
			scroll.addView(rlOpenStream);
			builder.setView(scroll);
			// ------------------------------------------------------------------------------------------
			// Event builder set
			// ------------------------------------------------------------------------------------------
			builder.setPositiveButton("Open",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Only the exact empty string is rejected. Otherwise the URL is saved
							// under a fixed shared-preference key and wrapped in a new CHANNEL_NEW
							// channel named "New Channel". The channel is played if the activity
							// is a MainActivity, then the keyboard is hidden and the dialog
							// dismissed.
							String url = etUrl.getText().toString();
							if (url.equals("")) {
								Toast.show(context, "Empty URL!", 0);
							} else {
								Tools.setSharedPreferences(context, "45", url);
								Channel channel = new Channel();
								channel.setType(Channel.CHANNEL_NEW);
								channel.setUrl(url);
								channel.setName("New Channel");

								if (activity instanceof MainActivity)
									((MainActivity) activity).playWithChannel(channel);

								DisplayUtils
										.setSoftKeyboardForView(context,
												etUrl, false);
								Dialog.this.dismiss();
							}
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			// Hides the keyboard on every way of closing the dialog, including back presses and
			// Cancel, not only Open.
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					DisplayUtils.setSoftKeyboardForView(context, etUrl, false);
				}
			});
			break;
		// param must be an ArrayList whose element 0 is the Channel and whose remaining elements
		// are Items, one menu row each. This type uses a plain Dialog with a transparent style and
		// is shown inside addView, so it is visible as soon as the constructor returns.
		case TYPE_CHANNEL_MENU:
			dialog = new android.app.Dialog(context, R.style.DialogTransparent);
			padding = DisplayUtils.dpToPixels(10);
			final ArrayList<Object> params = (ArrayList<Object>) param;
			final Channel channelMenu = (Channel) params.get(0);
			// subList is a view over params, not a copy, so the rows use the same Item objects the
			// caller passed in.
			List<Object> comments = params.subList(1, params.size());

			RelativeLayout layoutMenu = new RelativeLayout(context);
			layoutMenu.setBackgroundResource(R.drawable.bg_menu_channel);

			TextView tvHeader = new TextView(context);

			tvHeader.setGravity(Gravity.CENTER);
			tvHeader.setTextColor(Color.WHITE);
			tvHeader.setText(channelMenu.getName());

			tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtils.dpToPixels(20));
			tvHeader.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0,
					0xff257897);
			tvHeader.setTypeface(Typeface.DEFAULT_BOLD);
			tvHeader.setSingleLine();
			// Marquee ellipsizing scrolls only while the view is selected, which is why
			// setSelected(true) follows.
			tvHeader.setEllipsize(TruncateAt.MARQUEE);
			tvHeader.setSelected(true);

			tvHeader.setPadding(padding, 0, padding, 0);
			tvHeader.setId(1);
			RelativeLayout.LayoutParams lbMenu = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					DisplayUtils.dpToPixels(60));
			layoutMenu.addView(tvHeader, lbMenu);
			// ------------------------------------------------------------------------

			for (int i = 0; i < comments.size(); i++)

			{
				Item item = (Item) comments.get(i);
				MenuChannelRow menuRow = new MenuChannelRow(context,
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				menuRow.update(item);
				// Rows are chained by ID. Row i gets id i+2 and lies below id i+1, so row 0 (id 2)
				// sits under the header (id 1), row 1 (id 3) sits under row 0, and so on.
				menuRow.setId(i + 2);
				menuRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)

					{
						// Passes the channel and the clicked row's tag, cast to Item, to
						// MainActivity.onChannelClickDone. The dialog closes even when activity is
						// not a MainActivity.
						if (activity instanceof MainActivity)
							((MainActivity) activity).onChannelClickDone(
									channelMenu, (Item) v.getTag());
						dialog.dismiss();
					}
				});
				RelativeLayout.LayoutParams lbMenu1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lbMenu1.addRule(RelativeLayout.BELOW, i + 1);
				layoutMenu.addView(menuRow, lbMenu1);
			
			}
			
			ScrollView scrollMenu = new ScrollView(context);
			scrollMenu.setVerticalScrollBarEnabled(false);
			scrollMenu.addView(layoutMenu);

			dialog.setContentView(scrollMenu);
			// Centers the window and fixes its width at 300dp. The attributes are written back
			// with setAttributes so the window applies the change.
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			WindowManager.LayoutParams lpx = dialog.getWindow().getAttributes();
			lpx.width = DisplayUtils.dpToPixels(300);
			
			dialog.getWindow().setAttributes(lpx);

			dialog.show();

			break;
		// param must be a Channel. Its fields are joined into one bulleted text block, which is
		// selectable on API 11 and above, where setTextIsSelectable exists.
		case TYPE_STREAM_INFO:
			Channel channel2 = (Channel) param;
			builder.setTitle(channel2.getName());
			builder.setIcon(R.drawable.ic_launcher);
			String contentStreamInfo = " * Name : " + channel2.getName()
					+ "\n * Stream Code : " + channel2.getCode()
					+ "\n * Language : " + channel2.getLanguage()
					+ "\n * Description : " + channel2.getDescription()
					+ "\n * Likes : " + channel2.getLikeCount()
					+ "\n * Views : " + channel2.getViewByAll()
					+ "\n * Creator : " + channel2.getUserName()
					+ "\n * Last Online : " + channel2.getLastOnline()
					+ "\n * Link :\n" + channel2.getDisplayUrl();
			ScrollView layoutStreamInfo = new ScrollView(context);
			layoutStreamInfo.setVerticalScrollBarEnabled(false);
			TextView textViewStreamInfo = new TextView(context);
			if (Device.apiLevel >= 11)
				textViewStreamInfo.setTextIsSelectable(true);
			int paddingStreamInfo = DisplayUtils.dpToPixels(10);
			textViewStreamInfo.setPadding(paddingStreamInfo * 2,
					paddingStreamInfo, paddingStreamInfo * 2,
					paddingStreamInfo);
			textViewStreamInfo
					.setTextAppearance(
							context,
							android.R.style.TextAppearance_DeviceDefault_Medium);
			textViewStreamInfo.setText(contentStreamInfo);
			android.widget.RelativeLayout.LayoutParams lpStreamInfo = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutStreamInfo.addView(textViewStreamInfo, lpStreamInfo);
			builder.setView(layoutStreamInfo);
			builder.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case TYPE_PROVERSION_INFO:
			// Customer type 3 shows the single-device text. Any other type shows the active-device
			// count followed by the five-device note.
			ProVersionInfo infoPro = (ProVersionInfo) param;
			builder.setTitle("Pro Version Infomation");
			builder.setIcon(R.drawable.ic_launcher);
			String maxActivedDevice = "";
			if (infoPro.getCustomerType() == 3) {
				maxActivedDevice = "Only this device is activated";
			} else
				maxActivedDevice = infoPro.getActiveDevice()
						+ " (up to 5 devices can be activated)";
			String contentProInfo = " * Purchased Date : "
					+ infoPro.getPurchaseDate() + "\n * Expired Date : "
					+ infoPro.getExpiredDate() + "\n * Purchased Method : "
					+ infoPro.getPurchaseMethod() + "\n * Purchased Info : "
					+ infoPro.getPurchaseInfo() + "\n * Activated Devices : "
					+ maxActivedDevice;
			ScrollView layoutProInfo = new ScrollView(context);
			layoutProInfo.setVerticalScrollBarEnabled(false);
			TextView textViewProInfo = new TextView(context);
			if (Device.apiLevel >= 11)
				textViewProInfo.setTextIsSelectable(true);
			int paddingProInfo = DisplayUtils.dpToPixels(10);
			textViewProInfo.setPadding(paddingProInfo * 2, paddingProInfo,
					paddingProInfo * 2, paddingProInfo);
			textViewProInfo
					.setTextAppearance(
							context,
							android.R.style.TextAppearance_DeviceDefault_Medium);
			textViewProInfo.setText(contentProInfo);
			android.widget.RelativeLayout.LayoutParams lpProInfo = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutProInfo.addView(textViewProInfo, lpProInfo);
			builder.setView(layoutProInfo);
			builder.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case TYPE_LOCAL_VIDEO_MENU:
			// The Channel check means a wrong payload leaves the dialog null and nothing is shown.
			// The clicked row index from R.array.menu_local_video goes to onClickListener.
			if (param instanceof Channel) {
				Channel localChannel = (Channel) param;
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(localChannel.getName());
				int itemsLocal = R.array.menu_local_video;
				DialogInterface.OnClickListener handlerLocal = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onClickListener != null)
							onClickListener.onClickListener(Dialog.this, which);
					}
				};
				builder.setItems(itemsLocal, handlerLocal);
				dialog = builder.create();

			}
			break;
		case TYPE_RENAME_VIDEO:
			// The field is prefilled with the channel name, focused and fully selected, so typing
			// replaces the old name. Each text change lets CustomEditText update its clear button.
			if (param instanceof Channel) {
				final Channel channelLocal = (Channel) param;
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(R.string.rename);
				RelativeLayout rlRenameFile = new RelativeLayout(context);
				int heightUrlLocal = DisplayUtils.dpToPixels(40);
				int marginLocal = DisplayUtils.dpToPixels(20);
				DisplayUtils.dpToPixels(5);
				rlRenameFile.setPadding(marginLocal, marginLocal, marginLocal,
						marginLocal);
				// ------------------------------------------------------------------------------------------

				final CustomEditText etName = new CustomEditText(context, -1,
						heightUrlLocal, false, heightUrlLocal / 2);
				etName.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						etName.handleClearButton();

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				etName.setBackgroundResource(R.drawable.bg_edit_text_dark_active);
				etName.setId(ID_URL);
				etName.setGravity(Gravity.CENTER_VERTICAL);
				etName.setImeOptions(EditorInfo.IME_ACTION_DONE);
				etName.setSingleLine();
				etName.setTextColor(Color.WHITE);
				etName.setHint("Name");
				// ------------------------------------------------------------------------------------------

				DisplayUtils.setTextSizeForView(etName,
						(int) (heightUrlLocal / 2.2f));
				DisplayUtils.setSoftKeyboardForView(context, etName, false);
				LayoutParams lpLocal = new LayoutParams(
						LayoutParams.MATCH_PARENT, heightUrlLocal);
				lpLocal.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rlRenameFile.addView(etName, lpLocal);

				etName.setText(channelLocal.getName());
				etName.requestFocus();
				etName.selectAll();
				// ----------------------------------------------------------------------------------------------------
				ScrollView scrollLocal = new ScrollView(context);
				scrollLocal.setVerticalScrollBarEnabled(false);
				scrollLocal.addView(rlRenameFile);
				builder.setView(scrollLocal);
				// ----------------------------------------------------------------------------------------------------

				builder.setPositiveButton("Rename",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Hands the name as typed, with no trimming or empty check, to the
								// positive callback, then hides the keyboard. AlertDialog itself
								// dismisses the dialog.
								if (onClickBtn != null)
									onClickBtn.onClickPositiveBtn(Dialog.this,
											etName.getText().toString());
								DisplayUtils.setSoftKeyboardForView(context,
										etName, false);
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DisplayUtils.setSoftKeyboardForView(context,
										etName, false);
							}
						});
				dialog = builder.create();

				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						DisplayUtils.setSoftKeyboardForView(context, etName,
								false);
					}
				});

			}
			break;

		// Promo code entry. Letters are forced to upper case and suggestions are turned off.
		// Either the keyboard's Done action or the Upgrade button passes the text to the positive
		// callback.
		case TYPE_UPGRADE_PROMO_CODE:
			builder.setTitle("Upgrade Pro Version");
			builder.setIcon(R.drawable.ic_launcher);
			RelativeLayout rlUpgrade = new RelativeLayout(context);
			int paddingPromo = DisplayUtils.dpToPixels(10);
			rlUpgrade.setPadding(paddingPromo, paddingPromo, paddingPromo,
					paddingPromo);
			final int PROMO_CODE_ID = 1001;

			final EditText code = new EditText(context);
			code.setId(PROMO_CODE_ID);
			code.setGravity(Gravity.CENTER);
			code.setHint("Enter Code");
			code.setSelection(0);
			code.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			code.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
			code.setImeOptions(EditorInfo.IME_ACTION_DONE);
			code.setSingleLine(true);
			code.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Deletions skip formatting; without this, backspacing from "ABCD-" to "ABCD"
					// would put the dash straight back. Typing the 4th character gives "ABCD",
					// which becomes "ABCD-". The setText call re-enters here with before 4 and
					// count 5, and length 5 matches no rule, so it does not loop.
					if (before > count)
						return;
					String str = s.toString();
					int len = str.length();
					// insert a dash after every group of four characters
					if (len == 4 || len == 9 || len == 14 || len == 19) {
						str += "-";
						code.setText(str);
						code.setSelection(str.length());
					}
					else if(len>=25)
					{
						// A full code is five groups of four plus four dashes, 24 characters. A
						// 25th character is cut off, and the re-entry this triggers (before 25,
						// count 24) is skipped by the deletion check.
						str = str.substring(0,24);
						code.setText(str);
						code.setSelection(str.length());
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			code.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Done submits and dismisses explicitly, because a keyboard action is not a
					// dialog button. Returning true consumes every editor action, including
					// actions other than Done.
					if (actionId == EditorInfo.IME_ACTION_DONE && onClickBtn != null) {
						onClickBtn.onClickPositiveBtn(Dialog.this,
								code.getText().toString());
						Dialog.this.dismiss();
					}
					return true;
				}
			});
			// ------------------------------------------------------------------------------------------

			LayoutParams lpPromo = new LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(40));
			rlUpgrade.addView(code, lpPromo);
			TextView tvNote = new TextView(context);
			tvNote.setText(R.string.txt_confirm_upgrade);
			tvNote.setTextColor(Color.WHITE);
			tvNote.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtils.dpToPixels(16));
			tvNote.setGravity(Gravity.CENTER);
			LayoutParams lpPromo1 = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpPromo1.topMargin = DisplayUtils.dpToPixels(10);
			lpPromo1.addRule(RelativeLayout.BELOW, code.getId());
			rlUpgrade.addView(tvNote, lpPromo1);

			ScrollView scrollPromo = new ScrollView(context);
			scrollPromo.setVerticalScrollBarEnabled(false);
			scrollPromo.addView(rlUpgrade);

			builder.setView(scrollPromo);
			builder.setPositiveButton(R.string.upgrade,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DisplayUtils.setSoftKeyboardForView(context, code,
									false);
							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(Dialog.this, code
										.getText().toString());
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			dialog = builder.create();

			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					DisplayUtils.setSoftKeyboardForView(context, code, false);
				}
			});

			break;
		// Welcome text with the app name formatted in, a "Tap here" link, and a right-aligned team
		// line. The link dismisses the dialog and then asks MainActivity to show the user guide.
		// Of the two setView calls on the builder, the later one with the scroll wrapper is the
		// one the dialog uses.
		case TYPE_GREETING:
			builder.setTitle("Welcome");

			builder.setIcon(R.drawable.ic_mdc);
			int ID_GREETING = 1;
			int ID_USER_GUIDE = 2;
			int ID_USER_GUIDE_BTN = 3;
			int paddingGreeting = DisplayUtils.dpToPixels(10);
			RelativeLayout layoutGreeting = new RelativeLayout(context);
			layoutGreeting.setPadding(paddingGreeting * 2, paddingGreeting,
					paddingGreeting * 2, paddingGreeting);

			// ------------------------------------------------------------------------------------------
			TextView textViewGreeting = new TextView(context);
			textViewGreeting.setTextAppearance(context,
					android.R.style.TextAppearance_DeviceDefault_Medium);
			String contentGreeting = String.format(
					context.getString(R.string.greeting),
					context.getString(com.synerex.mdcdialog.R.string.app_name));

			textViewGreeting.setText(contentGreeting);
			textViewGreeting.setId(ID_GREETING);
			android.widget.RelativeLayout.LayoutParams lpGreeting = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutGreeting.addView(textViewGreeting, lpGreeting);
			builder.setView(layoutGreeting);

			// ------------------------------------------------------------------------------------------
			TextView tvUserGuide = new TextView(context);
			tvUserGuide.setId(ID_USER_GUIDE);
			tvUserGuide
					.setTextAppearance(
							context,
							android.R.style.TextAppearance_DeviceDefault_Medium);
			tvUserGuide.setText("For Quick Help : ");
			android.widget.RelativeLayout.LayoutParams lpGreeting1 = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The guide label sits below the greeting. The link sits below the greeting and right
			// of the label, and the team line sits below the link, aligned right.
			lpGreeting1.addRule(RelativeLayout.BELOW, ID_GREETING);
			layoutGreeting.addView(tvUserGuide, lpGreeting1);

			TextView bUserGuide = new TextView(context);
			bUserGuide.setId(ID_USER_GUIDE_BTN);
			bUserGuide
					.setTextAppearance(
							context,
							android.R.style.TextAppearance_DeviceDefault_Medium);
			bUserGuide.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.ITALIC));
			SpannableString sStrGreeting = new SpannableString("Tap here");
			sStrGreeting.setSpan(new UnderlineSpan(), 0, sStrGreeting.length(),
					0);
			bUserGuide.setText(sStrGreeting);
			bUserGuide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if(activity instanceof MainActivity)
						((MainActivity)activity).showUserGuide();
					
				}
			});
			bUserGuide.setTextColor(0xff317dd4);
			android.widget.RelativeLayout.LayoutParams lpGreeting2 = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpGreeting2.addRule(RelativeLayout.BELOW, ID_GREETING);
			lpGreeting2.addRule(RelativeLayout.RIGHT_OF, ID_USER_GUIDE);
			layoutGreeting.addView(bUserGuide, lpGreeting2);

			TextView tvDeveloperTeam = new TextView(context);
			tvDeveloperTeam
					.setTextAppearance(
							context,
							android.R.style.TextAppearance_DeviceDefault_Medium);
			tvDeveloperTeam.setText(R.string.developer_team);
			android.widget.RelativeLayout.LayoutParams lpGreeting3 = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpGreeting3.addRule(RelativeLayout.BELOW, ID_USER_GUIDE_BTN);
			lpGreeting3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutGreeting.addView(tvDeveloperTeam, lpGreeting3);
			ScrollView scrollGreeting = new ScrollView(context);
			scrollGreeting.setVerticalScrollBarEnabled(false);
			scrollGreeting.addView(layoutGreeting);

			builder.setView(scrollGreeting);

			builder.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		// Loads the page at Constants.PATH_TERM_AND_CONDITION into a WebView shown as the dialog
		// body.
		case TYPE_TERM_AND_CONDITION:
			builder.setTitle("Terms and Conditions");
			builder.setIcon(R.drawable.ic_mdc);
			WebView web = new WebView(context);
			web.getSettings().setDefaultTextEncodingName("utf-8");
			web.loadUrl(Constants.PATH_TERM_AND_CONDITION);

			builder.setView(web);
			builder.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;

		case TYPE_MENU_CHANNEL_SEARCH:
			// Fixed three-item menu. The clicked index (0 Play, 1 Preview, 2 Properties) goes to
			// onClickListener. A payload that is not a Channel leaves the dialog null.
			if (param instanceof Channel) {
				Channel searchChannel = (Channel) param;
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(searchChannel.getName());
				String[] items = new String[3];
				items[0] = "Play";
				items[1] = "Preview this stream";
				items[2] = "Properties";
				DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onClickListener != null)
							onClickListener.onClickListener(Dialog.this, which);
					}
				};
				builder.setItems(items, handler);
				dialog = builder.create();
			}
			break;
		case TYPE_ADD_OR_UPDATE_CHANNEL:
			// param must be a String array of choices. The one-element list records the checked
			// index, because an anonymous listener can only capture effectively final locals. It
			// starts at 0 to match the preselected row, and the list itself is what the positive
			// callback receives.
			String[] itemsUpdate = (String[]) param;
			final ArrayList<Integer> paramUpdateChannel = new ArrayList<Integer>();
			paramUpdateChannel.add(0);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("Add/Update a stream");
			DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					paramUpdateChannel.set(0, which);
				}
			};
			builder.setSingleChoiceItems(itemsUpdate, 0, handler);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(Dialog.this,
										paramUpdateChannel);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog = builder.create();
			break;
		case TYPE_SELECT_STREAM_TO_BROADCAST:
			// Row 0 is "Add new broadcast" and row i+1 is channel i. With two channels the list
			// has three rows: choosing row 2 passes channels.get(1), and row 0 passes null. A null
			// list gives only the add row.
			final ArrayList<Channel> channels = (ArrayList<Channel>) param;
			int size = 0;
			if (channels != null)
				size = channels.size();
			String[] itemsBroadcast = new String[size + 1];
			itemsBroadcast[0] = "Add new broadcast";
			for (int i = 0; i < size; i++)
				itemsBroadcast[i + 1] = channels.get(i).getName();
			final ArrayList<Integer> paramBroadCast = new ArrayList<Integer>();
			paramBroadCast.add(0);

			builder.setTitle("Select a stream to broadcast");
			handler = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					paramBroadCast.set(0, which);
				}
			};
			builder.setSingleChoiceItems(itemsBroadcast, 0, handler);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null) {
								int index = paramBroadCast.get(0);

								if (index == 0)
									onClickBtn.onClickPositiveBtn(
											Dialog.this, null);
								else if (index > 0)
									onClickBtn.onClickPositiveBtn(
											Dialog.this,
											channels.get(index - 1));
							}
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog = builder.create();
			break;
		case TYPE_INFO_HTML:
			// param must be a String array of at least five entries: title, HTML body, button
			// text, button link and title image URL. A null title falls back to the info string
			// and a null image to the launcher icon. A null button text or link means no link
			// button is added.
			String[] paramHTML = (String[]) param;
			final String title = paramHTML[0];
			final String text = paramHTML[1];
			final String bTitle = paramHTML[2];
			final String bLink = paramHTML[3];
			final String titleImgUrl = paramHTML[4];

			// The cast requires the context to be a ContextThemeWrapper, otherwise a
			// ClassCastException is thrown before any view exists.
			LayoutInflater inflater = (LayoutInflater) ((ContextThemeWrapper) context)
					.getBaseContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout lTitle = (LinearLayout) inflater.inflate(
					R.layout.title_message, null);
			final ImageView ivTitle = (ImageView) lTitle
					.findViewById(R.id.iv_title);
			final TextView tvTitle = (TextView) lTitle.findViewById(R.id.tv_title);

			builder.setCustomTitle(lTitle);
			if (title != null)
				tvTitle.setText(title);
			else
				tvTitle.setText(R.string.infor);
			if (titleImgUrl != null)
				UrlImageViewHelper.setUrlDrawable(ivTitle, titleImgUrl);
			else
				ivTitle.setImageResource(R.drawable.ic_launcher);

			WebView infoLayout = new WebView(context);
			// A background color of 0 is fully transparent, so the dialog's own background shows
			// behind the HTML.
			infoLayout.setBackgroundColor(0);

			infoLayout.getSettings().setDefaultTextEncodingName("utf-8");
			infoLayout.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
			builder.setView(infoLayout);
			if (bTitle != null && bLink != null)
				builder.setPositiveButton(bTitle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Tools.openWeb(activity, bLink);
							}
						});
			builder.setNegativeButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case TYPE_MENU_LIST:
			if (param instanceof Channel) {

				Channel channel = (Channel) param;
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(channel.getName());

				// The owner's menu replaces the favorites menu only when a user is logged in and
				// owns the channel. The tapped index goes to onClickListener.
				int items = R.array.menu_fav_channel;
				if (User.user != null
						&& channel.getUserId() == User.user.getUserId())
					items = R.array.menu_user_channel;

				DialogInterface.OnClickListener handler2 = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onClickListener != null)
							onClickListener.onClickListener(Dialog.this, which);
					}
				};
				builder.setItems(items, handler2);
				dialog = builder.create();
			}
			break;
		// param is the title String. The message box is multi-line, 100dp tall, with text starting
		// at the top. Send hides the keyboard and passes the text to the positive callback with
		// null in place of the dialog argument.
		case TYPE_SEND_MESSAGE:
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle((String) param);
			padding = DisplayUtils.dpToPixels(10);
			RelativeLayout rlSendMessage = new RelativeLayout(context);
			rlSendMessage.setPadding(padding, padding, padding, padding);

			// ------------------------------------------------------------------------------------------

			final EditText etMessage = new EditText(context);
			etMessage.setId(ID_URL);
			etMessage.setGravity(Gravity.TOP);
			etMessage.setSingleLine(false);
			etMessage.setTextColor(Color.WHITE);
			etMessage.setHint("Enter Message");
			etMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtils.dpToPixels(15));
			// ------------------------------------------------------------------------------------------
			LayoutParams lpSendMessage = new LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(100));
			rlSendMessage.addView(etMessage, lpSendMessage);

			ScrollView scrollSendMessage = new ScrollView(context);
			scrollSendMessage.setVerticalScrollBarEnabled(false);
			scrollSendMessage.addView(rlSendMessage);
			builder.setView(scrollSendMessage);
			builder.setPositiveButton("Send",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DisplayUtils.setSoftKeyboardForView(context,
									etMessage, false);
							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(null, etMessage
										.getText().toString());

						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			dialog = builder.create();

			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					DisplayUtils.setSoftKeyboardForView(context, etMessage,
							false);
				}
			});
			break;
		case TYPE_ENTER_PASSWORD:
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(context.getString(R.string.dencrypt_url_dialog_title));
			// param must be a Channel; its user name is embedded in the guide text below.
			final Channel channelOpen = (Channel) param;
			View contentLayout = LayoutInflater.from(context).inflate(R.layout.dialog_enter_password, null);
			final EditText etPassword = (EditText) contentLayout.findViewById(R.id.et_password);
			TextView tvMessage = (TextView) contentLayout.findViewById(R.id.tv_message);
			String message = context.getString(R.string.enter_password_guide);
			CharSequence sequence = Html.fromHtml(message + "<br/>Or <u>message to \"" + channelOpen.getUserName() + "\"</u> for more info.");
			SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
			// make the underlined part clickable
			UnderlineSpan[] underlines = strBuilder.getSpans(0, strBuilder.length(), UnderlineSpan.class);
			// fromHtml turned the <u> part into an UnderlineSpan. A ClickableSpan is added over
			// the same range with the same flags, so tapping that text calls onClickNeutralBtn
			// while the underline stays. The LinkMovementMethod set afterwards is required for the
			// tap to register.
			for (UnderlineSpan span : underlines) {
				int start = strBuilder.getSpanStart(span);
				int end = strBuilder.getSpanEnd(span);
				int flags = strBuilder.getSpanFlags(span);
				ClickableSpan myActivityLauncher = new ClickableSpan() {
					@Override
					public void onClick(View view) {
						if (onClickBtn != null)
							onClickBtn.onClickNeutralBtn(Dialog.this, null);
					}
				};
				strBuilder.setSpan(myActivityLauncher, start, end, flags);
			}
			tvMessage.setText(strBuilder);
			tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

			builder.setView(contentLayout);

			builder.setPositiveButton(context.getString(R.string.decrypt), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// An empty password shows a toast, but the button still closes the dialog, as
					// AlertDialog buttons do. A non-empty password goes to the positive callback.
					String password = etPassword.getText().toString();
					if (TextUtils.isEmpty(password))
						Toast.show(context, context.getString(R.string.please_correct_password), 0);
					else {
						if (onClickBtn != null)
							onClickBtn.onClickPositiveBtn(Dialog.this, password);
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);

			dialog = builder.create();
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DisplayUtils.setSoftKeyboardForView(context, etPassword, false);
				}
			});

			break;
		case TYPE_RATING:
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(context.getString(R.string.rate_channel));
			// param must be a Channel, and User.user must be set, because both server calls read
			// its user id.
			final Channel channelRating = (Channel) param;

			View contentLayoutRating = LayoutInflater.from(context).inflate(R.layout.dialog_rating_channel, null);

			final EditText etComment = (EditText) contentLayoutRating.findViewById(R.id.et_rating_comment);
			final RatingBar rbRating = (RatingBar) contentLayoutRating.findViewById(R.id.rb_rating_channel);

			final ProgressBar pbLoading = (ProgressBar) contentLayoutRating.findViewById(R.id.pb_loading);
			// The spinner shows from creation until the previous-rating lookup below completes.
			pbLoading.setIndeterminate(true);
			pbLoading.setVisibility(View.VISIBLE);


			builder.setView(contentLayoutRating);

			builder.setPositiveButton(context.getString(R.string.rate), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The comment and stars are read at tap time, then rateChannel runs through
					// the project's AsyncTask. Whatever result reaches onComplete is forwarded to
					// the positive callback.
					final String comment = etComment.getText().toString();
					final float rating = rbRating.getRating();
					AsyncTask task = new AsyncTask(context);
					task.setRunImmediately(true);
					task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
						@Override
						public void onPreExucute(Object param) {

						}
					});
					task.setOnCompleteTaskListener(new setOnCompeteTask() {
						@Override
						public void onComplete(int command, MainActivity controller, Object result) {
							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(Dialog.this, result);
						}
					});
					task.start(null, new IAsyncTask.ITask() {
						@Override
						public Object executeTask(Object param) {
							return ServerManager.rateChannel(context, User.user.getUserId(), channelRating.getChannelId(), rating, comment);
						}
					});

				}
			});
			builder.setNegativeButton(R.string.cancel, null);

			dialog = builder.create();
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DisplayUtils.setSoftKeyboardForView(context, etComment, false);
				}
			});

			// load the user's previous rating for this channel
			AsyncTask task = new AsyncTask(context);
			// Starts inside the constructor, so the lookup begins as soon as the factory builds
			// the dialog. On completion the spinner hides. A Rating result sets the stars and,
			// when it has a comment, fills the field, moves the cursor to the end and opens the
			// keyboard. A String result goes to the positive callback instead.
			task.setRunImmediately(true);
			task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
				@Override
				public void onPreExucute(Object param) {
					Log.i("Start get previous comment");
				}
			});
			task.setOnCompleteTaskListener(new setOnCompeteTask() {
				@Override
				public void onComplete(int command, MainActivity controller, Object result) {
					pbLoading.setVisibility(View.GONE);
					if (result != null) {
						if (result instanceof Rating) {
							Rating rating = (Rating) result;
							if (rating.getComment() != null) {
								etComment.setText(rating.getComment());
								etComment.setSelection(rating.getComment().length());
								DisplayUtils.setSoftKeyboardForView(context, etComment, true);
							}
							rbRating.setRating(rating.getRating());
						}
						else {
							if(result instanceof String)
							if(onClickBtn!=null)
								onClickBtn.onClickPositiveBtn(Dialog.this, result);
						}
					}

				}
			});
			task.start(null, new IAsyncTask.ITask() {
				@Override
				public Object executeTask(Object param) {
					return ServerManager.getRating(context, User.user.getUserId(), channelRating.getChannelId());
				}
			});

			break;

		// Same as the confirmation type, but the second button is labeled login and neither button
		// dismisses explicitly. Both forward only when a button listener is set.
		case TYPE_CONFIRMATION_UPGRADE:
			builder.setMessage((String) param);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.confirmation);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null)
								onClickBtn.onClickPositiveBtn(Dialog.this, null);

						}
					});
			builder.setNegativeButton(R.string.login,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (onClickBtn != null)
								onClickBtn.onClickNegativeBtn(Dialog.this, null);

						}
					});
			dialog = builder.create();
			break;
		case TYPE_CONVERSATION:
			// The friend's nick name becomes the title only when non-empty. The single "Delete
			// Conversation" item reports index 0 to onClickListener. A wrong payload shows a toast
			// and leaves the dialog null.
			if (param instanceof Conversation) {
				Conversation conversation = (Conversation) param;
				if (!TextUtils.isEmpty(conversation.getFriend().getNickName()))
					builder.setTitle(conversation.getFriend().getNickName());
				DialogInterface.OnClickListener handler1 = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onClickListener != null)
							onClickListener.onClickListener(Dialog.this, which);
					}
				};
				String[] itemsDialog = new String[1];
				itemsDialog[0] = "Delete Conversation";
				builder.setItems(itemsDialog, handler1);
				dialog = builder.create();
			} else
				Toast.show(context, "Wrong data send to command", 0);
			break;
		case TYPE_MESSAGE:
			// The message text becomes the title, and the single delete item reports index 0 to
			// onClickListener. A wrong payload gets the same toast and a null dialog.
			if (param instanceof Message) {
				Message messageDelete = (Message) param;
				builder.setTitle(messageDelete.getMessage());
				DialogInterface.OnClickListener handler3 = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onClickListener != null)
							onClickListener.onClickListener(Dialog.this, which);
					}
				};
				String[] itemsDialog1 = new String[1];
				itemsDialog1[0] = "Delete Message";
				builder.setItems(itemsDialog1, handler3);
				dialog = builder.create();
			} else
				Toast.show(context, "Wrong data send to command", 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when addView built no dialog, for example for an unknown type or a rejected
	 * payload. For TYPE_CHANNEL_MENU this calls show on a dialog that is already showing.
	 */
	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Requires a built dialog; unlike showDialog and dismiss, it does no null check.
	 */
	public void setCanceledOnTouchOutside(boolean value) {
		dialog.setCanceledOnTouchOutside(value);
	}

	/**
	 * ----------------------------PUBLIC STATIC----------------------------------
	 * ------------------------------------
	 **/
	public static final int STYLE_SPINNER = 0;
	public static final int STYLE_HORIZONTAL = 1;
	/**
	 * View IDs for the open-stream layout rules. ID_URL is also given to the rename and message
	 * fields.
	 */
	private static final int ID_URL = 1;
	private static final int ID_TEXT_HELP = 2;

	/**
	 * Creates the wrapper, which builds the dialog, then shows it and records it as customDialog.
	 * Listeners and the activity are attached to the returned object afterwards.
	 */
	public static Dialog showDialog(Context context, int type, Object param) {
		customDialog = new Dialog(context, type, param);
		customDialog.showDialog();
		return customDialog;
	}

	/**
	 * The title and the icon are applied to the already created dialog.
	 */
	public static Dialog showDialog(Context context, int type, Object param,
			String title, int iconId) {
		// The title set here replaces whatever addView chose, and it also applies to the channel
		// menu's plain Dialog. The icon is applied only to AlertDialogs, and only when iconId is
		// not -1.
		customDialog = new Dialog(context, type, param);
		if (customDialog.dialog != null)
			customDialog.dialog.setTitle(title);
		if (customDialog.dialog instanceof AlertDialog && iconId != -1)
			((AlertDialog) customDialog.dialog).setIcon(iconId);
		customDialog.showDialog();
		return customDialog;
	}

	/**
	 * Dismisses only the wrapper from the latest static showDialog; earlier ones stay open. The
	 * reference is kept after dismissal.
	 */
	public static void dismissDialog() {
		if (customDialog != null)
			customDialog.dismiss();
	}

}
