/*
 * Holds app-wide values: asset font names, ARGB colors, integer codes for commands, channel
 * status, engine and streaming states, errors and CPU types, and string keys for saved settings.
 * It also holds web page locations and streaming defaults along with their allowed values. Most
 * members are compile-time constants, but the storage paths are mutable statics that setPath
 * rewrites from the external storage directory and then creates on disk. setPath has to run before
 * PATH_SDCARD or PATH_THUMB is read, since they stay null until then.
 */
package com.bridalio.data;

import android.os.Environment;

import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.bridalio.utils.Log;

import java.io.File;
import java.io.IOException;

public class Constants {

	// Assert file
	public final static String PATH_ASSET = "file:///android_asset/";	
	/**
	 * Font file names; PATH_ASSET above is the file URL prefix of the app's asset folder.
	 */
	public final static String FONT_LITHOSPRO = "LithosPro-Bold.otf";
	public final static String FONT_ROBOTO_REGULAR = "roboto_regular.ttf";
	public final static String FONT_ROBOTO_BOLD = "roboto_bold.ttf";
	public final static String FONT_ARIAL = "arial.ttf";
	public final static String FONT_ARIAL_BOLD = "arial_bold.ttf";
	public final static String FONT_DIGITAL = "digital.ttf";	
	public final static String FONT_board_directors = "board_directors.otf";

	/**
	 * Android ARGB ints. The name gives the RGB part and the top byte is alpha, so the 0xAA values
	 * are about two-thirds opaque (170 of 255).
	 */
	public static final int COLOR_257897 =0xFF257897;
	public static final int COLOR_84d6f4 =0xFF84d6f4  ;
	public static final int COLOR_317dd4 =0xFF317dd4  ;
	public static final int COLOR_d3d3d3 =0xAAd3d3d3;
	public static final int COLOR_TITLE_NAME = 0xFFFFFFFF;
	public static final int COLOR_TITLE_CODE = 0xAAFFFFFF;
	public static final int COLOR_BACKGROUND = 0xFF292930;
	public static final int COLOR_COPYRIGHT = 0xFF4890be;

	// Remote Commad
	public static final int COMMAND_NEXT_CHANNEL = 0;
	/**
	 * Remote command codes run from 0 to 6.
	 */
	public static final int COMMAND_NEXT_RECORD = 1;
	public static final int COMMAND_OPEN_BROADCAST_LAYOUT = 2;
	public static final int COMMAND_BROADCAST_SETTING_DONE = 3;
	public static final int COMMAND_NEXT_CHANNEL_WITH_ID = 4;
	public static final int COMMAND_SHOW_MESSAGE = 5;
	public static final int COMMAND_SEND_CHAT = 6;

	// Status channel
	public final static int STATUS_DEFAULT = 0;
	/**
	 * Channel status codes run from 0 to 5, with STATUS_DEFAULT as 0.
	 */
	public final static int STATUS_AVAILABLE = 1;
	public final static int STATUS_UNAVAILABLE = 2;
	public final static int STATUS_WAITING = 3;
	public final static int STATUS_IDLE = 4;
	public final static int STATUS_RADIO_AVAILABLE = 5;

	// channel type
	public static final int CHANNEL_LOCAL = 2;
	/**
	 * LIVE is 1 and LOCAL is 2; no channel type uses 0.
	 */
	public static final int CHANNEL_LIVE = 1;

	// cammera
	public static final int CAMERA_BACK = 0;
	public static final int CAMERA_FRONT = 1;

	/**
	 * AUDIO_MONO equals STREAMING_AUDIO_CHANNEL_DEFAULT and matches index 0 of
	 * STREAMING_AUDIO_CHANNEL_SUPPORT.
	 */
	public static final int AUDIO_MONO = 0;
	public static final int AUDIO_STEREO = 1;

	// share config
	public static final String SHARE_FILE_DURATION = "share_reference_duration";
	/**
	 * Setting keys are short numeric strings, and each must stay distinct, because two settings
	 * sharing a key would overwrite each other. Keys 9 to 14 are not used in this list.
	 */
	public static final String SHARE_FILE = "share_reference_file";
	public static final String SHARE_EMAIL = "1";
	public static final String SHARE_PASS = "2";
	public static final String SHARE_ACCOUNT_TYPE = "3";
	public static final String SHARE_LOCAL_FAV_CHANNEL = "4";
	public static final String SHARE_LIVE_FAV_CHANNEL = "5";
	public static final String SHARE_SEARCH_HISTORY = "6";
	public static final String SHARE_FAV_LOCACL_CHANNEL = "7";
	public static final String SHARE_LOCAL_PLAYLIST_PATH = "8";
	public static final String SHARE_DECODING_TYPE = "15";
	public static final String SHARE_ZOOM_TYPE = "16";
	public static final String SHARE_RECORDING_FORMAT = "17";

