package com.bridalio.activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.dlna.main.DLnA;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IInfoLayout;
import com.bridalio.Interface.ILogin;
import com.bridalio.Interface.IMenuBar;
import com.bridalio.Interface.IRegister;
import com.bridalio.Interface.ISetting;
import com.bridalio.Interface.ITitle;
import com.bridalio.ads.MDCAds;
import com.bridalio.controller.ServerManager;
import com.bridalio.controller.ThemeManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Command;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.ServerConfig;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.phonereceiver.MyPhoneStateListener;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Popup;
import com.bridalio.utils.Tools;
import com.bridalio.view.layout.BroadcastLayout;
import com.bridalio.view.layout.HelpLayout;
import com.bridalio.view.layout.HomeLayout;
import com.bridalio.view.layout.LoginLayout;
import com.bridalio.view.layout.MessagesLayout;
import com.bridalio.view.layout.RegisterLayout;
import com.bridalio.view.layout.UserGuideLayout;
import com.synerex.libchromecast.ChromecastController;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.mdcdialog.MDCDialog;
import java.util.ArrayList;

import org.droidupnp.controller.cling.Factory;

public class MainActivity extends BaseActivity implements IEngine,
		IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin, IRegister,
		ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener, AppPurchasingObserverListener,
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnClickListener,
		FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener, WebSocketServer.WebSocketServerDelegate,
		ChromecastController.ChromecastControllerDelegate {

	final String tag = MainActivity.class.getSimpleName();

	public int INDEX_HOME = -1;
	public int INDEX_LOGIN = -1;
	public int INDEX_REGISTER = -1;
	public int INDEX_HELP = -1;
	public int INDEX_DOCUMENT = -1;
	public int INDEX_BROADCAST = -1;
	public int currentIdLayout = -1;

	private DrawerLayout mDrawerLayout;
	public RightMenuDrawerView rightMenu;
	LeftMenuDrawerView leftMenu;

	PowerManager.WakeLock fullWakeLock;
	PowerManager.WakeLock partialWakeLock;

	public HomeLayout homeLayout;
	ViewFlipper vfMain;
	MessagesLayout messagesLayout;
	HelpLayout helpLayout;
	RegisterLayout registerLayout;
	LoginLayout loginLayout;
	UserGuideLayout userGuideLayout;
	BroadcastLayout broadcastLayout;

	PhoneStateListener phoneStateListener;
	TelephonyManager mgr;

	MDCAds mdcAds;

	private static MainActivity instant;

	boolean bCheckKeyPro = false;

	Handler handler = new Handler();

	Bundle savedInstanceState;

	private int backupRingtoneMode = AudioManager.RINGER_MODE_NORMAL;

	public boolean bUserLeaveHint = false;

	protected void onResume() {
		super.onResume();
		CLog.i(tag, "on resume");
		// The static instance points at the most recently resumed activity.
		instant = MainActivity.this;
		bUserLeaveHint = false;

		facebookUtils.setFacebookDelegate(this);

		if (homeLayout != null)
			homeLayout.onUserComeHint();

		// One-shot flag: it is cleared after a single server check.
		if (bCheckKeyPro) {
			getProVersionKeyOnServer(true, true);
			bCheckKeyPro = false;
		}

		// Any wake lock still held is released once the activity is back in front.
		if (fullWakeLock != null && fullWakeLock.isHeld())
			fullWakeLock.release();

		if (partialWakeLock != null && partialWakeLock.isHeld())
			partialWakeLock.release();

		if (DLnA.upnpServiceController != null) {
			DLnA.upnpServiceController.resume(this);
		}

		// Static delegate, so web socket callbacks go to the last resumed instance.
		WebSocketServer.delegate = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Nothing is written to outState and super is not called, so no view hierarchy state is saved
	 * for a restart.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	public void onConfigurationChanged() {
		// keep the immersive-sticky flag in line with the orientation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
			// OR-ing a bit that is already set leaves the value unchanged, so this is true only
			// when bit 0x1000 is set in the current flags.
			boolean bImmersiveSticky = (uiOptions | 0x1000) == uiOptions;
			// Toggles only on a mismatch, so afterwards the flag is clear for orientation 0 and
			// set for orientation 1. Calling this twice does not flip it back.
			if ((Device.orientation == 0 && bImmersiveSticky)
					|| (Device.orientation == 1 && !bImmersiveSticky)) {
				toggleHideyBar();
			}
		}

		// Orientation 0 leaves full screen; any other value enters it.
		if (Device.orientation == 0) {
			DisplayUtils.setFullScreen(this, false);
		} else {
			DisplayUtils.setFullScreen(this, true);
		}

		if (homeLayout != null)
			homeLayout.onConfigurationChanged();

		if (rightMenu != null) {
			rightMenu.onConfigrationChange();
		}

		ThemeManager.ThemeObject theme = ThemeManager.sharedInstant()
				.currentTheme(this);

		if (theme == null || "Default".equals(theme.getName())) {
			if (Device.orientation == 0)
				rightMenu.setBackgroundResource(R.drawable.background);
			else
				rightMenu.setBackgroundResource(R.drawable.bg_right_menu_land);
		}
		Popup.dismissAllPopup();
	}

	public void showNavigationDrawer(int gravity) {
		mDrawerLayout.openDrawer(gravity);
	}

	@Override
	public void onBackPressed() {
		// Back is consumed in this order: an open right drawer, then an open left drawer, then
		// register goes back to login, then broadcast or messages may handle it, then any other
		// layout returns home, and home may handle it before the exit dialog appears.
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			if (!rightMenu.onBackPress()) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			}
		} else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			if (!leftMenu.onBackPress())
				mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else if (currentIdLayout == 2) {
			showNextLayout(1, null);
		} else if (currentIdLayout == 5
				&& broadcastLayout.onBackPress()) {
		} else if (currentIdLayout == 6
				&& (messagesLayout.onBackPressed()))
			;
		else {
			if (currentIdLayout != 0) {
				showNextLayout(0, null);
			} else if (!homeLayout.onBackPressed()) {
				// The ads tracking update is started before any exit dialog is shown.
				AsyncTask task = new AsyncTask(this);
				task.setRunImmediately(true);

				task.start(null, new IAsyncTask.ITask() {

					@Override
					public Object executeTask(Object param) {
						ServerManager.updateAdsTracking(MainActivity.this);
						return null;
					}
				});

				View.OnClickListener onclickMDCAds = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.tv_exit) {
							finish();

							overridePendingTransition(0,
									R.anim.out_scale_down);
						}
					}
				};
				// If the ads library shows its own exit dialog, the built-in one is skipped, and
				// only a click on tv_exit finishes the activity.
				if (mdcAds != null && mdcAds.showExitDialog(this,
						onclickMDCAds)) {

				} else {
					View vExit = View.inflate(this, R.layout.exit_dialog,
							null);
					TextView tvRate = (TextView) vExit
							.findViewById(R.id.tv_rate);
					TextView tvShare = (TextView) vExit
							.findViewById(R.id.tv_share);

					tvRate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Tools.openWeb(MainActivity.this,
									ServerConfig.marketUrl);
						}
					});

					tvShare.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Tools.sendEmail(
									null,
									getString(com.synerex.mdcdialog.R.string.app_name),
									"LiveMediaPlayer - "
											+ getString(R.string.txt_share_app)
											+ "\n"
											+ ServerConfig.marketUrl,
									MainActivity.this);
						}
					});

					MDCDialog dialog = new MDCDialog(this, 4);
					dialog.setTitle("Exit");
					dialog.setView(vExit);
					dialog.setNegativeButton("More App",
							new MDCDialog.OnMDCDialogClickListener() {

								@Override
								public void onClick(MDCDialog dialog,
										TextView button) {
									Tools.openWeb(MainActivity.this,
											Constants.PATH_MDC_STORE);
								}
							});
					dialog.setPositiveButton("Exit",
							new MDCDialog.OnMDCDialogClickListener() {

								@Override
								public void onClick(MDCDialog dialog,
										TextView button) {
									// Stops the current stream before finishing when engineState
									// is 2.
									if (PlayEngine.getEngine().engineState == 2) {
										stopCurrentStream();
									}
									finish();
								}
							});
					dialog.setIconResource(R.drawable.ic_launcher);
					dialog.show();
				}
			}
		}
	}

	protected void onDestroy() {
		CLog.i(tag, "onDestroy MainActivity");

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Puts back the ringer mode held in backupRingtoneMode, which is RINGER_MODE_NORMAL unless
		// it was changed elsewhere.
		audioManager.setRingerMode(backupRingtoneMode);

		// Home gets the come-back hint before it is destroyed.
		if (homeLayout != null) {
			homeLayout.onUserComeHint();
			homeLayout.onDestroy();
		}

		// Unregisters the call-state listener so the telephony service stops calling into this
		// destroyed activity.
		if (mgr != null && phoneStateListener != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		// Drops every pending post on this handler so none runs after destroy.
		handler.removeCallbacksAndMessages(null);

		MainApplication.getInstant().exitApp(this);

		super.onDestroy();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// The menu key opens the right drawer and is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			bRet = true;
		} else {
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;
	}

	/**
	 * The home layout's result is ignored; the key always goes on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (homeLayout != null) {
			if (homeLayout.onKeyDown(keyCode, event)) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		CLog.i(tag, "On Post Create");
		super.onPostCreate(savedInstanceState);
	}

	private int init(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		Device.initScreenSize(this);
		Global.init(this, this);

		PlayEngine.setEngine(this);
		SubtitleManager.init(this);

		MyPhoneStateListener.controller = this;
		Global.mainActivity = this;

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		createWakeLocks();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (Device.deviceVendor.equals("amazon")) {
			setupIAPOnCreate();
		}

		// The listener is created once and reused. Ringing and off-hook both count as the user
		// leaving, and idle as coming back.
		if (phoneStateListener == null) {
			phoneStateListener = new PhoneStateListener() {

				public void onCallStateChanged(int state, String incomingNumber) {
					if (homeLayout != null) {
						if (state == TelephonyManager.CALL_STATE_RINGING) {
							homeLayout.onUserLeaveHint();
						} else if (state == TelephonyManager.CALL_STATE_IDLE) {
							homeLayout.onUserComeHint();
						} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
							homeLayout.onUserLeaveHint();
						}
					}
					super.onCallStateChanged(state, incomingNumber);
				}
			};
		}

		if (mgr == null)
			mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// The DLnA factory and UPnP controller are static and built only when absent, so a
		// recreated activity reuses them.
		if (DLnA.factory == null)
			DLnA.factory = new Factory();

		if (DLnA.upnpServiceController == null)
			DLnA.upnpServiceController = DLnA.factory
					.createUpnpServiceController(this);

		// Always returns 0.
		return 0;
	}

	private void initViewDone() {
		ThemeManager.ThemeObject theme = ThemeManager.sharedInstant()
				.currentTheme(this);

		if (theme.exist()) {
			setTheme(ThemeManager.sharedInstant().currentTheme(this));
		} else {
			setTheme((ThemeManager.ThemeObject) null);
		}

		mdcAds = MDCAds.sharedInstant();
		mdcAds.init(this, Device.packageName);
		mdcAds.loadConfigComplete = new MDCAds.ILoadConfigComplete() {

			@Override
			public void onComplete() {
			}
		};

		// Without automatic login, onLoginDone(null) runs directly.
		if (Global.automaticallyLogin)
			loginAutomatically();
		else
			onLoginDone(null);

		processIntent(getIntent(), false);

		ChromecastController.sharedInstant().init(this);
		ChromecastController.sharedInstant().setDelegate(this);

		ChromecastController.sharedInstant().setMediaRouteButton(this,
				(MediaRouteButton) findViewById(R.id.mrb_cast));
	}

	public void onLoadServerConfigComplete() {
		// A price of -1 triggers a left menu refresh.
		if (ServerConfig.price == -1) {
			leftMenu.update();
		}
	}

	private void initView() {
		setContentView(com.synerex.mdcdialog.R.layout.activity_main);

		vfMain = (ViewFlipper) findViewById(R.id.content_frame);
		initNavigationDrawer();

		showNextLayout(0, null);
	}

	public void showAds(boolean bDelay) {
		if (homeLayout != null)
			homeLayout.showAds(bDelay);
	}

	public void showNextLayout(int id, Object param) {
		// Only the messages layout resizes the window for the soft keyboard; every other layout
		// pans.
		if (id == 6) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// Leaving layout 5 while streamingEngineState is 2 only asks the user. Nothing switches
		// and currentIdLayout stays 5, even after the broadcast is stopped, so the caller must
		// navigate again.
		if (currentIdLayout == 5
				&& PlayEngine.streamingEngineState == 2) {
			Dialog dialog = Dialog
					.showDialog(
							this,
							3,
							"Do you want to stop broadcasting?");
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					broadcastLayout.stopBroadcasting();
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {

				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {

				}
			});
		} else {
			// Switching to a different id tears down the help, user guide, broadcast and messages
			// views and resets their indexes to -1, so they are rebuilt on the next visit. Home,
			// login and register stay in the flipper.
			if (id != currentIdLayout) {

				if (helpLayout != null) {
					DisplayUtils.unbindDrawables(helpLayout, false);
					vfMain.removeView(helpLayout);
					helpLayout = null;
					INDEX_HELP = -1;
				}

				if (userGuideLayout != null) {
					DisplayUtils.unbindDrawables(userGuideLayout, false);
					vfMain.removeView(userGuideLayout);
					userGuideLayout = null;
					INDEX_DOCUMENT = -1;
				}

				if (broadcastLayout != null) {
					broadcastLayout.exit();
					DisplayUtils.unbindDrawables(broadcastLayout, false);
					vfMain.removeView(broadcastLayout);
					broadcastLayout = null;
					INDEX_BROADCAST = -1;
				}

				if (messagesLayout != null) {
					DisplayUtils.unbindDrawables(messagesLayout, false);
					vfMain.removeView(messagesLayout);
					messagesLayout = null;
				}
			}

			// home

			if (id == 0) {
				if (INDEX_HOME == -1) {
					homeLayout = new HomeLayout(this, Device.getWidth(this, 0),
							Device.getHeight(this, 0), this);
					vfMain.addView(homeLayout);
					// INDEX_ values are child positions in vfMain taken when the view is added, so
					// they stay valid only while no child added before them is removed.
					INDEX_HOME = vfMain.getChildCount() - 1;
				}
				vfMain.setDisplayedChild(INDEX_HOME);
			}

			// login
			else if (id == 1) {

				if (INDEX_LOGIN == -1) {
					loginLayout = new LoginLayout(this, Device.width,
							Device.height, this);
					vfMain.addView(loginLayout);
					INDEX_LOGIN = vfMain.getChildCount() - 1;
				}

				vfMain.setDisplayedChild(INDEX_LOGIN);
				loginLayout.update();
			} else

			// register
			if (id == 2) {

				if (INDEX_REGISTER == -1) {
					registerLayout = new RegisterLayout(this, Device.width,
							Device.height, this);
					vfMain.addView(registerLayout);
					INDEX_REGISTER = vfMain.getChildCount() - 1;
				}

				vfMain.setDisplayedChild(INDEX_REGISTER);
			} else if (id == 3) {

				if (INDEX_HELP == -1) {
					helpLayout = new HelpLayout(this, Device.width,
							Device.height);
					vfMain.addView(helpLayout);
					INDEX_HELP = vfMain.getChildCount() - 1;
				} else {
					if (helpLayout != null)
						helpLayout.update();
				}

				vfMain.setDisplayedChild(INDEX_HELP);
			} else if (id == 4) {
				if (INDEX_DOCUMENT == -1) {
					userGuideLayout = new UserGuideLayout(this, Device.width,
							Device.height);
					vfMain.addView(userGuideLayout);
					INDEX_DOCUMENT = vfMain.getChildCount() - 1;
				}

				vfMain.setDisplayedChild(INDEX_DOCUMENT);
			} else if (id == 5) {
				// A running engine (engineState not 0) blocks opening layout 5. The request is
				// parked in Global.nextCommand as Command(2, param), the stream is stopped, and
				// the method returns without changing currentIdLayout.
				if (PlayEngine.getEngine().engineState != 0) {
					Global.nextCommand = new Command(
							2, param);
					stopCurrentStream();
					return;
				}

				if (INDEX_BROADCAST == -1) {
					broadcastLayout = new BroadcastLayout(this, Device.width,
							Device.height);
					broadcastLayout.setMainActivity(this);
					vfMain.addView(broadcastLayout);
					INDEX_BROADCAST = vfMain.getChildCount() - 1;
				}

				if (broadcastLayout != null)
					broadcastLayout.update((Channel) param);

				vfMain.setDisplayedChild(INDEX_BROADCAST);
			} else if (id == 6) {
				// The messages view has no cached index; a new one is built on every visit and
				// shown as the last child.
				messagesLayout = new MessagesLayout(this, Device.width,
						Device.height);
				vfMain.addView(messagesLayout);
				vfMain.setDisplayedChild(vfMain.getChildCount() - 1);
			}

			// Set even when id equals the current layout, in which case no view is torn down.
			currentIdLayout = id;
		}
	}

	public void showUserGuide() {
		showNextLayout(3, null);
	}

	public void closeNavigationDrawer() {
		mDrawerLayout.closeDrawers();
	}

	private void initNavigationDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(this);
		// The same width is used for both drawers.
		int width = (int) getResources().getDimension(R.dimen.width_navigation_drawer);
		CLog.i(tag, "width navigation drawer:" + width);

		leftMenu = new LeftMenuDrawerView(this, width, Device.height);
		leftMenu.setCallbackSetting(this);
		leftMenu.setOnItemClickListener(this);
		leftMenu.setController(this);

		RelativeLayout leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
		leftDrawer.addView(leftMenu, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		rightMenu = new RightMenuDrawerView(this, width, Device.height, this);
		// A transparent scrim keeps the content behind an open drawer undimmed.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		RelativeLayout rightDrawer = (RelativeLayout) findViewById(R.id.right_drawer);
		rightDrawer.addView(rightMenu, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	public void addOrUpdateOneStream(final String url) {
		ArrayList<String> alUserChannelName = Channel.getUserChannelNameList();
		if (!alUserChannelName.isEmpty()) {
			// Entry 0 is the new-stream choice, so a selection n refers to Channel.userChannels at
			// n - 1. This relies on the name list having the same order as userChannels.
			alUserChannelName.add(0, "Add a new stream");
			Dialog dialog = Dialog.showDialog(this, 10,
					alUserChannelName.toArray(new String[1]));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					// param carries the chosen indexes; only the first is used.
					int which = ((ArrayList<Integer>) param).get(0);
					if (which == 0) {
						dialog.dismiss();

						int sizePopup[] = { 0,
								Device.width, -2,
								Gravity.BOTTOM, 0, 0,
								1 };

						Popup popup = Popup.showAtLocation(MainActivity.this,
								vfMain, Channel.currentChannel.getUrl(),
								R.style.animation_push_down_to_up, sizePopup);

						popup.setController(MainActivity.this);
					} else {
						// A missing list or an out-of-range selection is ignored without feedback.
						if (Channel.userChannels == null
								|| which - 1 >= Channel.userChannels.size()
								|| which - 1 < 0)
							return;

						Channel channel = Channel.userChannels.get(which - 1);
						channel.setUrl(url);
						channel.setType(0);

						if (Channel.currentChannel != null) {
							Channel.currentChannel.setChannelID(channel
									.getChannelId());
						}

						updateChannel(channel);
					}
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {

				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {

				}
			});
		} else {
			int sizePopup[] = { 0, Device.width,
					-2, Gravity.BOTTOM, 0, 0,
					1 };

			Popup popup = Popup.showAtLocation(MainActivity.this, vfMain,
					Channel.currentChannel.getUrl(),
					R.style.animation_push_down_to_up, sizePopup);

			popup.setController(MainActivity.this);
		}
	}
}
