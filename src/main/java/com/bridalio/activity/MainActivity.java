/*
 * Runs the app's main screen: it builds a ViewFlipper of content layouts between two navigation
 * drawers and receives callbacks from the native PlayEngine, the menus, settings, login,
 * purchasing, Facebook, Chromecast and the WebSocket server. Play requests go through
 * playWithChannel, which picks local playback, a Chromecast or a DLNA renderer. When the engine is
 * busy, the request is parked in Global.nextCommand and the stream is stopped; nextStream runs the
 * parked command once updateInterfaceForEngine reports the idle state. Global.proVersionState is
 * derived by checkKey from a key kept in shared preferences and decides whether prompts and ads
 * appear. onCreate runs init, then initView, then initViewDone, and processIntent, reached from
 * initViewDone, touches homeLayout and the drawers that initView creates.
 */
package com.bridalio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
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
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Command;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Tools;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Build;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.dlna.main.DLnA;
import com.bridalio.controller.ThemeManager;
import com.bridalio.data.Constants;
import com.bridalio.data.ServerConfig;
import com.bridalio.phonereceiver.MyPhoneStateListener;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Popup;
import org.droidupnp.controller.cling.Factory;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;
import android.widget.EditText;
import com.bridalio.controller.AdsManager;
import com.bridalio.fragment.DLnAFragment;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Utils;
import com.synerex.mdcdialog.MDCAdsItem;
import com.synerex.mdcdialog.MDCAdsManager;
import com.synerex.mdcdialog.MDCAdsView;
import java.io.File;
import java.nio.ByteBuffer;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import com.facebook.Session;
import com.bridalio.controller.SignatureManager;
import com.bridalio.data.ProVersionInfo;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.synerex.livemedia.engine.HardwareDecode;
import com.synerex.livemedia.streamingcamera.StreamingCameraActivity;
import mdc.licensekeyupgrade.ProVersionManager;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.sample.iap.entitlement.MyPurchasingObserver;
import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.bridalio.Interface.IUser;
import com.bridalio.utils.M3U_Parser;
import com.bridalio.view.layout.ChatsLayout;
import com.amazon.sample.iap.entitlement.MySKU;
import com.bridalio.utils.RSACryptography;
import com.bridalio.view.control.ImageStateView;
import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import android.text.TextUtils;
import com.bridalio.data.Message;
import com.bridalio.utils.CryptLib;
import com.bridalio.utils.MyAlarm;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.droidupnp.model.upnp.CallableRendererFilter;
import org.droidupnp.model.upnp.IUpnpDevice;
import android.content.ActivityNotFoundException;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import com.bridalio.dlna.DeviceDisplay;
import org.droidupnp.model.cling.didl.ClingVideoItem;
import org.droidupnp.model.upnp.IRendererCommand;
import org.droidupnp.model.upnp.didl.IDIDLItem;
import org.fourthline.cling.support.model.Protocol;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.DatePicker;
import android.widget.TimePicker;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.bridalio.data.Packet;
import com.synerex.libchromecast.MediaItem;
import java.util.List;

/**
 * The main screen. It receives PlayEngine callbacks and routes audio, video, subtitles and
 * stream-state reports to the UI and the WebSocket server.
 *
 * Main screen that receives the callbacks for menus, login, registration, playback, Chromecast and
 * the web socket server, and routes them to layouts and dialogs.
 *
 * Main screen controller. It receives callbacks from the menus, settings, login, in-app purchase,
 * Facebook, WebSocket and Chromecast. It routes channel playback to the local engine, a Chromecast
 * or a DLNA renderer. Most of its state lives in static fields on Global, Channel and User, so
 * they outlive this instance.
 *
 * Main screen controller: it handles the channel context menus from the right drawer, local file
 * rename and delete, messaging, login prompts, and starting the engine's re-stream for casting.
 */