	public static final String SHARE_CONNECTION_TIMEOUT = "18";

	public static final String SHARE_MSG_FORM_SERVER = "19";
	public static final String SHARE_AUTOMATICLLY_LOGIN = "20";
	public static final String SHARE_OPEN_GREETING = "21";

	public static final String SHARE_SUBTITLE = "22";
	public static final String SHARE_SUBTITLE_COLOR = "23";
	public static final String SHARE_SUBTITLE_FONT_SIZE = "24";
	public static final String SHARE_SUBTITLE_DELAY = "25";
	public static final String SHARE_CURRENT_CHANNEL_SUBTITLE = "26";
	public static final String SHARE_PRO_VERSION_KEY = "27";
	public static final String SHARE_FAEBOOK_ID = "28";
	public static final String SHARE_PUBLIC_KEY = "29";
	public static final String SHARE_PRO_VERSION_ORDER = "30";

	// MEDIA
	public static final String SHARE_STREAMING_CAMERA = "31";
	/**
	 * Streaming configuration keys 31 to 38, one per camera, video and audio setting.
	 */
	public static final String SHARE_STREAMING_VIDEO_BIT_RATE = "32";
	public static final String SHARE_STREAMING_VIDEO_FRAME_RATE = "33";
	public static final String SHARE_STREAMING_VIDEO_SIZE = "34";
	public static final String SHARE_STREAMING_AUDIO_BITRATE = "35";
	public static final String SHARE_STREAMING_AUDIO_SAMPLE_RATE = "36";
	public static final String SHARE_STREAMING_AUDIO_CHANNEL = "37";
	public static final String SHARE_STREAMING_CHANNEL = "38";
	public static final String SHARE_GCM_ID = "39";
 
 	public static final String SHARE_VERSION_CODE = "40";

 	public static final String SHARE_ALARM_CLOCK = "41";

 	public static final String SHARE_SCHEDULE_CHANNEL = "42";
 	public static final String SHARE_SLEEP_TIMER = "43";
 	public static final String SHARE_STARTUP_LOGIN = "44";
 	public static final String SHARE_CUSTOM_URL = "45";
 	public static final String SHARE_CURRENT_VOLUME = "46";
 	public static final String SHARE_REMOTE_CONFIG = "47";
 	public static final String SHARE_CURRENT_CHANNEL = "48";

 	public static final String SHARE_SHOWCASE_RIGHTMENU ="49";
 	public static final String SHARE_SHOWCASE_LEFTMENU ="50";
 	public static final String SHARE_SHOWCASE_HOME ="51";
 	public static final String SHARE_SHOWCASE_CHROMECAST ="52";
 	public static final String SHARE_FIRST_START ="53";
 	public static final String SHARE_IS_GET_VIDEO_INFO_SDCARD ="54";
 	public static final String SHARE_IS_GET_RECORDING_INFO ="55";
 	public static final String SHARE_PASSTHROUGH  ="56";
	public static final String SHARE_RECENT_CHANNEL  ="57";

	/**
	 * Device form factor codes, phone 0 and tablet 1.
	 */
	public final static int DEVICE_PHONE = 0;
	public final static int DEVICE_TABLE = 1;

	/**
	 * Null until setPath runs.
	 */
	public static String PATH_SDCARD;
	/**
	 * Starts as a relative path, which setPath replaces with the same folder under the external
	 * storage root.
	 */
	public static String PATH_FOLDER = "/data/com.synerex.livemedia/";
	/**
	 * Null until setPath sets it to the thumb subfolder of PATH_FOLDER.
	 */
	public static String PATH_THUMB;
	/**
	 * setPath leaves this null.
	 */
	public static String PATH_AVATAR_FOLDER;
	public static String PATH_CONFIG_SERVER = "http://mediahub.example/viettv/get_livemedia_config.php";
	/**
	 * setPath replaces this with the external storage root plus /Recordings/.
	 */
	public static String pathRecordingFolder = "/Recording/";

	public static final String SHARE_FILE_URL_NOT_HWPLUS = "share_reference_url_not_hwplus";
	public static final String SHARE_FILE_TIME_UPDATE_PREVIEW = "share_reference_time_update_preview";

