package com.bridalio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.dlna.main.DLnA;
import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IInfoLayout;
import com.bridalio.Interface.ILogin;
import com.bridalio.Interface.IMenuBar;
import com.bridalio.Interface.IRegister;
import com.bridalio.Interface.ISetting;
import com.bridalio.Interface.ITitle;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Command;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.data.User;
import com.bridalio.dlna.DeviceDisplay;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.layout.HomeLayout;
import com.synerex.libchromecast.ChromecastController;
import com.synerex.livemedia.engine.HardwareDecode;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.mdcdialog.MDCDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import org.droidupnp.model.cling.didl.ClingVideoItem;
import org.droidupnp.model.upnp.CallableRendererFilter;
import org.droidupnp.model.upnp.IRendererCommand;
import org.droidupnp.model.upnp.IUpnpDevice;
import org.droidupnp.model.upnp.didl.IDIDLItem;
import org.fourthline.cling.support.model.Protocol;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;

public class MainActivity extends BaseActivity implements  IEngine, IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin, IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener, AppPurchasingObserverListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnClickListener, FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener, WebSocketServer.WebSocketServerDelegate, ChromecastController.ChromecastControllerDelegate{

	LeftMenuDrawerView leftMenu;
	public RightMenuDrawerView rightMenu;
	public HomeLayout homeLayout;

	final String tag = MainActivity.class.getSimpleName();
	Handler handler = new Handler();

//	===================================================== Recording =====================================================
	