public class MainActivity extends BaseActivity implements IEngine, IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin, IRegister,  
															ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener, AppPurchasingObserverListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
															View.OnClickListener, FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener, WebSocketServer.WebSocketServerDelegate, ChromecastController.ChromecastControllerDelegate
{
	/**
	 * Loads both native libraries once, when the class is first initialized and before onCreate
	 * runs; if either library is absent, System.loadLibrary throws UnsatisfiedLinkError and the
	 * class cannot be used at all.
	 */
	static
	{
		System.loadLibrary("mp3lame");
		System.loadLibrary("engine");
	}
	
	/**
	 * Layout codes passed to showNextLayout and kept in currentIdLayout. They are identifiers, not
	 * child positions in vfMain; the INDEX_ fields below hold the positions separately.
	 */
	public static final int ID_HOME = 0;
	public static final int ID_LOGIN = 1;
	public static final int ID_REGISTER = 2;
	public static final int ID_HELP = 3;
	public static final int ID_DOCUMENT = 4;
	public static final int ID_BROADCAST = 5;
	public static final int ID_MESSAGES = 6;
	/**
	 * Cap on how many earlier codes playWithChannel copies into the recent-codes preference before
	 * putting the new code in front, so the stored list holds at most 17 codes.
	 */
	private static final int MAX_RECENT_CHANNEL_ITEM = 16;

	final String tag = MainActivity.class.getSimpleName();
	/**
	 * Child position of each lazily added layout inside vfMain, or -1 while that layout is not in
	 * the flipper; showNextLayout sets INDEX_HELP, INDEX_DOCUMENT and INDEX_BROADCAST back to -1
	 * when it removes those views.
	 */
	public int INDEX_HOME = -1;
	public int INDEX_LOGIN = -1;
	public int INDEX_REGISTER = -1;
	public int INDEX_HELP = -1;
	public int INDEX_DOCUMENT = -1;
	public int INDEX_BROADCAST = -1;
	/**
	 * Code of the layout now displayed, or -1 before the first showNextLayout call; onBackPressed,
	 * playWithChannel, addChannel and the showcase code branch on it.
	 */
	public int currentIdLayout = -1;
	
	/**
	 * Instance that last passed through onResume; it stays null until the first onResume, so
	 * getInstant can return null during onCreate.
	 */
	private static MainActivity instant;

	/**
	 * One tutorial overlay reused for every step; showShowcaseForView retargets it, and the id of
	 * its end button is swapped so onClick knows which step finished.
	 */
	ShowcaseView showcase;
	Button showcaseEndButton;
	
	/**
	 * Container for the content layouts; showNextLayout adds children on demand and picks which
	 * one is shown.
	 */
	ViewFlipper vfMain;

	/**
	 * Left drawer content; it also owns the settings layout that several setting callbacks refresh
	 * through leftMenu.settingsLayout, which may be null.
	 */
	LeftMenuDrawerView leftMenu;
	public RightMenuDrawerView rightMenu;
	private DrawerLayout mDrawerLayout;

	/**
	 * Telephony service kept so onDestroy can unregister phoneStateListener from it.
	 */
	TelephonyManager mgr;

	/**
	 * Both locks are created in createWakeLocks. onPause acquires the partial one, wakeDevice
	 * acquires the full one for a scheduled channel, and onResume releases whichever is held.
	 */
	PowerManager.WakeLock partialWakeLock;
	PowerManager.WakeLock fullWakeLock;
	public HomeLayout homeLayout;
	LoginLayout loginLayout;
	RegisterLayout registerLayout;
	HelpLayout helpLayout;
	BroadcastLayout broadcastLayout;
	MessagesLayout messagesLayout;
	
	/**
	 * Ads helper set up in initViewDone; onBackPressed lets it show its own exit dialog before
	 * falling back to the built-in one.
	 */
	MDCAds mdcAds;

	PhoneStateListener phoneStateListener;
	/**
	 * Set by upgradeProVersionByPaypal before leaving for the payment page; the next onResume then
	 * asks the server for a key once, with dialogs, and clears the flag.
	 */
	boolean bCheckKeyPro = false;

	/**
	 * Bundle given to onCreate, stored by init.
	 */
	Bundle savedInstanceState;
	boolean isPlayViaChromecast;
	int retryConnectToChromecastCounter;
	long retryConnectToChromecastStart;

	/**
	 * Work waiting for the WebSocket login: sendMessage stores a message here under command id 10
	 * when the socket is not connected, and handlePacket sends it and clears the field when LOGIN
	 * arrives.
	 */
	Command nextWSCommand;
	/**
	 * Created with the activity on the main thread, so posted runnables run there; it carries the
	 * two upgrade prompts, and onDestroy removes everything still pending.
	 */
	Handler handler = new Handler();
	UserGuideLayout userGuideLayout;
	/**
	 * Upgrade prompt for free users; it counts its own showings, and updateInterfaceForEngine
	 * schedules it only while that count is at most 2.
	 */
	RunShowUpgrading runShowUpgrading = new RunShowUpgrading(this);
	/**
	 * PCM sink created by initAudioFromEngine and fed by updateAudioWithData; several stop paths
	 * flush it and set it to null, so every user checks for null first.
	 */
	AudioTrack audioTrack;
	/**
	 * True after BUFFERING was sent to the WebSocket server and until the matching BUFFERING_DONE,
	 * so each dip below full buffer is reported once in each direction.
	 */
	boolean isSentBufferingStop = false;
	
	/**
	 * Starts as the normal ringer mode and is replaced by the real mode at the start of onCreate.
	 */
	private int backupRingtoneMode = AudioManager.RINGER_MODE_NORMAL;
	
	/**
	 * Focus listener for the music stream, registered in onCreate. Only a permanent loss does
	 * anything, by giving focus back up; transient loss and regain are logged, and playback is
	 * neither paused nor resumed here.
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
	{
		public void onAudioFocusChange(int focusChange)
		{
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
			{
				CLog.i(tag, "AUDIOFOCUS_LOSS_TRANSIENT");
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			{
				CLog.i(tag, "Audio focused");
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
			{
				// After a permanent loss focus is not requested again anywhere in this class, so
				// later focus changes are no longer delivered to this listener.
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				am.abandonAudioFocus(afChangeListener);
				CLog.i(tag, "Audiofocus loss");
			}
		}
	};

	/**
	 * Returns the activity stored by onResume, which may be null before the first resume.
	 */
	public static MainActivity getInstant()
	{
		return instant;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(tag, "OnCreate");
		backupRingtoneMode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		
		// A runtime error recorded by the application stops setup entirely: no engine, views or
		// listeners are created, and the dialog's Close button finishes the activity.
		if (MainApplication.getInstant().getRuntimeError() != null)
		{
			showRuntimeError(MainApplication.getInstant().getRuntimeError());
		} else
		{
			try
			{
				// Only logs the installed Play services version code; any failure, such as the
				// package not being installed, is printed and ignored.
				int gmsVersion = this.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
				com.bridalio.utils.Log.i("GPS:" +gmsVersion);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// Sets up the engine link, globals, wake locks, the phone listener and the DLNA
			// controller before any view exists; its result decides between the error dialog and
			// building the screen.
			int ret = init(savedInstanceState);
			
			// Lets the window appear over the lock screen, turn the screen on when shown and
			// dismiss a non-secure keyguard.
			getWindow().setFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED|LayoutParams.FLAG_TURN_SCREEN_ON|LayoutParams.FLAG_DISMISS_KEYGUARD, 
					LayoutParams.FLAG_SHOW_WHEN_LOCKED|LayoutParams.FLAG_TURN_SCREEN_ON|LayoutParams.FLAG_DISMISS_KEYGUARD);
			
			if (ret != 0)
			{
				if (ret == Constants.ERROR_NOT_SUPPORT_CPU)
				{
					Dialog dialog = Dialog.showDialog(MainActivity.this, Dialog.TYPE_ERROR, "Unsupported device!");
					dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener()
					{

						@Override
						public void onClickPositiveBtn(Dialog dialog, Object args)
						{
							dialog.dismiss();
							finish();						
						}

						@Override
						public void onClickNeutralBtn(Dialog dialog, Object args)
						{							
						}

						@Override
						public void onClickNegativeBtn(Dialog dialog, Object args)
						{
						}
					});
				}
			} else
			{
				// initView must run first: initViewDone sets the theme on homeLayout and both
				// drawers and calls processIntent, and both of those need the views to exist.
				initView();

				initViewDone();
				// Applies the orientation-dependent full-screen state, drawer background and
				// immersive flags once at startup, since the Configuration overload only fires on
				// later changes.
				onConfigurationChanged();			
				AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
				// Focus is requested for the same music stream that init makes the volume keys
				// control; a refused request is not retried.
				int result = audio.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				if(result == AudioManager.AUDIOFOCUS_GAIN){
					CLog.i(tag, "Audio focused");
				}
			}
		}
	}

	/**
	 * Acts on a push payload: the URL-encoded text is decoded and parsed as JSON with optional
	 * title, text, TitleImageUrl, type and button fields, and the link is then either played at
	 * once or offered in a dialog.
	 */
	public void showGCMMessage(String msg, boolean bActivityAlive)
	{
		CLog.i(tag, "Receive msg: " + msg);
		try
		{
			// If decoding fails, the raw string is kept and still handed to the JSON parser below.
			msg = URLDecoder.decode(msg, "UTF-8");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		
		try
		{
			JSONObject obj = new JSONObject(msg);
			String title = null;
			String text = null;
			String titleImgUrl = null;
			if (obj.has("title"))
			{
				title = obj.getString("title");
			}
			
			if (obj.has("text"))
			{
				text = obj.getString("text");
			}
			
			if (obj.has("TitleImageUrl"))
			{
				titleImgUrl = obj.getString("TitleImageUrl");
			}

			// Reset on every message because the dialog button listener reads these fields when it
			// is pressed, not when it is built, so the latest message's values are the ones used.
			typeGCM = 0;
			bLinkGCM = "";
			if (obj.has("type"))
			{
				typeGCM = obj.getInt("type");
			}
			
			String bTitle = null;
			if (obj.has("button"))
			{
				JSONObject btn = obj.getJSONObject("button");
				if (btn.has("title"))
				{
					bTitle = btn.getString("title");
				}
				if (btn.has("link"))
				{
					bLinkGCM = btn.getString("link");
				}
			}
			
			if (!bActivityAlive && typeGCM == 0)
			{
				if (bLinkGCM.toLowerCase().startsWith("live://"))
				{
					proccessLiveUrl(bLinkGCM);				
				} else
				{				
					Channel channel = new Channel();
					channel.setName("No Name");
					channel.setDescription("...");
					channel.setType(Channel.CHANNEL_NEW);
					channel.setUrl(bLinkGCM);
					
					playWithChannel(channel);
				}
			} else
			{
				// Otherwise a dialog appears only when the payload has text; a payload without
				// text shows nothing.
				if (text != null)
				{
					ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.THEME_LIGHT);
					AlertDialog.Builder builder = new AlertDialog.Builder(theme);
					LayoutInflater inflater = (LayoutInflater) theme.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout lTitle = (LinearLayout) inflater.inflate(R.layout.title_message, null);
					ImageView ivTitle = (ImageView)lTitle.findViewById(R.id.iv_title);
					TextView tvTitle = (TextView)lTitle.findViewById(R.id.tv_title);
					builder.setCustomTitle(lTitle);

					if (title != null)
					{
						tvTitle.setText(title);
					} else
					{
						tvTitle.setText(R.string.infor);
					}
					
					if (titleImgUrl != null)
					{
						UrlImageViewHelper.setUrlDrawable(ivTitle, titleImgUrl);
					} else
					{
						ivTitle.setImageResource(R.drawable.ic_launcher);
					}
					// The text is rendered as HTML in a WebView with a null base URL, with UTF-8
					// as the default text encoding.
					WebView infoLayout = new WebView(theme);
					infoLayout.setBackgroundColor(Color.TRANSPARENT);
					infoLayout.getSettings().setDefaultTextEncodingName("utf-8");
					infoLayout.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

					builder.setView(infoLayout);

					// The action button appears only when the payload names one; type 1 opens the
					// link in a browser, any other type plays it the same way as the cold-start
					// path above.
					if (bTitle != null && bLinkGCM != null)
					{
						builder.setPositiveButton(bTitle, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (typeGCM == 1)
								{
									Tools.openWeb(MainActivity.this, bLinkGCM);
								} else
								{
									if (bLinkGCM.toLowerCase().startsWith("live://"))
									{
										proccessLiveUrl(bLinkGCM);												
									} else
									{
										Channel channel = new Channel();
										channel.setName("No Name");
										channel.setDescription("...");
										channel.setType(Channel.CHANNEL_NEW);
										channel.setUrl(bLinkGCM);
										
										playWithChannel(channel);
									}
								}
							}
						});
					}
					// A null listener lets the Close button just dismiss the dialog.
					builder.setNegativeButton(R.string.close, null);
					builder.create().show();
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Type and link of the last push message, kept as fields so the dialog's button listener reads
	 * them at click time.
	 */
	int typeGCM = 0;
	String bLinkGCM = "";
	
	private void proccessLiveUrl(String url)
	{
		url = url.replaceFirst("(?i)live", "http");
		
		AsyncTask task = new AsyncTask(MainActivity.this);
		task.setRunImmediately(true);
		task.configProcessDialog(0,false,true,"Get Links...");
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask()
		{
			@Override
			public void onComplete(int command, MainActivity controller, Object data)
			{
				// Only a String result is parsed; any other result, a Result other than Success,
				// or malformed JSON ends without any message to the user.
				if(data instanceof String)
				{
					try
					{
					
						// ChannelName, Code, StreamId, ShowURL and Links are all required; a
						// missing one throws JSONException and nothing is played.
						JSONObject obj = new JSONObject((String)data);
						if(obj.getString("Result").equals("Success"))
						{
							String name = obj.getString("ChannelName");
							String code = obj.getString("Code");
							int id = obj.getInt("StreamId");
							int showURL = obj.getInt("ShowURL");
							
							JSONArray aLinks = obj.getJSONArray("Links");
							int length = aLinks.length();
							ArrayList<String> links = new ArrayList<String>();
							
							for (int i = 0; i < length; i++) 
							{
								links.add(aLinks.getString(i));
							}

							// One channel is built per link, all sharing the name, code, stream id
							// and ShowURL flag from the response, in the order of the Links array.
							final ArrayList<Channel> channels = new ArrayList<Channel>();
							ArrayList<String> linkName = new ArrayList<String>();
							
							for(String link : links)
							{
								Channel channel = new Channel();
								channel.setType(Channel.CHANNEL_LIVE);
								channel.setName(name);
								channel.setCode(code);
								channel.setChannelID(id);
								channel.setUrl(link);
								channel.setShowFullURL(showURL);							
								channels.add(channel);
								
								// Source label is the host part between the scheme and the first dot
								int start = link.indexOf("://");
								int end = link.indexOf(".");
								
								// Worked example: with an http scheme, "://" is at index 4, so
								// start becomes 7; if the first dot is at index 10 the label is
								// the 3 characters between them. A link without a dot uses its
								// full length as the end, and one without a scheme starts at 0.
								if(end == -1)
									end = link.length();
								
								if(start == -1)
									start = 0;
								else
									start += 3;
								
								if (start < end)
									linkName.add("Source: " + link.substring(start, end));
							}
							
							// A single link plays at once, several open a picker, and an empty
							// Links array does nothing.
							if(channels.size()==1)
								playWithChannel(channels.get(0));
							else if(channels.size() >1)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								// toArray fills the given one-slot array only when the list has at
								// most one element; otherwise it allocates an array of the list's
								// size.
								builder.setItems(linkName.toArray(new String[1]), new DialogInterface.OnClickListener()
								{
								    @Override
								    public void onClick(DialogInterface dialog, int which)
								    {
								    	// Rejects any picked row that has no channel at the same
								    	// position.
								    	if(which < channels.size())
								    	{
								    		playWithChannel(channels.get(which));
								        }
								    }
								});
								builder.setTitle("Select Source");
								builder.setIcon(R.drawable.ic_launcher);
								builder.create().show();
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
			}});

	    // The URL travels as the task parameter and is fetched with 60 passed as both timeout
	    // arguments of ConnectionManager.connectToServer.
	    task.start(url, new IAsyncTask.ITask()
	    {
	    	@Override
	    	public Object executeTask(Object data)
	    	{	    			    
	    		return ConnectionManager.connectToServer((String)data, 60, 60);
	    	}
	    });			
	}
	
	/**
	 * Turns launch extras into actions, then runs whatever command is pending in
	 * Global.nextCommand. Type 1 opens messages, gcmMessage goes to showGCMMessage, a description
	 * shows an info dialog, and a url, id or ScheduleChannel extra queues a play command.
	 */
	private void processIntent(Intent intent, boolean bActivityAlive)
	{
		if (intent != null)
		{	
			String message = intent.getStringExtra("message");
			String url = intent.getStringExtra("url");
			String id = intent.getStringExtra("id");
			String sChannel = intent.getStringExtra("ScheduleChannel");
			String des = intent.getStringExtra("description");
			String gcmMessage = intent.getStringExtra("gcmMessage");
			int type = intent.getIntExtra("Type", 0);
			// Type 1 and a push message both return early, so the description, url and id extras
			// are ignored and any pending Global.nextCommand is left for a later call.
			if (type == 1)
			{
				showNextLayout(ID_MESSAGES, null);
				return;
			}
			if (gcmMessage != null)
			{
				showGCMMessage(gcmMessage, bActivityAlive);
				return;
			}
			
			CLog.i(tag, "url=" + url);
			CLog.i(tag, "id=" + id);
			CLog.i(tag, "message=" +message);
			
			// The description is a URL-encoded JSON object; a dialog appears only when it carries
			// text, and this runs in addition to whatever url or id handling follows.
			if (des != null && des.trim().length() != 0)
			{				
				des = des.trim();
				try
				{
					des = URLDecoder.decode(des, "UTF-8");
				} catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
				Log.i(tag, "des=" + des);

				try
				{
					JSONObject obj = new JSONObject(des);
					String title = null;
					if (obj.has("title"))
					{
						title = obj.getString("title");
					}
					
					String text = null;
					if (obj.has("text"))
					{
						text = obj.getString("text");
					}
					
					String btnTitle = null;
					String btnLink = null;
					if (obj.has("button"))
					{
						JSONObject btn = obj.getJSONObject("button");
						if (btn.has("title"))
						{
							btnTitle = btn.getString("title");
						}
						if (btn.has("link"))
						{
							btnLink = btn.getString("link");
						}
					}
					
					if (text != null)
					{
						Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_INFO_HTML, new String[] {title, text, btnTitle, btnLink});
						dialog.setActivity(MainActivity.this);
					}
				} catch (JSONException e)
				{
					com.bridalio.utils.Log.e("parse des failed");
					e.printStackTrace();
				}
			}

			// Only one of url, id and ScheduleChannel is used, in that order of precedence.
			if (url != null && url.trim().length() != 0)
			{
				// This prefix test is case-sensitive, unlike showGCMMessage, which lowercases the
				// link before testing.
				if (url.startsWith("live://"))
				{
					proccessLiveUrl(url);
				} else
				{
					Channel channel = new Channel();
					
					if (url.indexOf("file://") == 0)
					{
						url = url.replaceFirst("file://", "");
						channel.setType(Channel.CHANNEL_LOCAL);						
						
						try
						{
							url = URLDecoder.decode(url, "UTF-8");
						} catch (Exception e)
						{
							e.printStackTrace();	
						}
						int index = url.lastIndexOf("/");
						if (index != -1)
						{
							channel.setName(url.substring(index + 1, url.length()));							
						} else
						{
							channel.setName(url);
						}
						channel.setUrl(url);
					} else
					{
						// Any other link becomes an unsaved new channel named New Channel; a
						// decoding failure keeps the link as it arrived.
						channel.setName("New Channel");
						channel.setType(Channel.CHANNEL_NEW);						
						
						try
						{
							url = URLDecoder.decode(url, "UTF-8");							
						} catch (Exception e)
						{
							e.printStackTrace();
						}						
						channel.setUrl(url);
					}									
										
					// Playback is not started here; the common dispatch at the end of this method
					// picks the command up.
					Global.nextCommand = new Command(Constants.COMMAND_NEXT_CHANNEL, channel);
				}				
			} else if (id != null && id.trim().length() != 0)
			{
				// The id is resolved to a channel later, on a background task in the dispatch
				// below.
				Global.nextCommand = new Command(Constants.COMMAND_NEXT_CHANNEL_WITH_ID, id);
			}else if (sChannel != null && sChannel.trim().length() != 0)
			{				
				AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
				
				homeLayout.updateSbVolume(maxVolume);
			
				wakeDevice();
				
				Global.nextCommand = new Command(Constants.COMMAND_NEXT_CHANNEL, ServerManager.getChannel(this, sChannel));
				
				// Preferences "41" and "42" are cleared and the menus refreshed; "42" is where
				// onChannelClickDone stores the JSON of the channel chosen for a schedule.
				Tools.removeSharedPreferences(this, "41");
				Tools.removeSharedPreferences(this, "42");
				rightMenu.notifyUserChannelChange();
				
				if (leftMenu.settingsLayout != null)
				{
					leftMenu.settingsLayout.notifyDatasetchange();
				}
			}
		}		
	
		// Runs any pending command, including one queued by other code before this intent; the
		// field is cleared before dispatch, so each command runs at most once.
		if (Global.nextCommand != null)
		{					
			 final Command command = Global.nextCommand;
			 Global.nextCommand = null;
			 final int id = command.getCommandId();
			 // Command dispatch: a message is shown as an info dialog, a channel is played, and an
			 // id is looked up first.
			 if (id == Constants.COMMAND_SHOW_MESSAGE)
			 {					
			 	Dialog.showDialog(MainActivity.this, Dialog.TYPE_INFO, command.getContent());
			 } else if (id == Constants.COMMAND_NEXT_CHANNEL)
			 {					 	
				playWithChannel((Channel)command.getContent());				
			 } else if (id == Constants.COMMAND_NEXT_CHANNEL_WITH_ID)
			 {				 
				// The id is resolved on a background task; a String result is an error shown to
				// the user, a Channel is played, and any other result is dropped.
				final String content = (String) command.getContent();
				AsyncTask task = new AsyncTask(MainActivity.this);
				task.configProcessDialog(0, false, true, "Getting Channel...");
				task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask()
				{
					@Override
					public void onComplete(int command, MainActivity controller, Object data)
					{
						if (data instanceof String)
						{
							Dialog.showDialog(MainActivity.this, Dialog.TYPE_ERROR, data);
						} else if (data instanceof Channel)
						{
							playWithChannel((Channel)data);
						}
					}
				});
				
				task.start(content, new IAsyncTask.ITask()
				{
					@Override
					public Object executeTask(Object data)
					{
						return ServerManager.getChannelById(MainActivity.this, (String)data);
					}
				});
			 } 
		 }			
	}
	
	/**
	 * Passes true as bActivityAlive, so a type-0 push message shows its dialog instead of playing
	 * at once.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		CLog.i(tag, "OnNewIntent");		
		// Extras are processed before super.onNewIntent, and getIntent still returns the original
		// launch intent afterwards.
		processIntent(intent, true);
		super.onNewIntent(intent);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		CLog.i(tag, "on Activity result called");	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Device.onConfigurationChanged runs before the no-argument overload, which reads
	 * Device.orientation to choose full screen, immersive flags and backgrounds.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		CLog.i(tag, "On config change");				
		super.onConfigurationChanged(newConfig);
		Device.onConfigurationChanged(this);
		onConfigurationChanged();
	}
	
	/**
	 * True from onUserLeaveHint until the next onResume.
	 */
	public boolean bUserLeaveHint = false;
	@Override 
	protected void onUserLeaveHint()
	{
		bUserLeaveHint = true;
		if(homeLayout != null)
		{
			homeLayout.onUserLeaveHint();
		}
		super.onUserLeaveHint();
	}
	/**
	 * The home layout gets the same leave hint as when the user leaves the app, then the partial
	 * wake lock is acquired without a timeout and held until onResume releases it.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		CLog.i(tag, "pause MainActivity");
		

		if (homeLayout != null)
		{
			homeLayout.onUserLeaveHint();
		}
		
		if (partialWakeLock != null)
		{
			partialWakeLock.acquire();
		}
	}
	
	/**
	 * Remembered answer to the Chromecast prompt in playWithChannel(Channel, String, String); it
	 * lives only as long as this instance.
	 */
	private int iPlayViaChromecast = 0;
	/**
	 * Mode of the last non-playlist play request; stopCurrentStream reads it to decide whether a
	 * Chromecast or DLNA session must be stopped as well.
	 */
	private PlayMode currentPlayMode = PlayMode.NORMAL;
	
	/**
	 * Posted five minutes into a DLNA cast for free users by playOnDLnADevice; if the engine is
	 * still re-streaming, it stops the stream and offers to open the left menu.
	 */
	private Runnable runUpgradeForCasting = new Runnable()
	{
		@Override
		public void run()
		{
			if (PlayEngine.getEngine().isbRecordHLS() == true && Global.proVersionState == 0)
			{
				stopCurrentStream();
				Dialog dialog = Dialog.showDialog(MainActivity.this, 3, "Trial period has expired. Please upgrade to Pro version", "Cast to Chromecast or DLnA Renderer", -1);
				dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener()
				{
					@Override
					public void onClickPositiveBtn(Dialog dialog, Object args)
					{
						showNavigationDrawer(Gravity.LEFT);
					}

					@Override
					public void onClickNeutralBtn(Dialog dialog, Object args)
					{

					}

					@Override
					public void onClickNegativeBtn(Dialog dialog, Object args)
					{

					}
				});
				return;
			}												
		}};
	
	/**
	 * Keeps at most one reconnect prompt: set when the prompt is shown and cleared by its dismiss
	 * listener, which onChromecastStateChanged checks before building another.
	 */
	private MDCDialog dialogReconnectChromecast = null;

	/**
	 * Re-registers this instance as the shared instance, the Facebook delegate and the WebSocket
	 * delegate on every resume, so those callbacks reach the activity now in front.
	 */
	protected void onResume() {
		super.onResume();
		CLog.i(tag, "on resume");
		instant = MainActivity.this;
		bUserLeaveHint = false;

		facebookUtils.setFacebookDelegate(this);

		if (homeLayout != null)
			homeLayout.onUserComeHint();

		// Runs once after returning from the payment page opened by upgradeProVersionByPaypal,
		// with both the progress and the result dialogs enabled.
		if (bCheckKeyPro) {
			getProVersionKeyOnServer(true, true);
			bCheckKeyPro = false;
		}

		// Both wake locks are dropped once the activity is visible again; isHeld guards against
		// releasing a lock that is not held.
		if (fullWakeLock != null && fullWakeLock.isHeld())
			fullWakeLock.release();

		if (partialWakeLock != null && partialWakeLock.isHeld())
			partialWakeLock.release();

		// The DLNA controller lives in static DLnA fields and is resumed with the current
		// activity.
		if (DLnA.upnpServiceController != null) {
			DLnA.upnpServiceController.resume(this);
		}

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
	 * Leaves outState empty; super is not called, so the view hierarchy state is not saved either.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	public void onConfigurationChanged() {
		// keep the immersive-sticky flag in line with the orientation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Reads the current system UI flags to see whether immersive sticky mode is on.
			int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
			// OR-ing the flag in leaves uiOptions unchanged only when the bit is already set, so
			// this tests that single bit.
			boolean bImmersiveSticky = (uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions;
			// Toggles only on a mismatch, sticky in portrait or not sticky in landscape, which
			// leaves landscape immersive and portrait with visible bars.
			if ((Device.orientation == Device.ORIENTATION_PORTRAIT && bImmersiveSticky)
					|| (Device.orientation == Device.ORIENTATION_LANDSCAPE && !bImmersiveSticky)) {
				toggleHideyBar();
			}
		}

		// Portrait shows the status bar and landscape hides it through DisplayUtils.
		if (Device.orientation == Device.ORIENTATION_PORTRAIT) {
			DisplayUtils.setFullScreen(this, false);
		} else {
			DisplayUtils.setFullScreen(this, true);
		}

		if (homeLayout != null)
			homeLayout.onConfigurationChanged();

		if (rightMenu != null) {
			rightMenu.onConfigrationChange();
		}

		// With no theme or the Default theme, the right menu gets the built-in background for the
		// current orientation; a custom theme keeps the image set by setTheme.
		ThemeManager.ThemeObject theme = ThemeManager.sharedInstant()
				.currentTheme(this);

		if (theme == null || "Default".equals(theme.getName())) {
			if (Device.orientation == Device.ORIENTATION_PORTRAIT)
				rightMenu.setBackgroundResource(R.drawable.background);
			else
				rightMenu.setBackgroundResource(R.drawable.bg_right_menu_land);
		}
		Popup.dismissAllPopup();
	}

	public void showNavigationDrawer(int gravity) {
		mDrawerLayout.openDrawer(gravity);
	}

	/**
	 * Back is consumed by the first handler that applies, in this order: an open right drawer, an
	 * open left drawer, the register screen, the broadcast or messages layout, a non-home layout,
	 * the home layout, and only then the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		// Each drawer gets the press first and is closed only when its own content did not use it.
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			if (!rightMenu.onBackPress()) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			}
		} else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			if (!leftMenu.onBackPress())
				mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else if (currentIdLayout == ID_REGISTER) {
			// Register goes back to login rather than home.
			showNextLayout(ID_LOGIN, null);
		} else if (currentIdLayout == ID_BROADCAST
				&& broadcastLayout.onBackPress()) {
		} else if (currentIdLayout == ID_MESSAGES
				&& (messagesLayout.onBackPressed()))
			;
		else {
			// Any other layout returns to home; on home the layout gets the press before the exit
			// dialog is considered.
			if (currentIdLayout != ID_HOME) {
				showNextLayout(ID_HOME, null);
			} else if (!homeLayout.onBackPressed()) {
				// Before the exit dialog opens, ad tracking is reported on a background task whose
				// result is ignored.
				AsyncTask task = new AsyncTask(this);
				task.setRunImmediately(true);

				task.start(null, new IAsyncTask.ITask() {

					@Override
					public Object executeTask(Object param) {
						ServerManager.updateAdsTracking(MainActivity.this);
						return null;
					}
				});

				// The ads helper's exit dialog finishes the activity only when the clicked view
				// has the id tv_exit, with a scale-down exit animation.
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
				// When the ads helper shows its own dialog the empty branch does nothing more;
				// otherwise the built-in dialog with rate, share, more-apps and exit actions is
				// shown.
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

					MDCDialog dialog = new MDCDialog(this, MDCDialog.STYLE_NOTIFICATION);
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
									// Exit stops the stream only when the engine is playing, then
									// finishes.
									if (PlayEngine.getEngine().engineState == Constants.ENGINE_PLAYING) {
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

	/**
	 * Restores the ringer mode, gives the home layout its come-back hint before its own teardown,
	 * unregisters the phone listener, drops pending posts and lets the application object run its
	 * exit handling before super.onDestroy.
	 */
	protected void onDestroy() {
		CLog.i(tag, "onDestroy MainActivity");

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Puts back the ringer mode held in backupRingtoneMode, the one found at onCreate.
		audioManager.setRingerMode(backupRingtoneMode);

		if (homeLayout != null) {
			homeLayout.onUserComeHint();
			homeLayout.onDestroy();
		}

		if (mgr != null && phoneStateListener != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		// Removes every pending runnable, including both upgrade prompts, so none of them runs
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);

		MainApplication.getInstant().exitApp(this);

		super.onDestroy();
	}

	/**
	 * The hardware menu key opens the right drawer and is consumed; other keys get the default
	 * handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			bRet = true;
		} else {
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;
	}

	/**
	 * homeLayout sees every key first, but its result is ignored and the default handling always
	 * runs as well.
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

	/**
	 * Sets up shared state before any view exists: screen size, globals, the engine's callback
	 * target, subtitles, the phone listener, wake locks and the DLNA controller. It always returns
	 * 0.
	 */
	private int init(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		Device.initScreenSize(this);
		Global.init(this, this);

		// Makes this activity the engine's callback target; the IEngine methods further down are
		// called through it.
		PlayEngine.setEngine(this);
		SubtitleManager.init(this);

		// Static links to this activity, read by the phone receiver and by code using Global.
		MyPhoneStateListener.controller = this;
		Global.mainActivity = this;

		// Pan keeps the layout size when the keyboard opens; showNextLayout switches to resize
		// only for the messages layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Wake locks must exist before onPause or wakeDevice can use them.
		createWakeLocks();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The purchasing observer is registered only when Device.deviceVendor matches the vendor
		// whose library setupIAPOnCreate uses.
		if (Device.deviceVendor.equals("amazon")) {
			setupIAPOnCreate();
		}

		// Ringing and off-hook give the home layout its leave hint and idle its come-back hint,
		// the same calls used when the user leaves or returns to the app.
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

		// The listener is registered for call-state changes only; onDestroy registers it with
		// LISTEN_NONE.
		if (mgr == null)
			mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// The DLNA factory and controller are static and created once, so a recreated activity
		// reuses the same controller.
		if (DLnA.factory == null)
			DLnA.factory = new Factory();

		if (DLnA.upnpServiceController == null)
			DLnA.upnpServiceController = DLnA.factory
					.createUpnpServiceController(this);

		return 0;
	}

	/**
	 * Applies the saved theme, starts ads, logs in or runs the guest path, handles the launch
	 * intent, then wires the Chromecast controller to this activity and the cast button.
	 */
	private void initViewDone() {
		ThemeManager.ThemeObject theme = ThemeManager.sharedInstant()
				.currentTheme(this);

		// A theme whose files exist locally is applied; otherwise the built-in look is set by
		// passing a null theme.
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

		// Without automatic login the guest path still runs, since onLoginDone(null) also checks
		// the pro key and refreshes the right menu.
		if (Global.automaticallyLogin)
			loginAutomatically();
		else
			onLoginDone(null);

		// false marks a start from a launch intent, so a type-0 push message plays at once instead
		// of showing a dialog.
		processIntent(getIntent(), false);

		// The controller is initialised before its delegate and route button are set.
		ChromecastController.sharedInstant().init(this);
		ChromecastController.sharedInstant().setDelegate(this);

		ChromecastController.sharedInstant().setMediaRouteButton(this,
				(MediaRouteButton) findViewById(R.id.mrb_cast));
	}

	/**
	 * Refreshes the left menu only when the loaded server configuration left price at -1.
	 */
	public void onLoadServerConfigComplete() {
		if (ServerConfig.price == -1) {
			leftMenu.update();
		}
	}

	/**
	 * Inflates the main layout from the dialog library's resources, builds both drawers and shows
	 * the home layout as the first content.
	 */
	private void initView() {
		setContentView(com.synerex.mdcdialog.R.layout.activity_main);

		vfMain = (ViewFlipper) findViewById(R.id.content_frame);
		initNavigationDrawer();

		showNextLayout(ID_HOME, null);
	}

	public void showAds(boolean bDelay) {
		if (homeLayout != null)
			homeLayout.showAds(bDelay);
	}

	/**
	 * Switches vfMain to the layout with the given code, creating its view on first use. Help,
	 * guide, broadcast and messages views are torn down whenever the code changes, while home,
	 * login and register stay in the flipper between switches.
	 */
	public void showNextLayout(int id, Object param) {
		// Messages resizes the window for the keyboard, so its input stays above it; all other
		// layouts pan.
		if (id == ID_MESSAGES) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// While a broadcast is publishing, the switch is replaced by a stop-broadcast
		// confirmation; confirming stops broadcasting but does not switch, so the caller has to
		// request the layout again.
		if (currentIdLayout == ID_BROADCAST
				&& PlayEngine.streamingEngineState == Constants.STREAMING_PUBLISHING) {
			Dialog dialog = Dialog
					.showDialog(
							this,
							Dialog.TYPE_CONFIRMATION,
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
			// Transient layouts are removed only when the code changes; asking again for the
			// layout already shown keeps them.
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

			if (id == ID_HOME) {
				// HomeLayout is created once, sized from portrait width and height whatever the
				// current orientation.
				if (INDEX_HOME == -1) {
					homeLayout = new HomeLayout(this, Device.getWidth(this, Device.ORIENTATION_PORTRAIT),
							Device.getHeight(this, Device.ORIENTATION_PORTRAIT), this);
					vfMain.addView(homeLayout);
					INDEX_HOME = vfMain.getChildCount() - 1;
				}
				vfMain.setDisplayedChild(INDEX_HOME);
			}

			// login
			else if (id == ID_LOGIN) {

				if (INDEX_LOGIN == -1) {
					loginLayout = new LoginLayout(this, Device.width,
							Device.height, this);
					vfMain.addView(loginLayout);
					INDEX_LOGIN = vfMain.getChildCount() - 1;
				}

				vfMain.setDisplayedChild(INDEX_LOGIN);
				// Login is refreshed on every visit, not only when it is created.
				loginLayout.update();
			} else

			// register
			if (id == ID_REGISTER) {

				if (INDEX_REGISTER == -1) {
					registerLayout = new RegisterLayout(this, Device.width,
							Device.height, this);
					vfMain.addView(registerLayout);
					INDEX_REGISTER = vfMain.getChildCount() - 1;
				}

				vfMain.setDisplayedChild(INDEX_REGISTER);
			} else if (id == ID_HELP) {

				if (INDEX_HELP == -1) {
					helpLayout = new HelpLayout(this, Device.width,
							Device.height);
					vfMain.addView(helpLayout);
					INDEX_HELP = vfMain.getChildCount() - 1;
				} else {
					// This branch runs when help is requested while it is already shown, since
					// switching away removes the view and resets INDEX_HELP.
					if (helpLayout != null)
						helpLayout.update();
				}

				vfMain.setDisplayedChild(INDEX_HELP);
			} else if (id == ID_DOCUMENT) {
				if (INDEX_DOCUMENT == -1) {
					userGuideLayout = new UserGuideLayout(this, Device.width,
							Device.height);
					vfMain.addView(userGuideLayout);
					INDEX_DOCUMENT = vfMain.getChildCount() - 1;
				}

				vfMain.setDisplayedChild(INDEX_DOCUMENT);
			} else if (id == ID_BROADCAST) {
				// Opening broadcast while the engine is not idle queues the request and stops the
				// stream; nextStream reopens the layout once the engine reports idle, and
				// currentIdLayout is left unchanged by this early return.
				if (PlayEngine.getEngine().engineState != Constants.ENGINE_IDLE) {
					Global.nextCommand = new Command(
							Constants.COMMAND_OPEN_BROADCAST_LAYOUT, param);
					stopCurrentStream();
					return;
				}

				// The broadcast layout gets a back reference to this activity and is then
				// refreshed with the channel passed in param.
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
			} else if (id == ID_MESSAGES) {
				// A new MessagesLayout is added on every request and shown as the last child; no
				// index is kept for it.
				messagesLayout = new MessagesLayout(this, Device.width,
						Device.height);
				vfMain.addView(messagesLayout);
				vfMain.setDisplayedChild(vfMain.getChildCount() - 1);
			}

			currentIdLayout = id;
		}
	}

	/**
	 * Opens the help layout, not the document layout.
	 */
	public void showUserGuide() {
		showNextLayout(ID_HELP, null);
	}

	public void closeNavigationDrawer() {
		mDrawerLayout.closeDrawers();
	}

	private void initNavigationDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(this);
		// getDimension returns pixels as a float and the cast truncates any fraction.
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
		// A transparent scrim leaves the content behind an open drawer undimmed.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		RelativeLayout rightDrawer = (RelativeLayout) findViewById(R.id.right_drawer);
		rightDrawer.addView(rightMenu, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Offers to save a URL: when the user has channels, a list lets them add it as a new stream or
	 * overwrite an existing channel's URL; with no user channels the save popup opens directly.
	 */
	public void addOrUpdateOneStream(final String url) {
		ArrayList<String> alUserChannelName = Channel.getUserChannelNameList();
		if (!alUserChannelName.isEmpty()) {
			// The extra first row shifts every choice by one, so row n above 0 maps to
			// userChannels index n-1; picking the third row (2) updates userChannels.get(1). This
			// relies on the names being listed in userChannels order.
			alUserChannelName.add(0, "Add a new stream");
			Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_ADD_OR_UPDATE_CHANNEL,
					alUserChannelName.toArray(new String[1]));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					// The dialog reports the selection as a list whose first element is the picked
					// row.
					int which = ((ArrayList<Integer>) param).get(0);
					if (which == 0) {
						dialog.dismiss();

						// Same seven-slot popup layout as in onChannelClickDone: type, width,
						// height, gravity, x and y offset, and the last slot.
						int sizePopup[] = { Popup.TYPE_SAVE_CHANNEL,
								Device.width, ViewGroup.LayoutParams.WRAP_CONTENT,
								Gravity.BOTTOM, 0, 0,
								1 };

						Popup popup = Popup.showAtLocation(MainActivity.this,
								vfMain, url,
								R.style.animation_push_down_to_up, sizePopup);

						popup.setController(MainActivity.this);
					} else {
						// Rows that fall outside userChannels are ignored.
						if (Channel.userChannels == null
								|| which - 1 >= Channel.userChannels.size()
								|| which - 1 < 0)
							return;

						Channel channel = Channel.userChannels.get(which - 1);
						channel.setUrl(url);
						channel.setType(Channel.CHANNEL_LIVE);

						// The playing channel takes the chosen channel's id, so when updateChannel
						// finishes it recognises the playing channel as the one edited and
						// refreshes the home view.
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
			int sizePopup[] = { Popup.TYPE_SAVE_CHANNEL, Device.width,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 0, 0,
					1 };

			Popup popup = Popup.showAtLocation(MainActivity.this, vfMain,
					url,
					R.style.animation_push_down_to_up, sizePopup);

			popup.setController(MainActivity.this);
		}
	}

	/**
	 * *********************************************************************************************************************************************
	 * ENGINE CALLBACK METHODS
	 * ********************************************
	 * ***********************************************************
	 * *****************************************
	 * ---------------------------------------------------------------
	 * function:	updateInterfaceForEngine
	 * description:	update interface for engine state
	 * parameters:	engine: PlayEngine
	 * return:	void
	 */
	@Override
	public void updateInterfaceForEngine(PlayEngine engine) {
		CLog.i(tag, "updateInterfaceFroEngine = "+engine.engineState);
		// The home layout is updated first for every state; the switch below only adds side
		// effects for each state.
		homeLayout.updateInterfaceForEngine(engine);
		CLog.i(tag, "update homeLayout done");
		switch (engine.engineState) {
		// Idle: timers are cleared and media info reset, the channel's outcome is recorded or
		// reported, queued work starts through nextStream, and an error dialog may follow.
		case Constants.ENGINE_IDLE:
			handler.removeCallbacks(runShowUpgrading);
			engine.removeStopTimer();
			engine.removeKillThreadTimer();
			engine.stopConnectionTimer();
			PlayEngine.resetMediaInfo();
			// Channel.currentChannel must be set here. For an unsaved URL an engine error marks it
			// failed, and a clean stop after it played offers to save it.
			if(Channel.currentChannel.getType() == Channel.CHANNEL_NEW){
				if(engine.lastError != 0){
					Channel.currentChannel.setStatus(Channel.STATUS_FAIL);
				} else{
					// STATUS_SUCCESS is set when the engine reaches the playing state, so a stream
					// that never played is not offered for saving.
					if(Channel.currentChannel.isStatus() == Channel.STATUS_SUCCESS){
						Dialog dialog = Dialog.showDialog(MainActivity.this, Dialog.TYPE_CONFIRMATION, getString(R.string.config_save_channel));
						dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
	
							@Override
							public void onClickPositiveBtn(Dialog dialog, Object data) {
								dialog.dismiss();
								addOrUpdateOneStream(Channel.currentChannel.getUrl());
	
							}
	
							@Override
							public void onClickNeutralBtn(Dialog dialog, Object data) {
	
							}
	
							@Override
							public void onClickNegativeBtn(Dialog dialog, Object data) {
								dialog.dismiss();
								
							}
						});
					}
				}
			} else {
				if(Channel.currentChannel.getType() == Channel.CHANNEL_LIVE){
					if(Channel.currentChannel.getChannelId() != -1){
						// Live channels with a server id report the viewing outcome, 1 for success
						// and 0 otherwise, on a background task, and send STOPPING to the
						// WebSocket server.
						AsyncTask task = new AsyncTask(MainActivity.this);
						// The status is read before the task starts, so the task sends the value
						// as it stood when the engine stopped.
						final int status = Channel.currentChannel.isStatus();
						task.start(Channel.currentChannel.getChannelId(), new IAsyncTask.ITask() {
	
							@Override
							public Object executeTask(Object taskData) {
								ServerManager.updateViewingChannel(MainActivity.this, (Integer) taskData, status == Channel.STATUS_SUCCESS ? 1 : 0);
								return null;
							}
						});
						if(Channel.currentChannel.getType() == Channel.CHANNEL_LIVE && Channel.currentChannel.getChannelId() != -1){
							WebSocketServer.updateStreamState(getApplicationContext(),"STOPPING", String.valueOf(Channel.currentChannel.getChannelId()), Channel.currentChannel.getCode());
						}
					}
				}
			}
			
			// Runs queued work before any error dialog; nextStream only starts a queued play or
			// record when lastError is 0, while broadcast and cast commands run anyway.
			nextStream();
			// Error codes 0 and 7 show nothing, 10 asks for stream credentials, 2 is only logged,
			// 9 shows the recording error with a Help button, and any other code shows errString
			// when the engine set one.
			switch (engine.lastError) {
			case 0:
			case 7:

				break;
			case 10:

				// DIALOG FOR USER AND PASSWORD
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Credentials are collected in a small form and retried on the same channel.
				final RelativeLayout rl = (RelativeLayout) inflater.inflate(
						R.layout.user_password, null);
				final EditText etUser = (EditText) rl.findViewById(R.id.et_user);
				final EditText etPassword = (EditText) rl.findViewById(R.id.et_password);
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle("Stream authentication required !");
				build.setIcon(R.drawable.ic_launcher);
				build.setView(rl);
				build.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty user name shows a toast instead of retrying, so a
								// password alone is never sent.
								if (etUser.getText().toString().length() != 0) {
									playWithChannel(Channel.currentChannel, etUser.getText().toString(), etPassword.getText().toString());
								} else {
									Toast.show(MainActivity.this,"Missing authentication credentials",1);
								}
							}
						});
				build.setNegativeButton("Cancel", null);
				build.create().show();
				break;
			case 2:
				CLog.i(tag, "re connect");
				break;
			case 9:
				MDCDialog mdcDialog = new MDCDialog(this, MDCDialog.STYLE_ERROR);
				mdcDialog.setTitle("Error");
				mdcDialog.setMessage(getString(R.string.error_record));
				mdcDialog.setPositiveButton("Close", null);
				mdcDialog.setNegativeButton("Help", new MDCDialog.OnMDCDialogClickListener() {
					@Override
					public void onClick(MDCDialog dialog, TextView txtButton) {
						showNextLayout(ID_DOCUMENT, null);
					}
				});
				mdcDialog.show();
				break;
			default:
				if(engine.errString != null){
					MDCDialog dialog = new MDCDialog(this, MDCDialog.STYLE_ERROR);
					dialog.setTitle("Error");
					dialog.setMessage(engine.errString);
					dialog.setPositiveButton("Close", null);
					dialog.show();
				}
				break;
			}
			break;
		// Connecting and playing states are reported only for live channels that have a server id
		// other than -1.
		case Constants.ENGINE_CONNECTING:
			if(Channel.currentChannel.getType() == Channel.CHANNEL_LIVE && Channel.currentChannel.getChannelId() != -1){
				WebSocketServer.updateStreamState(getApplicationContext(),"CONNECTING", String.valueOf(Channel.currentChannel.getChannelId()), Channel.currentChannel.getCode());
			}
			break;
		case Constants.ENGINE_PLAYING:
			// Marks the channel as played, which the idle branch later uses to offer saving a new
			// stream.
			Channel.currentChannel.setStatus(Channel.STATUS_SUCCESS);
			// Free users get the upgrade prompt 120000 ms (two minutes) after playback starts;
			// removing first leaves at most one post pending, and the count check stops scheduling
			// after the third showing.
			if (Global.proVersionState == 0
					&& runShowUpgrading.getnShowUpgrading() <= 2) {
				handler.removeCallbacks(runShowUpgrading);
				handler.postDelayed(runShowUpgrading, 120000);
			}
			if(Channel.currentChannel.getType() == Channel.CHANNEL_LIVE && Channel.currentChannel.getChannelId() != -1){
				WebSocketServer.updateStreamState(getApplicationContext(),"PLAYING", String.valueOf(Channel.currentChannel.getChannelId()), Channel.currentChannel.getCode());
			}
			break;

		// Stopping: the audio track is flushed, stopped and released here, which is why stopEngine
		// skips the track when it sees this state.
		case Constants.ENGINE_STOPPING:
			engine.stopConnectionTimer();
			if (audioTrack != null) {
				audioTrack.flush();
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
			
			// Leaves the locked-screen mode so the controls work again after the stream ends.
			unlockScreen();
			if(Channel.currentChannel != null){
				if(Channel.currentChannel.getType() != Channel.CHANNEL_LOCAL){
					// Free users see an ad when a non-local stream stops: the next in-house ad if
					// one is available, otherwise an interstitial.
					if(Global.proVersionState == 0){
						MDCAdsItem item = MDCAdsManager.shareInstant().nextAds();
						if(item != null){
							MDCAdsView mdcAdsView = new MDCAdsView(this);
							mdcAdsView.show(item);
						} else {
							AdsManager.showInterstitial(this);
						}
						
					}					
				}
			}
			if(Channel.currentChannel.getType() == Channel.CHANNEL_LIVE && Channel.currentChannel.getChannelId() != -1){
				WebSocketServer.updateStreamState(getApplicationContext(),"STOPPING", String.valueOf(Channel.currentChannel.getChannelId()), Channel.currentChannel.getCode());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hands each decoded video frame buffer straight to the home layout.
	 */
	@Override
	public void updateScreenWithData(ByteBuffer buff) {
		homeLayout.updateScreenWithData(buff);
	}

	@Override
	public void updateAudioWithData(byte[] buffer) {
		// Each audio chunk first triggers a subtitle lookup for the current play time.
		if(SubtitleManager.isSubtitleAvailable()){
			displaySubtitle();
		}
		// The field is read once into a local, so a reset to null after the check does not reach
		// the write; in stream mode write blocks until the data is queued.
		AudioTrack track = audioTrack;
		if (track != null && buffer != null) {
			track.write(buffer, 0, buffer.length);
		}

	}

	public void displaySubtitle(){
		// Converts the engine clock to milliseconds and subtracts the delay setting, multiplied by
		// 1000 as seconds: 12.5 s with a delay of 2 looks up the cue for 10500 ms.
		int mSecond = (int) (PlayEngine.getEngine().getCurrentTime() * 1000);
		final int delay = SubtitleManager.delay * 1000;

		final String content = SubtitleManager.getCurrentContent(mSecond - delay);
		if(content != null){
			// Only the view update is posted to the UI thread; the lookup runs on the caller's
			// thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(content != null){
						homeLayout.screen.updateSubtitle(content);
					}
				}
			});
			
		}
	}
	
	@Override
	public void setVideoTimer(int timerInterval) {
		homeLayout.setVideoTimer(timerInterval);
	}

	@Override
	public void updateBufferStatus(int percent, PlayEngine engine) {
		homeLayout.updateBufferStatus(percent, engine);
		// Buffering is reported to the WebSocket server only for live channels with a server id.
		Channel channel = Channel.currentChannel;
		if(channel != null){
			if(channel.getType() == Channel.CHANNEL_LIVE && channel.getChannelId() != -1){
				// 100 or more sends BUFFERING_DONE once after a reported dip; 0 to 99 while
				// playing sends BUFFERING once; negative values send nothing.
				if(percent >= 100){
					if(isSentBufferingStop){
						WebSocketServer.updateStreamState(getApplicationContext(),"BUFFERING_DONE", String.valueOf(channel.getChannelId()), channel.getCode());
						isSentBufferingStop = false;
					}

				} else if(percent >= 0 && percent < 100){
					if(engine.engineState == Constants.ENGINE_PLAYING){
						if(!isSentBufferingStop){
							WebSocketServer.updateStreamState(getApplicationContext(),"BUFFERING", String.valueOf(channel.getChannelId()), channel.getCode());
							isSentBufferingStop = true;
						}
					}
				}
			}
		}

	}

	@Override
	public void updateVideoSizeFromEngine(final int width, final int height) {
		// The new frame size goes out as the local broadcast UPDATE_VIDEO_DIMENSION, which reaches
		// receivers in this process only.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("UPDATE_VIDEO_DIMENSION");
				intent.putExtra("width", width);
				intent.putExtra("height", height);
				LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
			}
		});
        // The calling thread then blocks for one second before returning to the engine.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Builds a streaming PCM track matching the engine's audio format and starts it, ready for
	 * updateAudioWithData.
	 */
	@Override
	public void initAudioFromEngine(int samplerate, int channels, int bit_per_channel) {
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);

		int channelConfiguration;
		int audioEncoding;
		// Preference "56" forces stereo 16-bit output whatever the source reports.
		if (setting.getBoolean("56", false)) {
			channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
			audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			// Channel counts other than 1 fall back to stereo and widths other than 8 to 16-bit,
			// so 6 channels at 24 bits are played as stereo 16-bit.
			if (channels == 1)
				channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
			else if (channels == 2)
				channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
			else
				channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
			if(bit_per_channel == 8)
				audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
			else if(bit_per_channel == 16)
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
			else
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		}

		// The track uses the minimum buffer the system reports for this format; an error value
		// from getMinBufferSize makes the constructor throw IllegalArgumentException, handled
		// below.
		int minBufferSize = AudioTrack
				.getMinBufferSize(samplerate, channelConfiguration, audioEncoding);

		CLog.i("AudioTrack-minbufferSize: " + minBufferSize);
		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
					channelConfiguration, audioEncoding, minBufferSize,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
		} catch (IllegalArgumentException e) {
			// After this failure audioTrack ends up null, so later audio chunks are dropped and
			// playback has no sound.
			e.printStackTrace();
			CLog.e(tag, "loi tao audioTrack");
			if(audioTrack != null){
				audioTrack.stop();
				audioTrack = null;
			}
		}

	}

	/**
	 * Stops local playback: cancels the casting prompt and connection timer, stops hardware
	 * decoding for decoding type 0, then, unless the engine is already stopping, releases the
	 * audio track and asks a non-idle engine for a normal stop.
	 */
	private void stopEngine() {
		handler.removeCallbacks(runUpgradeForCasting);
		PlayEngine engine = PlayEngine.getEngine();
		engine.stopConnectionTimer();
		// Type 0 is the one switchSoftwareDecoding moves away from; its decoder is stopped even
		// when the engine is already stopping.
		if (Global.decodingType == 0) {
			engine.stopHardwareDecode();
		}

		// A stopping engine is left alone, since the stopping state already tears down the audio
		// track in updateInterfaceForEngine.
		if (engine.engineState != Constants.ENGINE_STOPPING) {
			if (audioTrack != null) {
				try {
					audioTrack.flush();
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				} catch (Exception e) {
					e.printStackTrace();
					audioTrack = null;
				}

			}
			if (engine != null) {
				if (engine.engineState != Constants.ENGINE_IDLE) {
					engine.normalStopEngine();
					// The normal stop timer is armed only when the engine is neither recording to
					// a file nor re-streaming for casting.
					if(!engine.isbRecording() && !engine.isbRecordHLS()){
						engine.runNormalStopTimer();
					}

				}
			}

		}
	}

	/**
	 * Stops the remote side first, the Chromecast session or the DLNA cast held by the fragment
	 * tagged fragment_1, then stops the local engine in every mode.
	 */
	@Override
	public void stopCurrentStream() {
		CLog.i(tag, "stopCurrentStream");
		if(currentPlayMode == PlayMode.VIA_CHROMECAST){
			ChromecastController.sharedInstant().stop();
		} else if(currentPlayMode == PlayMode.VIA_DLNA){
			if(DLnA.upnpServiceController != null){
				// The DLNA cast is stopped only when that fragment exists and is a DLnAFragment.
				Fragment frag = getSupportFragmentManager().findFragmentByTag("fragment_1");
				if(frag instanceof DLnAFragment){
					CLog.i(tag, "find DLnAFragment");
					DLnAFragment dLnAFragment = (DLnAFragment) frag;
					dLnAFragment.stopCasting();
				}
			}
		}
		// The local engine is stopped in every mode, including while casting.
		stopEngine();
	}
	
	public void stopCurrentStreamAndQuit(){
		stopCurrentStream();
		finish();
	}

	/**
	 * Moves decoding off type 0: to 1 when OpenGL ES 2.0 is available, otherwise 2. The url is
	 * also remembered, and playWithStream never picks type 0 for a remembered url.
	 */
	@Override
	public void switchSoftwareDecoding(String url) {
		Toast.show(MainActivity.this, R.string.switch_decoding,1);
		if (Tools.isOpenGL20Available(this)) {
			Global.decodingType = 1;
		} else {
			Global.decodingType = 2;
		}
		// add this channel to candidate software decoding
		Channel.addUrlSoftwareDecoding(url);

	}

	@Override
	public AudioTrack getAudioTrack() {
		return audioTrack;
	}

	@Override
	public void requestRender() {
	}

	/**
	 * Only logs the preview engine state; the switch has no action for any state.
	 */
	@Override
	public void updateInterfaceForPreviewEngine(PlayEngine engine) {
		CLog.i(tag, "preview status =" + engine.statePreviewEngine);
		switch (engine.statePreviewEngine) {
		case 1:

			break;

		default:
			break;
		}
	}

	/**
	 * Applies a preview result to the user channel with that id. State 3 demotes other channels in
	 * state 3 to 4, so only one holds 3; states 1 and 2 record an update time; 1 saves the frame
	 * as the thumbnail and 2 deletes it. Unknown ids are ignored.
	 */
	@Override
	public void updateStatusChannelForPreviewEngine(int statusChannel, long idChannel, Object bitmap, int width, int height) {
		Channel channel = Channel.getUserChannelsById(idChannel);
		ArrayList<Channel> channels = Channel.getUserChannel(); 
		if (channel != null) {
			CLog.i(tag, "Preview " + channel.getName() + " with status = " + statusChannel);
			channel.setPreviewingState(statusChannel);
			// channels may be null, in which case no other channel is demoted.
			if(statusChannel == 3){
				if(channels != null){
					for (Channel aChannel : channels) {
						if(!aChannel.equals(channel)){
							if(aChannel.getPreviewingState() == 3){
								aChannel.setPreviewingState(4);
							}
						}
						
					}
				}
			}
			
			if(statusChannel == 1 || statusChannel == 2){
				Tools.setSharedPreferences(this, "share_reference_time_update_preview", channel.getUrl(), Utils.getCurrentDate());
			}
			if(statusChannel == 1){
				// bitmap carries raw ARGB_8888 pixels and must hold at least width*height*4 bytes,
				// so a 640x360 frame needs 921600; a smaller buffer makes copyPixelsFromBuffer
				// throw.
				Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				ByteBuffer buffer = (ByteBuffer) bitmap;
				bm.copyPixelsFromBuffer(buffer);
				String path = channel.getThumbPath();
				File file = new File(path);
				if(file.exists()){
					file.delete();
				}
				Tools.saveImage(bm, path);
				// Clears UrlImageViewHelper's entry for this path so the new file is loaded next
				// time.
				UrlImageViewHelper.cleanFile(this, channel.getThumbPath());
				
			} else if(statusChannel == 2){
				File file = new File(channel.getThumbPath());
				if(file.exists()){
					file.delete();
				}
				
			}

			// Fragment index 1 of the right menu is taken as the live stream list; any other
			// fragment type is left untouched.
			Fragment frag = rightMenu.getFragment(1);
			if(frag instanceof LiveStreamFragment){
				LiveStreamFragment f = (LiveStreamFragment) frag;
				f.notifyPreviewChannelChange();
			}
		}
	}

	/**
	 * Returns a one-element list with the channel's url, or null rather than an empty list when
	 * the id is unknown.
	 */
	@Override
	public ArrayList<String> getListUrlOfChannel(long idChannel) {
		ArrayList<String> result = new ArrayList<String>();
		Channel channel = Channel.getUserChannelsById(idChannel);
		if (channel != null) {
			result.add(channel.getUrl());
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Hardware decoding draws into the SurfaceView of the home layout's screen.
	 */
	@Override
	public SurfaceView getSurfaceView() {
		return homeLayout.screen.getSurfaceViewHW();
	}

	public Object getSurfaceSWDecode() {
		return homeLayout.screen.getSurfaceSW();
	}

	/**
	 * Stops software bitmap drawing only for decoding type 2, then flushes and stops the audio
	 * track and drops the reference; if flush or stop throws, the field keeps its value.
	 */
	public void stopDrawBitmapAndPlayAudio() {
		CLog.i(tag, "stop draw bitmap is called form ENGINE");
		if (homeLayout != null) {
			if (Global.decodingType == 2)
				homeLayout.screen.stopDrawBitmapSW();
		}
		if(audioTrack != null){

			try {
				audioTrack.flush();
				audioTrack.stop();
				audioTrack = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posts a status with the app name, the share text, a store link chosen by Device.deviceVendor
	 * and an icon image.
	 */
	public void shareAppOnFacebook(){
		String name = getString(com.synerex.mdcdialog.R.string.app_name);
		String msg = getString(R.string.txt_share_app);
		String link = null;
		if(Device.deviceVendor.equals("samsung"))
			link = "http://apps.samsung.com/mercury/topApps/topAppsDetail.as?productId=YOUR_PRODUCT_ID";
		else{
			link = ServerConfig.marketUrl;
		}
		String urlImage = "http://static.example/images/icon_256.png";
		facebookUtils.postStatus(new FacebookUtils.FACEBOOK_STATUS(name, msg, link, urlImage));
	} // 0: ask (default), 1: play via chromecast, 2: not play via chromecast
	
	/**
	 * Dispatches left-menu item ids to layouts, web pages, mail, dialogs and purchase flows, then
	 * closes the drawer; id 26 without a logged-in user returns early and leaves the drawer open.
	 */
	@Override
	public void onItemMenuClick(LeftMenuDrawerView menu, Object item) {
		Item it = (Item)item;
		int id = it.getId(); 
		 if (id == 33){
			 showNextLayout(ID_MESSAGES, null);
		 }else if (id == 1){
			 showNextLayout(ID_LOGIN, null);
		 }else if (id == 19) {
			Tools.openWeb(this, Constants.PATH_FORUM); // forum
		 }else if (id == 7){
			 showNextLayout(ID_HOME, null);
		 }else if (id == 14){
			 // The feedback mail body carries a hashed device id, the value stored under "39" and
			 // the SDK level.
			 String content="\n\n\n\nUUID: " + Utils.md5(Utils.getImei_AndroidId(this)) +
					 		"\nGCMID: " + Tools.getSharedPreferences(this, "39", "") +
					 		"\nAndroid Version: " +  android.os.Build.VERSION.SDK_INT;
			 Tools.sendEmail(new String[]{"support@app-support.example"}, 
					 "[" + getString(com.synerex.mdcdialog.R.string.app_name) + " for Android] Feedback of version " + 
					 Global.VERSION_NAME, content , this);
		 }else if (id == 18){
			 // Logout waits for confirmation; only the positive button calls onLogoutDone.
			 Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_CONFIRMATION, getString(R.string.config_logout)); 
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
					Popup.TYPE_ABOUT, Device.width, Device.height, Gravity.CENTER, 0, 0, 1 }); 
		 } else if (id == 21){
			 showNextLayout(ID_HELP, null);
		 } else if (id == 22){
			 showNextLayout(ID_DOCUMENT, null);
		 } else if(id == 23){
			 Tools.openFacebookPage(this, "YOUR_FACEBOOK_PAGE_ID");
		 } else if(id == 25){
					// The account id is the stored email for type 0, the Facebook id for type 1,
					// otherwise the hashed device id with type 3; the same mapping appears in
					// checkLocalProVersionKey and the server key calls.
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
							// A valid key is stored together with its order id, then verified
							// locally before the success dialog is shown.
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
			// Without a user, the dialog's positive button buys anyway and its negative button
			// starts a login; a logged-in user buys straight away.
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
				return;
			}else{
				upgradeProVersionByAmazon();
			}
		} else if(id == 30){
			// Broadcasting needs a login. A user without a broadcast channel gets the create
			// popup; otherwise the camera activity starts with a broadcast channel.
			if(User.user == null){
				Dialog dLogin = Dialog.showDialog(this, Dialog.TYPE_CONFIRMATION, getString(R.string.login_request_to_start_broadcasting));
				dLogin.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
					
					@Override
					public void onClickPositiveBtn(Dialog dialog, Object object) {
						if(!loginAutomatically()){
							showNextLayout(ID_LOGIN, null);
						}
					}
					
					@Override
					public void onClickNeutralBtn(Dialog dialog, Object object) {}
					
					@Override
					public void onClickNegativeBtn(Dialog dialog, Object object) {}
				});
			}else{
				if(!Channel.hasBroadcastChannel()){
					Channel channel = new Channel();
					channel.setName(null);
					channel.setUrl(null);
					channel.setDescription("");
					Popup p = Popup.showAtLocation(this, vfMain, channel
							, R.style.animation_push_down_to_up, new int[]{
							Popup.TYPE_CREATE_BROADCAST, Device.width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 0 , 0
							, 1
					});
					p.setController(this);
				}else{
					// The remembered code under "38" picks the channel; with no code, or a code
					// that no longer matches, the first broadcast channel is used, and a first
					// choice is stored.
					String channel_code = (String)Tools.getSharedPreferences(MainActivity.this, 
							"38", null);
					Channel broadcastChannel;
					if(channel_code == null){
						broadcastChannel = Channel.getBroadcastChannels().get(0);
						Tools.setSharedPreferences(this, "38"
								, broadcastChannel.getCode());
					}else{
						broadcastChannel = Channel.getChannelByCode(channel_code);
					}
					if(broadcastChannel == null){
						broadcastChannel = Channel.getBroadcastChannels().get(0);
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

	/**
	 * item is passed on as the register layout's parameter.
	 */
	@Override
	public void onRegisterClickListener(View v, Object item) {
		showNextLayout(ID_REGISTER, item);
	}

	@SuppressWarnings("unused")
	public void loginViaFacebook(){
		facebookUtils.loginFacebook();
	};

	public void postToFacebook(String message, String name
			, String caption, String des, String link, String linkImage){
		facebookUtils.postStatus(new FacebookUtils.FACEBOOK_STATUS(name, message, link, linkImage));
	}
	
	/**
	 * Common end of every login path: a User is installed and its id saved under its account type,
	 * a String is shown as an error, and null, the guest case, only runs the checks below.
	 */
	@Override
	public void onLoginDone(Object o) {
		CLog.i(tag, "on login done with param = " + o);
		if(o instanceof User){
			User.setUser((User)o);
			showNextLayout(ID_HOME, o);
			leftMenu.update();
			MessagesLayout.getMessageStatic(this);
			
			// save username to sharePreference
			int iTypeAccount = User.user.getType();
			// Type 0 saves the email under "1" and type 1 the Facebook id under "28"; other types
			// save only the type.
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
		
		// The stored key is checked for every outcome, and when the result is not pro the server
		// is asked quietly, without dialogs.
		this.checkLocalProVersionKey();
		if(Global.proVersionState == 0){
			getProVersionKeyOnServer(false, false); // check key on server to get info
		}
		
		// The right menu is refreshed for users and guests alike.
		rightMenu.refreshUserChannel();
	}
	
	@Override
	public void onLoginExit() {
		onBackPressed();
	}
	
	/**
	 * Fetches order details for the stored order id and shows them in a dialog; without a stored
	 * id no request is made.
	 */
	public void getProVersionInfo(){
		closeNavigationDrawer();
		final int orderId = (Integer)Tools.getSharedPreferences(this, "30", -1);
		if(orderId == -1){
			return; // no order id stored
		}
		// A previous request still running is stopped before the new one starts.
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
	
	/**
	 * Clears the account: stops the channel download, closes an open Facebook session, wipes the
	 * pro key, order id and other account preferences, logs out, and refreshes the menus and
	 * messages.
	 */
	public void onLogoutDone(){
		// The right menu is cleared only when a channel download task exists.
		if(Global.taskGetUserChannel != null){
			Global.taskGetUserChannel.stop();
			rightMenu.logout();
		}
		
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
		
		// Asks the server for a key again, without dialogs; the account id used depends on
		// User.user after User.logout.
		this.getProVersionKeyOnServer(false, false); 
		
		MessagesLayout.clear();
		if(messagesLayout != null){
			messagesLayout.notifyMessagesChange();
		}
		
		// A JSONException from the WebSocket logout is printed and ignored.
		try {
			WebSocketServer.logout();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the new credentials as an email account, type 0, and logs in with them at once.
	 */
	@Override
	public void onSuccessRegister(String user_name, String password_encrypted) {
		Tools.setSharedPreferences(this, "1", user_name);
		Tools.setSharedPreferences(this, "2", password_encrypted);
		Tools.setSharedPreferences(this, "3", 0);
		loginAutomatically();
		
	}

	@Override
	public void onExitRegister() {
		onBackPressed();
	}
	
		
	public void playWithStream(Object[] surl, String user, String password){
		// Playback continues whatever the signature check returns.
		if(SignatureManager.sharedInstant().notifyIfSignatureInvalid(this, ServerConfig.marketUrl)){
		}
		if(surl != null && surl.length != 0){
			// Clears the previous stream's duration before the new one starts.
			PlayEngine.getEngine().duration = 0;
			// A url on the software list never gets type 0: a saved 0 becomes 1, any other saved
			// type is kept.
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
			
			HardwareDecode.bStop = false;
			PlayEngine.getEngine().playStreamURL(surl, user, password);
		}
	}
	
	/**
	 * Picks the play mode: a live channel with a connected Chromecast uses the remembered answer
	 * or asks; otherwise a selected DLNA renderer means DLNA, else local playback.
	 */
	public void playWithChannel(final Channel channel, String user, String password){
		PlayMode playMode = PlayMode.NORMAL;
		if(ChromecastController.sharedInstant().isApplicationConnected() && channel.getType() == Channel.CHANNEL_LIVE){
			if(iPlayViaChromecast == 1){
				 // play via chromecast
				playMode = PlayMode.VIA_CHROMECAST;
			}else if(iPlayViaChromecast == 2){
				playMode = PlayMode.NORMAL; // not play via chromecast
			}else{
				// The dialog buttons call the four-argument overload themselves, so this path
				// returns before the final call below.
				final String sUser = user;
				final String sPassword = password;
				final View view = View.inflate(this, R.layout.play_via_chromecast, null);
				final MDCDialog dialog = new MDCDialog(this, MDCDialog.STYLE_YELLOW);
				dialog.setTitle("Chromecast");
				dialog.setView(view);
				dialog.setPositiveButton("Yes", new MDCDialog.OnMDCDialogClickListener() {
					
					@Override
					public void onClick(MDCDialog dialog, TextView message) {
						// A ticked box stores 1 or 2; leaving it unticked resets to 0, so the next
						// live channel asks again.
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
	        // DLnA.upnpServiceController is created in init and must exist when this runs.
	        if(DLnA.upnpServiceController.getSelectedRenderer() != null){
	        	playMode = PlayMode.VIA_DLNA;
	        }
		}
		
		playWithChannel(channel, user, password, playMode);
	}
	
	/**
	 * Lists the playlist entries with name and url and plays the one tapped; those entries have
	 * type M3U, so playWithChannel keeps the list while they play.
	 */
	public void showM3UPlaylist(){
	    // Resource id -1 is never inflated, because getView inflates row_m3u_item itself.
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
                // Opaque green marks the entry equal to the current channel; all others are white.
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
				playWithChannel(Channel.m3uChannels.get(which));
			}
		});
		builder.create().show();
	}

    /**
     * Core play path: moves to home, updates the stream id and, when the engine is busy, queues
     * the request and stops. An .m3u url is downloaded and listed; any other url is saved, added
     * to the recent lists and played in the requested mode.
     */
    public void playWithChannel(final Channel channel, final String sUser,
            final String sPassword, PlayMode playMode) {

        // A null channel only opens the right drawer so the user can pick one.
        if (channel == null) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            return;
        }

        if (currentIdLayout != ID_HOME) {
            showNextLayout(ID_HOME, null);
        }
        closeNavigationDrawer();

        // update streamID
        int id = channel.getChannelId();
        // Stream ids of 0 or below are not sent, and nothing is sent unless the WebSocket is
        // already connected.
        if (id > 0 && WebSocketServer.isConnected()) {
            try {
                WebSocketServer.updateStreamId(this, id);
            } catch (JSONException e) {
                com.bridalio.utils.Log.e("UPDATESTREAMID JSONEXCEPTION");
                e.printStackTrace();
            }
        }
        // The chat layout gets the channel id whatever its value.
        ChatsLayout.updateCurrentStreamId(channel.getChannelId());

        // reset renderer if not play via upnp device
        if (playMode != PlayMode.VIA_DLNA) {
            // Any mode other than DLNA clears the selected renderer, so the three-argument
            // overload does not route the next play to DLNA.
            DLnA.upnpServiceController.setSelectedRenderer(null);
        }

        // Connecting or playing engines are stopped first; stopping engines refuse the request.
        final PlayEngine engine = PlayEngine.getEngine();
        // check if engine is buffering or playing
        if (engine.engineState == Constants.ENGINE_CONNECTING
                || engine.engineState == Constants.ENGINE_PLAYING) {
            // Commands 6 and 7 are the Chromecast and DLNA variants that nextStream turns back
            // into play modes.
            int command = Constants.COMMAND_NEXT_CHANNEL;
            if (playMode == PlayMode.VIA_CHROMECAST) {
                command = 6;
            } else if (playMode == PlayMode.VIA_DLNA) {
                command = 7;
            }
            Global.nextCommand = new Command(command, channel);
            stopCurrentStream();
            return;
        } else if (engine.engineState == Constants.ENGINE_STOPPING) {
            // please wait until engine stoped
            Toast.show(this, "Stopping...", 0);
            // While the engine is stopping the request is dropped, not queued.
            return;
        }

        // Playing anything that is not a playlist entry clears the playlist.
        if (channel.getType() != Channel.CHANNEL_M3U) {
            Channel.m3uChannels = null;
        }

        // check if channel is a playlist m3u
        if (channel.getUrl().toLowerCase().endsWith((".m3u"))) {
            // The url ending is compared case-insensitively, so a url with a query string after
            // .m3u is not treated as a playlist.
            AsyncTask task = new AsyncTask(this);
            task.configProcessDialog(0, false, true, "Downloading playlist...");
            task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

                @Override
                public void onComplete(int command, MainActivity controller, Object result) {
                    if (result instanceof ArrayList<?>) {
                        ArrayList<M3U_Parser.Item> items = (ArrayList<M3U_Parser.Item>) result;
                        Channel.m3uChannels = new ArrayList<Channel>();
                        for (int i = 0; i < items.size(); i++) {
                            M3U_Parser.Item item = items.get(i);
                            // Each entry copies the parent channel, then takes the item's name and
                            // link, type M3U and its list position as channel id, so the third
                            // entry gets id 2.
                            Channel _channel = new Channel(channel);
                            _channel.setName(item.name);
                            _channel.setUrl(item.link);
                            _channel.setType(Channel.CHANNEL_M3U);
                            _channel.setChannelID(i);
                            Channel.m3uChannels.add(_channel);
                        }
                    }

                    // A result that is not a list, or an empty list, shows the failure toast.
                    if (Channel.m3uChannels == null || Channel.m3uChannels.size() <= 0) {
                        Toast.show(getApplicationContext(),
                                "Failed to download playlist", 0);
                    } else {
                        showM3UPlaylist();
                    }
                }
            });
            task.start(channel.getUrl(), new IAsyncTask.ITask() {

                @Override
                public Object executeTask(Object param) {
                    M3U_Parser parser = M3U_Parser.sharedInstant();
                    return parser.parse((String) param);
                }
            });

        } else {// normal channels

            // The mode is recorded only here, for channels that are really played, so
            // stopCurrentStream sees the mode of the last real play.
            currentPlayMode = playMode;

            // Any queued command is cleared, since this request is the one being served.
            Global.nextCommand = null;

            // The channel's JSON is stored under "48" on every non-playlist play.
            try {
                Tools.setSharedPreferences(this, "48", channel.toJson()
                        .toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // get recent channel and update user's recent menu
            // recent channels
            if (channel.getType() != Channel.CHANNEL_LOCAL) {
                // Local files are kept out of both recent lists.
                Channel.addItemToRecentChannel(channel);// add to recent

                rightMenu.notifyRecentChannelChange();

                // add for watch
                String sJson = (String) Tools.getSharedPreferences(this, "57",
                        null);

                // Recent codes are stored joined by "|", newest first and without duplicates: with
                // "B|A|C" stored, playing A writes "A|B|C".
                if (sJson == null || sJson.length() == 0) {
                    Tools.setSharedPreferences(this, "57", channel.getCode());
                } else {
                    String[] recentCodes = sJson.split("\\|");
                    if (recentCodes.length == 0) {
                        Tools.setSharedPreferences(this, "57", channel.getCode());
                    } else {
                        String newRecentCodes = "";
                        // Only the first MAX_RECENT_CHANNEL_ITEM old codes are scanned, so older
                        // codes beyond them are dropped.
                        for (int i = 0; i < MAX_RECENT_CHANNEL_ITEM && i < recentCodes.length; i++) {
                            if (!recentCodes[i].equals(channel.getCode())) {
                                newRecentCodes = newRecentCodes + recentCodes[i] + "|";
                            }
                        }
                        if (newRecentCodes.length() > 0) {
                            newRecentCodes = newRecentCodes.substring(0,
                                    newRecentCodes.length() - 1);
                            newRecentCodes = channel.getCode() + "|" + newRecentCodes;
                        } else {
                            newRecentCodes = channel.getCode();
                        }
                        Tools.setSharedPreferences(this, "57", newRecentCodes);
                    }
                }
            }

            // Only a different channel resets the saved pause position; replaying the same channel
            // keeps it.
            if (!channel.equals(Channel.currentChannel)) {
                engine.setPausePostion(-1.0F);
            }

            homeLayout.updateCurrentChannel(channel);
            if (playMode == PlayMode.VIA_CHROMECAST) {

                // Chromecast needs pro and an idle engine: the channel gets the local playlist URL
                // on port 8888 and the HLS mime type, and recordToHLS starts with format 0; free
                // users get the upgrade prompt instead.
                if (Global.proVersionState != 0) { // not free version
                    // check if engine is in stopped state
                    if (PlayEngine.getEngine().engineState != Constants.ENGINE_IDLE) {
                        // ask the user to stop the current stream first
                        Toast.show(this, "Please stop current stream before play another",
                                0);
                    } else {
                        String LOCAL_HLS_URL = "http://"
                                + NanoHTTPDManager.getAddressIp(this)
                                + ":8888"
                                + "/playlist.m3u8";

                        channel.setLocalHttpUrl(LOCAL_HLS_URL);
                        channel.setMime("application/x-mpegURL");

                        // start recode for chromecast
                        recordToHLS(channel.getUrl(), 0);
                    }

                } else
                    handler.post(runShowUpgrading);

                return;
            } else if (playMode == PlayMode.VIA_DLNA) {
                playOnDLnADevice(channel);
                return;
            }

            // A paused engine resumes the same url without reloading subtitles.
            if (!engine.isPausing()) {
                homeLayout.updateCurrentChannel(channel);
                SubtitleManager.timedText = null;

                // Local files with a subtitle path load subtitles first when subtitles are on;
                // playback starts from the completion callback even when loading failed.
                if (SubtitleManager.bSubtitle && channel.getType() == Channel.CHANNEL_LOCAL
                        && channel.getSubtitlePath() != null) { // load subtitle
                    if (Global.taskGetSubtitle != null) {
                        Global.taskGetSubtitle.stop();
                    }
                    Global.taskGetSubtitle = new AsyncTask(this);
                    Global.taskGetSubtitle.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

                        @Override
                        public void onPreExucute(Object param) {
                            homeLayout.screen
                                    .showStatusLayout(getString(R.string.loading_subtitle));
                        }
                    });
                    Global.taskGetSubtitle.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

                        @Override
                        public void onComplete(int command, MainActivity controller, Object result) {
                            if (!(Boolean) result) {
                                Toast.show(MainActivity.this, R.string.error_load_subtitle,
                                        0);
                            }
                            playWithStream(new Object[] { channel.getUrl() }, sUser, sPassword);
                        }
                    });
                    Global.taskGetSubtitle.start(channel.getSubtitlePath(), new IAsyncTask.ITask() {

                        @Override
                        public Object executeTask(Object param) {
                            return SubtitleManager.getSubtitle((String) param);
                        }
                    });

                } else {
                    playWithStream(new Object[] { channel.getUrl() }, sUser, sPassword);
                }

            } else {
                playWithStream(new Object[] { channel.getUrl() }, sUser, sPassword);
            }
        }
    }

    public void playWithChannel(final Channel channel) {
        playWithChannel(channel, "", "");
    }

    /**
     * Pauses at the current time divided by the channel duration in seconds, the position form
     * pauseStream takes.
     */
    public void pauseCurrentStream() {
        PlayEngine engine = PlayEngine.getEngine();
        float postion = engine.getCurrentTime() / Channel.currentChannel.getDurationBySecond();
        engine.pauseStream(postion);
    }

    /**
     * Applies a new decoder choice. While playing on type 0 it is refused unless both codecs are
     * known and the video is h264; otherwise the choice is saved and a playing stream is restarted
     * on the current channel through nextCommand.
     */
    @Override
    public void onSettingChangeDecodingType(int type) {
        if (type != Global.decodingType) {
            PlayEngine engine = PlayEngine.getEngine();
            if (engine.engineState == Constants.ENGINE_PLAYING) {
                if (Global.decodingType == 0) {
                    String videoCodec = engine.videoCodec;
                    String audioCodec = engine.audioCodec;
                    if (videoCodec == null || audioCodec == null || !videoCodec.equals("h264")) {
                        Toast.show(this, R.string.decoding_no_support, 0);
                        // need to check if
                        // current play this
                        // video with
                        // hardware or not.
                        return;
                    }
                }
            }

            Global.decodingType = type;
            Tools.setSharedPreferences(this, "15", Global.decodingType);
            // The restart goes through Global.nextCommand, which nextStream plays once the engine
            // reports idle.
            if (engine.engineState == Constants.ENGINE_PLAYING) {
                Global.nextCommand = new Command(Constants.COMMAND_NEXT_CHANNEL, Channel.currentChannel);
                stopCurrentStream();
            }
        }
    }

    @Override
    public void onLockScreen(View view, final Object param) {
        boolean lock = (Boolean) param;
        // Controls and orientation lock only while playing.
        if (lock) {
            if (PlayEngine.getEngine().engineState == Constants.ENGINE_PLAYING) {
                homeLayout.lockScreen();
                DisplayUtils.lockOrientation(this);
            }
        } else {
            // Unlocking always frees the controls, but orientation is freed only when the rotate
            // button has not pinned it through Global.bLockScreen.
            unlockScreen();
            if (!Global.bLockScreen) {
                DisplayUtils.unlockOrientation(this);
            }
        }
    }

    public void unlockScreen() {
        homeLayout.unlockScreen();
    }

    /**
     * Cycles to the next zoom type and saves it under "16", only while playing.
     */
    @Override
    public void onAdjustScreen(View view, final Object param) {
        if (PlayEngine.getEngine().engineState == Constants.ENGINE_PLAYING) {
            Global.zoomType = Global.getNextZoomType();
            homeLayout.onAdjustScreen(Global.zoomType);
            Tools.setSharedPreferences(this, "16", Global.zoomType);
        }
    }

    @Override
    public void onRotationScreen(View view, final Object param) {
        int value = (Integer) param;
        // Pins the orientation, so onLockScreen will not free it later; 0 selects landscape and
        // anything else portrait.
        Global.bLockScreen = true;
        if (value == 0) {
            DisplayUtils.setOrientation(this, Device.ORIENTATION_LANDSCAPE);
        } else {
            DisplayUtils.setOrientation(this, Device.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onShowInfoVideo(View view, final Object param) {
        homeLayout.showInfoVideo();
    }

    public void hideMenubar() {
        homeLayout.screen.hideMenuBar();
    }

    /**
     * Stores the probed duration on matching recording and local channels, saves it under the url,
     * and writes the supplied frame as the video's thumbnail, replacing any old file.
     */
    @Override
    public void onUpdateMediaInfoOfLocalChannel(Object data, final int width, final int height,
            int duration, final String url) {
        CLog.i(tag, "update url= " + url);
        if (Channel.recordingChannels != null) {

            for (int i = 0; i < Channel.recordingChannels.size(); i++) {
                Channel c = Channel.recordingChannels.get(i);
                if (c.getUrl().equals(url)) {
                    c.setDurationBySecond(duration);
                }
            }
        }

        if (Channel.localChannels != null) {

            // In the local list only the first match is updated before the loop breaks.
            for (int i = 0; i < Channel.localChannels.size(); i++) {
                Channel c = Channel.localChannels.get(i);
                if (c.getUrl().equals(url)) {
                    Tools.setSharedPreferences(this, "share_reference_duration", url, duration);
                    c.setDurationBySecond(duration);
                    break;
                }
            }

        }
        // data must hold at least width*height*4 bytes of ARGB_8888 pixels.
        Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        thumb.copyPixelsFromBuffer((ByteBuffer) data);

        String path = Channel.getThumbLocalVideoPath(url);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        Tools.saveImage(thumb, path);
    }

    /**
     * Updates duration as above without a frame; here every matching local channel is updated, not
     * just the first.
     */
    @Override
    public void onUpdateDurationOfLocalChannel(final String url, final int duration) {
        CLog.i(tag, "update duration url= " + url);

        if (Channel.recordingChannels != null) {

            for (Channel c : Channel.recordingChannels) {
                if (c.getUrl().equals(url)) {
                    c.setDurationBySecond(duration);
                }
            }
        }

        if (Channel.localChannels != null) {

            for (int i = 0; i < Channel.localChannels.size(); i++) {
                Channel c = Channel.localChannels.get(i);
                if (c.getUrl().equals(url)) {
                    Tools.setSharedPreferences(this, "share_reference_duration", url, duration);
                    c.setDurationBySecond(duration);
                }
            }

        }

        // For .mp4 files with a duration other than -2, a thumbnail is extracted from the file
        // itself.
        if (url.endsWith(".mp4") && duration != -2) {

            Bitmap bitmap = Utils.getThumbOfMediaFile(url);

            String path = Channel.getThumbLocalVideoPath(url);

            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            Tools.saveImage(bitmap, path);
        }
    }

    /**
     * Opens the login screen only when no saved account could start a login.
     */
    @Override
    public void onLoginClickListener(View view, Object param) {
        if (!loginAutomatically()) {
            showNextLayout(ID_LOGIN, null);
            closeNavigationDrawer();
        }
    }

    /**
     * login automatically by account saved on the drive
     * 
     * @return: true when a saved mdc or facebook account is used; false otherwise
     */
    public boolean loginAutomatically() {
        // Account type comes from preference "3", -1 when none is stored.
        boolean bReturn = false;
        int accountType = (int) Tools.getSharedPreferences(this,
                "3", -1);

        // Type 0 logs in with stored credentials; the result arrives later through onLoginDone.
        // When loginMDC reports false, the right menu is refreshed as for a guest.
        if (accountType == 0) {
            // get username and password from drive
            bReturn = true;

            boolean bLogin = User.loginMDC(this, new IUser.setOnLoginAutoResult() {

                @Override
                public void onLoginAutoResult(Object param) {
                    onLoginDone(param);
                }
            });
            if (!bLogin)
                rightMenu.refreshUserChannel();

        } else if (accountType == 1) {
            // login automatically with facebook
            bReturn = true;
            // Type 1 hands off to the Facebook login, which ends in onLoginFacebookCallback.
            loginViaFacebook();
        } else {
            // Guest user
            onLoginDone(null);
        }
        // The guest path returns false, so callers open the login screen themselves.
        return bReturn;
    }

    /**
     * check if user has buy pro version key or not
     */

    public void checkLocalProVersionKey() {

        // Recomputes Global.proVersionState from the stored key and the current account id, then
        // refreshes the views; with no key or no id it sets 0 and returns without refreshing them.
        CLog.i(tag, "prokey: check local pro version key start");
        String key = (String) Tools.getSharedPreferences(this, "27", null);
        if (key == null) {
            CLog.i(tag, "prokey: not found local key");
            Global.proVersionState = 0;
            return;
        }
        // Same account-id mapping as getProVersionKeyOnServer, with the hashed device id for
        // guests and other account types.
        String userId;
        if (User.user != null) {
            int typeAccount = (Integer) Tools.getSharedPreferences(this,
                    "3", -1); // get
            // account
            // type
            if (typeAccount == 0) { // account mdc
                userId = (String) Tools.getSharedPreferences(this, "1", null);
            } else if (typeAccount == 1) { // account facebook
                userId = (String) Tools.getSharedPreferences(this, "28", null);
            } else {
                userId = Utils.md5(Utils.getImei_AndroidId(this));
            }
        } else {
            userId = Utils.md5(Utils.getImei_AndroidId(this));
        }

        if (userId == null) {
            CLog.i(tag, "prokey: not found facebook id or email");
            Global.proVersionState = 0;
            return;
        }
        checkKey(this, key, userId, "Live Media Player");

        updateViewAfterCheckProVersionKey();
    }

    private void setupIAPOnCreate() {
        // Create an instance of our purchasing observer, and attach it to the
        // PurchasingManager.
        CLog.i(tag, "setupIAPOnCreate");
        // The observer reports back to this activity through AppPurchasingObserverListener.
        final MyPurchasingObserver purchasingObserver = new MyPurchasingObserver(this);
        purchasingObserver.setListener(this);
        PurchasingManager.registerObserver(purchasingObserver);
        // Initiate a userId request through the PurchasingManager.
        PurchasingManager.initiateGetUserIdRequest();
    }

    /**
     * For pro users both pending upgrade prompts are cancelled and ads removed; the left menu is
     * refreshed whatever the state.
     */
    public void updateViewAfterCheckProVersionKey() {
        if (Global.proVersionState == 1) { // pro version

            handler.removeCallbacks(runShowUpgrading);
            handler.removeCallbacks(runUpgradeForCasting);
            AdsManager.destroyAds();
        }
        leftMenu.update();
    }

    /**
     * Asks the server for this account's key. A returned key is stored with its order id and
     * verified locally, which sets proVersionState; a String result is an error, shown only when
     * bShowResult.
     */
    public void getProVersionKeyOnServer(final boolean bShowProgressDialog,
            final boolean bShowResult) {
        String userId;
        int typeAccount;
        if (User.user != null) {

            typeAccount = (Integer) Tools.getSharedPreferences(this,
                    "3", -1); // get
            // account
            // type
            if (typeAccount == 0) { // account mdc
                userId = (String) Tools.getSharedPreferences(this, "1", null);
            } else if (typeAccount == 1) { // account facebook
                userId = (String) Tools.getSharedPreferences(this, "28", null);
            } else {
                userId = Utils.md5(Utils.getImei_AndroidId(this));
                typeAccount = 3;
            }
        } else {
            userId = Utils.md5(Utils.getImei_AndroidId(this));
            typeAccount = 3;
        }

        if (userId == null) {
            CLog.i(tag, "prokey: not found facebook id or email");
            Global.proVersionState = 0;
            return;
        }

        final String CustomerType = String.valueOf(typeAccount);
        final String CustomerName = userId;
        // IMEI here is the raw device id, while CustomerName is its md5 hash for guest accounts.
        final String IMEI = Utils.getImei_AndroidId(this);
        final String ApplicationVersion = Global.VERSION_NAME;

        // A request still running is stopped before the new one starts.
        if (Global.taskGetProVersionKey != null)
            Global.taskGetProVersionKey.stop();
        Global.taskGetProVersionKey = new AsyncTask(this);
        Global.taskGetProVersionKey.setRunImmediately(true);

        if (bShowProgressDialog)
            Global.taskGetProVersionKey.configProcessDialog(0, false, true, "Checking the key...");

        Global.taskGetProVersionKey.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

            @Override
            public void onComplete(int command, MainActivity controller, Object result) {

                if (result instanceof ServerManager.ProKey) {
                    String key = ((ServerManager.ProKey) result).getKey();
                    int orderId = ((ServerManager.ProKey) result).getOrderId();

                    Tools.setSharedPreferences(MainActivity.this, "27", key);
                    // -1 means the server gave no order id, so a stored one is kept.
                    if (orderId != -1) {
                        Tools.setSharedPreferences(MainActivity.this, "30", orderId);
                    }

                    checkLocalProVersionKey();
                    if (bShowResult && Global.proVersionState == 1) {
                        Dialog.showDialog(MainActivity.this, 2,
                                getString(R.string.upgrade_pro_version_successfull),
                                getString(R.string.congratulation), R.drawable.ic_launcher);
                    }
                } else if (result instanceof String) {
                    CLog.i(tag, "prokey : get pro version key on server return :" + result);
                    if (bShowResult) {
                        Dialog.showDialog(MainActivity.this, 2, result);
                    }
                }
            }
        });
        Global.taskGetProVersionKey.start(null, new IAsyncTask.ITask() {

            @Override
            public Object executeTask(Object param) {
                return ServerManager.getProVersionKey(MainActivity.this, CustomerName, CustomerType,
                        "Live Media Player", IMEI, ApplicationVersion);
            }
        });
    }

    // upgrade pro version
    public void afterUpgradeProVersionByAmazon(String userid, String sku) {
        // request id sent to the server: user id and purchased SKU
        final String key = userid + " - " + sku;
        // customerType receives the account id, the email, Facebook id or hashed device id, while
        // typeAccount holds the type.
        int typeAccount;
        String customerType = null;
        if (User.user != null) {
            typeAccount = (int) Tools.getSharedPreferences(this, "3", -1);
            if (typeAccount == 0) {
                customerType = (String) Tools.getSharedPreferences(MainActivity.this, "1", null);
            } else if (typeAccount == 1) {
                customerType = (String) Tools.getSharedPreferences(MainActivity.this, "28", null);
            } else {
                customerType = Utils.md5(Utils.getImei_AndroidId(this));
                typeAccount = 3;
            }
        } else {
            typeAccount = 3;
            customerType = Utils.md5(Utils.getImei_AndroidId(this));
        }
        if (customerType == null) {
            CLog.i(tag, "prokey: not found facebook id or email");
            Global.proVersionState = 0;
            return;
        }

        final String customerTypee = String.valueOf(typeAccount);
        final String customerNamee = customerType;
        final String IMEI = Utils.getImei_AndroidId(this);
        final String applicationVersion = Global.VERSION_NAME;

        if (Global.taskUpgradeByAmazon != null) {
            Global.taskUpgradeByAmazon.stop();
        }
        Global.taskUpgradeByAmazon = new AsyncTask(this);
        Global.taskUpgradeByAmazon.setRunImmediately(true);
        Global.taskUpgradeByAmazon.configProcessDialog(0, false, true, null);
        Global.taskUpgradeByAmazon.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

            @Override
            public void onComplete(int task, MainActivity context, Object result) {
                if (result instanceof ServerManager.ProKey) {
                    String key = ((ServerManager.ProKey) result).getKey();
                    int id = ((ServerManager.ProKey) result).getOrderId();
                    Tools.setSharedPreferences(MainActivity.this, "27", key);
                    if (id != -1) {
                        Tools.setSharedPreferences(MainActivity.this, "30", Integer.valueOf(id));
                    }
                    checkLocalProVersionKey();
                    if (Global.proVersionState == 1) {
                        Dialog.showDialog(MainActivity.this, 2,
                                getString(R.string.upgrade_pro_version_successfull),
                                getString(R.string.congratulation), R.drawable.ic_launcher);
                    }
                } else if (result instanceof String) {
                    Dialog.showDialog(MainActivity.this, 4, result);
                }
            }
        });
        // Only the task start is posted to the UI thread; everything above runs on the caller's
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Global.taskUpgradeByAmazon.start(null, new IAsyncTask.ITask() {

                    @Override
                    public Object executeTask(Object param) {
                        return ServerManager.upgradeProVersionByAmazon(MainActivity.this, customerNamee,
                                customerTypee, "Live Media Player", key, IMEI, applicationVersion, "0");
                    }
                });
            }
        });
    }

    /**
     * Only starts the purchase; the result comes back through onPurchaseResponseSuccess.
     */
    public void upgradeProVersionByAmazon() {
        PurchasingManager.initiatePurchaseRequest(MySKU.LIVEPRO.getSku());
    }

    /**
     * Opens the payment page with account id, type, hashed device id and app version in the query,
     * and sets bCheckKeyPro so onResume checks for a key on return.
     */
    public void upgradeProVersionByPaypal() {
        int typeAccount;
        String customerType = null;
        if (User.user != null) {
            typeAccount = (int) Tools.getSharedPreferences(this, "3", -1);
            if (typeAccount == 0) {
                customerType = (String) Tools.getSharedPreferences(MainActivity.this, "1", null);
            } else if (typeAccount == 1) {
                customerType = (String) Tools.getSharedPreferences(MainActivity.this, "28", null);
            } else {
                customerType = Utils.md5(Utils.getImei_AndroidId(this));
                typeAccount = 3;
            }
        } else {
            typeAccount = 3;
            customerType = Utils.md5(Utils.getImei_AndroidId(this));
        }
        if (customerType == null) {
            CLog.i(tag, "prokey: not found facebook id or email");
            Global.proVersionState = 0;
            return;
        }

        final String customerNamee = customerType;
        // Unlike the other upgrade calls, IMEI here is the md5 hash of the device id.
        final String IMEI = Utils.md5(Utils.getImei_AndroidId(this));
        final String applicationVersion = Global.VERSION_NAME;
        String urlPaypal = "http://shop.example/sales/upgrade_livemedia_by_paymall.php?";
        urlPaypal += "CustomerName=" + customerNamee + "&CustomerType=" + typeAccount + "&IMEI=" + IMEI
                + "&ApplicationVersion=" + applicationVersion + "&ApplicationId=Live Media Player";
        bCheckKeyPro = true;
        Tools.openWeb(this, urlPaypal);
    }

    public void upgradeProVersionByPromoCode(final String code) {
        // code must not be null; an empty code gets its own message.
        if (code.equals("")) {
            Utils.showToast(this, getString(R.string.error_code_empty));
            return;
        }
        // convert code to request id ( request_id = md5(code) )
        String userCode = code.replaceAll("-", "").toLowerCase();
        // Dashes are removed and the rest lowercased first; fewer than 20 remaining characters is
        // rejected. Five groups of four characters joined by dashes leave exactly 20 and pass.
        if (userCode.length() < 20) {
            Toast.show(this, getString(R.string.error_code), 0);
            return;
        }
        String requestId = Utils.md5(userCode);
        final String key = requestId;

        // get type account and user name
        int typeAccount;
        String customerType = null;
        if (User.user != null) {
            typeAccount = (int) Tools.getSharedPreferences(this, "3", -1);
            if (typeAccount == 0) {
                customerType = (String) Tools.getSharedPreferences(MainActivity.this, "1", null);
            } else if (typeAccount == 1) {
                customerType = (String) Tools.getSharedPreferences(MainActivity.this, "28", null);
            } else {
                customerType = Utils.md5(Utils.getImei_AndroidId(this));
                typeAccount = 3;
            }
        } else {
            typeAccount = 3;
            customerType = Utils.md5(Utils.getImei_AndroidId(this));
        }
        if (customerType == null) {
            CLog.i(tag, "prokey: not found facebook id or email");
            Global.proVersionState = 0;
            return;
        }

        final String customerTypee = String.valueOf(typeAccount);
        final String customerNamee = customerType;
        final String IMEI = Utils.getImei_AndroidId(this);
        final String applicationVersion = Global.VERSION_NAME;

        // A running promo-code request is stopped before a new one starts.
        if (Global.taskUpgradeByPromoCode != null) {
            Global.taskUpgradeByPromoCode.stop();
        }
        Global.taskUpgradeByPromoCode = new AsyncTask(this);
        Global.taskUpgradeByPromoCode.setRunImmediately(true);
        Global.taskUpgradeByPromoCode.configProcessDialog(0, false, true, null);
        Global.taskUpgradeByPromoCode.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

            @Override
            public void onComplete(int task, MainActivity context, Object result) {
                if (result instanceof ServerManager.ProKey) {
                    String key = ((ServerManager.ProKey) result).getKey();
                    int id = ((ServerManager.ProKey) result).getOrderId();
                    Tools.setSharedPreferences(MainActivity.this, "27", key);
                    if (id != -1) {
                        Tools.setSharedPreferences(MainActivity.this, "30", Integer.valueOf(id));
                    }
                    checkLocalProVersionKey();
                    if (Global.proVersionState == 1) {
                        Dialog.showDialog(MainActivity.this, 2,
                                getString(R.string.upgrade_pro_version_successfull),
                                getString(R.string.congratulation), R.drawable.ic_launcher);
                    }
                } else if (result instanceof String) {
                    Dialog.showDialog(MainActivity.this, 4, result);
                }
            }
        });
        Global.taskUpgradeByPromoCode.start(null, new IAsyncTask.ITask() {

            @Override
            public Object executeTask(Object param) {
                return ServerManager.upgradeProVersionByPromoCode(MainActivity.this, customerNamee, customerTypee,
                        "Live Media Player", key, IMEI, applicationVersion);
            }
        });
    }

    /**
     * Verifies a key and sets Global.proVersionState to 1 or 0. The key is decrypted with the
     * public key from the app's assets, and the resulting lines are checked by position; any
     * failed check sets 0 and returns.
     */
    public void checkKey(Context cx, String key, String email, String appId) {
        if (key == null) {
            return;
        }
        PublicKey pubKey = null;
        try {
            pubKey = RSACryptography.readPublicKeyFromAssetFile(this, "publickey/publicKey.der");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A public key that cannot be read makes every key invalid.
        if (pubKey == null) {
            CLog.i(tag, "prokey: public key error");
            Global.proVersionState = 0;
            return;
        }
        String plain = RSACryptography.decryptWithPublicKey(this, key, pubKey);
        CLog.i(tag, "prokey: plaint text = " + plain);
        if (plain == null) {
            CLog.i(tag, "prokey: parse key error");
            Global.proVersionState = 0;
            return;
        }
        // key lines: user id (or hashed device id), application id, expiry date
        StringTokenizer st = new StringTokenizer(plain, "\n");
        // Stays null when the key has fewer than three lines, which ends as invalid below.
        String expiredStr = null;
        int i = 0;
        // The tokenizer skips empty lines, so a blank line does not shift positions, and lines
        // after the third are ignored.
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (i == 0) {
                // The first line may match the given id ignoring case, or the hashed device id
                // exactly.
                if (!token.equalsIgnoreCase(email) && !token.equals(Utils.md5(Utils.getImei_AndroidId(cx)))) {
                    CLog.i(tag, "prokey: email not match");
                    Global.proVersionState = 0;
                    return;
                }
            } else if (i == 1) {
                if (!token.equals(appId)) {
                    CLog.i(tag, "prokey: Application id not match");
                    Global.proVersionState = 0;
                    return;
                }
            } else if (i == 2) {
                expiredStr = token;
                // This expiry value means the key never expires.
                if (expiredStr.equals("0000-00-00")) {
                    CLog.i(tag, "prokey: key vaild");
                    Global.proVersionState = 1;
                    return;
                }
            }
            i++;
        }
        // The key holds only while the current date is strictly before the expiry: one day before
        // is valid, the expiry date itself is not.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date expiredDate = null;
        if (expiredStr != null) {
            try {
                expiredDate = sdf.parse(expiredStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (expiredDate == null) {
            CLog.i(tag, "prokey: parse expired date error");
            Global.proVersionState = 0;
            return;
        }

        Date currentDate = null;
        // The server's date is preferred and the device clock is used only when the server sent
        // none; a server date that does not parse makes the key invalid.
        if (ServerConfig.currentDate != null) {
            CLog.i(tag, "prokey: current date from server:" + ServerConfig.currentDate);
            try {
                currentDate = sdf.parse(ServerConfig.currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            currentDate = Calendar.getInstance().getTime();
        }
        if (currentDate == null) {
            CLog.i(tag, "prokey: parse current date error");
            Global.proVersionState = 0;
            return;
        }

        if (currentDate.before(expiredDate)) {
            CLog.i(tag, "prokey: key vaild");
            Global.proVersionState = 1;
            return;
        } else {
            CLog.i(tag, "prokey: key invaild");
            Global.proVersionState = 0;
            return;
        }
    }

    /**
     * Creates a channel on the server. A String result goes to handleErrorFromServer; a Channel
     * closes both channel popups, becomes live and is tied to the current user.
     */
    public void addChannel(final String name, final String des, final String url, final int privacy, final int type,
            final String language, final String password, final int showFullURL, final int categoryId) {
        // A create request still running is stopped before the new one starts.
        if (Global.taskAddChannel != null) {
            Global.taskAddChannel.stop();
        }
        Global.taskAddChannel = new AsyncTask(this);
        Global.taskAddChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

            @Override
            public void onComplete(int tasks, MainActivity context, Object result) {
                if (result != null) {
                    if (result instanceof String) {
                        handleErrorFromServer((String) result);
                    } else if (result instanceof Channel) {
                        Popup.dismissPopup(Popup.TYPE_SAVE_CHANNEL);
                        Popup.dismissPopup(Popup.TYPE_CREATE_BROADCAST);
                        Channel channel = (Channel) result;
                        channel.setType(Channel.CHANNEL_LIVE);
                        if (User.user != null) {
                            channel.setUserId(User.user.getUserId());
                        }
                        // A TV channel joins userChannels and its code is shown; a broadcast
                        // channel opens the broadcast layout unless it is already shown.
                        if (type == Channel.CHANNEL_LIVE_TV) {
                            Channel.userChannels.add(channel);
                            String info = getString(R.string.txt_after_add_channel);
                            info = String.format(info, channel.getCode());
                            Dialog.showDialog(MainActivity.this, Dialog.TYPE_INFO, info);

                        } else if (type == Channel.CHANNEL_LIVE_BROADCAST) {
                            String info = getString(R.string.txt_after_add_broadcast_channel);
                            info = String.format(info, channel.getPublisherUrl(MainActivity.this),
                                    channel.getPlaybackUrl(MainActivity.this));
                            if (currentIdLayout != ID_BROADCAST) {
                                showNextLayout(ID_BROADCAST, channel);
                            }
                        }
                        // In both cases the new channel is shown on the home layout and the user
                        // channel list is reloaded.
                        homeLayout.updateCurrentChannel(channel);
                        rightMenu.refreshUserChannel();
                    }
                }
            }
        });
        Global.taskAddChannel.configProcessDialog(0, false, true,
                getString(R.string.txt_adding_channel));
        Global.taskAddChannel.start(null, new IAsyncTask.ITask() {

            @Override
            public Object executeTask(Object param) {
                return ServerManager.addChannel(MainActivity.this, name, des, url, privacy, type, language, password,
                        showFullURL, categoryId);
            }
        });
    }

    /**
     * Refreshes the right menu before the server call, so the list shows the edit at once; a
     * String result is handled as a server error, and anything else, null included, counts as
     * success.
     */
    public void updateChannel(final Channel channel) {
        rightMenu.notifyUserChannelChange();
        if (Global.taskUpdateChannel != null) {
            Global.taskUpdateChannel.stop();
        }
        Global.taskUpdateChannel = new AsyncTask(this);
        Global.taskUpdateChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

            @Override
            public void onComplete(int tasks, MainActivity context, Object result) {
                if (result != null && result instanceof String) {
                    handleErrorFromServer((String) result);
                } else {
                    Popup.dismissPopup(Popup.TYPE_UPDATE_CHANNEL);
                    Toast.show(MainActivity.this, R.string.success, 0);
                    // The home view is refreshed only when the edited channel has the playing
                    // channel's id.
                    if (Channel.currentChannel != null && Channel.currentChannel.getChannelId() == channel.getChannelId()) {
                        homeLayout.updateCurrentChannel(channel);
                    }
                }

            }
        });
        Global.taskUpdateChannel.configProcessDialog(0, false, true, getString(R.string.updating));
        Global.taskUpdateChannel.start(null, new IAsyncTask.ITask() {

            @Override
            public Object executeTask(Object param) {
                return ServerManager.updateChannel(MainActivity.this, channel.getName(), channel.getDescription(),
                        channel.getUrl(), channel.getPrivacy(), channel.getChannelId(), channel.getLanguage(),
                        channel.getPassword(), channel.getShowFullURL(), channel.getCategoryId());
            }
        });
    }

    /**
     * Removes the channel locally before the server call; an error result is reported but the
     * local removal stays.
     */
    public void deleteUserChannel(final Channel channel) {
        Channel.deleteUserChannel(channel);
        rightMenu.notifyUserChannelChange();
        if (Global.taskDeleteChannel != null) {
            Global.taskDeleteChannel.stop();
        }
        Global.taskDeleteChannel = new AsyncTask(this);
        Global.taskDeleteChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

            @Override
            public void onComplete(int tasks, MainActivity context, Object result) {
                if (result instanceof String) {
                    handleErrorFromServer((String) result);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.success, Snackbar.LENGTH_SHORT).show();
                }

            }
        });
        Global.taskDeleteChannel.configProcessDialog(0, false, true, getString(R.string.deleting));
        Global.taskDeleteChannel.start(null, new IAsyncTask.ITask() {

            @Override
            public Object executeTask(Object param) {
                return ServerManager.deleteChannel(MainActivity.this, channel.getChannelId());
            }
        });
    }

    /**
     * Toggles favourite. Local channels change at once in local storage; live channels wait for
     * the server, where null means success, and show a progress state on caller meanwhile.
     */
    public void likeChannel(final Channel channel, final View caller) {
        final boolean like;
        if (!channel.isFavourite()) {
            like = true;
        } else {
            like = false;
        }
        if (channel.getType() == Channel.CHANNEL_LOCAL) {
            if (like) {
                String info = getString(R.string.txt_add_channel_to_fav);
                info = String.format(info, channel.getName());
                Channel.addFavLocalChannel(this, channel);
            } else {
                String info = getString(R.string.txt_remove_channel_from_fav);
                info = String.format(info, channel.getName());
                Channel.removeFavLocalChannel(this, channel);
            }
            channel.setFavourite(like);
            rightMenu.notifyLocalChannelChange();
            if (channel.equals(Channel.currentChannel)) {
                Channel.currentChannel.setFavourite(like);
                homeLayout.updateCurrentChannel(Channel.currentChannel);
            }
            // caller may be an ImageStateView, an ImageView or a ViewFlipper whose children 0, 1
            // and 2 show not-favourite, favourite and in progress.
            if (caller instanceof ImageStateView) {
                ((ImageStateView) caller).setState(like ? ImageStateView.STATE_FAVOURITE : ImageStateView.STATE_NOT_FAVOURITE);
            } else if (caller instanceof ImageView) {
                ((ImageView) caller).setPressed(like);
            } else if (caller instanceof ViewFlipper) {
                ((ViewFlipper) caller).setDisplayedChild(like ? 1 : 0);
            }
        } else if (channel.getType() == Channel.CHANNEL_LIVE) {
            AsyncTask task = new AsyncTask(this);
            task.setRunImmediately(true);
            task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

                @Override
                public void onPreExucute(Object param) {
                    if (caller instanceof ImageStateView) {
                        ((ImageStateView) caller).setState(ImageStateView.STATE_IN_PROGRESS);
                    } else if (caller instanceof ViewFlipper) {
                        ((ViewFlipper) caller).setDisplayedChild(2);
                    }
                }
            });
            task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

                @Override
                public void onComplete(int tasks, MainActivity context, Object result) {
                    if (result == null) {
                        channel.setFavourite(like);
                        if (like) {
                            String info = getString(R.string.txt_add_channel_to_fav);
                            info = String.format(info, channel.getName());
                            Channel.addFavChannel(channel);
                        } else {
                            String info = getString(R.string.txt_remove_channel_from_fav);
                            info = String.format(info, channel.getName());
                            Channel.removeFavChannel(channel);
                        }
                        if (channel.equals(Channel.currentChannel)) {
                            Channel.currentChannel.setFavourite(like);
                            homeLayout.updateCurrentChannel(Channel.currentChannel);
                        }
                        if (caller instanceof ImageStateView) {
                            ((ImageStateView) caller).setState(like ? ImageStateView.STATE_FAVOURITE : ImageStateView.STATE_NOT_FAVOURITE);
                        } else if (caller instanceof ImageView) {
                            ((ImageView) caller).setPressed(like);
                        } else if (caller instanceof ViewFlipper) {
                            ((ViewFlipper) caller).setDisplayedChild(like ? 1 : 0);
                        }
                        rightMenu.notifyUserChannelChange();
                    } else {
                        handleErrorFromServer((String) result);
                        // restore the state shown before the request
                        if (caller instanceof ImageStateView) {
                            ((ImageStateView) caller).setState(like ? ImageStateView.STATE_NOT_FAVOURITE : ImageStateView.STATE_FAVOURITE);
                        } else if (caller instanceof ViewFlipper) {
                            ((ViewFlipper) caller).setDisplayedChild(like ? 0 : 1);
                        }
                    }
                }
            });
            task.start(null, new IAsyncTask.ITask() {

                @Override
                public Object executeTask(Object param) {
                    return ServerManager.likeChannel(MainActivity.this, channel.getChannelId(), like);
                }
            });
        }
    }

    /**
     * Renames the file within its folder, keeping the suffix from getFormat, then moves the
     * thumbnail and the stored duration to the new path; an empty name only shows a toast, and an
     * unchanged name does nothing.
     */
    public void renameLocalChannel(Channel channel, String newName) {
        if (newName.equals("")) {
            Toast.show(this, "Empty Name!", 0);
        } else if (!newName.equals(channel.getName())) {
            File oldFile = new File(channel.getUrl());
            String sParent = oldFile.getParent();
            // A path without a parent folder is not renamed and shows nothing.
            if (sParent != null) {
                File newFile = new File(sParent, newName + channel.getFormat());
                boolean result = oldFile.renameTo(newFile);
                if (result) {
                    Toast.show(this, R.string.success, 0);

                    // the thumbnail path follows the channel name, so rename it too
                    File oldThumb = new File(channel.getThumbPath());
                    // The old thumbnail path is read before setName and setUrl, since both change
                    // what getThumbPath returns.
                    channel.setName(newName);
                    channel.setUrl(newFile.getPath());
                    File newThumb = new File(channel.getThumbPath());
                    if (!oldThumb.renameTo(newThumb)) {
                        CLog.i(tag, "Rename thumb error");
                    }

                    // move the stored duration to the new path
                    Tools.setSharedPreferences(this, "share_reference_duration", newFile.getPath(),
                            Integer.valueOf(channel.getDurationBySecond()));
                    Tools.removeSharedPreferences(this, "share_reference_duration", oldFile.getPath());

                    if (channel.equals(Channel.currentChannel)) {
                        Channel.currentChannel.setName(newName);
                        Channel.currentChannel.setUrl(channel.getUrl());
                        homeLayout.updateCurrentChannel(Channel.currentChannel);
                    }
                    rightMenu.notifyWhenOneLocalChannelRenamed();
                    // The favourite list is saved again so it holds the new path.
                    Channel.saveFavLocalChannel(this);
                } else {
                    Toast.show(this, R.string.failed, 0);
                }
            }
        }
    }

    /**
     * Deletes the file first; the channel list changes only when the delete succeeds.
     */
    public void deleteLocalChannel(Channel channel) {
        File file = new File(channel.getUrl());
        boolean result = file.delete();
        if (result) {
            Channel.removeLocalChannel(this, channel);
            rightMenu.notifyWhenOneLocalChannelDeleted(channel);
        } else {
            Toast.show(this, R.string.failed, 0);
        }
    }

    /**
     * Token errors end the session and ask for a new login; other messages go to a snackbar.
     * Matching is by exact text against the two string resources.
     */
    public void handleErrorFromServer(String errorString) {
        if (errorString != null) {
            if (errorString.equals(getString(R.string.error_token_expired)) || errorString.equals(getString(R.string.error_invalid_token))) {
                endSession();
            } else {
                Snackbar.make(findViewById(android.R.id.content), errorString, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a pending message to the user, tagged with the current time, and hands it to
     * sendMessage; empty text only shows a snackbar.
     */
    @Override
    public void onSendMessage(final User user) {
        Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_SEND_MESSAGE, user.getNickName());

        dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
            @Override
            public void onClickPositiveBtn(Dialog dialog, Object param) {

                String text = (String) param;
                if (text.length() == 0) {
                    Snackbar.make(findViewById(android.R.id.content), "Message Empty", Snackbar.LENGTH_SHORT).show();
                } else {
                    Message message = new Message();
                    message.setMessage(text);
                    message.setFrom(User.user);

                    User to = new User();
                    to.setUserId(user.getUserId());
                    to.setNickName(user.getNickName());

                    message.setTo(to);
                    message.setState(Message.STATE_PENDING);
                    String timeToSend = Tools.getNow();
                    message.setTag(timeToSend);

                    sendMessage(message);
                }
            }

            @Override
            public void onClickNeutralBtn(Dialog dialog, Object param) {

            }

            @Override
            public void onClickNegativeBtn(Dialog dialog, Object param) {

            }
        });
    }

    /**
     * Carries out a channel menu command by item id, matching the ids that onChannelClick and
     * onChannelPreviewClick put in the menu; ids 0, 1 and 10 first ask for a password when the url
     * is encrypted.
     */
    @Override
    public void onChannelClickDone(final Channel channel, Item command) {
        int commandId = command.getId();

        // 15 lists the owner's channels and 13 writes to the owner, both built from the channel's
        // user id and name.
        if (commandId == 15) {
            User user = new User();
            user.setUserId(channel.getUserId());
            user.setNickName(channel.getUserName());
            rightMenu.showChannelsOfUserView(user);
        } else if (commandId == 13) {
            User user = new User();
            user.setUserId(channel.getUserId());
            user.setNickName(channel.getUserName());
            onSendMessage(user);
        } else if (commandId == 12) {
            // 12 removes the play alarm and refreshes the channel list.
            MyAlarm.removeAlarm(this, MyAlarm.TYPE_PLAY);
            rightMenu.notifyUserChannelChange();
        } else if (commandId == 11) {
            //remove old one, too...
            MyAlarm.type = MyAlarm.TYPE_PLAY;
            // 11 schedules: any old play alarm is removed, the date picker opens, and the channel
            // JSON is stored under "42".
            MyAlarm.removeAlarm(this, MyAlarm.TYPE_PLAY);

            Calendar calendar = Calendar.getInstance();
            DatePickerDialog date = new DatePickerDialog(this, this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            date.setTitle("Set Date");
            date.show();
            try {
                Tools.setSharedPreferences(this, "42", channel.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (commandId == 0) {
            // 0 plays locally; 14 and 16 force Chromecast and DLNA through the four-argument
            // overload, skipping the cast prompt.
            if (channel.getEncryptedURL() == 1) {
                showEnterPasswordDialog(channel, command);
            } else {
                closeNavigationDrawer();
                playWithChannel(channel, "", "", PlayMode.NORMAL);
            }
        } else if (commandId == 14) {
            closeNavigationDrawer();
            playWithChannel(channel, "", "", PlayMode.VIA_CHROMECAST);
        } else if (commandId == 16) {
            closeNavigationDrawer();
            playWithChannel(channel, "", "", PlayMode.VIA_DLNA);
        } else if (commandId == 2) {

            // 2 deletes a user channel after confirmation.
            Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_CONFIRMATION, getString(R.string.txt_confirm_delete_channel));

            dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
                @Override
                public void onClickPositiveBtn(Dialog dialog, Object param) {
                    dialog.dismiss();
                    deleteUserChannel(channel);
                }

                @Override
                public void onClickNeutralBtn(Dialog dialog, Object param) {

                }

                @Override
                public void onClickNegativeBtn(Dialog dialog, Object param) {
                    dialog.dismiss();
                }
            });
        } else if (commandId == 9) {
            // 9 stops a playing local file before its delete confirmation, even if the user then
            // cancels.
            if (channel.equals(Channel.currentChannel) && PlayEngine.getEngine().engineState == Constants.ENGINE_PLAYING) {
                stopCurrentStream();
            }

            Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_CONFIRMATION, getString(R.string.txt_confirm_delete_video));
            dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
                @Override
                public void onClickPositiveBtn(Dialog dialog, Object param) {
                    dialog.dismiss();
                    deleteLocalChannel(channel);
                }

                @Override
                public void onClickNeutralBtn(Dialog dialog, Object param) {

                }

                @Override
                public void onClickNegativeBtn(Dialog dialog, Object param) {
                    dialog.dismiss();
                }
            });
        } else if (commandId == 1) {
            if (channel.getEncryptedURL() == 1) {
                showEnterPasswordDialog(channel, command);
            } else {
                int[] params = new int[7];
                params[0] = Popup.TYPE_UPDATE_CHANNEL;
                params[1] = Device.width;
                params[2] = ViewGroup.LayoutParams.WRAP_CONTENT;
                params[3] = Gravity.BOTTOM; // Gravity
                params[4] = 0; // XOff
                params[5] = 0; // YOff
                params[6] = 1; // max item
                Popup popup = Popup.showAtLocation(this, vfMain, channel, R.style.animation_push_down_to_up, params);
                popup.setController(this);
            }
        } else if (commandId == 6) {
            // Reordering is applied locally and the menu refreshed before the new order is sent;
            // the server result is ignored.
            Channel.moveDown(this, channel);
            rightMenu.notifyUserChannelChange();

            AsyncTask task = new AsyncTask(this);
            task.start(Channel.userChannels, new IAsyncTask.ITask() {
                @Override
                public Object executeTask(Object param) {
                    ServerManager.updateOrderChannel(MainActivity.this, (ArrayList<Channel>) param);
                    return null;
                }
            });
        } else if (commandId == 5) {
            Channel.moveUp(this, channel);
            rightMenu.notifyUserChannelChange();

            AsyncTask task = new AsyncTask(this);
            task.start(Channel.userChannels, new IAsyncTask.ITask() {
                @Override
                public Object executeTask(Object param) {
                    ServerManager.updateOrderChannel(MainActivity.this, (ArrayList<Channel>) param);
                    return null;
                }
            });
        } else if (commandId == 3) {
            // 3 and 4 open the preview page of the live stream list, with one channel or with null
            // for all.
            Fragment frag = rightMenu.getFragment(1);
            if (frag instanceof LiveStreamFragment) {
                ((LiveStreamFragment) frag).showNextLayout(LiveStreamFragment.ID_PREVIEW, channel);
            }
        } else if (commandId == 4) {
            Fragment frag = rightMenu.getFragment(1);
            if (frag instanceof LiveStreamFragment) {
                ((LiveStreamFragment) frag).showNextLayout(LiveStreamFragment.ID_PREVIEW, null);
            }
        } else if (commandId == 7) {
            // 7 shows the stream properties dialog.
            Dialog.showDialog(this, Dialog.TYPE_STREAM_INFO, channel);
        } else if (commandId == 10) {
            if (channel.getEncryptedURL() == 1) {
                showEnterPasswordDialog(channel, command);
            } else {
                closeNavigationDrawer();
                recordWithchannel(channel);
            }
        } else if (commandId == 8) {
            // 8 stops a playing local file before the rename dialog opens.
            if (channel.equals(Channel.currentChannel) && PlayEngine.getEngine().engineState == Constants.ENGINE_PLAYING) {
                stopCurrentStream();
            }

            Dialog dialogRenameChannel = Dialog.showDialog(this, Dialog.TYPE_RENAME_VIDEO, channel);
            dialogRenameChannel.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
                @Override
                public void onClickPositiveBtn(Dialog dialog, Object param) {
                    renameLocalChannel(channel, (String) param);
                }

                @Override
                public void onClickNeutralBtn(Dialog dialog, Object param) {

                }

                @Override
                public void onClickNegativeBtn(Dialog dialog, Object param) {

                }
            });
        } else if (commandId == 17) {
            // 17 needs a logged-in user; guests get the login snackbar.
            if (User.user == null) {
                showLoginPrompt();
            } else {
                showRatingDialog(channel);
            }
        }
    }

    /**
     * Login snackbar on the content view; its action tries automatic login and opens the login
     * screen only when that could not start.
     */
    public void showLoginPrompt() {
        Snackbar.make(findViewById(android.R.id.content), "Please login to do this action", Snackbar.LENGTH_LONG).setAction("Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loginAutomatically()) {
                    closeNavigationDrawer();
                    showNextLayout(ID_LOGIN, null);
                }
            }
        }).show();
    }

    /**
     * Same snackbar anchored on a given view; a null view shows nothing.
     */
    public void showLoginPrompt(View view) {
        if (view != null) {
            Snackbar.make(view, "Please login to do this action", Snackbar.LENGTH_LONG).setAction("Login", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loginAutomatically()) {
                        closeNavigationDrawer();
                        showNextLayout(ID_LOGIN, null);
                    }
                }
            }).show();
        }
    }

    /**
     * Same snackbar with a custom message; a null message shows nothing.
     */
    public void showLoginPromptWithMessage(String message) {
        if (message != null) {
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("Login", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loginAutomatically()) {
                        closeNavigationDrawer();
                        showNextLayout(ID_LOGIN, null);
                    }
                }
            }).show();
        }
    }

    @Override
    public void onChannelPreviewClick(Channel channel) {
        // The first list element is the channel itself; the rest are menu items whose ids
        // onChannelClickDone handles.
        ArrayList<Object> commands = new ArrayList<>();
        commands.add(channel);

        commands.add(new Item(0, "Play", -1));
        commands.add(new Item(10, "Record", -1));
        commands.add(new Item(3, "Preview this stream", -1));
        commands.add(new Item(4, "Preview all", -1));
        commands.add(new Item(7, "Properties", -1));

        Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_CHANNEL_MENU, commands);
        dialog.setActivity(this);
    }

    public void showChannelMenuWhenClick(ArrayList<Object> commands) {
        Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_CHANNEL_MENU, commands);
        dialog.setActivity(this);
    }

    /**
     * Asks for the channel password; a non-empty password decrypts the url in place and replays
     * the original command, the neutral button writes to the owner, and an empty password does
     * nothing.
     */
    private void showEnterPasswordDialog(final Channel channel, final Item command) {
        Dialog enterPasswordDialog = Dialog.showDialog(this, Dialog.TYPE_ENTER_PASSWORD, channel);
        enterPasswordDialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
            @Override
            public void onClickPositiveBtn(Dialog dialog, Object param) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String password = (String) param;
                if (channel.getEncryptedURL() == 1 && !TextUtils.isEmpty(password)) {
                    try {
                        CryptLib cryptLib = new CryptLib();
                        // The key is the 256-bit SHA-256 of the password; a wrong password lands
                        // in the catch and shows a toast.
                        String url = cryptLib.decrypt(channel.getUrl(), CryptLib.SHA256(password, 256), "");
                        com.bridalio.utils.Log.i("URL decrypted");
                        // The channel object is changed in place and its flag cleared, so later
                        // menus on it no longer ask for the password.
                        channel.setUrl(url);
                        channel.setEncryptedURL(0);

                        onChannelClickDone(channel, command);
                    } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | UnsupportedEncodingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException e) {
                        e.printStackTrace();
                        Toast.show(getApplicationContext(), "Cannot decrypt this url.", 0);
                    }
                }
            }

            @Override
            public void onClickNeutralBtn(Dialog dialog, Object param) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                User user = new User();
                user.setUserId(channel.getUserId());
                user.setNickName(channel.getUserName());
                onSendMessage(user);
            }

            @Override
            public void onClickNegativeBtn(Dialog dialog, Object param) {

            }
        });
    }

    public void showRatingDialog(final Channel channel) {
        Dialog dialogRating = Dialog.showDialog(this, Dialog.TYPE_RATING, channel);

        dialogRating.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
            @Override
            public void onClickPositiveBtn(Dialog dialog, Object param) {
                // The dialog reports null on success and a String on failure; both end in a
                // snackbar.
                if (param == null) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.rating_posted, Snackbar.LENGTH_SHORT).show();
                } else if (param instanceof String) {
                    Snackbar.make(findViewById(android.R.id.content), (String) param, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClickNeutralBtn(Dialog dialog, Object param) {

            }

            @Override
            public void onClickNegativeBtn(Dialog dialog, Object param) {

            }
        });
    }

    /**
     * Builds the context menu for a channel from its type and owner, then shows it through
     * showChannelMenuWhenClick.
     */
    @Override
    public void onChannelClick(Channel channel) {
        // The Chromecast item needs a connected cast application and a live channel.
        boolean viaChromecast = false;
        if (ChromecastController.sharedInstant().isApplicationConnected() && channel.getType() == Channel.CHANNEL_LIVE) {
            viaChromecast = true;
        }

        boolean viaDLNA = false;

        // Any renderer found on the network enables the DLNA item, selected or not.
        Collection<IUpnpDevice> upnpDevices = DLnA.upnpServiceController.getServiceListener().getFilteredDeviceList(new CallableRendererFilter());
        if (upnpDevices.size() > 0) {
            viaDLNA = true;
        }

        ArrayList<Object> commands = new ArrayList<>();
        commands.add(channel);

        // The owner of a live channel gets edit, delete, move and preview items.
        if (User.user != null && channel.getType() == Channel.CHANNEL_LIVE && channel.getUserId() == User.user.getUserId()) {
            commands.add(new Item(0, "Play", -1));
            if (viaChromecast) {
                commands.add(new Item(14, "Play via chromecast", -1));
            }
            if (viaDLNA) {
                commands.add(new Item(16, "Play on DLNA Renderer", -1));
            }
            commands.add(new Item(17, getString(R.string.rate), -1));
            commands.add(new Item(10, "Record", -1));
            commands.add(new Item(11, "Play Schedule", -1));
            commands.add(new Item(1, "Edit", -1));
            commands.add(new Item(2, "Delete", -1));
            commands.add(new Item(3, "Preview this stream", -1));
            commands.add(new Item(4, "Preview all", -1));
            commands.add(new Item(5, "Move up", -1));
            commands.add(new Item(6, "Move down", -1));
            commands.add(new Item(7, "Properties", -1));

        } else if (channel.getType() == Channel.CHANNEL_LIVE) {
            // Other live channels get owner-related items instead, with preview only for
            // favourites.
            commands.add(new Item(0, "Play", -1));
            if (viaChromecast) {
                commands.add(new Item(14, "Play via chromecast", -1));
            }
            if (viaDLNA) {
                commands.add(new Item(16, "Play on DLNA Renderer", -1));
            }
            commands.add(new Item(17, getString(R.string.rate), -1));
            commands.add(new Item(10, "Record", -1));
            commands.add(new Item(11, "Play Schedule", -1));
            commands.add(new Item(15, "Streams by " + channel.getUserName(), -1));
            commands.add(new Item(13, "Message to " + channel.getUserName(), -1));
            if (channel.isFavourite()) {
                commands.add(new Item(3, "Preview this stream", -1));
            }
            commands.add(new Item(7, "Properties", -1));
        } else if (channel.getType() == Channel.CHANNEL_LOCAL) {
            // Local files get rename and delete; the Chromecast item never appears here, since
            // viaChromecast needs a live channel.
            commands.add(new Item(0, "Play", -1));
            if (viaChromecast) {
                commands.add(new Item(14, "Play via chromecast", -1));
            }
            commands.add(new Item(8, "Rename", -1));
            commands.add(new Item(9, "Delete", -1));
            commands.add(new Item(7, "Properties", -1));
        } else if (channel.getType() == Channel.CHANNEL_SCHEDULE) {
            // Scheduled channels get the alarm delete under id 12.
            commands.add(new Item(0, "Play", -1));
            commands.add(new Item(10, "Record", -1));
            commands.add(new Item(11, "Play Schedule", -1));
            commands.add(new Item(12, "Delete", -1));
            commands.add(new Item(7, "Properties", -1));

        }

        showChannelMenuWhenClick(commands);
    }

    /**
     * Needs an idle engine; re-streams the url through recordToHLS in the TS format, and for free
     * users schedules the casting limit after 300000 ms (five minutes).
     */
    private void playOnDLnADevice(Channel channel) {
        if (PlayEngine.getEngine().engineState != Constants.ENGINE_IDLE) {
            Toast.show(this, "Please stop current stream before play another", 0);
            return;
        }

        // The renderer is picked later, when the re-stream engine reports state 4.
        homeLayout.screen.showHideBackground(true);

        if (Global.proVersionState == 0) {
            handler.removeCallbacks(runUpgradeForCasting);
            handler.postDelayed(runUpgradeForCasting, 300000L);
        }
        recordToHLS(channel.getUrl(), PlayEngine.STREAMING_FORMAT_TS);

    }

    /**
     * On a background task resolves the link with decryptLink, falling back to serverUrl on null,
     * then builds ffmpeg arguments that copy both codecs without re-encoding and starts the
     * engine's re-stream.
     */
    public void recordToHLS(final String serverUrl, final int streamingFormat) {
        AsyncTask task = new AsyncTask(this);
        task.setRunImmediately(true);
        task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
            @Override
            public void onPreExucute(Object param) {
                homeLayout.screen.showStatusLayout("Search for media streaming...");
            }
        });
        // The completion callback runs with the resolved link, or with serverUrl when decryptLink
        // gave null.
        task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
            @Override
            public void onComplete(int command, MainActivity controller, Object result) {
                String link = (String) result;
                if (link == null) {
                    link = serverUrl;
                }

                String commands[] = null;

                if (streamingFormat == PlayEngine.STREAMING_FORMAT_HLS) {
                    if (Channel.currentChannel.getType() == Channel.CHANNEL_LOCAL) {
                        // -bsf h264_mp4toannexb rewrites H.264 into the Annex B form that TS and
                        // HLS segments carry; the playlist keeps 10 entries of 5-second segments.
                        String[] _commands = {"ffmpeg", "-i", link,
                            "-vsync", "-1", "-acodec", "copy", "-vcodec",
                            "copy", "-bsf", "h264_mp4toannexb", "-f", "hls",
                            "-hls_list_size", "10", "-hls_wrap", "0", "-hls_time",
                            "5", "playlist.m3u8"};
                        commands = _commands;
                    } else {
                        String[] _commands = {"ffmpeg", "-i", link,
                            "-vsync", "-1", "-acodec", "copy", "-vcodec",
                            "copy", "-bsf", "h264_mp4toannexb", "-f", "hls",
                            "-hls_list_size", "10", "-hls_wrap", "0", "-hls_time",
                            "5", "playlist.m3u8"};
                        commands = _commands;
                    }
                } else {
                    // Other formats write mpegts, with the final argument passed on as given.
                    String[] _command = {"ffmpeg", "-i", link,
                        "-vsync", "-1", "-acodec", "copy", "-vcodec",
                        "copy", "-bsf", "h264_mp4toannexb", "-f", "mpegts",
                        "out:duoc gan o JNI"};

                    commands = _command;
                }


                // The re-stream flag is set before the engine starts, and
                // updateInterfaceForRecordToHLSEngine clears it on stop.
                PlayEngine.getEngine().setbRecordHLS(true);

                PlayEngine.getEngine().setStreamingFormat(streamingFormat);
                PlayEngine.getEngine().recordToHttpLiveStream(commands);
            }
        });
        task.start(null, new IAsyncTask.ITask() {
            @Override
            public Object executeTask(Object param) {
                // engineState is set to connecting from the worker thread, before the link lookup.
                PlayEngine.getEngine().engineState = Constants.ENGINE_CONNECTING;
                return PlayEngine.getEngine().decryptLink(serverUrl);
            }
        });

    }