	public static final String SHARE_FILE_SERVER_CONFIG = "share_reference_server_config";

	

	/**
	 * Not final, so these page locations can be reassigned while the app runs.
	 */
	public static String PATH_FORUM = "http://store.mediahub.example/forums/";
	public static String PATH_HELP = "http://edge.mediahub.example/livemedia/help/help.html";
	public static String PATH_TERM_AND_CONDITION = "http://edge.mediahub.example/livemedia/help/terms.php";
	public static String PATH_RESET_PASSWORD = "http://edge.mediahub.example/livemedia/user/reset_password.html";
	public static String PATH_MDC_STORE = "http://store.mediahub.example";
	public static String PATH_MANAGE_STREAM = "http://edge.mediahub.example/livemedia/web/";

	/**
	 * Mutable default decoding mode; 0 is DECODING_FULL_HARDWARE.
	 */
	public static int DEFAULT_DECODING = 0;
	public static final int DECODING_FULL_HARDWARE = 0;
	public static final int DECODING_HARDWARE = 1;
	public static final int DECODING_SOFTWARE = 2;

	public static final int ORIENTATION_PORT = 0;
	public static final int ORIENTATION_LAND = 1;

	public static final int ZOOM_FULL_SCREEN = 0;
	public static final int ZOOM_CROP = 1;
	public static final int ZOOM_FIT_TO_SCREEN = 2;

	public static final int PREVIEWENGINE_IDLE = 0;
	public static final int PREVIEWENGINE_START_REFRESH = 1;
	public static final int PREVIEWENGINE_STOPPING_REFRESH = 2;

	public static final String TAG_FRAGMENT_DLNA = "fragment_1";

	/**
	 * Player engine states 0 to 5, where HLS_READY and TS_READY come after STOPPING numerically.
	 */
	public static final int ENGINE_IDLE = 0;
	public static final int ENGINE_CONNECTING = 1;
	public static final int ENGINE_PLAYING = 2;
	public static final int ENGINE_STOPPING = 3;
	public static final int ENGINE_HLS_READY=4;
	public static final int ENGINE_TS_READY=5;

	public static final int STREAMING_IDLE = 0;
	public static final int STREAMING_CONNECTING = 1;
	public static final int STREAMING_PUBLISHING = 2;
	public static final int STREAMING_STOPPING = 3;
	
	/**
	 * -1 lies outside the DECODING_ range 0 to 2, so it can mark that no decoding mode is set.
	 */
	public static final int DECODE_NONE = -1;
	
	/**
	 * Each streaming default below is a member of its support list; here 256 is the second of the
	 * five bitrates.
	 */
	public static final int STREAMING_VIDEO_BITRATE_DEFAULT  =256; // kbit/s
	public static final int[] STREAMING_VIDEO_BITRATE_SUPPORT ={128,256,512,1024,2048};
	
	public static final int STREAMING_VIDEO_FRAMERATE_DEFAULT =25;
	/**
	 * Sixteen frame rates, 15 through 30 inclusive, with the default of 25 among them.
	 */
	public static final int[] STREAMING_VIDEO_FRAMERATE_SUPPORT ={15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30};
	
	/**
	 * Mono is the only channel mode offered.
	 */
	public static final String[] STREAMING_AUDIO_CHANNEL_SUPPORT ={"Mono"};
	public static final int STREAMING_AUDIO_CHANNEL_DEFAULT  =0;
	
	public static final int STREAMING_AUDIO_BITRATE_DEFAULT =64; //kbit/s
	public static final int[] STREAMING_AUDIO_BITRATE_SUPPORT ={32,64,128};
	
	/**
	 * Sample rates in Hz; the default 44100 is the highest rate offered.
	 */
	public static final int STREAMING_AUDIO_SAMPLERATE_DEFAULT =44100;
	public static final int[] STREAMING_AUDIO_SAMPLE_RATE_SUPPORT ={11025,22050,44100};
	
	public static final String APPLICATION_ID ="Live Media Player";	

	// startup login
	public static final int STARTUP_LOGIN_NONE = 0;
	/**
	 * Startup login modes: none, automatic, or ask the user.
	 */
	public static final int STARTUP_LOGIN_AUTO = 1;
	public static final int STARTUP_LOGIN_REQUEST = 2;
	
	public static final int VERSION_PRO = 1;
	public static final int VERSION_FREE = 0;
	
