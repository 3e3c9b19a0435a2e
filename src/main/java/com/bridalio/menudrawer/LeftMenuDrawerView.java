/*
 * Builds the left drawer as a ViewFlipper whose first child is the menu list, topped by the user's
 * name and the login and settings buttons. The settings and pro-version pages are added as further
 * children the first time each opens, and back returns to the first child. The menu rows are
 * rebuilt by update() from the login state. Row taps go to the IMenuDrawer listener, except item
 * 27, which opens the pro page here. The settings page reads current values from Global,
 * SubtitleManager, ThemeManager and shared preferences, and hands each change to the ISetting
 * callback.
 */
package com.bridalio.menudrawer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.ISetting;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ThemeManager;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Tools;
import com.bridalio.view.layout.MessagesLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Left-hand drawer: the user's name with the login and settings buttons on top of the menu list,
 * the settings page and the pro version page (item 27). A menu row goes to the IMenuDrawer
 * listener with its Item; a setting changed goes to the ISetting callback.
 */
public class LeftMenuDrawerView extends RelativeLayout {
	/**
	 * Main text colour, opaque white in ARGB. COLOR_TEXT_SECOND is the dimmer grey used for
	 * headers and value lines.
	 */
	static final int COLOR_TEXT = 0xFFFFFFFF;
	static final int COLOR_TEXT_SECOND = 0xFFC0C0C0;
	/**
	 * Button background. COLOR_PRESSED is the pressed colour shared by buttons, menu rows, setting
	 * rows and the list selector.
	 */
	static final int COLOR_BUTTON = 0xFF3A3F47;
	static final int COLOR_PRESSED = 0xFF257897;
	public LeftMenuAdapter mAdapter;
	public ListView lvMenu;
	/** The settings page; null until first shown. */
	public SettingsLayout settingsLayout;
	/** The pro version page; null until first shown. */
	LinearLayout proVersionLayout;
	/**
	 * Child 0 is always lvMenu. The other pages are added when first opened, so their indexes
	 * depend on which page opened first; that is why they are looked up with indexOfChild.
	 */
	ViewFlipper flipper;
	TextView tvUserName, tvLogin;
	/**
	 * Used by the login button, the promo, PayPal and info buttons, and the brightness reading;
	 * replaced through setController.
	 */
	MainActivity controller;
	/**
	 * Receives every setting change. While it is null, a tap on a setting row does nothing.
	 */
	ISetting callbackSetting;
	/**
	 * While this is null, menu rows other than item 27 do nothing when tapped.
	 */
	IMenuDrawer.setOnItemClickListener onItemClick;