//	===================================================== Recording =====================================================
	
	/**
	 * Records a channel to a file in the recording folder
	 */
	public void recordWithchannel(Channel channel){
		// Local channels cannot be recorded and free users get the upgrade dialog; otherwise the
		// stream is written to a file in the recording folder.
		CLog.i(tag, "start record");
		if(channel != null){
			if (channel.getType() == Channel.CHANNEL_LOCAL) {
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
	    			// A stopping engine refuses; a busy engine is stopped with the record queued
	    			// under command id 1 for nextStream.
	    			if (mEngine.engineState == Constants.ENGINE_STOPPING) {
						Utils.showToast(this, "Stopping...");
	    			} else if (mEngine.engineState == Constants.ENGINE_CONNECTING || 
	    					mEngine.engineState == Constants.ENGINE_PLAYING) {
	    				Global.nextCommand = new Command(1, channel);
	    				stopCurrentStream();	// stop current engine to start recording
	    			} else {
	    				// Recording clears the DLNA renderer and any queued command before
	    				// starting.
	    				DLnA.upnpServiceController.setSelectedRenderer(null);
						Global.nextCommand = null;
						HardwareDecode.bStop = false;
						homeLayout.updateCurrentChannel(channel);

						mEngine.setbRecording(true);
						// Dashes, spaces and colons in the timestamp become underscores, so a
						// timestamp written as date-time with colons gives a name made of the
						// channel name, underscore-joined digits and the recording format as
						// extension.
						final String currentTime = Utils.getCurrentDateAndTime().replaceAll("-", "_").replaceAll(" ", "_").
								replaceAll(":", "_");
						final String recordFileName = channel.getName() + "_" + currentTime + "." +
								Global.recordingFormat;
						// An existing file with the same name is deleted first.
						File file = new File(Constants.pathRecordingFolder + recordFileName);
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
		// Needs a connection and a preview engine that is neither previewing (1) nor stopping (2);
		// the preview uses the large thumbnail size.
		if (!Tools.checkInternetConnection(MainActivity.this)) {
			Toast.show(MainActivity.this, R.string.error_connection, 0);
		} else {
			PlayEngine engine = PlayEngine.getEngine();
			if (engine.statePreviewEngine == 2) {
				Utils.showToast(MainActivity.this, "Preview stopping. Please wait...");
			} else if (engine.statePreviewEngine == 1) {
				Utils.showToast(MainActivity.this, "Previewing. Please stop the current preview...");
			} else {
				Channel previewChannel = (Channel) channel;
				if (previewChannel != null) {
					engine.startPreview(new long[] { previewChannel.getChannelId() }, Channel.getBigWidthThumb(),
							Channel.getBigHeightThumb());
				}
			}
		}
	}

	/**
	 * Pre-fills the last opened URL from "45", saves any new non-empty URL there and plays it as a
	 * new channel.
	 */
	public void onAddOneStreamClickListener() {
		final View vRoot = View.inflate(MainActivity.this, com.synerex.mdcdialog.R.layout.dialog_network_stream, null);
		String oldUrl = (String) Tools.getSharedPreferences(this, "45", null);
		if (oldUrl != null) {
			((EditText) vRoot.findViewById(com.synerex.mdcdialog.R.id.et_url)).setText(oldUrl);
		}

		MDCDialog dialog = new MDCDialog(this, MDCDialog.STYLE_NOTIFICATION);
		dialog.setTitle("Open URL");
		dialog.setView(vRoot);
		dialog.setPositiveButton("Open", new MDCDialog.OnMDCDialogClickListener() {
			public void onClick(MDCDialog dialog, TextView positiveButton) {
				EditText etUrl =  (EditText) vRoot.findViewById(com.synerex.mdcdialog.R.id.et_url);
				String url = etUrl.getText().toString();
				if (url.equals("")) {
					Toast.show(getApplicationContext(), "Empty URL!", 0);
				} else {
					Tools.setSharedPreferences(getApplicationContext(), "45", url);
					Channel channel = new Channel();
					channel.setType(Channel.CHANNEL_NEW);
					channel.setUrl(url);
					channel.setName("New Channel");
					playWithChannel(channel);
					DisplayUtils.setSoftKeyboardForView(getApplicationContext(), etUrl, false);
				}
			}
		});
		dialog.setNegativeButton("Cancel", null);
		dialog.show();
		// The drawer closes right after the dialog is shown.
		closeNavigationDrawer();
	}

	/**
	 * Same checks as previewOneChannel; every channel id is passed in list order, and list must be
	 * an ArrayList of Channel.
	 */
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
					long channelIDs[] = new long[rList.size()];
					for(int i = 0 ; i < channelIDs.length; i++)
						channelIDs[i] = rList.get(i).getChannelId();

					engine.startPreview(channelIDs, Channel.getBigWidthThumb(), Channel.getBigHeightThumb());
				}
			}
		}
	}

	@Override
	public void onSettingDisableVideo(Object param) {
		// param must be a Boolean.
		Boolean bDisable = (Boolean) param;
		PlayEngine engine = PlayEngine.getEngine();
		engine.disableVideo(bDisable);
	}

	@Override
	public void onSettingConnectionTimeOut(Object param) {
		// These setting handlers cast param directly, so an argument of the wrong type throws
		// ClassCastException, and null throws NullPointerException when it is unboxed.
		Global.connectionTimeout = (Integer) param;
		// The timeout is saved under "18" as an Integer.
		Tools.setSharedPreferences(MainActivity.this, "18",
				Integer.valueOf(Global.connectionTimeout));
	}

	@Override
	public void onSettingChangeBrightness(Object param) {
		Tools.setBrightness(this, (Integer) param);
	}

	@Override
	public void onSettingChangeRecordingFormat(Object param) {
		Global.recordingFormat = (String) param;
		Tools.setSharedPreferences(MainActivity.this, "17", Global.recordingFormat);
	}

	/**
	 * Reuses the home layout's leave and come-back hints, the same calls made for phone calls and
	 * pausing.
	 */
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
	public void onSettingChangeAutomaticallyLogin(Object param) {
		Tools.setSharedPreferences(MainActivity.this, "20", param);
		// Turning automatic login on while logged out tries to log in at once.
		if ((Boolean) param && User.user == null) {
			loginAutomatically();
		}
	}

	@Override
	public void onSettingChangeSubtitleFontColor(Object param) {
		SubtitleManager.textColor = (Integer)param;
		homeLayout.screen.onSubtitleConfigChange();
		Tools.setSharedPreferences(MainActivity.this, "23", Integer.valueOf(SubtitleManager.textColor));
	}

	@Override
	public void onSettingChangeSubtitleFontSize(Object param) {
		// The font size arrives as a String and is parsed; text that is not a number throws
		// NumberFormatException.
		SubtitleManager.textSize = Integer.parseInt((String) param);
		homeLayout.screen.onSubtitleConfigChange();
		Tools.setSharedPreferences(MainActivity.this, "24", Integer.valueOf(SubtitleManager.textSize));
	}

	@Override
	public void onSettingChangeSubtitleDelay(Object param) {
		// The delay is used as seconds by displaySubtitle.
		SubtitleManager.delay = (Integer) param;
		Tools.setSharedPreferences(MainActivity.this, "25", Integer.valueOf(SubtitleManager.delay));
	}

	/**
	 * Loads subtitles for the channel's subtitle path without restarting playback, shows them when
	 * done and shows a toast on failure.
	 */
	public void getSubtitleForChannel(Channel channel) {
		if (channel != null) {
			if (Global.taskGetSubtitle != null) {
				Global.taskGetSubtitle.stop();
			}
			Global.taskGetSubtitle = new AsyncTask(this);
			Global.taskGetSubtitle.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
				public void onPreExucute(Object param) {
					homeLayout.screen.showStatusLayout(getString(R.string.loading_subtitle));
				}
			});
			Global.taskGetSubtitle.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
				public void onComplete(int command, MainActivity controller, Object result) {
					homeLayout.screen.hideStatusLayout();
					homeLayout.screen.showSubtitle();
					if (!(Boolean) result) {
						Toast.show(MainActivity.this, R.string.error_load_subtitle, 0);
					}
				}
			});
			Global.taskGetSubtitle.start(channel.getSubtitlePath(), new IAsyncTask.ITask() {
				public Object executeTask(Object param) {
					return SubtitleManager.getSubtitle((String) param);
				}
			});
		}
	}

	@Override
	public void onSettingChangeSubtitle(Object param) {
		// Enabling shows loaded subtitles, or loads them for a local channel that is playing or
		// paused; disabling hides them without unloading.
		SubtitleManager.bSubtitle = (Boolean) param;
		Tools.setSharedPreferences(MainActivity.this, "22", Boolean.valueOf(SubtitleManager.bSubtitle));
		if (SubtitleManager.bSubtitle) {
			if (SubtitleManager.isSubtitleAvailable()) {
				homeLayout.screen.showSubtitle();
			} else {
				PlayEngine engine = PlayEngine.getEngine();
				if ((engine.isPausing() || engine.engineState == Constants.ENGINE_PLAYING) &&
						Channel.currentChannel != null && Channel.currentChannel.getType() ==
						Channel.CHANNEL_LOCAL && Channel.currentChannel.getSubtitlePath() != null) {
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
		// The purchase token is only logged; the server request uses the user id and SKU.
		afterUpgradeProVersionByAmazon(userid, sku);
	}

	/**
	 * Purchase updates are only logged.
	 */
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

		// Opening a drawer may show its one-time tutorial, and always hides the player's menu bar.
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
		// Hides the soft keyboard left open by a text field inside a drawer.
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
		// Offers to open the system date settings.
		Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_ERROR_DATE_TIME, null);
		dialog.setOnClickListener(new IDialog.setOnClickListener() {
			public void onClickListener(Dialog dlg, Object param) {
				dlg.dismiss();
				try {
					Intent dateTimeSettingIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
					// NEW_TASK is required because the application context, not the activity,
					// starts the settings screen.
					dateTimeSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(dateTimeSettingIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					// When no settings screen exists, a snackbar asks the user to set the date by
					// hand.
					Snackbar.make(findViewById(android.R.id.content), "Sorry, please manual setting correct date & " +
							"time", Snackbar.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Closing the dialog finishes the activity, so nothing runs after a runtime error.
	 */
	private void showRuntimeError(String dtl) {
		MDCDialog dialog = new MDCDialog(this, MDCDialog.STYLE_ERROR);
		dialog.setTitle("Runtime Error");
		dialog.setMessage(dtl);
		dialog.setPositiveButton("Close", new MDCDialog.OnMDCDialogClickListener() {
			public void onClick(MDCDialog dialog, TextView btn) {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Refreshes the recent list only when updateFavoriteForRecentChannel reports a change.
	 */
	public void requestUpdateLikedChannelForRecent() {
		if (Channel.updateFavoriteForRecentChannel()) {
			rightMenu.notifyRecentChannelChange();
		}
	}

//	==================================================== Google Cast ====================================================
	@Override
	public void onChromecastDisconnected(String errorDetail) {
		// A disconnect also stops local re-streaming and shows the error text when there is one.
		CLog.i(tag, "onChromecastDisconnected with error " + errorDetail);
		stopCurrentStream();
		if (errorDetail != null) {
			Toast.show(this, errorDetail, 0);
		}
	}

	@Override
	public void onChromecastStateChanged(int state, String errorDetail) {
		CLog.i(tag, "onChromecastSateChanged=" + state);
		// State 1 shows connecting and, when it carries an error during an active cast re-stream,
		// a single reconnect prompt; states 2 and 4 show casting or buffering and close that
		// prompt.
		switch (state) {
			case 1:
				if (errorDetail != null) {
					CLog.e(tag, errorDetail);
					if (dialogReconnectChromecast == null && PlayEngine.getEngine().isbRecordHLS() &&
							currentPlayMode == PlayMode.VIA_CHROMECAST) {
						dialogReconnectChromecast = new MDCDialog(this, MDCDialog.STYLE_BLUE);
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
		// Handles re-stream engine states: 1 shows connecting, 3 and 0 clear the re-stream flag,
		// and 0 also runs any queued command.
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
				// State 4 is rewritten as playing; Chromecast casting then starts after 5000 ms,
				// DLNA asks for a renderer, and any other mode stops.
				mEngine.engineState = Constants.ENGINE_PLAYING;
				if (currentPlayMode == PlayMode.VIA_CHROMECAST) {
					homeLayout.screen.showStatusLayout("Connecting to Chromecast");
					handler.postDelayed(new Runnable() {
						public void run() {
							startCastingToChromecastDevice();
						}
					}, 5000);
				} else if (currentPlayMode == PlayMode.VIA_DLNA) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// A renderer list is built from every callable renderer found.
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
								// The row index picks the renderer at the same position in the
								// collection's iteration order, the order used to build the list.
								DLnA.upnpServiceController.setSelectedRenderer((IUpnpDevice) upnpDevices.toArray()[which]);
								startCastingToDLnADevice();
							}
						});
					}
					// Cancelling the picker stops the re-stream.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							stopCurrentStream();
						}
					});
					builder.create().show();
				} else {
					stopCurrentStream();
				}
				break;
		}
	}

	/**
	 * Sends the selected renderer a video item whose resource is the local MPEG-TS stream on port
	 * 8888, fetched by HTTP GET.
	 */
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

	/**
	 * Casts the local HLS url and mime type set by playWithChannel; a non-null result from
	 * playMedia is an error, shown before the stream is stopped.
	 */
	private void startCastingToChromecastDevice() {
		Channel channel = Channel.currentChannel;
		MediaItem mediaItem = new MediaItem(channel.getLocalHttpUrl(), channel.getName(), channel.getArtistName(), "http://assets.example/icons/icon_256.png", channel.getMime(), channel.getArtistName());

		String s = ChromecastController.sharedInstant().playMedia(mediaItem);
		if (s instanceof String) {
			Toast.show(this, s, 0);
			this.stopCurrentStream();
		}
	}

	/**
	 * Enabling replaces any stop alarm by asking for a time from 00:00 in 24-hour form, which
	 * onTimeSet stores; disabling just removes it.
	 */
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

	/**
	 * Enabling only guides the user to a stream's Play Schedule item; disabling removes the play
	 * alarm and refreshes the channel list.
	 */
	@Override
	public void onSettingAlarmChange(Object result) {
		boolean hasAlarm = (Boolean) result;
		if (hasAlarm) {
			this.closeNavigationDrawer();
			Dialog d = Dialog
					.showDialog(this, Dialog.TYPE_CONFIRMATION,
							"Select a stream and tap on \"Schedule\"");
			d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object value) {
					mDrawerLayout.openDrawer(Gravity.RIGHT);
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
		// Only acts while the picker view is shown; MyAlarm.type, set by whoever opened the
		// picker, chooses a play or a stop alarm.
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
		// Stores the date in MyAlarm, with the month zero-based as DatePicker gives it, then opens
		// a time picker set to now.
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

	/**
	 * The full lock also turns the screen on when acquired (ACQUIRE_CAUSES_WAKEUP); the partial
	 * one only keeps the CPU running.
	 */
	protected void createWakeLocks() {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Create a bright wake lock
		this.fullWakeLock = pm.newWakeLock(
				(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP), "Loneworker - FULL WAKE LOCK");
		this.partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loneworker - PARTIAL WAKE LOCK");
	}

	/**
	 * Acquires without a timeout; onResume releases it.
	 */
	public void wakeDevice() {
		this.fullWakeLock.acquire();
	}

	/**
	 * Sends a chat message over the WebSocket, or holds it until the socket logs in.
	 */
	public void sendMessage(Message message) {
		if (!Tools.checkInternetConnection(this)) {
			Toast.show(this, "Oops! Connection lost", 1);
			return;
		}
		// Without a connection the message waits in nextWSCommand; only one is held, so a second
		// call before login replaces the first.
		if (!WebSocketServer.isConnected()) {
			WebSocketServer.connect(this);
			nextWSCommand = new Command();
			nextWSCommand.setCommandId(10);
			nextWSCommand.setContent(message);
		} else {
			// A String reply is an error; otherwise the message is added to the stored list and
			// the open messages view.
			Object s = WebSocketServer.sendMessage(this, message, null);
			if (s instanceof String) {
				Toast.show(this, (String) s, 1);
			} else {
				MessagesLayout.addNewMessage(this, message, messagesLayout);
			}
		}
	}

	/**
	 * Logs out and asks to log in again, only when a user is set.
	 */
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
		// Routes packets by command name: END_SESSION, and ERROR with ErrorCode 0, end the
		// session; LOGIN sends any held message, feeds chat and messages and re-sends the current
		// stream id; message commands go to the messages list; everything else goes to chat.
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
			// Only stream ids above 0 are re-sent after login.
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
		// A changed theme is applied at once when its files exist, otherwise downloaded first with
		// a progress dialog; a failed download shows an error and keeps the old theme. null
		// selects the default look.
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
							Dialog.showDialog(MainActivity.this, Dialog.TYPE_ERROR, "Load " + theme.getName() + " theme failed. Please try again later");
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

	/**
	 * Saves the theme name under key "0" of the theme preference file and sets both drawer
	 * backgrounds: built-in drawables for none or Default, else LeftMenuBg.png and RightMenuBg.png
	 * from the theme's local files.
	 */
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
		if (this.leftMenu.settingsLayout != null) {
			this.leftMenu.settingsLayout.notifyDatasetchange();
		}
	}

	/**
	 * Runs the command queued while the engine was busy. Play and record need lastError 0, while
	 * opening broadcast and the cast commands 6 and 7 run even after an error; an unhandled
	 * command stays queued.
	 */
	public void nextStream() {
		PlayEngine engine = PlayEngine.getEngine();
		if (Global.nextCommand != null) {
			int commandId = Global.nextCommand.getCommandId();
			if (engine.lastError == 0 && commandId == Constants.COMMAND_NEXT_CHANNEL) {
				this.playWithChannel((Channel) Global.nextCommand.getContent(),
						"",
						"",
						PlayMode.NORMAL);
				Global.nextCommand = null;
			} else if (engine.lastError == 0 && commandId == Constants.COMMAND_NEXT_RECORD) {
				this.recordWithchannel((Channel) Global.nextCommand.getContent());
				Global.nextCommand = null;
			} else if (commandId == Constants.COMMAND_OPEN_BROADCAST_LAYOUT) {
				this.showNextLayout(ID_BROADCAST, Global.nextCommand.getContent());
				Global.nextCommand = null;
			} else if (commandId == 6) {
				this.playWithChannel((Channel) Global.nextCommand.getContent(),
						"",
						"",
						PlayMode.VIA_CHROMECAST);
				Global.nextCommand = null;
			} else if (commandId == 7) {
				this.playWithChannel((Channel) Global.nextCommand.getContent(),
						"",
						"",
						PlayMode.VIA_DLNA);
				Global.nextCommand = null;
			}
		}
	}

	/**
	 * One-time tutorial on the cast button, shown only on the home layout; the flag is saved
	 * before showing, so it never repeats.
	 */
	private void showShowcaseForChromecast() {
		if (this.currentIdLayout == ID_HOME &&
				!(Boolean) Tools.getSharedPreferences(this, "52", false)) {
			Tools.setSharedPreferences(this, "52", true);
			this.showShowcaseForView(this.homeLayout.mediaRouteButton, "Connect to chromecast",
					"Tap any stream and select \"Play via chromecast\"", "Got it",
					R.id.showcase_chromecast_btn);
		}
	}

	/**
	 * First opening of the right drawer pulses the search box and shows one tutorial step chosen
	 * by Device.deviceVendor; from the search step, onClick leads on to the add-stream step.
	 */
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

	/**
	 * Finds the left-menu item with id 35 and targets the list row at its index plus one;
	 * getChildAt only sees rows on screen, so a scrolled-off row shows nothing, though the flag is
	 * already saved.
	 */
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

	/**
	 * Builds the overlay once and retargets it afterwards; id sets the end button's id so onClick
	 * knows which step ended, -1 keeps the current id, and null texts keep the previous ones.
	 */
	public void showShowcaseForView(View view, String title, String content, String button, int id) {
		if (this.showcase == null) {
			this.showcase = new ShowcaseView.Builder(this, true)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setTarget(new ViewTarget(view))
					.setOnClickListener(this).build();
			this.showcaseEndButton = (Button) this.showcase.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
		} else {
			this.showcase.setShowcase(new ViewTarget(view), true);
			this.showcase.show();
		}
		if (id != -1) {
			this.showcaseEndButton.setId(id);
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
		// The search step leads to the add-stream step; the last steps hide the overlay.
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
		// XOR flips each flag, so two calls restore the original options.
		int newUiOptions = uiOptions;
		boolean isImmersiveModeEnabled =
				((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			CLog.i(tag, "Turning immersive mode mode off. ");
		} else {
			CLog.i(tag, "Turning immersive mode mode on.");
		}

		// Navigation bar hiding: Backwards compatible to ICS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible to Jellybean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Immersive mode.
		// Note that this flag doesn't do anything by itself, it only augments
		// the behavior of HIDE_NAVIGATION and FLAG_FULLSCREEN. All three
		// flags are being toggled together.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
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
		// With an open session, asks Facebook for the user's id and name, then logs in on the app
		// server; the User or error String goes to onLoginDone.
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
					// If the progress dialog was already dismissed, for example by back, the late
					// response is discarded.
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
								// An unknown Facebook id is registered and then logged in again;
								// any other String is returned as the error.
								Object user = ServerManager.loginFacebook(MainActivity.this, fbId);
								if (user instanceof User) {
								} else if (user instanceof String) {
									if (user.equals("Invalid FacebookId")) {
										String registerResult = ServerManager.registerFacebook(MainActivity.this, fbId, fbName);
										if (registerResult.equals("Success")) {
											CLog.i(tag, "dang ky thanh cong");
											user = ServerManager.loginFacebook(MainActivity.this, fbId);
										} else {
											user = registerResult;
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
		// Either button choice leaves the session ended; only the positive one starts a login.
		Dialog dialog = Dialog.showDialog(this, Dialog.TYPE_SESSION_EXPIRED_AND_LOGIN_AGAIN, null);
		dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

			@Override
			public void onClickPositiveBtn(Dialog dialog, Object value) {
				if (!loginAutomatically()) {
					showNextLayout(ID_LOGIN, null);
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

	/**
	 * Upgrade prompt runnable holding the activity through controller; the Upgrade button opens
	 * the purchase path through left-menu item 26, 24 or 25 by Device.deviceVendor, and otherwise
	 * selects item 27.
	 */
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

			// Counts showings; updateInterfaceForEngine reads the count to stop scheduling after
			// three.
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
