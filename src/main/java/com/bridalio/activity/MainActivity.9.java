package com.bridalio.activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IInfoLayout;
import com.bridalio.Interface.ILogin;
import com.bridalio.Interface.IMenuBar;
import com.bridalio.Interface.IRegister;
import com.bridalio.Interface.ISetting;
import com.bridalio.Interface.ITitle;
import com.bridalio.controller.ServerManager;
import com.bridalio.controller.ThemeManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Command;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.Message;
import com.bridalio.data.Packet;
import com.bridalio.data.PlayMode;
import com.bridalio.data.User;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.Item;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.MyAlarm;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.view.layout.ChatsLayout;
import com.bridalio.view.layout.HomeLayout;
import com.bridalio.view.layout.MessagesLayout;
import com.synerex.libchromecast.ChromecastController;
import com.synerex.libchromecast.MediaItem;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.mdcdialog.MDCDialog;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
		IEngine,
		IMenuDrawer.setOnItemClickListener,
		ITitle.setOnclickTitleButton,
		ILogin,
		IRegister,
		ISetting,
		IMenuBar,
		IInfoLayout.setOnLoginClickListener,
		AppPurchasingObserverListener,
		TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener,
		View.OnClickListener,
		FacebookUtils.FacebookDelegate,
		DrawerLayout.DrawerListener,
		WebSocketServer.WebSocketServerDelegate,
		ChromecastController.ChromecastControllerDelegate {
	final String tag = MainActivity.class.getSimpleName();

	public HomeLayout homeLayout;
	LeftMenuDrawerView leftMenu;
	public RightMenuDrawerView rightMenu;
	MessagesLayout messagesLayout;
	private DrawerLayout mDrawerLayout;

	public int currentIdLayout = -1;
	ShowcaseView showcase;

	PowerManager.WakeLock					fullWakeLock;
	PowerManager.WakeLock					partialWakeLock;

	/**
	 * Command to send once the WebSocket has logged in
	 */
	Command	nextWSCommand;

	private void startCastingToChromecastDevice() {
		Channel channel = Channel.currentChannel;
		MediaItem mediaItem = new MediaItem(channel.getLocalHttpUrl(), channel.getName(), channel.getArtistName(), "http://assets.example/icons/icon_256.png", channel.getMime(), channel.getArtistName());

		String s = ChromecastController.sharedInstant().playMedia(mediaItem);
		if (s instanceof String) {
			Toast.show(this, (String) s, 0);
			this.stopCurrentStream();
		}
	}

	@Override
	public void onSettingSleepTimer(Object result) {
		boolean stopTimer = (Boolean) result;
		if (stopTimer) {
			MyAlarm.type = MyAlarm.TYPE_STOP;
			MyAlarm.removeAlarm(this, MyAlarm.TYPE_STOP);
			TimePickerDialog d = new TimePickerDialog(this, this, 0, 0, true);
			d.setTitle("Set Sleep Timer");
			d.show();
		} else {
			MyAlarm.removeAlarm(this, MyAlarm.TYPE_STOP);
		}
	}

	@Override
	public void onSettingAlarmChange(Object result) {
		boolean hasAlarm = (Boolean) result;
		if (hasAlarm) {
			this.closeNavigationDrawer();
			Dialog d = Dialog
					.showDialog(this, 3,
							"Select a stream and tap on \"Schedule\"");
			d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object value) {
					mDrawerLayout.openDrawer(5);
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object value) {
				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object value) {
				}

			});
		} else {
			MyAlarm.removeAlarm(this, MyAlarm.TYPE_PLAY);
			this.rightMenu.notifyUserChannelChange();
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (view.isShown()) {
			MyAlarm.hour = hourOfDay;
			MyAlarm.minute = minute;
			if (MyAlarm.type == MyAlarm.TYPE_PLAY) {
				MyAlarm.setAlarm(this, MyAlarm.TYPE_PLAY);
				this.rightMenu.notifyUserChannelChange();
				if (this.leftMenu.settingsLayout != null) {
					this.leftMenu.settingsLayout.notifyDatasetchange();
				}
			} else if (MyAlarm.type == MyAlarm.TYPE_STOP) {
				MyAlarm.setAlarm(this, MyAlarm.TYPE_STOP);
				if (this.leftMenu.settingsLayout != null) {
					this.leftMenu.settingsLayout.notifyDatasetchange();
				}
			}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		if (view.isShown()) {
			MyAlarm.year = year;
			MyAlarm.month = monthOfYear;
			MyAlarm.day = dayOfMonth;
			Calendar cal = Calendar.getInstance();
			TimePickerDialog d = new TimePickerDialog(this, this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
			d.setTitle("Set Time");
			d.show();
		}
	}

	protected void createWakeLocks() {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Create a bright wake lock
		this.fullWakeLock = pm.newWakeLock(
				(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP), "Loneworker - FULL WAKE LOCK");
		this.partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loneworker - PARTIAL WAKE LOCK");
	}

	public void wakeDevice() {
		this.fullWakeLock.acquire();
	}

	public void sendMessage(Message message) {
		if (!Tools.checkInternetConnection(this)) {
			Toast.show(this, "Oops! Connection lost", 1);
			return;
		}
		boolean connected = WebSocketServer.isConnected();
		if (!connected) {
			WebSocketServer.connect(this);
			nextWSCommand = new Command();
			nextWSCommand.setCommandId(10);
			nextWSCommand.setContent(message);
		} else {
			Object s = WebSocketServer.sendMessage(this, message, null);
			if (s instanceof String) {
				Toast.show(this, (String) s, 1);
			} else {
				MessagesLayout.addNewMessage(this, message, messagesLayout);
			}
		}
	}

	public void endSession() {
		if (User.user != null) {
			onLogoutDone();
			this.showSessionExpiredAndLoginAgain();
		}
	}

	/**
	 * Nhận message từ WebSocket
	 */
	@Override
	public void handlePacket(Packet messagePacket) throws JSONException {
		String command = messagePacket.getCommandId();
		if (command.equals("END_SESSION")) {
			endSession();
		} else if (command.equals("ERROR")) {
			if (messagePacket.getData().has("ErrorCode") && messagePacket.getData().getInt("ErrorCode") == 0) {
				endSession();
			}
		} else if (command.equals("LOGIN")) {
			if (nextWSCommand != null) {
				if (nextWSCommand.getCommandId() == 10) {
					sendMessage((Message) nextWSCommand.getContent());
				}
				nextWSCommand = null;
			}
			ChatsLayout.handlePacket(messagePacket, homeLayout.chatsLayout);
			MessagesLayout.handlePacket(this, messagePacket, messagesLayout);
			if (Channel.currentChannel != null && Channel.currentChannel.getChannelId() > 0) {
				WebSocketServer.updateStreamId(this, Channel.currentChannel.getChannelId());
			}
		} else if (command.equals("GET_MESSAGES") ||
				command.equals("SEND_MESSAGE") || command.equals("UPDATE_MESSAGE_STATE")) {
			MessagesLayout.handlePacket(this, messagePacket, messagesLayout);
		} else {
			ChatsLayout.handlePacket(messagePacket, homeLayout.chatsLayout);
		}
	}

	@Override
	public void onShowChat(View arg0, Object arg1) {
		this.homeLayout.showChatsLayout();
	}

	/**********************************************
	 * ************** SETTING THEME *************
	 **********************************************
	 */
	@Override
	public void onSettingThemeChange(final ThemeManager.ThemeObject theme) {
		if (!ThemeManager.sharedInstant().currentTheme(this).equals(theme)) {
			if (theme == null) {
				this.setTheme((ThemeManager.ThemeObject) null);
			} else if (theme.exist()) {
				this.setTheme(theme);
			} else {
				final AsyncTask task = new AsyncTask(this);
				task.setRunImmediately(true);
				task.configProcessDialog(1, false, true, theme.getName() + " theme is loading...");
				task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

					@Override
					public void onComplete(int command, MainActivity controller,
							Object result) {
						if ((Boolean) result && theme.exist()) {
							MainActivity.this.setTheme(theme);
						} else {
							Dialog.showDialog(MainActivity.this, 4, "Load " + theme.getName() + " theme failed. Please try again later");
						}
					}
				});

				task.start(null, new IAsyncTask.ITask() {

					@Override
					public Object executeTask(Object data) {
						Boolean result = false;
						try {
							result = ThemeManager.sharedInstant().downloadTheme(task, theme);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return result;
					}
				});
			}
		}
	}

	public void setTheme(ThemeManager.ThemeObject theme) {
		this.homeLayout.setTheme(theme);
		if (theme == null || "Default".equals(theme.getName())) {
			Tools.setSharedPreferences(this, ThemeManager.SHARE_PREFERENCE_FILE, "0", "Default");
			this.leftMenu.setBackgroundResource(R.drawable.bg_left_menu);
			this.rightMenu.setBackgroundResource(R.drawable.background);
		} else {
			Tools.setSharedPreferences(this, ThemeManager.SHARE_PREFERENCE_FILE, "0", theme.getName());
			Drawable d = new BitmapDrawable(this.getResources(), theme.pathLocal("LeftMenuBg.png"));
			this.leftMenu.setBackgroundDrawable(d);

			d = new BitmapDrawable(this.getResources(), theme.pathLocal("RightMenuBg.png"));
			this.rightMenu.setBackgroundDrawable(d);
		}
	}

	public void nextStream() {
		PlayEngine engine = PlayEngine.getEngine();
		if (Global.nextCommand != null) {
			int cmnd = Global.nextCommand.getCommandId();
			if (engine.lastError == 0 && cmnd == 0) {
				this.playWithChannel((Channel) Global.nextCommand.getContent(),
						"",
						"",
						PlayMode.NORMAL);
				Global.nextCommand = null;
			} else if (engine.lastError == 0 && cmnd == 1) {
				this.recordWithchannel((Channel) Global.nextCommand.getContent());
				Global.nextCommand = null;
			} else if (cmnd == 2) {
				this.showNextLayout(5, Global.nextCommand.getContent());
				Global.nextCommand = null;
			} else if (cmnd == 6) {
				this.playWithChannel((Channel) Global.nextCommand.getContent(),
						"",
						"",
						PlayMode.VIA_CHROMECAST);
				Global.nextCommand = null;
			} else if (cmnd == 7) {
				this.playWithChannel((Channel) Global.nextCommand.getContent(),
						"",
						"",
						PlayMode.VIA_DLNA);
				Global.nextCommand = null;
			}
		}
	}

	private void showShowcaseForChromecast() {
		if (this.currentIdLayout == 0 &&
				!(Boolean) Tools.getSharedPreferences(this, "52", false)) {
			Tools.setSharedPreferences(this, "52", true);
			this.showShowcaseForView(this.homeLayout.mediaRouteButton, "Connect to chromecast",
					"Tap any stream and select \"Play via chromecast\"", "Got it",
					R.id.showcase_chromecast_btn);
		}
	}

	private void showShowcaseForRightMenu() {
		if (!(Boolean) Tools.getSharedPreferences(this, "49", false)) {
			Tools.setSharedPreferences(this, "49", true);
			YoYo.with(Techniques.Pulse).duration(1000L).playOn(rightMenu.searchEditLayout);
			if (Device.deviceVendor.equals("google")) {
				this.showShowcaseForView(rightMenu.ivOpenStream, "Create your own stream",
						this.getString(R.string.format_support), "Got it",
						R.id.showcase_add_channel);
			} else {
				this.showShowcaseForView(this.rightMenu.searchEdit, "Tap to search",
						"Hundreds of thousands of channels are shared from anywhere", "Continue",
						R.id.showcase_search_edit);
			}
		}
	}

	private void showShowcaseForLeftMenu() {
		if (!(Boolean) Tools.getSharedPreferences(this, "50", false)) {
			Tools.setSharedPreferences(this, "50", true);
			CLog.i(tag, "isSHowing");
			List<Object> items = this.leftMenu.mAdapter.getItems();
			int i = -1;
			if (items != null) {
				for (Object itemObject : items) {
					if (itemObject instanceof Item && ((Item) itemObject).getId() == 35) {
						i = items.indexOf(itemObject);
						break;
					}
				}
			}
			if (i != -1) {
				View view = this.leftMenu.lvMenu.getChildAt(i + 1);
				if (view != null) {

					this.showShowcaseForView(view, "Tap to search",
							"Hundreds of thousands of channels are shared from anywhere", "Got it",
							R.id.showcase_search_channel_on_web);
				}
			} else {
				CLog.i(tag, "item not found");
			}
		}
	}

	public void showShowcaseForView(View view, String title, String content, String button, int id) {
		if (this.showcase == null) {
			this.showcase = new ShowcaseView.Builder(this, true)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setTarget(new ViewTarget(view))
					.setOnClickListener(this).build();
		} else {
			this.showcase.setShowcase(new ViewTarget(view), true);
			this.showcase.show();
		}
		if (id != -1) {
			this.showcase.mEndButton.setId(id);
		}
		if (title != null) {
			this.showcase.setContentTitle(title);
		}
		if (content != null) {
			this.showcase.setContentText(content);
		}
		if (button != null) {
			this.showcase.setButtonText(button);
		}
	}

	public void hideShowcase() {
		if (this.showcase != null) {
			this.showcase.hide();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.showcase_search_edit) {// showcase for search edittext
			this.showShowcaseForView(rightMenu.ivOpenStream, "Create your own stream", this.getString(R.string.format_support), "Got it",
					R.id.showcase_add_channel);
		} else if (id == R.id.showcase_add_channel || id == R.id.showcase_search_channel_on_web ||
		// showcase for add new stream
				// showcase for search online
				id == R.id.showcase_chromecast_btn) { // showcase for chromecast
			this.hideShowcase();
		}
	}

	public void toggleHideyBar() {

		// The UI options currently enabled are represented by a bitfield.
		// getSystemUiVisibility() gives us that bitfield.
		int uiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		boolean isImmersiveModeEnabled =
				((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			CLog.i(tag, "Turning immersive mode mode off. ");
		} else {
			CLog.i(tag, "Turning immersive mode mode on.");
		}

		// Navigation bar hiding: Backwards compatible to ICS.
		if (Build.VERSION.SDK_INT >= 14) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible to Jellybean
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Immersive mode.
		// Note that this flag doesn't do anything by itself, it only augments
		// the behavior of HIDE_NAVIGATION and FLAG_FULLSCREEN. All three
		// flags are being toggled together.
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		// Apply the toggled flags.
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}

	/**********************************************
	 * ************ FACEBOOK DELEGATE *************
	 **********************************************
	 */
	@Override
	public void onLoginFacebookCallback() {
		CLog.i(tag, "onLoginFacebookDone");
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			final ProgressDialog progress = new ProgressDialog(MainActivity.this, 0);
			progress.setMessage(this.getString(R.string.connect_to_facebook));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				// callback after Graph API response with user object
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (!progress.isShowing()) {
						return;
					}
					progress.dismiss();
					if (response == null || response.getGraphObject() == null) {
						Toast.show(MainActivity.this, "Connection to facebook failed", 1);
						return;
					}
					JSONObject object = response.getGraphObject().getInnerJSONObject();
					try {
						final String fbId = object.getString("id");
						final String fbName = object.getString("name");
						CLog.i(tag, "id=" + fbId + "name=" + fbName);

						final AsyncTask task = new AsyncTask(MainActivity.this);
						task.configProcessDialog(0, false, true, "Logging in with facebook...");
						task.setRunImmediately(true);

						task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

							@Override
							public void onComplete(int command, MainActivity controller, Object result) {
								onLoginDone(result);
							}
						});

						task.start(null, new IAsyncTask.ITask() {

							@Override
							public Object executeTask(Object data) {
								Object user = ServerManager.loginFacebook(MainActivity.this, fbId);
								if (user instanceof User) {
								} else if (user instanceof String) {
									if (user.equals("Invalid FacebookId")) {
										String r = ServerManager.registerFacebook(MainActivity.this, fbId, fbName);
										if (r.equals("Success")) {
											CLog.i(tag, "dang ky thanh cong");
											user = ServerManager.loginFacebook(MainActivity.this, fbId);
										} else {
											user = r;
										}
									}
								}
								return user;
							}
						});

					} catch (JSONException e) {
						Toast.show(MainActivity.this, "Facebook data error", 0);
						e.printStackTrace();
					}
				}
			});
			request.executeAsync();
		}
	}

	@Override
	public void onFacebookLoginClickListener(View view, Object obj) {
		this.loginViaFacebook();
	}

	/**********************************************
	 * ************ SESSION EXPIRED *************
	 **********************************************
	 */
	public void showSessionExpiredAndLoginAgain() {
		Dialog dialog = Dialog.showDialog(this, 27, null);
		dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

			@Override
			public void onClickPositiveBtn(Dialog dialog, Object value) {
				if (!loginAutomatically()) {
					showNextLayout(1, null);
				}
			}

			@Override
			public void onClickNeutralBtn(Dialog dialog, Object value) {
			}

			@Override
			public void onClickNegativeBtn(Dialog dialog, Object value) {
			}
		});
	}

	public static class RunShowUpgrading implements Runnable {
		private int	nShowUpgrading	= 0;

		public RunShowUpgrading(MainActivity controller) {
			super();
			this.controller = controller;
		}

		public MainActivity	controller;

		@Override
		public void run() {
			MDCDialog dialog = new MDCDialog(this.controller, 1);
			dialog.setTitle(this.controller.getString(R.string.upgrade_pro_version));
			dialog.setMessage(this.controller.getString(R.string.upgrade_pro_version_content));
			dialog.setIconResource(R.drawable.ic_launcher);
			dialog.setPositiveButton("Upgrade", new MDCDialog.OnMDCDialogClickListener() {

				@Override
				public void onClick(MDCDialog dialog, TextView view) {
					if (Device.deviceVendor.equals("amazon")) {
						RunShowUpgrading.this.controller.onItemMenuClick(null, new Item(26, null, 0));
					} else if (Device.deviceVendor.equals("google") || Device.deviceVendor.equals("mdc")) {
						RunShowUpgrading.this.controller.onItemMenuClick(null, new Item(24, null, 0));
					} else if (Device.deviceVendor.equals("samsung")) {
						RunShowUpgrading.this.controller.onItemMenuClick(null, new Item(25, null, 0));
					} else {
						RunShowUpgrading.this.controller.closeNavigationDrawer();
						RunShowUpgrading.this.controller.leftMenu.selectItem(27);
					}
				}
			});
			dialog.setNegativeButton("Later", null);
			dialog.show();

			this.setnShowUpgrading(this.getnShowUpgrading() + 1);
		}

		/**
		 * @return the nShowUpgrading
		 */
		public int getnShowUpgrading() {
			return this.nShowUpgrading;
		}

		/**
		 * @param nShowUpgrading
		 *            the nShowUpgrading to set
		 */
		public void setnShowUpgrading(int nShowUpgrading) {
			this.nShowUpgrading = nShowUpgrading;
		}
	}
}