	public LeftMenuDrawerView(MainActivity activity, int width, int height) {
		super(activity);
		controller = activity;
		flipper = new ViewFlipper(activity);
		// The flipper takes the given width and fills the height.
		addView(flipper, new LayoutParams(width, LayoutParams.MATCH_PARENT));

		lvMenu = new ListView(activity);
		lvMenu.setDivider(null);
		lvMenu.setCacheColorHint(0);
		lvMenu.setSelector(DisplayUtils.createStateListColor(0x00000000, COLOR_PRESSED));
		// The header is added as not selectable, and click positions count it. That is why the
		// tapped row is read through parent.getItemAtPosition rather than from mAdapter.
		lvMenu.addHeaderView(createInfoLayout(activity), null, false);
		mAdapter = new LeftMenuAdapter(activity);
		lvMenu.setAdapter(mAdapter);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Item 27 is handled inside this drawer. Category rows are disabled by the
				// adapter, so taps on them never arrive here.
				if (item instanceof Item && ((Item) item).getId() == 27)
					showProVersion();
				else if (item instanceof Item && onItemClick != null)
					onItemClick.onItemMenuClick(LeftMenuDrawerView.this, item);
			}
		});
		flipper.addView(lvMenu);
		// Must come after createInfoLayout, because update() writes tvUserName and tvLogin.
		update();
	}

	public void setCallbackSetting(ISetting callback) {
		callbackSetting = callback;
	}

	public void setOnItemClickListener(IMenuDrawer.setOnItemClickListener listener) {
		onItemClick = listener;
	}

	public void setController(MainActivity controller) {
		this.controller = controller;
	}

	/**
	 * Header of the menu: the user's name (or guest), a login button while nobody is logged in,
	 * and the button of the settings page.
	 */
	private View createInfoLayout(Context context) {
		int padding = DisplayUtils.dpToPixels(10);
		LinearLayout info = new LinearLayout(context);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setPadding(padding * 2, padding * 2, padding * 2, padding);
		tvUserName = new TextView(context);
		tvUserName.setTextColor(COLOR_TEXT);
		tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tvUserName.setTypeface(Typeface.DEFAULT_BOLD);
		info.addView(tvUserName);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setPadding(0, padding, 0, 0);
		tvLogin = createButton(context, R.string.left_menu_login);
		tvLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.onLoginClickListener(v, null);
			}
		});
		// Width 0 with weight 1 shares the row equally between login and settings. When login is
		// GONE, the settings button takes the whole row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		lp.rightMargin = padding;
		buttons.addView(tvLogin, lp);
		TextView tvSettings = createButton(context, R.string.left_menu_settings);
		tvSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettings();
			}
		});
		buttons.addView(tvSettings, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		info.addView(buttons);
		return info;
	}

	/**
	 * Shared by the header buttons, the back rows and the pro page. The background switches to
	 * COLOR_PRESSED while the button is pressed.
	 */
	@SuppressWarnings("deprecation")
	static TextView createButton(Context context, int text) {
		int padding = DisplayUtils.dpToPixels(8);
		TextView button = new TextView(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(COLOR_TEXT);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		button.setPadding(padding, padding, padding, padding);
		button.setBackgroundDrawable(DisplayUtils.createStateListColor(COLOR_BUTTON, COLOR_PRESSED));
		return button;
	}

	/**
	 * Rebuilds the header and the rows after a login, logout or pro-version change.
	 */
	public void update() {
		tvUserName.setText(User.user != null ? User.user.getNickName()
				: getContext().getString(R.string.left_menu_guest));
		// The login button shows only while nobody is logged in.
		tvLogin.setVisibility(User.user == null ? VISIBLE : GONE);
		// A new row list is built each time, so the login or logout row always follows User.user.
		mAdapter.setItems(createItems());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The rows: the item ids are the ones MainActivity.onItemMenuClick handles.
	 */
	private List<Object> createItems() {
		Context context = getContext();
		ArrayList<Object> items = new ArrayList<Object>();
		// Category rows carry id -1 and serve as headers only; the adapter makes them unclickable.
		items.add(new Category(-1, context.getString(R.string.left_menu_streams)));
		items.add(new Item(7, context.getString(R.string.left_menu_player), 0));
		items.add(new Item(34, context.getString(R.string.left_menu_add_stream), 0));
		items.add(new Item(35, context.getString(R.string.left_menu_search_web), 0));
		items.add(new Item(32, context.getString(R.string.left_menu_manage_streams), 0));
		items.add(new Item(30, context.getString(R.string.left_menu_broadcast), 0));
		items.add(new Item(33, context.getString(R.string.left_menu_messages), 0));
		items.add(new Category(-1, context.getString(R.string.left_menu_account)));
		// Exactly one of login (1) or logout (18) appears, chosen by the login state.
		if (User.user == null)
			items.add(new Item(1, context.getString(R.string.left_menu_login), 0));
		else
			items.add(new Item(18, context.getString(R.string.left_menu_logout), 0));
		// Item 27 opens the pro page in this drawer instead of going to the listener.
		items.add(new Item(27, context.getString(R.string.left_menu_pro), 0));
		items.add(new Category(-1, context.getString(R.string.left_menu_share)));
		items.add(new Item(13, context.getString(R.string.left_menu_share_email), 0));
		items.add(new Item(16, context.getString(R.string.left_menu_share_facebook), 0));
		items.add(new Item(15, context.getString(R.string.left_menu_rate), 0));
		items.add(new Category(-1, context.getString(R.string.left_menu_more)));
		items.add(new Item(17, context.getString(R.string.left_menu_more_apps), 0));
		items.add(new Item(31, context.getString(R.string.left_menu_store), 0));
		items.add(new Item(19, context.getString(R.string.left_menu_forum), 0));
		items.add(new Item(23, context.getString(R.string.left_menu_facebook_page), 0));
		items.add(new Category(-1, context.getString(R.string.left_menu_help)));
		items.add(new Item(21, context.getString(R.string.left_menu_help_page), 0));
		items.add(new Item(22, context.getString(R.string.left_menu_user_guide), 0));
		items.add(new Item(14, context.getString(R.string.left_menu_feedback), 0));
		items.add(new Item(20, context.getString(R.string.left_menu_about), 0));
		return items;
	}

	/**
	 * The drawer opened: the login state, unread messages and settings may have changed.
	 */
	public void notifyMenuDrawerChange() {
		update();
		// The settings page exists only after it has been shown once; before that there is nothing
		// to refresh.
		if (settingsLayout != null)
			settingsLayout.notifyDatasetchange();
	}

	/**
	 * Back closes the settings or pro version page; true when it did.
	 */
	public boolean onBackPress() {
		// Any child other than the menu (the settings or pro page) counts as an open page.
		if (flipper.getDisplayedChild() != 0) {
			flipper.setDisplayedChild(0);
			return true;
		}
		return false;
	}

	/**
	 * Acts as a tap on the menu row with this id; nothing when no row has it.
	 */
	public void selectItem(int id) {
		// Only rows currently in the list can be selected. For example, logout (18) cannot be
		// selected while nobody is logged in, and login (1) cannot be selected while someone is.
		for (Object item : mAdapter.getItems()) {
			if (item instanceof Item && ((Item) item).getId() == id) {
				if (id == 27) {
					// the pro version page is in this drawer: open it there
					showProVersion();
					// showNavigationDrawer(Gravity.LEFT) brings the drawer into view, so the pro
					// page just shown can be seen.
					controller.showNavigationDrawer(Gravity.LEFT);
				} else if (onItemClick != null) {
					onItemClick.onItemMenuClick(this, item);
				}
				// Stops at the first match; each id appears once in createItems.
				return;
			}
		}
	}

	void showSettings() {
		// Created once and kept. Each later opening reuses it after refreshing its values.
		if (settingsLayout == null) {
			settingsLayout = new SettingsLayout(getContext());
			flipper.addView(settingsLayout);
		}
		settingsLayout.notifyDatasetchange();
		// The index is looked up because the pro page may have been added first.
		flipper.setDisplayedChild(flipper.indexOfChild(settingsLayout));
	}

	/**
	 * The pro version page (item 27): a back button, then for the free version the ways to
	 * upgrade (the store rows follow the vendor, as in MainActivity.RunShowUpgrading), and the
	 * info of a bought pro version.
	 */
	void showProVersion() {
		if (proVersionLayout == null) {
			proVersionLayout = new LinearLayout(getContext());
			proVersionLayout.setOrientation(LinearLayout.VERTICAL);
			flipper.addView(proVersionLayout);
		}
		Context context = getContext();
		int padding = DisplayUtils.dpToPixels(10);
		// The page is emptied and rebuilt on every opening, so its buttons follow the current
		// Global.proVersionState and Device.deviceVendor.
		proVersionLayout.removeAllViews();
		proVersionLayout.setPadding(padding * 2, 0, padding * 2, 0);
		TextView tvBack = createButton(context, R.string.left_menu_pro);
		tvBack.setText("\u2039  " + tvBack.getText());
		tvBack.setTypeface(Typeface.DEFAULT_BOLD);
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		proVersionLayout.addView(tvBack);
		// A proVersionState of 0 gets the upgrade buttons. Any other value shows only the back row
		// and the info button.
		if (Global.proVersionState == 0) {
			// Only "amazon", "google" or "mdc" add a store row. Every vendor then gets the key,
			// promo code and PayPal rows.
			if ("amazon".equals(Device.deviceVendor))
				addProButton(context, R.string.left_menu_amazon, 26);
			else if ("google".equals(Device.deviceVendor) || "mdc".equals(Device.deviceVendor))
				addProButton(context, R.string.left_menu_buy_key, 24);
			addProButton(context, R.string.left_menu_enter_key, 25);
			addProButton(context, R.string.left_menu_promo_code, 14);
			addProButton(context, R.string.left_menu_paypal, -1);
		}
		addProButton(context, R.string.left_menu_pro_info, -2);
		flipper.setDisplayedChild(flipper.indexOfChild(proVersionLayout));
	}

	/**
	 * id: a menu item for MainActivity.onItemMenuClick (24, 25, 26), the promo code dialog (14),
	 * PayPal (-1) or the pro version info (-2).
	 */
	private void addProButton(Context context, int text, final int id) {
		TextView button = createButton(context, text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On this page, 14 opens the promo code dialog, so it never reaches
				// onItemMenuClick from here, even though 14 is the feedback row in the menu list.
				if (id == 14) {
					Dialog.showDialog(controller, Dialog.TYPE_UPGRADE_PROMO_CODE, null)
							.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
								@Override
								public void onClickPositiveBtn(Dialog dialog, Object code) {
									controller.upgradeProVersionByPromoCode((String) code);
								}

								@Override
								public void onClickNeutralBtn(Dialog dialog, Object code) {
								}

								@Override
								public void onClickNegativeBtn(Dialog dialog, Object code) {
								}
							});
				} else if (id == -1) {
					controller.upgradeProVersionByPaypal();
				} else if (id == -2) {
					controller.getProVersionInfo();
				} else if (onItemClick != null) {
					// The listener gets a new Item carrying only its id (its title is null), so it
					// must act on the id alone.
					onItemClick.onItemMenuClick(LeftMenuDrawerView.this, new Item(id, null, 0));
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DisplayUtils.dpToPixels(10);
		proVersionLayout.addView(button, lp);
	}

	/**
	 * Rows of the menu list: Category headers and Item rows; the messages row tells the unread
	 * count.
	 */
	public static class LeftMenuAdapter extends BaseAdapter {
		Context context;
		/**
		 * setItems replaces this list outright, and getItems returns that same list.
		 */
		List<Object> items = new ArrayList<Object>();

		public LeftMenuAdapter(Context context) {
			this.context = context;
		}

		public List<Object> getItems() {
			return items;
		}

		void setItems(List<Object> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Some rows (the headers) are disabled, so this returns false and ListView asks
			// isEnabled for each row.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only Item rows are clickable; Category headers are not.
			return items.get(position) instanceof Item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int padding = DisplayUtils.dpToPixels(10);
			Object item = items.get(position);
			// A new TextView is made on every call instead of reusing convertView.
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			if (item instanceof Category) {
				tv.setText(((Category) item).getTitle());
				tv.setTextColor(COLOR_TEXT_SECOND);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setPadding(padding * 2, padding * 2, padding, padding / 2);
			} else {
				Item it = (Item) item;
				String title = it.getTitle();
				// Only row 33 (messages) shows the unread count, for example "title  (3)". With 0
				// unread it shows the plain title.
				int unread = it.getId() == 33 ? MessagesLayout.getMessageUnreadCount() : 0;
				tv.setText(unread > 0 ? title + "  (" + unread + ")" : title);
				tv.setTextColor(COLOR_TEXT);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setMinHeight(DisplayUtils.dpToPixels(44));
				tv.setPadding(padding * 3, 0, padding, 0);
			}
			return tv;
		}
	}

	/**
	 * The settings page: one row per setting, showing its value. A tap toggles a switch or opens
	 * the choices; the change goes to the ISetting callback, which applies and saves it.
	 */
	public class SettingsLayout extends ScrollView {
		/**
		 * Each key is both a row's index in R.array.setting_titles and its slot in tvValues and
		 * cbValues.
		 */
		static final int DECODING_TYPE = 0, DISABLE_VIDEO = 1, CONNECTION_TIMEOUT = 2,
				BRIGHTNESS = 3, RECORDING_FORMAT = 4, AUTOMATICALLY_LOGIN = 5, SUBTITLE = 6,
				SUBTITLE_FONT_COLOR = 7, SUBTITLE_FONT_SIZE = 8, SUBTITLE_DELAY = 9,
				SLEEP_TIMER = 10, ALARM = 11, THEME = 12;
		/**
		 * Connection timeout choices in seconds. A chosen index maps back to its value; for
		 * example, choice 2 gives 60.
		 */
		final int[] TIMEOUTS = { 15, 30, 60, 90, 120 };
		/**
		 * Subtitle delays in seconds, from -5 to 5; index 5 is 0.
		 */
		final int[] DELAYS = { -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5 };
		String[] titles;
		/**
		 * Only rows other than brightness get a value line, and only switch rows get a checkbox;
		 * all other slots stay null.
		 */
		TextView[] tvValues;
		CheckBox[] cbValues;
		SeekBar sbBrightness;
		/**
		 * Held only by this page, and false each time the page is created.
		 */
		boolean videoDisabled;

		SettingsLayout(Context context) {
			super(context);
			titles = context.getResources().getStringArray(R.array.setting_titles);
			tvValues = new TextView[titles.length];
			cbValues = new CheckBox[titles.length];
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			addView(content);

			int padding = DisplayUtils.dpToPixels(10);
			TextView tvBack = createButton(context, R.string.left_menu_settings);
			tvBack.setText("\u2039  " + tvBack.getText());
			tvBack.setGravity(Gravity.CENTER_VERTICAL);
			tvBack.setTypeface(Typeface.DEFAULT_BOLD);
			tvBack.setPadding(padding * 2, padding * 2, padding, padding * 2);
			tvBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPress();
				}
			});
			content.addView(tvBack);
			for (int key = 0; key < titles.length; key++) {
				content.addView(createRow(context, key));
			}
		}

		/**
		 * Switch rows show a checkbox and toggle on a tap. Every other row opens a choice dialog,
		 * except brightness, which has a seek bar.
		 */
		private boolean isSwitch(int key) {
			return key == DISABLE_VIDEO || key == AUTOMATICALLY_LOGIN || key == SUBTITLE
					|| key == SLEEP_TIMER || key == ALARM;
		}

		@SuppressWarnings("deprecation")
		private View createRow(Context context, final int key) {
			int padding = DisplayUtils.dpToPixels(10);
			RelativeLayout row = new RelativeLayout(context);
			row.setPadding(padding * 2, padding, padding, padding);
			row.setMinimumHeight(DisplayUtils.dpToPixels(52));
			row.setBackgroundDrawable(DisplayUtils.createStateListColor(0x00000000, COLOR_PRESSED));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			TextView tvTitle = new TextView(context);
			tvTitle.setText(titles[key]);
			tvTitle.setTextColor(COLOR_TEXT);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			texts.addView(tvTitle);
			if (key == BRIGHTNESS) {
				sbBrightness = new SeekBar(context);
				// Measured in percent of screen brightness, from 0 to 100; notifyDatasetchange
				// sets it from the window.
				sbBrightness.setMax(100);
				sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only drags by the user are reported, so the progress set by
						// notifyDatasetchange sends no change back.
						if (fromUser)
							callbackSetting.onSettingChangeBrightness(progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				texts.addView(sbBrightness, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				tvValues[key] = new TextView(context);
				tvValues[key].setTextColor(COLOR_TEXT_SECOND);
				tvValues[key].setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				tvValues[key].setVisibility(GONE);
				texts.addView(tvValues[key]);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			if (isSwitch(key)) {
				cbValues[key] = new CheckBox(context);
				// The id is key + 1 so it is never 0. A RelativeLayout rule of 0 means no anchor,
				// so the text block could not be placed LEFT_OF it.
				cbValues[key].setId(key + 1);
				// The checkbox ignores taps and only mirrors the state; the row's click makes the
				// change.
				cbValues[key].setClickable(false);
				cbValues[key].setFocusable(false);
				RelativeLayout.LayoutParams lpCheck = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lpCheck.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lpCheck.addRule(RelativeLayout.CENTER_VERTICAL);
				row.addView(cbValues[key], lpCheck);
				lp.addRule(RelativeLayout.LEFT_OF, key + 1);
			}
			row.addView(texts, lp);
			// Brightness changes only through its bar, so its row has no click listener.
			if (key != BRIGHTNESS) {
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onSettingClick(key);
					}
				});
			}
			return row;
		}

		private void onSettingClick(final int key) {
			if (callbackSetting == null)
				return;
			if (key == DISABLE_VIDEO) {
				videoDisabled = !videoDisabled;
				callbackSetting.onSettingDisableVideo(videoDisabled);
			} else if (key == AUTOMATICALLY_LOGIN) {
				// MainActivity saves the choice; the running value is kept here.
				Global.automaticallyLogin = !Global.automaticallyLogin;
				callbackSetting.onSettingChangeAutomaticallyLogin(Global.automaticallyLogin);
			} else if (key == SUBTITLE) {
				// The new value is not kept here; on refresh the checkbox re-reads
				// SubtitleManager.bSubtitle.
				callbackSetting.onSettingChangeSubtitle(!SubtitleManager.bSubtitle);
			} else if (key == SLEEP_TIMER) {
				// true asks for a time; the row is checked once the timer is set.
				callbackSetting.onSettingSleepTimer(!cbValues[SLEEP_TIMER].isChecked());
			} else if (key == ALARM) {
				// true leads to choosing a stream and its time; checked once it is scheduled.
				callbackSetting.onSettingAlarmChange(!cbValues[ALARM].isChecked());
			} else {
				// The dialog opens with the current value marked (from getChoice, where -1 marks
				// none). Picking a choice closes the dialog, applies the choice and refreshes the
				// page.
				new AlertDialog.Builder(getContext())
						.setTitle(titles[key])
						.setSingleChoiceItems(getChoices(key), getChoice(key), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								onChoice(key, which);
								notifyDatasetchange();
							}
						}).show();
			}
			// For switch rows this shows the change at once. For dialog rows it runs before any
			// choice is made, and again after one is picked.
			notifyDatasetchange();
		}

		private String[] getChoices(int key) {
			String[] choices;
			if (key == DECODING_TYPE) {
				return getResources().getStringArray(R.array.setting_decoding_types);
			} else if (key == RECORDING_FORMAT) {
				return getResources().getStringArray(R.array.setting_recording_formats);
			} else if (key == SUBTITLE_FONT_COLOR) {
				return getResources().getStringArray(R.array.setting_subtitle_colors);
			} else if (key == CONNECTION_TIMEOUT || key == SUBTITLE_DELAY) {
				int[] values = key == CONNECTION_TIMEOUT ? TIMEOUTS : DELAYS;
				choices = new String[values.length];
				for (int i = 0; i < values.length; i++)
					choices[i] = getContext().getString(R.string.setting_seconds, values[i]);
			} else if (key == SUBTITLE_FONT_SIZE) {
				choices = new String[SubtitleManager.supportedFontSize.length];
				for (int i = 0; i < choices.length; i++)
					choices[i] = String.valueOf(SubtitleManager.supportedFontSize[i]);
			} else {
				// The remaining key, THEME, lists the default theme first and then each loaded
				// theme. With no theme list, there is one choice.
				ArrayList<ThemeManager.ThemeObject> themes = ThemeManager.sharedInstant().themes;
				choices = new String[themes == null ? 1 : themes.size() + 1];
				choices[0] = ThemeManager.DEFAULT_THEME;
				for (int i = 1; i < choices.length; i++)
					choices[i] = themes.get(i - 1).getName();
			}
			return choices;
		}

		/** Index of the current value among the choices, -1 when it is none of them. */
		private int getChoice(int key) {
			// The decoding type is used directly as the row index.
			if (key == DECODING_TYPE)
				return Global.decodingType;
			// Recording format and theme are matched by name against the choice texts, so a
			// current name not in the list gives -1.
			if (key == RECORDING_FORMAT || key == THEME) {
				String current = key == THEME ? ThemeManager.sharedInstant().currentTheme(getContext()).getName()
						: Global.recordingFormat;
				String[] choices = getChoices(key);
				for (int i = 0; i < choices.length; i++) {
					if (choices[i].equals(current))
						return i;
				}
				return -1;
			}
			// Other keys are matched by value, and any key not named here is SUBTITLE_FONT_COLOR,
			// checked against supportedColorText. For example, a timeout of 60 gives index 2 and a
			// delay of 0 gives index 5.
			int[] values = key == CONNECTION_TIMEOUT ? TIMEOUTS : key == SUBTITLE_DELAY ? DELAYS
					: key == SUBTITLE_FONT_SIZE ? SubtitleManager.supportedFontSize : SubtitleManager.supportedColorText;
			int current = key == CONNECTION_TIMEOUT ? Global.connectionTimeout : key == SUBTITLE_DELAY
					? SubtitleManager.delay : key == SUBTITLE_FONT_SIZE ? SubtitleManager.textSize : SubtitleManager.textColor;
			for (int i = 0; i < values.length; i++) {
				if (values[i] == current)
					return i;
			}
			return -1;
		}

		private void onChoice(int key, int which) {
			// The value lists line up with getChoices, so TIMEOUTS[which] and DELAYS[which] give
			// the seconds shown. Theme row 0 is the default and is passed as null; theme row n is
			// themes.get(n - 1).
			if (key == DECODING_TYPE)
				callbackSetting.onSettingChangeDecodingType(which);
			else if (key == CONNECTION_TIMEOUT)
				callbackSetting.onSettingConnectionTimeOut(TIMEOUTS[which]);
			else if (key == RECORDING_FORMAT)
				callbackSetting.onSettingChangeRecordingFormat(getChoices(key)[which]);
			else if (key == SUBTITLE_FONT_COLOR)
				callbackSetting.onSettingChangeSubtitleFontColor(SubtitleManager.supportedColorText[which]);
			else if (key == SUBTITLE_FONT_SIZE)
				callbackSetting.onSettingChangeSubtitleFontSize(String.valueOf(SubtitleManager.supportedFontSize[which]));
			else if (key == SUBTITLE_DELAY)
				callbackSetting.onSettingChangeSubtitleDelay(DELAYS[which]);
			else
				callbackSetting.onSettingThemeChange(which == 0 ? null : ThemeManager.sharedInstant().themes.get(which - 1));
		}

		/** The value line under a setting's title; hidden when there is none. */
		private void setValue(int key, String value) {
			tvValues[key].setText(value);
			// A null value hides the line, which leaves the row with only its title.
			tvValues[key].setVisibility(value != null ? VISIBLE : GONE);
		}

		/**
		 * Shows every setting's current value again (after a change, or when the sleep timer or
		 * the alarm was set or removed).
		 */
		public void notifyDatasetchange() {
			for (int key = 0; key < titles.length; key++) {
				// Switch and brightness rows have no choice list; their state is set below.
				if (key == BRIGHTNESS || isSwitch(key))
					continue;
				int choice = getChoice(key);
				// An unmatched value (choice -1) hides the value line instead of showing a wrong
				// choice.
				setValue(key, choice >= 0 ? getChoices(key)[choice] : null);
			}
			// The timers' due times ("yyyy-MM-dd HH:mm") are kept by MyAlarm.
			String sleepTime = (String) Tools.getSharedPreferences(getContext(), "43", null);
			String alarmTime = (String) Tools.getSharedPreferences(getContext(), "41", null);
			cbValues[DISABLE_VIDEO].setChecked(videoDisabled);
			cbValues[AUTOMATICALLY_LOGIN].setChecked(Global.automaticallyLogin);
			cbValues[SUBTITLE].setChecked(SubtitleManager.bSubtitle);
			// A stored due time means the timer is set, and the time itself becomes the row's
			// value line.
			cbValues[SLEEP_TIMER].setChecked(sleepTime != null);
			setValue(SLEEP_TIMER, sleepTime);
			cbValues[ALARM].setChecked(alarmTime != null);
			setValue(ALARM, alarmTime);
			// A screenBrightness below 0 means the window follows the system brightness, and the
			// bar shows 100. Otherwise 0.0 to 1.0 maps to 0 to 100; for example, 0.45 gives 45.
			float brightness = controller.getWindow().getAttributes().screenBrightness;
			sbBrightness.setProgress(brightness < 0 ? 100 : (int) (brightness * 100));
		}
	}
}