	// Error code
	public static final int ERROR_NONE = 0;
	/**
	 * 0 means no error; the other codes run from 1 to 13 without gaps.
	 */
	public static final int ERROR_CONNECTIONTIMEOUT = 1;
	public static final int ERROR_EOF = 2;
	public static final int ERROR_STREAM = 3;
	public static final int ERROR_AUDIOCODEC = 4;
	public static final int ERROR_VIDEOCODEC = 5; 	
	public static final int ERROR_NETWORK = 6;
	
	public static final int ERROR_WIFIREQUIRED = 7;
	public static final int ERROR_HARDWARE = 8;
	public static final int ERROR_RECORD = 9;
	public static final int ERROR_AUTHENTICATION_REQUIRED = 10;
	public static final int ERROR_AUTHENTICATION_FAILED = 11;
	public static final int ERROR_OTHER= 12;
	public static final int ERROR_NOT_SUPPORT_CPU =13;
	
	// CPU ARCH
	public static final int CPU_ARMV7_NEON = 0;
	/**
	 * CPU architecture codes 0 to 3.
	 */
	public static final int CPU_ARMV7 = 1;
	public static final int CPU_ARMV6 = 2;
	public static final int CPU_X86 = 3;
	
	//message
	public static final int COMMAND_GET_CHATS = 7;
	/**
	 * Message command codes 7 to 10 follow on from the remote commands, which end at 6.
	 */
	public static final int COMMAND_LOGIN = 8;
	public static final int COMMAND_GET_MESSAGES = 9;
	public static final int COMMAND_SEND_MESSAGE = 10;

    // chrome cast /dlna
    public static final int COMMAND_NEXT_CHANNEL_VIA_CHROMECAST =6;
	/**
	 * Values 6 and 7 are also used by COMMAND_SEND_CHAT and COMMAND_GET_CHATS, so these codes are
	 * distinct only within their own group.
	 */
	public static final int COMMAND_NEXT_CHANNEL_VIA_DLNA =7;

	//facebook
	public static final String FACEBOOK_PAGE_ID ="YOUR_FACEBOOK_PAGE_ID";
	
    /**
     * Device vendor strings, all lower case.
     */
    public static final String DEVICE_GOOGLE = "google";
    public static final String DEVICE_MDC = "mdc";
    public static final String DEVICE_AMAZON = "amazon";
    public static final String DEVICE_SAMSUNG = "samsung";
    /**
     * Empty, so any lookup by index throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] languages = new String[]{
    	
    };

    /**
     * Derives the storage paths from Environment.getExternalStorageDirectory() and creates them.
     * Failures are not reported: mkdirs results are ignored and an IOException is only printed.
     * Example: with storage at /storage/emulated/0, PATH_THUMB becomes
     * /storage/emulated/0/data/com.synerex.livemedia/thumb/.
     */
    public static void setPath(){
    	File file = Environment.getExternalStorageDirectory();
    	PATH_SDCARD = file.getPath();
		Log.i("SDCARD PATH = " + PATH_SDCARD);
		PATH_FOLDER =PATH_SDCARD + "/data/com.synerex.livemedia/";
    	PATH_THUMB = PATH_FOLDER  + "thumb/";
		// The recording folder sits at the storage root, outside PATH_FOLDER.
		pathRecordingFolder = PATH_SDCARD + "/Recordings/";
    	
    	File dic = new File(PATH_FOLDER);
    	if(!dic.exists()){
    		dic.mkdirs();
    	}
    	// Checked on its own, since PATH_FOLDER may already exist without its thumb subfolder.
    	File thumbDic = new File(PATH_THUMB);
    	if(!thumbDic.exists()){
    		thumbDic.mkdirs();
    	}

		File recordingDic = new File(pathRecordingFolder);
		if(!recordingDic.exists()){
			recordingDic.mkdirs();
		}

		//Create .nomedia file
		File nomedia = new File(PATH_FOLDER + ".nomedia");
		// An empty .nomedia file makes Android's media scanner skip this folder, which keeps its
		// files out of gallery apps.
		if(!nomedia.exists()){
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//Create live dictionary
		File liveDic = new File(NanoHTTPDManager.PATH_LIVE_DICTIONARY);
		// The live folder path is NanoHTTPDManager.PATH_LIVE_DICTIONARY and is not built from
		// PATH_SDCARD here.
		if(!liveDic.exists()){
			liveDic.mkdirs();
		}

		//Create .nomedia file in live dictionary
		File liveNomedia = new File(NanoHTTPDManager.PATH_LIVE_DICTIONARY + "/.nomedia");
		// Gives the live folder the same media scanner exclusion; a failed create is only printed.
		if(!liveNomedia.exists()){
			try {
				liveNomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

    
    
}
