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

public class MainActivity extends BaseActivity implements IEngine, IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin, IRegister,  
															ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener, AppPurchasingObserverListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
															View.OnClickListener, FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener, WebSocketServer.WebSocketServerDelegate, ChromecastController.ChromecastControllerDelegate
{
	static
	{
		System.loadLibrary("mp3lame");
		System.loadLibrary("engine");
	}
	
	public static final int ID_HOME = 0;
	public static final int ID_LOGIN = 1;
	public static final int ID_REGISTER = 2;
	public static final int ID_HELP = 3;
	public static final int ID_DOCUMENT = 4;
	public static final int ID_BROADCAST = 5;
	public static final int ID_MESSAGES = 6;
	private static final int MAX_RECENT_CHANNEL_ITEM = 16;

	final String tag = MainActivity.class.getSimpleName();
	public int INDEX_HOME = -1;
	public int INDEX_LOGIN = -1;
	public int INDEX_REGISTER = -1;
	public int INDEX_HELP = -1;
	public int INDEX_DOCUMENT = -1;
	public int INDEX_BROADCAST = -1;
	public int currentIdLayout = -1;
	
	private static MainActivity instant;

	ShowcaseView showcase;
	
	ViewFlipper vfMain;

	LeftMenuDrawerView leftMenu;
	public RightMenuDrawerView rightMenu;
	private DrawerLayout mDrawerLayout;

	TelephonyManager mgr;

	PowerManager.WakeLock partialWakeLock;
	PowerManager.WakeLock fullWakeLock;
	public HomeLayout homeLayout;
	LoginLayout loginLayout;
	RegisterLayout registerLayout;
	HelpLayout helpLayout;
	BroadcastLayout broadcastLayout;
	MessagesLayout messagesLayout;
	
	MDCAds mdcAds;

	PhoneStateListener phoneStateListener;
	boolean bCheckKeyPro = false;

	Bundle savedInstanceState;
	boolean isPlayViaChromecast;
	int retryConnectToChromecastCounter;
	long retryConnectToChromecastStart;

	Command nextWSCommand;
	Handler handler = new Handler();
	UserGuideLayout userGuideLayout;
	RunShowUpgrading runShowUpgrading = new RunShowUpgrading(this);
	AudioTrack audioTrack;
	boolean isSentBufferingStop = false;
	
	private int backupRingtoneMode = AudioManager.RINGER_MODE_NORMAL;
	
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
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				am.abandonAudioFocus(afChangeListener);
				CLog.i(tag, "Audiofocus loss");
			}
		}
	};

	public static MainActivity getInstant()
	{
		return instant;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(tag, "OnCreate");
		
		if (MainApplication.getInstant().getRuntimeError() != null)
		{
			showRuntimeError(MainApplication.getInstant().getRuntimeError());
		} else
		{
			try
			{
				int gmsVersion = this.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
				com.bridalio.utils.Log.i("GPS:" +gmsVersion);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			int ret = init(savedInstanceState);
			
			getWindow().setFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED|LayoutParams.FLAG_TURN_SCREEN_ON|LayoutParams.FLAG_DISMISS_KEYGUARD, 
					LayoutParams.FLAG_SHOW_WHEN_LOCKED|LayoutParams.FLAG_TURN_SCREEN_ON|LayoutParams.FLAG_DISMISS_KEYGUARD);
			
			if (ret != 0)
			{
				if (ret == 13)
				{
					Dialog dialog = Dialog.showDialog(MainActivity.this, 4, "Unsupported device!");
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
				initView();

				initViewDone();
				onConfigurationChanged();			
				AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
				int result = audio.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				backupRingtoneMode = audio.getRingerMode();
				if(result == AudioManager.AUDIOFOCUS_GAIN){
					CLog.i(tag, "Audio focused");
				}
			}
		}
	}

	public void showGCMMessage(String msg, boolean bActivityAlive)
	{
		CLog.i(tag, "Receive msg: " + msg);
		try
		{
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
					channel.setType(2);
					channel.setUrl(bLinkGCM);
					
					playWithChannel(channel);
				}
			} else
			{
				if (text != null)
				{
					ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.THEME_LIGHT);
					AlertDialog.Builder builder = new AlertDialog.Builder(theme);
					LayoutInflater inflater = (LayoutInflater) (LayoutInflater) theme.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
					WebView infoLayout = new WebView(theme);
					infoLayout.setBackgroundColor(Color.TRANSPARENT);
					infoLayout.getSettings().setDefaultTextEncodingName("utf-8");
					infoLayout.loadData(text, "text/html", "UTF-8");

					builder.setView(infoLayout);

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
										channel.setType(2);
										channel.setUrl(bLinkGCM);
										
										playWithChannel(channel);
									}
								}
							}
						});
					}
					builder.setNegativeButton(R.string.close, null);
					builder.create().show();
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	int typeGCM = 0;
	String bLinkGCM = "";
	
	private void proccessLiveUrl(String url)
	{
		url = url.replaceFirst("live", "http");
		
		AsyncTask task = new AsyncTask(MainActivity.this);
		task.setRunImmediately(true);
		task.configProcessDialog(0,false,true,"Get Links...");
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask()
		{
			@Override
			public void onComplete(int command, MainActivity controller, Object data)
			{
				if(data instanceof String)
				{
					try
					{
					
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

							final ArrayList<Channel> channels = new ArrayList<Channel>();
							ArrayList<String> linkName = new ArrayList<String>();
							
							for(String link : links)
							{
								Channel channel = new Channel();
								channel.setType(0);
								channel.setName(name);
								channel.setCode(code);
								channel.setChannelID(id);
								channel.setUrl(link);
								channel.setShowFullURL(showURL);							
								channels.add(channel);
								
								// Source label is the host part between the scheme and the first dot
								int start = link.indexOf("://");
								int end = link.indexOf(".");
								
								if(end == -1)
									end = link.length();
								
								if(start == -1)
									start = 0;
								else
									start += 3;
								
								if (start < end)
									linkName.add("Source: " + link.substring(start, end));
							}
							
							if(channels.size()==1)
								playWithChannel(channels.get(0));
							else if(channels.size() >1)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								builder.setItems(linkName.toArray(new String[1]), new DialogInterface.OnClickListener()
								{
								    @Override
								    public void onClick(DialogInterface dialog, int which)
								    {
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

	    task.start(url, new IAsyncTask.ITask()
	    {
	    	@Override
	    	public Object executeTask(Object data)
	    	{	    			    
	    		return ConnectionManager.connectToServer((String)data, 60, 60);
	    	}
	    });			
	}
	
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
						Dialog dialog = Dialog.showDialog(this, 6, new String[] {title, text, btnTitle, btnLink});
						dialog.setActivity(MainActivity.this);
					}
				} catch (JSONException e)
				{
					com.bridalio.utils.Log.e("parse des failed");
					e.printStackTrace();
				}
			}

			if (url != null && url.trim().length() != 0)
			{
				if (url.startsWith("live://"))
				{
					proccessLiveUrl(url);
				} else
				{
					Channel channel = new Channel();
					
					if (url.indexOf("file://") == 0)
					{
						url = url.replaceFirst("file://", "");
						channel.setType(1);						
						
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
						channel.setName("New Channel");
						channel.setType(2);						
						
						try
						{
							url = URLDecoder.decode(url, "UTF-8");							
						} catch (Exception e)
						{
							e.printStackTrace();
						}						
						channel.setUrl(url);
					}									
										
					Global.nextCommand = new Command(0, channel);
				}				
			} else if (id != null && id.trim().length() != 0)
			{
				Global.nextCommand = new Command(4, id);
			}else if (sChannel != null && sChannel.trim().length() != 0)
			{				
				AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
				
				homeLayout.updateSbVolume(maxVolume);
			
				wakeDevice();
				
				Global.nextCommand = new Command(0, ServerManager.getChannel(this, sChannel));
				
				Tools.removeSharedPreferences(this, "41");
				Tools.removeSharedPreferences(this, "42");
				rightMenu.notifyUserChannelChange();
				
				if (leftMenu.settingsLayout != null)
				{
					leftMenu.settingsLayout.notifyDatasetchange();
				}
			}
		}		
	
		if (Global.nextCommand != null)
		{					
			 final Command command = Global.nextCommand;
			 Global.nextCommand = null;
			 final int id = command.getCommandId();
			 if (id == 5)
			 {					
			 	Dialog.showDialog(MainActivity.this, 2, command.getContent());
			 } else if (id == 0)
			 {					 	
				playWithChannel((Channel)command.getContent());				
			 } else if (id == 4)
			 {				 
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
							Dialog.showDialog(MainActivity.this, 4, data);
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
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		CLog.i(tag, "OnNewIntent");		
		processIntent(intent, true);
		super.onNewIntent(intent);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		CLog.i(tag, "on Activity result called");	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		CLog.i(tag, "On config change");				
		super.onConfigurationChanged(newConfig);
		Device.onConfigurationChanged(this);
		onConfigurationChanged();
	}
	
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
	
	private int iPlayViaChromecast = 0;
	private PlayMode currentPlayMode = PlayMode.NORMAL;
	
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
	
	private MDCDialog dialogReconnectChromecast = null;
}
