package com.bridalio.activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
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
import com.bridalio.controller.ServerManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.Message;
import com.bridalio.data.PlayMode;
import com.bridalio.data.User;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.Item;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.CryptLib;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.MyAlarm;
import com.bridalio.utils.Popup;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.view.layout.HomeLayout;
import com.synerex.libchromecast.ChromecastController;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.droidupnp.model.upnp.CallableRendererFilter;
import org.droidupnp.model.upnp.IUpnpDevice;
import org.json.JSONException;

/**
 * Main screen controller: it handles the channel context menus from the right drawer, local file
 * rename and delete, messaging, login prompts, and starting the engine's re-stream for casting.
 */
public class MainActivity extends BaseActivity implements
        IEngine,
        IMenuDrawer.setOnItemClickListener,
        ITitle.setOnclickTitleButton,
        ILogin,
        IRegister,
        ISetting,
        IMenuBar,
        IInfoLayout.setOnLoginClickListener,
        AppPurchasingObserverListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
        View.OnClickListener,
        FacebookUtils.FacebookDelegate,
        DrawerLayout.DrawerListener,
        WebSocketServer.WebSocketServerDelegate,
        ChromecastController.ChromecastControllerDelegate {

    final String tag = MainActivity.class.getSimpleName();

    public HomeLayout homeLayout;
    public RightMenuDrawerView rightMenu;
    //-----------------------------------View Flipper ---------------------------------------
    ViewFlipper vfMain;
    /**
     * Created with the activity, so it posts to the main thread; playOnDLnADevice uses it for the
     * delayed upgrade prompt.
     */
    Handler handler = new Handler();

    /**
     * Renames a local video file and everything keyed by its path. An empty name is rejected with
     * a toast, and the same name does nothing. A null newName throws here. If the file has no
     * parent directory, nothing happens and no message is shown.
     */
    public void renameLocalChannel(Channel channel, String newName) {
        if (newName.equals("")) {
            Toast.show(this, "Empty Name!", 0);
        } else if (!newName.equals(channel.getName())) {
            File oldFile = new File(channel.getUrl());
            String sParent = oldFile.getParent();
            if (sParent != null) {
                // The channel's format string is appended to the new name. For example, parent
                // "/sdcard/Movies", name "trip" and a format of ".mp4" give
                // "/sdcard/Movies/trip.mp4".
                File newFile = new File(sParent, newName + channel.getFormat());
                boolean result = oldFile.renameTo(newFile);
                // The channel object is changed only after the file rename succeeds, so a failed
                // rename leaves the name and URL as they were.
                if (result) {
                    Toast.show(this, R.string.success, 0);

                    // the thumbnail path follows the channel name, so rename it too
                    File oldThumb = new File(channel.getThumbPath());
                    // oldThumb must be read before these two setters. Once name and URL change,
                    // getThumbPath() returns the new location, and both paths would be the same.
                    channel.setName(newName);
                    channel.setUrl(newFile.getPath());
                    File newThumb = new File(channel.getThumbPath());
                    // A failed thumbnail rename is only logged. The channel keeps its new name and
                    // URL either way.
                    if (!oldThumb.renameTo(newThumb)) {
                        CLog.i(tag, "Rename thumb error");
                    }

                    // move the stored duration to the new path
                    Tools.setSharedPreferences(this, "share_reference_duration", newFile.getPath(),
                            Integer.valueOf(channel.getDurationBySecond()));
                    // The duration is written under the new path before the old key is removed, so
                    // there is never a moment with no stored duration.
                    Tools.removeSharedPreferences(this, "share_reference_duration", oldFile.getPath());

                    // equals() can match a separate instance, so the playing channel's copy is
                    // renamed and redrawn on its own.
                    if (channel.equals(Channel.currentChannel)) {
                        Channel.currentChannel.setName(newName);
                        homeLayout.updateCurrentChannel(Channel.currentChannel);
                    }
                    rightMenu.notifyWhenOneLocalChannelRenamed();
                    // Saves favourites after the rename so the stored list holds the new name and
                    // URL.
                    Channel.saveFavLocalChannel(this);
                } else {
                    Toast.show(this, R.string.failed, 0);
                }
            }
        }
    }

    /**
     * The channel leaves the list only when File.delete() returns true. A file that is already
     * gone also returns false, so that channel stays and "failed" is shown.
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
     * A null error is ignored. Expired or invalid token messages, compared against the localized
     * strings, end the session instead of being shown.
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

    @Override
    public void onSendMessage(final User user) {
        Dialog dialog = Dialog.showDialog(this, 21, user.getNickName());

        dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
            @Override
            public void onClickPositiveBtn(Dialog dialog, Object param) {

                String text = (String) param;
                // An empty message is refused with a snackbar and nothing is sent.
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
                    message.setState(0);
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

    @Override
    public void onChannelClickDone(final Channel channel, Item command) {
        int commandId = command.getId();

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
            MyAlarm.removeAlarm(this, MyAlarm.TYPE_PLAY);
            rightMenu.notifyUserChannelChange();
        } else if (commandId == 11) {
            //remove old one, too...
            MyAlarm.type = MyAlarm.TYPE_PLAY;
            MyAlarm.removeAlarm(this, MyAlarm.TYPE_PLAY);

            Calendar calendar = Calendar.getInstance();
            DatePickerDialog date = new DatePickerDialog(this, this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            date.setTitle("Set Date");
            date.show();
            try {
                // The channel JSON is saved under key "42" as soon as the picker opens, whether or
                // not a date is then chosen.
                Tools.setSharedPreferences(this, "42", channel.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (commandId == 0) {
            // An encrypted URL goes through the password dialog first. After decryption it calls
            // back here with the same command, and the URL is then plain, so this branch plays.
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

            Dialog dialog = Dialog.showDialog(this, 3, getString(R.string.txt_confirm_delete_channel));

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
            // If the file being deleted is the channel playing with engine state 2, it is stopped
            // before the confirm dialog, even if the user later cancels.
            if (channel.equals(Channel.currentChannel) && PlayEngine.getEngine().engineState == 2) {
                stopCurrentStream();
            }

            Dialog dialog = Dialog.showDialog(this, 3, getString(R.string.txt_confirm_delete_video));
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
                params[0] = 1;
                params[1] = Device.width;
                params[2] = -2;
                params[3] = 80; // Gravity
                params[4] = 0; // XOff
                params[5] = 0; // YOff
                params[6] = 1; // max item
                Popup popup = Popup.showAtLocation(this, vfMain, channel, R.style.animation_push_down_to_up, params);
                popup.setController(this);
            }
        } else if (commandId == 6) {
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
            // Preview only works when drawer fragment 1 is a LiveStreamFragment. Otherwise the
            // command does nothing.
            Fragment frag = rightMenu.getFragment(1);
            if (frag instanceof LiveStreamFragment) {
                frag = (LiveStreamFragment) frag;
                ((LiveStreamFragment) frag).showNextLayout(2, channel);
            }
        } else if (commandId == 4) {
            Fragment frag = rightMenu.getFragment(1);
            if (frag instanceof LiveStreamFragment) {
                ((LiveStreamFragment) frag).showNextLayout(2, null);
            }
        } else if (commandId == 7) {
            Dialog.showDialog(this, 8, channel);
        } else if (commandId == 10) {
            if (channel.getEncryptedURL() == 1) {
                showEnterPasswordDialog(channel, command);
            } else {
                closeNavigationDrawer();
                recordWithchannel(channel);
            }
        } else if (commandId == 8) {
            // Renaming a file that is playing with engine state 2 stops playback first, before the
            // file is renamed.
            if (channel.equals(Channel.currentChannel) && PlayEngine.getEngine().engineState == 2) {
                stopCurrentStream();
            }

            Dialog dialogRenameChannel = Dialog.showDialog(this, 13, channel);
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
            // Rating requires a logged-in user. Otherwise a login prompt is shown instead.
            if (User.user == null) {
                showLoginPrompt();
            } else {
                showRatingDialog(channel);
            }
        }
    }

    /**
     * The Login action tries automatic login. Only if that returns false does it close the drawer
     * and show layout 1.
     */
    public void showLoginPrompt() {
        Snackbar.make(findViewById(android.R.id.content), "Please login to do this action", Snackbar.LENGTH_LONG).setAction("Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loginAutomatically()) {
                    closeNavigationDrawer();
                    showNextLayout(1, null);
                }
            }
        }).show();
    }

    /**
     * Same as showLoginPrompt(), but anchored to the given view. A null view shows nothing.
     */
    public void showLoginPrompt(View view) {
        if (view != null) {
            Snackbar.make(view, "Please login to do this action", Snackbar.LENGTH_LONG).setAction("Login", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loginAutomatically()) {
                        closeNavigationDrawer();
                        showNextLayout(1, null);
                    }
                }
            }).show();
        }
    }

    /**
     * Same as showLoginPrompt() with custom text. A null message shows nothing.
     */
    public void showLoginPromptWithMessage(String message) {
        if (message != null) {
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setAction("Login", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loginAutomatically()) {
                        closeNavigationDrawer();
                        showNextLayout(1, null);
                    }
                }
            }).show();
        }
    }

    @Override
    public void onChannelPreviewClick(Channel channel) {
        ArrayList<Object> commands = new ArrayList<>();
        commands.add(channel);

        commands.add(new Item(0, "Play", -1));
        commands.add(new Item(10, "Record", -1));
        commands.add(new Item(3, "Preview this stream", -1));
        commands.add(new Item(4, "Preview all", -1));
        commands.add(new Item(7, "Properties", -1));

        Dialog dialog = Dialog.showDialog(this, 19, commands);
        dialog.setActivity(this);
    }

    public void showChannelMenuWhenClick(ArrayList<Object> commands) {
        Dialog dialog = Dialog.showDialog(this, 19, commands);
        dialog.setActivity(this);
    }

    /**
     * Asks for the stream password. On success the channel's URL is replaced in place and the flag
     * is cleared, so later clicks skip this dialog.
     */
    private void showEnterPasswordDialog(final Channel channel, final Item command) {
        Dialog enterPasswordDialog = Dialog.showDialog(this, 22, channel);
        enterPasswordDialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
            @Override
            public void onClickPositiveBtn(Dialog dialog, Object param) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String password = (String) param;
                // An empty password, or a channel that is no longer encrypted, only closes the
                // dialog.
                if (channel.getEncryptedURL() == 1 && !TextUtils.isEmpty(password)) {
                    try {
                        CryptLib cryptLib = new CryptLib();
                        // The AES key comes from SHA256 of the password. A wrong password ends in
                        // one of the caught exceptions and a toast, and the channel is left
                        // unchanged.
                        String url = cryptLib.decrypt(channel.getUrl(), CryptLib.SHA256(password, 256), "");
                        com.bridalio.utils.Log.i("URL decrypted");
                        channel.setUrl(url);
                        channel.setEncryptedURL(0);

                        // Re-enters the command handler with the original command, so Play, Edit
                        // or Record continues after decryption.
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
        Dialog dialogRating = Dialog.showDialog(this, 23, channel);

        dialogRating.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
            @Override
            public void onClickPositiveBtn(Dialog dialog, Object param) {
                // A null result means the rating was posted and a snackbar confirms it.
                if (param == null) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.rating_posted, Snackbar.LENGTH_SHORT).show();
                } else if (param instanceof String) {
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

    @Override
    public void onChannelClick(Channel channel) {
        boolean viaChromecast = false;
        // The Chromecast option needs a connected cast session and a channel of type 0.
        if (ChromecastController.sharedInstant().isApplicationConnected() && channel.getType() == 0) {
            viaChromecast = true;
        }

        boolean viaDLNA = false;

        Collection<IUpnpDevice> upnpDevices = DLnA.upnpServiceController.getServiceListener().getFilteredDeviceList(new CallableRendererFilter());
        // The DLNA option appears when at least one renderer has been discovered.
        if (upnpDevices.size() > 0) {
            viaDLNA = true;
        }

        ArrayList<Object> commands = new ArrayList<>();
        commands.add(channel);

        // The owner menu applies only when logged in and the channel's user id matches the current
        // user. It adds Edit, Delete and reordering.
        if (User.user != null && channel.getType() == 0 && channel.getUserId() == User.user.getUserId()) {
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

        } else if (channel.getType() == 0) {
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
        } else if (channel.getType() == 1) {
            commands.add(new Item(0, "Play", -1));
            if (viaChromecast) {
                commands.add(new Item(14, "Play via chromecast", -1));
            }
            commands.add(new Item(8, "Rename", -1));
            commands.add(new Item(9, "Delete", -1));
            commands.add(new Item(7, "Properties", -1));
        } else if (channel.getType() == 3) {
            commands.add(new Item(0, "Play", -1));
            commands.add(new Item(10, "Record", -1));
            commands.add(new Item(11, "Play Schedule", -1));
            commands.add(new Item(12, "Delete", -1));
            commands.add(new Item(7, "Properties", -1));

        }

        showChannelMenuWhenClick(commands);
    }

    private void playOnDLnADevice(Channel channel) {
        // Only starts when engine state is 0. recordToHLS sets it to 1, so a second start is
        // refused until the engine returns to 0.
        if (PlayEngine.getEngine().engineState != 0) {
            Toast.show(this, "Please stop current stream before play another", 0);
            return;
        }

        homeLayout.screen.showHideBackground(true);

        // When proVersionState is 0, the upgrade prompt is posted after 300000 ms (5 minutes). The
        // earlier callback is removed first so repeated casts do not stack prompts.
        if (Global.proVersionState == 0) {
            handler.removeCallbacks(runUpgradeForCasting);
            handler.postDelayed(runUpgradeForCasting, 300000L);
        }
        String url = channel.getUrl();
        recordToHLS(url, 1);

    }

    /**
     * Decrypts the link on a worker thread, then builds ffmpeg arguments on completion and hands
     * them to the engine. Format 0 writes an HLS playlist, and any other value writes MPEG-TS.
     */
    public void recordToHLS(final String serverUrl, final int streamingFormat) {
        AsyncTask task = new AsyncTask(this);
        task.setRunImmediately(true);
        task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
            @Override
            public void onPreExucute(Object pram) {
                homeLayout.screen.showStatusLayout("Search for media streaming...");
            }
        });
        task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
            @Override
            public void onComplete(int command, MainActivity controller, Object result) {
                String link = (String) result;
                if (link == null) {
                    // If decryption gives no link, the original URL is used as the ffmpeg input.
                    link = serverUrl;
                }

                String commands[] = null;

                // These HLS arguments give 5-second segments with 10 entries kept in
                // playlist.m3u8. Audio and video are copied, not re-encoded.
                if (streamingFormat == 0) {
                    if (Channel.currentChannel.getType() == 1) {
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
                    String[] _command = {"ffmpeg", "-i", link,
                        "-vsync", "-1", "-acodec", "copy", "-vcodec",
                        "copy", "-bsf", "h264_mp4toannexb", "-f", "mpegts",
                        "out:duoc gan o JNI"};

                    commands = _command;
                }


                PlayEngine.getEngine().setbRecordHLS(true);

                PlayEngine.getEngine().setStreamingFormat(streamingFormat);
                PlayEngine.getEngine().recordToHttpLiveStream(commands);
            }
        });
        task.start(null, new IAsyncTask.ITask() {
            @Override
            public Object executeTask(Object param) {
                // The state is set to 1 on the worker before decrypting, so the engine already
                // counts as busy while the link is resolved.
                PlayEngine.getEngine().engineState = 1;
                String link = PlayEngine.getEngine().decryptLink(serverUrl);

                return link;
            }
        });

    }

}