	/**
	 * Records a channel to a file in the recording folder
	 */
	public void recordWithchannel(Channel channel){
		// Does nothing when channel is null. Type 1 channels are refused with a toast, and while
		// Global.proVersionState is 0 only the upgrade dialog is shown.
		CLog.i(tag, "start record");
		if(channel != null){
			if (channel.getType() == 1) {
				Toast.show(this, R.string.error_record_local_channel, 1);
			} else {
				if (Global.proVersionState == 0) {
					Dialog dialog = Dialog.showDialog(this, 3,
							getString(R.string.txt_confirm_upgrade_pro_version_to_use_features));
					dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
						public void onClickPositiveBtn(Dialog dialog, Object pram) {
						}
						public void onClickNeutralBtn(Dialog dialog, Object pram) {
						}
						public void onClickNegativeBtn(Dialog dialog, Object pram) {
						}
					});
				} else {
					PlayEngine mEngine = PlayEngine.getEngine();
	    			// While engineState is 3 the request is dropped with a toast and is not
	    			// queued, so the user has to ask again once the stop completes.
	    			if (mEngine.engineState == 3) {
						Utils.showToast(this, "Stopping...");
	    			} else if (mEngine.engineState == 1 || 
	    					mEngine.engineState == 2) {
	    				// The record request is stored in Global.nextCommand before the stop is
	    				// issued, so it is still there after the engine stops.
	    				Global.nextCommand = new Command(1, channel);
	    				stopCurrentStream();	// stop current engine to start recording
	    			} else {
	    				// Only reached in the remaining engine states. It clears the selected DLNA
	    				// renderer and the pending command so that neither carries over into the
	    				// recording.
	    				DLnA.upnpServiceController.setSelectedRenderer(null);
						Global.nextCommand = null;
						HardwareDecode.bStop = false;
						homeLayout.updateCurrentChannel(channel);

						// The recording flag is set before startRecord, so the engine is already
						// marked as recording when it starts.
						mEngine.setbRecording(true);
						// Dashes, spaces and colons in the timestamp all become underscores. For
						// example, a channel "News" with format "ts" gives "News_<date>_<time>.ts"
						// with no ':' or ' ' left in the file name.
						final String currentTime = Utils.getCurrentDateAndTime().replaceAll("-", "_").replaceAll(" ", "_").
								replaceAll(":", "_");
						final String recordFileName = channel.getName() + "_" + currentTime + "." +
								Global.recordingFormat;
						File file = new File(Constants.pathRecordingFolder + recordFileName);
						// A file that already has the same name is deleted first, so the new
						// recording replaces it instead of adding to it.
						if (file.exists()) {
							file.delete();
						}
						CLog.i(tag, "record url = " + channel.getUrl());
						mEngine.startRecord(channel.getUrl(), Constants.pathRecordingFolder + recordFileName);
	    			}
				}
			}
		}
	}
	
	/**
	 * Previews one channel.
	 */
	public void previewOneChannel(Object channel) {
		if (!Tools.checkInternetConnection(MainActivity.this)) {
			Toast.show(MainActivity.this, R.string.error_connection, 0);
		} else {
			PlayEngine engine = PlayEngine.getEngine();
			// A preview starts only when statePreviewEngine is neither 2 nor 1. In those two
			// states the request is refused with a toast.
			if (engine.statePreviewEngine == 2) {
				Utils.showToast(MainActivity.this, "Preview stopping. Please wait...");
			} else if (engine.statePreviewEngine == 1) {
				Utils.showToast(MainActivity.this, "Previewing. Please stop the current preview...");
			} else {
				// The cast comes before the null check, so an argument that is not a Channel
				// throws ClassCastException, and null is ignored.
				Channel cnel = (Channel) channel;
				if (cnel != null) {
					engine.startPreview(new long[] { cnel.getChannelId() }, Channel.getBigWidthThumb(),
							Channel.getBigHeightThumb());
				}
			}
		}
	}

	public void onAddOneStreamClickListener() {
		final View vRoot = View.inflate(MainActivity.this, com.synerex.mdcdialog.R.layout.dialog_network_stream, null);
		// The last URL opened is kept under preference key "45" and prefilled here.
		String oldUrl = (String) Tools.getSharedPreferences(this, "45", null);
		if (oldUrl != null) {
			((EditText) vRoot.findViewById(com.synerex.mdcdialog.R.id.et_url)).setText(oldUrl);
		}

		MDCDialog dialog = new MDCDialog(this, 4);
		dialog.setTitle("Open URL");
		dialog.setView(vRoot);
		dialog.setPositiveButton("Open", new MDCDialog.OnMDCDialogClickListener() {
			public void onClick(MDCDialog dialog, TextView positiveButton) {
				EditText etUrl =  (EditText) vRoot.findViewById(com.synerex.mdcdialog.R.id.et_url);
				String url = etUrl.getText().toString();
				// Only the exact empty string is rejected. Whitespace-only input is saved and
				// played.
				if (url.equals("")) {
					Toast.show(getApplicationContext(), "Empty URL!", 0);
				} else {
					Tools.setSharedPreferences(getApplicationContext(), "45", url);
					Channel channel = new Channel();
					// Ad hoc URLs become type 2 channels, so they are not refused as the type 1
					// channels are in recordWithchannel.
					channel.setType(2);
					channel.setUrl(url);
					channel.setName("New Channel");
					playWithChannel(channel);
					DisplayUtils.setSoftKeyboardForView(getApplicationContext(), etUrl, false);
				}
			}
		});
		dialog.setNegativeButton("Cancel", null);
		dialog.show();
		closeNavigationDrawer();
	}

	public void previewAllChannel(Object list){
		if(!Tools.checkInternetConnection(MainActivity.this)){
			Toast.show(MainActivity.this, R.string.error_connection, 0);
		}else{
			PlayEngine engine = PlayEngine.getEngine();
			if (engine.statePreviewEngine == 2) {
				Utils.showToast(MainActivity.this, "Preview stopping. Please wait...");
			} else if (engine.statePreviewEngine == 1) {
				Utils.showToast(MainActivity.this, "Previewing. Please stop the current preview...");
			} else {
				ArrayList<Channel> rList = (ArrayList<Channel>) list;
				if(rList != null){
					// Builds one id per channel, in list order. An empty list passes a zero-length
					// array to startPreview.
					long channelIDs[] = new long[rList.size()];
					for(int i = 0 ; i < channelIDs.length; i++)
						channelIDs[i] = rList.get(i).getChannelId();

					int width = Channel.getBigWidthThumb();
					int height = Channel.getBigHeightThumb();
					engine.startPreview(channelIDs, width, height);
				}
			}
		}
	}

	@Override
	public void onSettingDisableVideo(Object pram) {
		Boolean bDisable = (Boolean) pram;
		PlayEngine engine = PlayEngine.getEngine();
		engine.disableVideo(bDisable);
	}

	@Override
	public void onSettingConnectionTimeOut(Object pram) {
		// These setting handlers cast pram directly, so an argument of the wrong type throws
		// ClassCastException, and null throws NullPointerException when it is unboxed.
		Global.connectionTimeout = (Integer) pram;
		Tools.setSharedPreferences(MainActivity.this, "18",
				Integer.valueOf(Global.connectionTimeout));
	}

	@Override
	public void onSettingChangeBrightness(Object pram) {
		Tools.setBrightness(this, (Integer) pram);
	}

	@Override
	public void onSettingChangeRecordingFormat(Object pram) {
		Global.recordingFormat = (String) pram;
		Tools.setSharedPreferences(MainActivity.this, "17", Global.recordingFormat);
	}

	public void pauseAudio() {
		if (homeLayout != null) {
			homeLayout.onUserLeaveHint();
		}
	}

	public void resumeAudio() {
		if (homeLayout != null) {
			homeLayout.onUserComeHint();
		}
	}

	@Override
	public void onSettingChangeAutomaticallyLogin(Object pram) {
		Tools.setSharedPreferences(MainActivity.this, "20", pram);
		// Logs in right away only when auto login is switched on and no user is logged in.
		if ((Boolean) pram && User.user == null) {
			loginAutomatically();
		}
	}

	@Override
	public void onSettingChangeSubtitleFontColor(Object pram) {
		SubtitleManager.textColor = (Integer)pram;
		homeLayout.screen.onSubtitleConfigChange();
		Tools.setSharedPreferences(MainActivity.this, "23", Integer.valueOf(SubtitleManager.textColor));
	}

	@Override
	public void onSettingChangeSubtitleFontSize(Object pram) {
		// The font size arrives as a String, so text that is not numeric throws
		// NumberFormatException before anything is stored.
		SubtitleManager.textSize = Integer.parseInt((String) pram);
		homeLayout.screen.onSubtitleConfigChange();
		Tools.setSharedPreferences(MainActivity.this, "24", Integer.valueOf(SubtitleManager.textSize));
	}

	@Override
	public void onSettingChangeSubtitleDelay(Object pram) {
		SubtitleManager.delay = (Integer) pram;
		Tools.setSharedPreferences(MainActivity.this, "25", Integer.valueOf(SubtitleManager.delay));
	}

	public void getSubtitleForChannel(Channel channel) {
		if (channel != null) {
			// Any running subtitle task is stopped before it is replaced, so only one load can
			// update the screen.
			if (Global.taskGetSubtitle != null) {
				Global.taskGetSubtitle.stop();
			}
			Global.taskGetSubtitle = new AsyncTask(this);
			Global.taskGetSubtitle.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
				public void onPreExucute(Object pram) {
					homeLayout.screen.showStatusLayout(getString(R.string.loading_subtitle));
				}
			});
			Global.taskGetSubtitle.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
				public void onComplete(int command, MainActivity controller, Object result) {
					homeLayout.screen.hideStatusLayout();
					homeLayout.screen.showSubtitle();
					// The task result must be a Boolean. False keeps the subtitle view shown but
					// reports the load error.
					if (!(Boolean) result) {
						Toast.show(MainActivity.this, R.string.error_load_subtitle, 0);
					}
				}
			});
			Global.taskGetSubtitle.start(channel.getSubtitlePath(), new IAsyncTask.ITask() {
				public Object executeTask(Object pram) {
					return SubtitleManager.getSubtitle((String) pram);
				}
			});
		}
	}

	@Override
	public void onSettingChangeSubtitle(Object pram) {
		SubtitleManager.bSubtitle = (Boolean) pram;
		Tools.setSharedPreferences(MainActivity.this, "22", Boolean.valueOf(SubtitleManager.bSubtitle));
		if (SubtitleManager.bSubtitle) {
			if (SubtitleManager.isSubtitleAvailable()) {
				homeLayout.screen.showSubtitle();
			} else {
				PlayEngine engine = PlayEngine.getEngine();
				// Subtitles are fetched only for a type 1 current channel that has a subtitle
				// path, while the engine is paused or in state 2.
				if ((engine.isPausing() || engine.engineState == 2) &&
						Channel.currentChannel != null && Channel.currentChannel.getType() ==
						1 && Channel.currentChannel.getSubtitlePath() != null) {
					getSubtitleForChannel(Channel.currentChannel);
				}
			}
		} else {
			homeLayout.screen.hideSubtitle();
		}
	}

	@Override
	public void onPurchaseResponseSuccess(String userid, String sku, String purchaseToken) {
		CLog.i(tag, "onPurchaseResponseSuccess: for userId (" + userid + ") sku (" + sku + ") purchaseToken (" +
				purchaseToken + ")");
		afterUpgradeProVersionByAmazon(userid, sku);
	}

	@Override
	public void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken) {
		CLog.i(tag, "onPurchaseUpdatesResponseSuccess: for userId (" + userId + ") sku (" + sku + ") purchaseToken (" +
				purchaseToken + ")");
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerOpened(View drawerView) {

		if (drawerView.getId() == R.id.left_drawer) {
			showShowcaseForLeftMenu();
			leftMenu.notifyMenuDrawerChange();
		} else if (drawerView.getId() == R.id.right_drawer) {
			showShowcaseForRightMenu();
		}
		if (homeLayout != null) {
			homeLayout.screen.hideMenuBar();
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Hides the soft keyboard of whatever view kept focus while the drawer was open.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	public void showErrorDecryptLinkDialog() {
		Dialog dialog = Dialog.showDialog(this, 26, null);
		dialog.setOnClickListener(new IDialog.setOnClickListener() {
			public void onClickListener(Dialog dlg, Object param) {
				dlg.dismiss();
				try {
					Intent dateTimeSettingIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
					// NEW_TASK is required because the activity is started from the application
					// context, not from this activity.
					dateTimeSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(dateTimeSettingIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Snackbar.make(findViewById(android.R.id.content), "Sorry, please manual setting correct date & " +
							"time", 0).show();
				}
			}
		});
	}

	private void showRuntimeError(String dtl) {
		MDCDialog dialog = new MDCDialog(this, 3);
		dialog.setTitle("Runtime Error");
		dialog.setMessage(dtl);
		dialog.setPositiveButton("Close", new MDCDialog.OnMDCDialogClickListener() {
			public void onClick(MDCDialog dialog, TextView btn) {
				// Closing this dialog finishes the activity.
				finish();
			}
		});
		dialog.show();
	}

	public void requestUpdateLikedChannelForRecent() {
		if (Channel.updateFavoriteForRecentChannel()) {
			rightMenu.notifyRecentChannelChange();
		}
	}

//	==================================================== Google Cast ====================================================
	@Override
	public void onChromecastDisconnected(String errorDetail) {
		CLog.i(tag, "onChromecastDisconnected with error " + errorDetail);
		stopCurrentStream();
		if (errorDetail != null) {
			Toast.show(this, errorDetail, 0);
		}
	}

	private PlayMode currentPlayMode = PlayMode.NORMAL;

	private MDCDialog dialogReconnectChromecast = null;

	@Override
	public void onChromecastStateChanged(int state, String errorDetail) {
		CLog.i(tag, "onChromecastSateChanged=" + state);
		switch (state) {
			case 1:
				if (errorDetail != null) {
					CLog.e(tag, errorDetail);
					// The field keeps this dialog single. It is created only when no dialog is
					// open, an HLS recording is running and output goes to Chromecast, and the
					// dismiss listener clears the field again.
					if (dialogReconnectChromecast == null && PlayEngine.getEngine().isbRecordHLS() &&
							currentPlayMode == PlayMode.VIA_CHROMECAST) {
						dialogReconnectChromecast = new MDCDialog(this, 1);
						dialogReconnectChromecast.setTitle("Chromecast");
						dialogReconnectChromecast.setMessage("Chromecast is idle. Please try again");
						dialogReconnectChromecast.setPositiveButton("Play", new MDCDialog.OnMDCDialogClickListener() {
							public void onClick(MDCDialog dialog, TextView btn) {
								startCastingToChromecastDevice();
							}
						});
						dialogReconnectChromecast.setNegativeButton("Stop", new MDCDialog.OnMDCDialogClickListener() {
							public void onClick(MDCDialog dialog, TextView btn) {
								homeLayout.screen.hideStatusLayout();
								stopCurrentStream();
							}
						});
						dialogReconnectChromecast.setDismissDelegate(new MDCDialog.OnMDCDialogDismissListener() {
							public void onDismiss(MDCDialog dialog) {
								dialogReconnectChromecast = null;
							}
						});
						dialogReconnectChromecast.show();
					}
				}
				homeLayout.screen.showStatusLayout("Connecting to Chromecast");
				break;
			case 2:
				homeLayout.screen.showStatusLayout("Casting to Chromecast");
				// States 2 and 4 mean the cast is progressing, so any open reconnect prompt is
				// closed. Other states are ignored.
				if (dialogReconnectChromecast != null && dialogReconnectChromecast.isShowing()) {
					dialogReconnectChromecast.dismiss();
				}
				break;
			case 4:
				homeLayout.screen.showStatusLayout("Buffering");
				if (dialogReconnectChromecast != null && dialogReconnectChromecast.isShowing()) {
					dialogReconnectChromecast.dismiss();
				}
				break;
		}
	}

//	==================================================== Play engine interface ====================================================
	public void updateSatusEngine(String st) {
		homeLayout.screen.showStatusLayout(st);
	}

	@Override
	public void updateInterfaceForRecordToHLSEngine(final PlayEngine mEngine) {
		// The state is read from the argument, but the layout is updated from
		// PlayEngine.getEngine().
		int state = mEngine.engineState;
		homeLayout.updateInterfaceForEngineRecording(PlayEngine.getEngine());

		switch (state) {
			case 1:
				homeLayout.screen.showStatusLayout(R.string.connecting);
				break;
			case 2:
				break;
			case 3:
				mEngine.setbRecordHLS(false);
				homeLayout.screen.showStatusLayout(R.string.stopping);
				break;
			case 0:
				mEngine.setbRecordHLS(false);
				homeLayout.screen.hideStatusLayout();
				nextStream();
				break;
			case 4:
				// State 4 is rewritten to 2 before the output mode is handled, so later checks of
				// engineState see 2 instead of 4.
				mEngine.engineState = 2;
				if (currentPlayMode == PlayMode.VIA_CHROMECAST) {
					homeLayout.screen.showStatusLayout("Connecting to Chromecast");
					// Casting starts 5000 ms after this state arrives, not at once.
					handler.postDelayed(new Runnable() {
						public void run() {
							startCastingToChromecastDevice();
						}
					}, 5000);
				} else if (currentPlayMode == PlayMode.VIA_DLNA) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// The adapter list is built by walking this same collection, so position
					// "which" matches toArray()[which] only as long as the collection keeps its
					// order.
					final Collection<IUpnpDevice> upnpDevices = DLnA.upnpServiceController.getServiceListener()
							.getFilteredDeviceList(new CallableRendererFilter());
					ArrayList<DeviceDisplay> list = new ArrayList<>();
					for (IUpnpDevice upnpDevice : upnpDevices) {
						list.add(new DeviceDisplay(upnpDevice));
					}

					if (list.size() == 0) {
						builder.setTitle("select Renderer").setMessage("No Renderer").setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					} else {
						ArrayAdapter<DeviceDisplay> rendererList = new ArrayAdapter<DeviceDisplay>(this,
								android.R.layout.simple_list_item_1, list);
						builder.setTitle("Select Renderer").setAdapter(rendererList,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DLnA.upnpServiceController.setSelectedRenderer((IUpnpDevice) upnpDevices.toArray()[which]);
								startCastingToDLnADevice();
							}
						});
					}
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							stopCurrentStream();
						}
					});
					builder.create().show();
				} else {
					// In NORMAL mode a state 4 just stops the stream.
					stopCurrentStream();
				}
				break;
		}
	}

	private void startCastingToDLnADevice() {
		homeLayout.screen.showDLnALayout();
		ProtocolInfo protocolInfo = new ProtocolInfo(Protocol.HTTP_GET, "*", "video/MP2T", "*");
		Res res = new Res();
		res.setProtocolInfo(protocolInfo);
		res.setValue("http://" + NanoHTTPDManager.getAddressIp(this) + ":8888/live.ts");
		VideoItem videoItem = new VideoItem("id", Channel.currentChannel.getUserName(), Channel.currentChannel.getName(),
				Channel.currentChannel.getUserName(), res);
		IDIDLItem newUrl = new ClingVideoItem(videoItem);
		IRendererCommand rendererCommand = DLnA.factory.createRendererCommand( DLnA.factory.createRendererState());
		rendererCommand.launchItem(newUrl);
	}
}
