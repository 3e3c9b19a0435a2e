package com.bridalio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.dlna.main.DLnA;
import com.facebook.Session;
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
import com.bridalio.controller.SignatureManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.data.ProVersionInfo;
import com.bridalio.data.ServerConfig;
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
import com.bridalio.utils.Popup;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.layout.HomeLayout;
import com.bridalio.view.layout.MessagesLayout;
import com.synerex.libchromecast.ChromecastController;
import com.synerex.livemedia.engine.HardwareDecode;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.livemedia.streamingcamera.StreamingCameraActivity;
import com.synerex.mdcdialog.MDCDialog;

import mdc.licensekeyupgrade.ProVersionManager;
import org.json.JSONException;

/**
 * Main screen that receives the callbacks for menus, login, registration, playback, Chromecast and
 * the web socket server, and routes them to layouts and dialogs.
 */
public class MainActivity extends BaseActivity implements IEngine, IMenuDrawer.setOnItemClickListener
							, ITitle.setOnclickTitleButton, ILogin, IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener
							, AppPurchasingObserverListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener
							, View.OnClickListener, FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener
							, WebSocketServer.WebSocketServerDelegate, ChromecastController.ChromecastControllerDelegate{
	
	private static MainActivity instant;
	ViewFlipper vfMain;
	public RightMenuDrawerView rightMenu;
	LeftMenuDrawerView leftMenu; 
	private DrawerLayout mDrawerLayout;
	final String tag = MainActivity.class.getSimpleName();
	/**
	 * Set to 1 or 2 only when the remember box in the Chromecast dialog is checked, otherwise
	 * reset to 0. It lives only in this field and is not written to shared preferences here.
	 */
	private int iPlayViaChromecast = 0; // 0: ask (default), 1: play via chromecast, 2: not play via chromecast
	
	@Override
	public void onItemMenuClick(LeftMenuDrawerView menu, Object item) {
		Item it = (Item)item;
		int id = it.getId(); 
		 // Menu ids map to layouts, web pages or dialogs. Every branch falls through to
		 // closeNavigationDrawer at the end, except the not-logged-in case of id 26, which returns
		 // early.
		 if (id == 33){
			 showNextLayout(6, null);
		 }else if (id == 1){
			 showNextLayout(1, null);
		 }else if (id == 19) {
			Tools.openWeb(this, Constants.PATH_FORUM); // forum
		 }else if (id == 7){
			 showNextLayout(0, null);
		 }else if (id == 14){
			 String content="\n\n\n\nUUID: " + Utils.md5(Utils.getImei_AndroidId(this)) +
					 		"\nGCMID: " + Tools.getSharedPreferences(this, "39", "") +
					 		"\nAndroid Version: " +  android.os.Build.VERSION.SDK_INT;
			 Tools.sendEmail(new String[]{"support@app-support.example"}, 
					 "[" + getString(com.synerex.mdcdialog.R.string.app_name) + " for Android] Feedback of version " + 
					 Global.VERSION_NAME, content , this);
		 }else if (id == 18){
			 Dialog dialog = Dialog.showDialog(this, 3, getString(R.string.config_logout)); 
			 dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object object) {
					onLogoutDone();
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object object) {}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object object) {
					dialog.dismiss();
				}
			});
			 
		 }else if (id == 16){
			 shareAppOnFacebook();
		 }else if(id == 13) {
			 Tools.sendEmail(null, getString(com.synerex.mdcdialog.R.string.app_name), getString(com.synerex.mdcdialog.R.string.app_name) 
					 			+ " - " + getString(R.string.txt_share_app) 
					 			+ "\n" + ServerConfig.marketUrl, this);
		 }else if (id == 17){
			 Tools.openMarketMDCProduct(this);
		 } else if (id == 15) {
			Tools.openMarket(this, Device.packageName);// publishing market
		 } else if (id == 20){
			Popup.showAtLocation(this, vfMain, null, -1, new int[]{
					4, Device.width, Device.height, Gravity.CENTER, 0, 0, 1 }); 
		 } else if (id == 21){
			 showNextLayout(3, null);
		 } else if (id == 22){
			 showNextLayout(4, null);
		 } else if(id == 23){
			 Tools.openFacebookPage(this, "YOUR_FACEBOOK_PAGE_ID");
		 } else if(id == 25){
					// An account type of 0 (email) or 1 (facebook) comes from onLoginDone. Any
					// other stored value, including the -1 default, or no user at all, becomes
					// type 3 with the md5 of the device id as sid.
					int iTypeAccount;
					String sid;
					if(User.user != null){
						iTypeAccount = (Integer)Tools.getSharedPreferences(this, "3", -1);
						if(iTypeAccount == 0){ // email
							sid = (String)Tools.getSharedPreferences(this, "1", null);
						}else if(iTypeAccount == 1){ // facebook
							sid = (String)Tools.getSharedPreferences(this, "28", null);
						}else{
							iTypeAccount = 3;
							sid = Utils.md5(Utils.getImei_AndroidId(this));
						}
					}else{
						iTypeAccount = 3;
						sid = Utils.md5(Utils.getImei_AndroidId(this));
					}
					
					ProVersionManager.IProVersionDelegate callback = new ProVersionManager.IProVersionDelegate() {
						
						@Override
						public void onCheckKeyComplete(ProVersionManager pro) {
							// Key and order id are stored only on a successful check. They are
							// written before checkLocalProVersionKey refreshes
							// Global.proVersionState, and the success dialog shows only if that
							// state becomes 1.
							if(pro.bPro == true){
								Tools.setSharedPreferences(MainActivity.this, "27", pro.getKey(getApplicationContext()));
								Tools.setSharedPreferences(MainActivity.this, "30", pro.getOrderId(getApplicationContext()));
								checkLocalProVersionKey(); // update global variable: proVersion
								if(Global.proVersionState == 1){
									Dialog.showDialog(MainActivity.this, 2, getString(R.string.upgrade_pro_version_successfull)
											, getString(R.string.congratulation), R.drawable.ic_launcher);
								}
								
							}
						}
					};
					
					ProVersionManager.getInstant()
						.showUpgradeKeyDialog(this, sid, "" + iTypeAccount, "3.7"
								, "Live Media Player", callback);
					
		 } else if(id == 24){
			ProVersionManager.getInstant()
				.buyLicenseKey(this, "1", "3.7");
			
		} else if(id == 26){
			if(User.user == null){
				Dialog dLogin = Dialog.showDialog(this, 20, getString(R.string.txt_login_request_to_upgrade));
				dLogin.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
					
					@Override
					public void onClickPositiveBtn(Dialog dialog, Object object) {
						upgradeProVersionByAmazon();
					}
					
					@Override
					public void onClickNeutralBtn(Dialog dialog, Object object) {}
					
					@Override
					public void onClickNegativeBtn(Dialog dialog, Object object) {
						if(!loginAutomatically()){
							showNextLayout(1, null);
						}
					}
				});
				// Returning here leaves the drawer open while the login dialog is shown.
				return;
			}else{
				upgradeProVersionByAmazon();
			}
		} else if(id == 30){
			if(User.user == null){
				Dialog dLogin = Dialog.showDialog(this, 3, getString(R.string.login_request_to_start_broadcasting));
				dLogin.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
					
					@Override
					public void onClickPositiveBtn(Dialog dialog, Object object) {
						if(!loginAutomatically()){
							showNextLayout(1, null);
						}
					}
					
					@Override
					public void onClickNeutralBtn(Dialog dialog, Object object) {}
					
					@Override
					public void onClickNegativeBtn(Dialog dialog, Object object) {}
				});
			}else{
				// With no broadcast channel yet, a creation popup opens for a blank channel (null
				// name and url, empty description) and reports back to this activity.
				if(!Channel.hasBroadcastChannel()){
					Channel channel = new Channel();
					channel.setName(null);
					channel.setUrl(null);
					channel.setDescription("");
					Popup p = Popup.showAtLocation(this, vfMain, channel
							, R.style.animation_push_down_to_up, new int[]{
							6, Device.width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 0 , 0
							, 1
					});
					p.setController(this);
				}else{
					String channel_code = (String)Tools.getSharedPreferences(MainActivity.this, 
							"38", null);
					Channel broadcastChannel;
					// The first broadcast channel is chosen and its code saved only when no code
					// is stored. If a stored code no longer matches a channel, the first one is
					// used without overwriting the preference. This relies on hasBroadcastChannel
					// meaning the list is non-empty.
					if(channel_code == null){
						broadcastChannel = (Channel)Channel.getBroadcastChannels().get(0);
						Tools.setSharedPreferences(this, "38"
								, broadcastChannel.getCode());
					}else{
						broadcastChannel = Channel.getChannelByCode(channel_code);
					}
					if(broadcastChannel == null){
						broadcastChannel = (Channel)Channel.getBroadcastChannels().get(0);
					}
					Intent intent = new Intent(this, StreamingCameraActivity.class);
					intent.putExtra("Channel", broadcastChannel);
					startActivity(intent);
				}
			}
			
		}else if(id == 32){
			Tools.openWeb(MainActivity.this, Constants.PATH_MANAGE_STREAM);
			
		} else if(id == 31){
			Tools.openWeb(MainActivity.this, Constants.PATH_MDC_STORE);
			
		} else if(id == 34){
			onAddOneStreamClickListener();
			
		} else if(id == 35){
			Tools.openWeb(MainActivity.this, "http://media-portal.example");
			
		}
		closeNavigationDrawer();
	}
	
	public HomeLayout homeLayout;
	MessagesLayout messagesLayout;
	
	@Override
	public void OnClickRightMenu(View v, Object item) {
		if(mDrawerLayout != null){
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		}
	}
	
	@Override
	public void OnClickLeftMenu(View v, Object item) {
		if(mDrawerLayout != null){
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	@Override
	public void onRegisterClickListener(View v, Object item) {
		showNextLayout(2, item);
	}

	@SuppressWarnings("unused")
	public void loginViaFacebook(){
		facebookUtils.loginFacebook();
	};

	public void postToFacebook(String message, String name
			, String caption, String des, String link, String linkImage){
		facebookUtils.postStatus(new FacebookUtils.FACEBOOK_STATUS(name, message, link, linkImage));
	}
	
	@Override
	public void onLoginDone(Object o) {
		CLog.i(tag, "on login done with param = " + o);
		// A User means success and a String is an error shown in a snackbar. Other values change
		// nothing here, but the pro-version check and channel refresh below still run.
		if(o instanceof User){
			User.setUser((User)o);
			showNextLayout(0, o);
			leftMenu.update();
			MessagesLayout.getMessageStatic(this);
			
			// save username to sharePreference
			int iTypeAccount = User.user.getType();
			// The account type is saved so the upgrade dialog (menu id 25) can choose email,
			// facebook id or device id as sid.
			Tools.setSharedPreferences(this, "3", iTypeAccount);
			if(iTypeAccount == 0){
				Tools.setSharedPreferences(this, "1", User.user.getEmail());
			}else if(iTypeAccount == 1){
				Tools.setSharedPreferences(this, "28", User.user.getFacebookId());
			}
			
			homeLayout.updateCurrentChannel(Channel.currentChannel);
		}else if(o instanceof String){
			Snackbar.make(findViewById(android.R.id.content), (String)o, Snackbar.LENGTH_LONG).show();
		}
		
		this.checkLocalProVersionKey();
		if(Global.proVersionState == 0){
			getProVersionKeyOnServer(false, false); // check key on server to get info
		}
		
		rightMenu.refreshUserChannel();
	}
	
	@Override
	public void onLoginExit() {
		onBackPressed();
	}
	
	public void getProVersionInfo(){
		closeNavigationDrawer();
		// -1 is the default when no order id was ever stored. The drawer has already been closed
		// when this returns.
		final int orderId = (Integer)Tools.getSharedPreferences(this, "30", -1);
		if(orderId == -1){
			return; // no order id stored
		}
		// Only one info request runs at a time; an earlier one is stopped before the shared slot
		// is reused.
		if(Global.taskGetProVersionInfo != null) Global.taskGetProVersionInfo.stop();
		Global.taskGetProVersionInfo = new AsyncTask(this);
		Global.taskGetProVersionInfo.configProcessDialog(0, false, true, "Getting infomation..."); // show process dialog
		Global.taskGetProVersionInfo.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				if(result instanceof ProVersionInfo){
					Dialog.showDialog(MainActivity.this, 15, result);
				}else if(result instanceof String){
					Toast.show(MainActivity.this, (String)result, 0);
				}
			}
		});
		Global.taskGetProVersionInfo.start(null, new IAsyncTask.ITask() {
			
			@Override
			public Object executeTask(Object param) {
				return ServerManager.getProVersionInfo(MainActivity.this, orderId);
			}
		});
	}
	
	public void onLogoutDone(){
		if(Global.taskGetUserChannel != null){
			Global.taskGetUserChannel.stop();
			rightMenu.logout();
		}
		
		// This must run before User.logout, which is the step that clears User.user.
		if(User.user != null && User.user.getType() == 1){
			// must close active session of facebook
			Session session = Session.getActiveSession();
			  if (session != null && !session.isClosed()) {
			    session.closeAndClearTokenInformation();
			}

		}
		
		// remove key
		Global.proVersionState = 0;
		Tools.removeSharedPreferences(this, "27");
		Tools.removeSharedPreferences(this, "30");
		Tools.removeSharedPreferences(this, "38");
		
		Tools.removeSharedPreferences(this, "35");
		Tools.removeSharedPreferences(this, "37");
		Tools.removeSharedPreferences(this, "36");
		Tools.removeSharedPreferences(this, "31");
		Tools.removeSharedPreferences(this, "32");
		Tools.removeSharedPreferences(this, "33");
		Tools.removeSharedPreferences(this, "34");
		
		User.logout(this);
		
		leftMenu.update();
		rightMenu.notifyUserChannelChange();
		
		this.getProVersionKeyOnServer(false, false); 
		
		MessagesLayout.clear();
		if(messagesLayout != null){
			messagesLayout.notifyMessagesChange();
		}
		
		// A JSON failure here is only printed; local logout has already completed.
		try {
			WebSocketServer.logout();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccessRegister(String user_name, String password_encrypted) {
		Tools.setSharedPreferences(this, "1", user_name);
		Tools.setSharedPreferences(this, "2", password_encrypted);
		// Type 0 marks an email account, matching the branch in onLoginDone.
		Tools.setSharedPreferences(this, "3", 0);
		loginAutomatically();
		
	}

	@Override
	public void onExitRegister() {
		onBackPressed();
	}
	
		
	public void playWithStream(Object[] surl, String user, String password){
		if(SignatureManager.sharedInstant().notifyIfSignatureInvalid(this, ServerConfig.marketUrl)){
		}
		// A null or empty URL array plays nothing and leaves the decoding type unchanged.
		if(surl != null && surl.length != 0){
			PlayEngine.getEngine().duration = 0;
			// Only the first URL is checked. For listed URLs a stored decoding of 0 is forced to
			// 1; any other stored value is kept. For example, stored 0 gives 1 and stored 2 gives
			// 2.
			if(Channel.lUrlSoftwareDecoding != null 
					&& Channel.lUrlSoftwareDecoding.contains(((String)surl[0]))){
				// update decoding type
				if((Integer)Tools.getSharedPreferences(this, "15", Constants.DEFAULT_DECODING) == 0){
					Global.decodingType = 1;
				}else{
					Global.decodingType = (Integer)Tools.getSharedPreferences(this, "15", Constants.DEFAULT_DECODING);
				}
			}else{
				Global.decodingType = (Integer)Tools.getSharedPreferences(this, "15", Constants.DEFAULT_DECODING); 
			}
			
			// The stop flag is cleared before starting so the hardware decoder does not stop the
			// new stream straight away.
			HardwareDecode.bStop = false;
			PlayEngine.getEngine().playStreamURL(surl, user, password);
		}
	}
	
	public void playWithChannel(final Channel channel, String user, String password){
		PlayMode playMode = PlayMode.NORMAL;
		// Chromecast is offered only for type 0 channels while the receiver app is connected. DLNA
		// is checked only when that condition fails, and normal playback is the fallback.
		if(ChromecastController.sharedInstant().isApplicationConnected() && channel.getType() == 0){
			if(iPlayViaChromecast == 1){
				 // play via chromecast
				playMode = PlayMode.VIA_CHROMECAST;
			}else if(iPlayViaChromecast == 2){
				playMode = PlayMode.NORMAL; // not play via chromecast
			}else{
				// This path returns without playing. Playback starts from the dialog buttons,
				// which call the four-argument overload with an explicit mode.
				final String sUser = user;
				final String sPassword = password;
				final View view = View.inflate(this, R.layout.play_via_chromecast, null);
				final MDCDialog dialog = new com.synerex.mdcdialog.MDCDialog(this, 2);
				dialog.setTitle("Chromecast");
				dialog.setView(view);
				dialog.setPositiveButton("Yes", new MDCDialog.OnMDCDialogClickListener() {
					
					@Override
					public void onClick(MDCDialog dialog, TextView message) {
						if(((CheckBox)view.findViewById(R.id.cb_remember)).isChecked()){
							iPlayViaChromecast = 1;
						}else{
							iPlayViaChromecast = 0;
						}
						playWithChannel(channel, sUser, sPassword, PlayMode.VIA_CHROMECAST);
					}
				});
				dialog.setNegativeButton("No", new MDCDialog.OnMDCDialogClickListener() {
					
					@Override
					public void onClick(MDCDialog dialog, TextView message) {
						if(((CheckBox)view.findViewById(R.id.cb_remember)).isChecked()){
							iPlayViaChromecast = 2;
						}else{
							iPlayViaChromecast = 0;
						}
						playWithChannel(channel, sUser, sPassword, PlayMode.NORMAL);
					}
				});
				dialog.show();
				return;
			}
		}else {  // check dlna
	        if(DLnA.upnpServiceController.getSelectedRenderer() != null){
	        	playMode = PlayMode.VIA_DLNA;
	        }
		}
		
		playWithChannel(channel, user, password, playMode);
	}
	
	public void showM3UPlaylist(){
	    // The resource id is -1 because getView below always inflates its own row and never uses
	    // the adapter's default layout.
	    ArrayAdapter<Channel> adapter = new ArrayAdapter<Channel>(this
	    		, -1, Channel.m3uChannels){
	    	
			@Override
			@NonNull
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(MainActivity.this, R.layout.row_m3u_item, null);
				((TextView) convertView.findViewById(R.id.tv_title))
						.setText(getItem(position).getName());
				((TextView) convertView.findViewById(R.id.tv_link))
                        .setText(getItem(position).getUrl());
                // The current channel's title is shown in opaque green and the others in white.
                // The color is set on every call because rows are recycled.
                if (getItem(position).equals(Channel.currentChannel))
                    ((TextView) convertView.findViewById(R.id.tv_title))
                            .setTextColor(0xFF0ECF32);
                else
                    ((TextView) convertView.findViewById(R.id.tv_title))
                            .setTextColor(0xFFFFFFFF);
				return convertView;
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(View.inflate(this, R.layout.title_m3u_playlist, null));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the adapter position, so it indexes the same m3uChannels list the
				// adapter shows.
				playWithChannel(Channel.m3uChannels.get(which));
			}
		});
		builder.create().show();
	}
}
