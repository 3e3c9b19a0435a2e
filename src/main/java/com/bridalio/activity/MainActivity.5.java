package com.bridalio.activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.amazon.sample.iap.entitlement.MyPurchasingObserver;
import com.dlna.main.DLnA;
import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IInfoLayout;
import com.bridalio.Interface.ILogin;
import com.bridalio.Interface.IMenuBar;
import com.bridalio.Interface.IRegister;
import com.bridalio.Interface.ISetting;
import com.bridalio.Interface.ITitle;
import com.bridalio.Interface.IUser;
import com.bridalio.controller.AdsManager;
import com.bridalio.controller.ServerManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Command;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.data.User;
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
import com.bridalio.utils.M3U_Parser;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.layout.ChatsLayout;
import com.bridalio.view.layout.HomeLayout;
import com.synerex.libchromecast.ChromecastController;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import org.json.JSONException;

/**
 * Main screen controller. It receives callbacks from the menus, settings, login, in-app purchase,
 * Facebook, WebSocket and Chromecast. It routes channel playback to the local engine, a Chromecast
 * or a DLNA renderer. Most of its state lives in static fields on Global, Channel and User, so
 * they outlive this instance.
 */
public class MainActivity extends BaseActivity implements IEngine, IMenuDrawer.setOnItemClickListener,
        ITitle.setOnclickTitleButton, ILogin, IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener,
        AppPurchasingObserverListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
        View.OnClickListener, FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener,
        WebSocketServer.WebSocketServerDelegate, ChromecastController.ChromecastControllerDelegate {
    final String tag = MainActivity.class.getSimpleName();
    /**
     * Id of the layout on screen. 0 is the player layout and -1 means none has been shown yet.
     */
    public int currentIdLayout = -1;
    Handler handler = new Handler();

    LeftMenuDrawerView leftMenu;
    public RightMenuDrawerView rightMenu;
    RunShowUpgrading runShowUpgrading = new RunShowUpgrading(this);

    public HomeLayout homeLayout;
    private DrawerLayout mDrawerLayout;
    private PlayMode currentPlayMode = PlayMode.NORMAL;

    /**
     * Starts a channel. A busy engine is stopped first, and the request is queued in
     * Global.nextCommand to run once the engine has stopped. A ".m3u" URL is expanded into a
     * playlist instead of being played. A null channel opens the right drawer so the user can pick
     * one.
     */
    public void playWithChannel(final Channel channel, final String sUser,
            final String sPassword, PlayMode playMode) {

        if (channel == null) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            return;
        }

        // Playback always happens on layout 0, so switch to it before anything else.
        if (currentIdLayout != 0) {
            showNextLayout(0, null);
        }
        closeNavigationDrawer();

        // update streamID
        int id = channel.getChannelId();
        // Ids of 0 or below are not sent to the socket server. The chat layout is updated with the
        // raw id either way.
        if (id > 0 && WebSocketServer.isConnected()) {
            try {
                WebSocketServer.updateStreamId(this, id);
            } catch (JSONException e) {
                com.bridalio.utils.Log.e("UPDATESTREAMID JSONEXCEPTION");
                e.printStackTrace();
            }
        }
        ChatsLayout.updateCurrentStreamId(channel.getChannelId());

        // reset renderer if not play via upnp device
        if (playMode != PlayMode.VIA_DLNA) {
            DLnA.upnpServiceController.setSelectedRenderer(null);
        }

        final PlayEngine engine = PlayEngine.getEngine();
        // check if engine is buffering or playing
        if (engine.engineState == 1
                || engine.engineState == 2) {
            int command = 0;
            if (playMode == PlayMode.VIA_CHROMECAST) {
                command = 6;
            } else if (playMode == PlayMode.VIA_DLNA) {
                command = 7;
            }
            Global.nextCommand = new Command(command, channel);
            stopCurrentStream();
            return;
        } else if (engine.engineState == 3) {
            // please wait until engine stoped
            Toast.show(this, "Stopping...", 0);
            return;
        }

        // Type 4 marks channels expanded from an m3u playlist. Playing any other channel throws
        // away the previously expanded list.
        if (channel.getType() != 4) {
            Channel.m3uChannels = null;
        }

        // check if channel is a playlist m3u
        if (channel.getUrl().toLowerCase().endsWith((".m3u"))) {
            AsyncTask task = new AsyncTask(this);
            task.configProcessDialog(0, false, true, "Downloading playlist...");
            task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

                @Override
                public void onComplete(int command, MainActivity controller, Object result) {
                    // Each playlist entry becomes a copy of the parent channel with its own name
                    // and link, type 4, and an id equal to its index: 0, 1, 2 and so on. A
                    // non-list result leaves m3uChannels null, and the failure toast below handles
                    // it.
                    if (result instanceof ArrayList<?>) {
                        ArrayList<M3U_Parser.Item> items = (ArrayList<M3U_Parser.Item>) result;
                        Channel.m3uChannels = new ArrayList<Channel>();
                        for (int i = 0; i < items.size(); i++) {
                            M3U_Parser.Item item = items.get(i);
                            Channel _channel = new Channel(channel);
                            _channel.setName(item.name);
                            _channel.setUrl(item.link);
                            _channel.setType(4);
                            _channel.setChannelID(i);
                            Channel.m3uChannels.add(_channel);
                        }
                    }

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

            currentPlayMode = playMode;

            // Playback is starting now, so any command queued while the engine was stopping is
            // spent.
            Global.nextCommand = null;

            try {
                Tools.setSharedPreferences(this, "48", channel.toJson()
                        .toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // get recent channel and update user's recent menu
            // recent channels
            if (channel.getType() != 1) {
                Channel.addItemToRecentChannel(channel);// add to recent

                rightMenu.notifyRecentChannelChange();

                // add for watch
                String sJson = (String) Tools.getSharedPreferences(this, "57",
                        null);

                if (sJson == null || sJson.length() == 0) {
                    Tools.setSharedPreferences(this, "57", channel.getCode());
                } else {
                    String[] recentCodes = sJson.split("\\|");
                    if (recentCodes.length == 0) {
                        Tools.setSharedPreferences(this, "57", channel.getCode());
                    } else {
                        String newRecentCodes = "";
                        for (int i = 0; i < 16 && i < recentCodes.length; i++) {
                            if (!recentCodes[i].equals(channel.getCode())) {
                                newRecentCodes = newRecentCodes + recentCodes[i] + "|";
                            }
                        }
                        // Strip the trailing "|" left by the loop before prepending. If every old
                        // code equalled the current one, the current code is stored alone.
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

            // A different channel must not resume from the previous channel's pause position, so
            // -1 clears it.
            if (!channel.equals(Channel.currentChannel)) {
                engine.setPausePostion(-1.0F);
            }

            homeLayout.updateCurrentChannel(channel);
            if (playMode == PlayMode.VIA_CHROMECAST) {

                // Casting requires a non-free version (proVersionState not 0); otherwise the
                // upgrade prompt is posted. The engine must be fully stopped (state 0) because the
                // stream is re-encoded into HLS. The cast device is then pointed at the local HTTP
                // server on port 8888 instead of the original URL.
                if (Global.proVersionState != 0) { // not free version
                    // check if engine is in stopped state
                    if (PlayEngine.getEngine().engineState != 0) {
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

            // When resuming a paused stream, the subtitle reload and channel refresh are skipped.
            if (!engine.isPausing()) {
                homeLayout.updateCurrentChannel(channel);
                SubtitleManager.timedText = null;

                if (SubtitleManager.bSubtitle && channel.getType() == 1
                        && channel.getSubtitlePath() != null) { // load subtitle
                    // Only one subtitle download may run at a time. The stream starts when it
                    // completes, whether or not the subtitle loaded.
                    if (Global.taskGetSubtitle != null) {
                        Global.taskGetSubtitle.stop();
                    }
                    Global.taskGetSubtitle = new AsyncTask(this);
                    Global.taskGetSubtitle.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

                        @Override
                        public void onPreExucute(Object pram) {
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
                        public Object executeTask(Object pram) {
                            return SubtitleManager.getSubtitle((String) pram);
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

    public void pauseCurrentStream() {
        PlayEngine engine = PlayEngine.getEngine();
        // The engine takes the pause point as the ratio of current time to the channel duration,
        // not in seconds.
        float postion = engine.getCurrentTime() / Channel.currentChannel.getDurationBySecond();
        engine.pauseStream(postion);
    }

    @Override
    public void onSettingChangeDecodingType(int type) {
        // Moving away from decoding type 0 mid-playback is refused unless both codecs are known
        // and the video is "h264". The setting is then neither saved nor applied.
        if (type != Global.decodingType) {
            PlayEngine engine = PlayEngine.getEngine();
            if (engine.engineState == 2) {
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
            // A new decoding type takes effect only on restart. The current channel is queued as a
            // local play (command 0) and the engine is stopped.
            if (engine.engineState == 2) {
                Global.nextCommand = new Command(0, Channel.currentChannel);
                stopCurrentStream();
            }
        }
    }

    @Override
    public void onLockScreen(View view, final Object param) {
        boolean b = (Boolean) param;
        // Locking only works during playback (state 2). On unlock, orientation stays fixed if the
        // user chose one through the rotation button.
        if (b) {
            if (PlayEngine.getEngine().engineState == 2) {
                homeLayout.lockScreen();
                DisplayUtils.lockOrientation(this);
            }
        } else {
            unlockScreen();
            if (!Global.bLockScreen) {
                DisplayUtils.unlockOrientation(this);
            }
        }
    }

    public void unlockScreen() {
        homeLayout.unlockScreen();
    }

    @Override
    public void onAdjustScreen(View view, final Object param) {
        // Zoom cycling is ignored unless the engine is playing. The chosen zoom is saved under
        // "16".
        if (PlayEngine.getEngine().engineState == 2) {
            Global.zoomType = Global.getNextZoomType();
            homeLayout.onAdjustScreen(Global.zoomType);
            Tools.setSharedPreferences(this, "16", Global.zoomType);
        }
    }

    @Override
    public void onRotationScreen(View view, final Object param) {
        int value = (Integer) param;
        // Marks orientation as user-chosen so unlocking the screen keeps it. Value 0 means
        // landscape and anything else means portrait.
        Global.bLockScreen = true;
        if (value == 0) {
            DisplayUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            DisplayUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onShowInfoVideo(View view, final Object param) {
        homeLayout.showInfoVideo();
    }

    public void hideMenubar() {
        homeLayout.screen.hideMenuBar();
    }

    @Override
    public void onUpdateMediaInfoOfLocalChannel(Object data, final int width, final int height,
            int duration, final String url) {
        CLog.i(tag, "update url= " + url);
        if (Channel.recordingChannels != null) {

            // Every matching recording channel is updated. For local channels only the first match
            // is updated, and its duration is saved per URL.
            for (int i = 0; i < Channel.recordingChannels.size(); i++) {
                Channel c = Channel.recordingChannels.get(i);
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
                    break;
                }
            }

        }
        int w = width, h = height;
        // The buffer is copied as raw ARGB_8888 pixels, 4 bytes each. It must hold at least
        // width*height*4 bytes; 320x240 needs 307200. A shorter buffer makes copyPixelsFromBuffer
        // throw.
        Bitmap thumb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        thumb.copyPixelsFromBuffer((ByteBuffer) data);

        String path = Channel.getThumbLocalVideoPath(url);
        File file = new File(path);
        // Any old thumbnail at this path is deleted before the new one is saved.
        if (file.exists()) {
            file.delete();
        }

        Tools.saveImage(thumb, path);
    }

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

        // Only .mp4 files get a thumbnail here, and a duration of -2 skips it.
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

    @Override
    public void onLoginClickListener(View view, Object param) {
        // The login layout opens only when there is no saved account to use.
        if (!loginAutomatically()) {
            showNextLayout(1, null);
            closeNavigationDrawer();
        }
    }

    /**
     * login automatically by account saved on the drive
     * 
     * @return: true when a saved mdc or facebook account is used; false otherwise
     */
    public boolean loginAutomatically() {
        boolean bReturn = false;
        // Key "3" holds the saved account type: 0 for mdc, 1 for Facebook, anything else (default
        // -1) for guest.
        int accountType = (int) Tools.getSharedPreferences(this,
                "3", -1);

        if (accountType == 0) {
            // get username and password from drive
            bReturn = true;

            boolean bLogin = User.loginMDC(this, new IUser.setOnLoginAutoResult() {

                @Override
                public void onLoginAutoResult(Object param) {
                    onLoginDone(param);
                }
            });
            // The user channel menu is refreshed only when loginMDC returns false.
            if (!bLogin)
                rightMenu.refreshUserChannel();

        } else if (accountType == 1) {
            // login automatically with facebook
            bReturn = true;
            loginViaFacebook();
        } else {
            // Guest user
            onLoginDone(null);
        }
        return bReturn;
    }

    /**
     * check if user has buy pro version key or not
     */

    public void checkLocalProVersionKey() {

        CLog.i(tag, "prokey: check local pro version key start");
        // With no stored key ("27"), or no id to check it against, the app is treated as the free
        // version (0). The id comes from the saved account, or else from the MD5 of the device id.
        String key = (String) Tools.getSharedPreferences(this, "27", null);
        if (key == null) {
            CLog.i(tag, "prokey: not found local key");
            Global.proVersionState = 0;
            return;
        }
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

        // Runs after every check that reaches checkKey, so menus and ads follow the resulting
        // proVersionState.
        updateViewAfterCheckProVersionKey();
    }

    private void setupIAPOnCreate() {
        // Create an instance of our purchasing observer, and attach it to the
        // PurchasingManager.
        CLog.i(tag, "setupIAPOnCreate");
        // The observer is registered before the user-id request so the purchasing response has a
        // listener to reach.
        final MyPurchasingObserver purchasingObserver = new MyPurchasingObserver(this);
        purchasingObserver.setListener(this);
        PurchasingManager.registerObserver(purchasingObserver);
        // Initiate a userId request through the PurchasingManager.
        PurchasingManager.initiateGetUserIdRequest();
    }

    public void updateViewAfterCheckProVersionKey() {
        // In the pro version, pending upgrade prompts are cancelled and ads are destroyed. The
        // left menu is refreshed in every case.
        if (Global.proVersionState == 1) { // pro version

            handler.removeCallbacks(runShowUpgrading);
            handler.removeCallbacks(runUpgradeForCasting);
            AdsManager.destroyAds();
        }
        leftMenu.update();
    }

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
                // The server is told type 3 when the id comes from the device rather than from a
                // saved account.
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
        final String IMEI = Utils.getImei_AndroidId(this);
        final String ApplicationVersion = Global.VERSION_NAME;

        // Only one key request runs at a time; a request already in flight is stopped first.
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
                    // An order id of -1 means none, and any previously saved order id ("30") is
                    // kept.
                    if (orderId != -1) {
                        Tools.setSharedPreferences(MainActivity.this, "30", orderId);
                    }

                    // The key just saved is checked through the local path, which sets
                    // proVersionState. The success dialog appears only if that check reached the
                    // pro state (1).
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
}
