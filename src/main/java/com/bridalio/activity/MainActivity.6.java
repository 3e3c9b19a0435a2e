package com.bridalio.activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.amazon.sample.iap.entitlement.MySKU;
import com.bridalio.Interface.IAsyncTask;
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
import com.bridalio.data.Global;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Popup;
import com.bridalio.utils.RSACryptography;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.control.ImageStateView;
import com.bridalio.view.layout.HomeLayout;
import com.synerex.libchromecast.ChromecastController;
import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class MainActivity extends BaseActivity implements IEngine, IMenuDrawer.setOnItemClickListener,
        ITitle.setOnclickTitleButton, ILogin, IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener,
        AppPurchasingObserverListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
        View.OnClickListener, FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener,
        WebSocketServer.WebSocketServerDelegate, ChromecastController.ChromecastControllerDelegate {
    final String                tag                 = MainActivity.class.getSimpleName();
    public int                  currentIdLayout     = -1;

    public RightMenuDrawerView  rightMenu;
    public HomeLayout           homeLayout;
    boolean                     bCheckKeyPro        = false;

    // upgrade pro version
    public void afterUpgradeProVersionByAmazon(String userid, String sku) {
        // request id sent to the server: user id and purchased SKU
        final String key = userid + " - " + sku;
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

    public void upgradeProVersionByAmazon() {
        PurchasingManager.initiatePurchaseRequest(MySKU.LIVEPRO.getSku());
    }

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
        final String IMEI = Utils.md5(Utils.getImei_AndroidId(this));
        final String applicationVersion = Global.VERSION_NAME;
        String urlPaypal = "http://shop.example/sales/upgrade_livemedia_by_paymall.php?";
        urlPaypal += "CustomerName=" + customerNamee + "&CustomerType=" + typeAccount + "&IMEI=" + IMEI
                + "&ApplicationVersion=" + applicationVersion + "&ApplicationId=Live Media Player";
        bCheckKeyPro = true;
        Tools.openWeb(this, urlPaypal);
    }

    public void upgradeProVersionByPromoCode(final String code) {
        if (code.equals("")) {
            Utils.showToast(this, getString(R.string.error_code_empty));
            return;
        }
        // convert code to request id ( request_id = md5(code) )
        String userCode = code.replaceAll("-", "").toLowerCase();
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
        String expiredStr = null;
        int i = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (i == 0) {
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
                if (expiredStr.equals("0000-00-00")) {
                    CLog.i(tag, "prokey: key vaild");
                    Global.proVersionState = 1;
                    return;
                }
            }
            i++;
        }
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

    public void addChannel(final String name, final String des, final String url, final int privacy, final int type,
            final String language, final String password, final int showFullURL, final int categoryId) {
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
                        Popup.dismissPopup(0);
                        Popup.dismissPopup(6);
                        Channel channel = (Channel) result;
                        channel.setType(0);
                        if (User.user != null) {
                            channel.setUserId(User.user.getUserId());
                        }
                        if (type == 0) {
                            Channel.userChannels.add(channel);
                            String info = getString(R.string.txt_after_add_channel);
                            info = String.format(info, channel.getCode());
                            Dialog.showDialog(MainActivity.this, 2, info);

                        } else if (type == 1) {
                            String info = getString(R.string.txt_after_add_broadcast_channel);
                            info = String.format(info, channel.getPublisherUrl(MainActivity.this),
                                    channel.getPlaybackUrl(MainActivity.this));
                            if (currentIdLayout != 5) {
                                showNextLayout(5, channel);
                            }
                        }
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
                    Popup.dismissPopup(1);
                    Toast.show(MainActivity.this, R.string.success, 0);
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

    public void likeChannel(final Channel channel, final View caller) {
        final boolean like;
        if (!channel.isFavourite()) {
            like = true;
        } else {
            like = false;
        }
        if (channel.getType() == 1) {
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
            if (caller instanceof ImageStateView) {
                ((ImageStateView) caller).setState(like ? 1 : -1);
            } else if (caller instanceof ImageView) {
                ((ImageView) caller).setPressed(like);
            } else if (caller instanceof ViewFlipper) {
                ((ViewFlipper) caller).setDisplayedChild(like ? 1 : 0);
            }
        } else if (channel.getType() == 0) {
            AsyncTask task = new AsyncTask(this);
            task.setRunImmediately(true);
            task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

                @Override
                public void onPreExucute(Object pram) {
                    if (caller instanceof ImageStateView) {
                        ((ImageStateView) caller).setState(0);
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
                            ((ImageStateView) caller).setState(like ? 1 : -1);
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
                            ((ImageStateView) caller).setState(like ? -1 : 1);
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

}
