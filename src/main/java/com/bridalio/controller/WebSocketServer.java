/*
 * Keeps one process-wide WebSocket connection in static fields and turns app requests into JSON
 * packets carrying Command, Time, User and Data fields. start builds the client from
 * ServerConfig's URL or a default, with a single listener instance, and connect opens or reopens
 * it. Nearly every sender ends in sendPacket(JSONObject), which stamps ServerVersion and drops the
 * packet while client is null. Incoming text is parsed in onMessage: PING is answered at once, and
 * other commands become Packets handed to delegate on the activity's UI thread. A disconnect or
 * error sets client to null, so connect must be called again before sending resumes.
 */
package com.bridalio.controller;

import android.app.Activity;
import android.content.Context;

import com.codebutler.android_websockets.WebSocketClient;
import com.bridalio.data.Chat;
import com.bridalio.data.Command;
import com.bridalio.data.Message;
import com.bridalio.data.Packet;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.AndroidId;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance methods are the socket callbacks; the instance that receives them is the one start
 * stores in listener.
 */
public class WebSocketServer implements WebSocketClient.Listener {

    /**
     * Passed to WebSocketClient as its listener and replaced on each start.
     */
    static WebSocketServer listener;
    /**
     * Null until start runs, and set back to null by onDisconnect and onError; every sender checks
     * it, so packets are dropped while it is null.
     */
    static WebSocketClient client;
    /**
     * Gets every incoming packet except PING, on the UI thread; while it is null those packets are
     * discarded.
     */
    public static WebSocketServerDelegate delegate;
    /**
     * Used to post delegate calls to the UI thread and as the context for PING replies; onMessage
     * calls it without a null check, so start must have run with a real activity.
     */
    public static Activity activity;

    /**
     * Implementations may throw JSONException while reading packet data; onMessage logs it and
     * does not pass it on.
     */
    public interface WebSocketServerDelegate {
        void handlePacket(Packet packet) throws JSONException;
    }

    // Command
    public final static String COMMAND_LOGIN = "LOGIN";
    public final static String COMMAND_GET_MESSAGES = "GET_MESSAGES";
    public final static String COMMAND_GET_COMMNETS = "GET_CHATS";
    public final static String COMMAND_UPDATE_STREAM = "UPDATE_STREAM";
    /**
     * Sent by updateWatchedState with the FromUserId whose messages are marked.
     */
    public final static String COMMAND_READ_ALL_MSG = "UPDATE_WATCHED_STATE";
    public final static String COMMAND_PING = "PING";
    public final static String COMMAND_UPDATE_MESSAGE_STATE = "UPDATE_MESSAGE_STATE";
    public final static String COMMAND_SEND_MESSAGE = "SEND_MESSAGE";
    public final static String COMMAND_COMMENT_STREAM = "SEND_MESSAGE_BROADCAST";

    /**
     * PLAYBACK_STATE packets carry one of the STATE_ values below in Data.State.
     */
    public final static String COMMAND_PLAYBACK = "PLAYBACK_STATE";
    public final static String COMMAND_ERROR = "ERROR";
     // state
    public final static String STATE_BUFFERING = "BUFFERING";
    public final static String STATE_BUFFERING_DONE= "BUFFERING_DONE";


    public final static String STATE_PLAYING= "PLAYING";
    public final static String STATE_CONNECTING= "CONNECTING";
    public final static String STATE_STOPPING= "STOPPING";

    public static Command nextCommand;

    /**
     * Builds the listener and client but does not open the socket; connect does that.
     */
    public static void start(Activity _activity) {
        listener = new WebSocketServer();
        String websocketUrl="ws://edge.mediahub.example:8888";
        // A non-null ServerConfig.sWebsocketUrl takes precedence over the built-in endpoint.
        if(ServerConfig.sWebsocketUrl !=null) websocketUrl = ServerConfig.sWebsocketUrl;

        // URI.create throws IllegalArgumentException on a malformed URL, and then client and
        // activity are left unassigned.
        client = new WebSocketClient(URI.create(websocketUrl), listener, null);
        activity = _activity;
    }

    /**
     * Reports false while client is null, for example after onDisconnect or onError has cleared
     * it.
     */
    public static boolean isConnected() {
        if (client != null)
            return client.isConnected();
        return false;
    }

    /**
     * With no client it creates one bound to _activity; with an existing client it disconnects and
     * reconnects that same client and keeps the old activity.
     */
    public static void connect(Activity _activity) {
        if (client == null) {
            start(_activity);
        } else {
            client.disconnect();
        }

        // Checked again because onDisconnect or onError, which the disconnect above may trigger,
        // sets client to null.
        if (client != null)
            client.connect();
    }

    /**
     * Only disconnects; client stays non-null, so a later connect reuses it.
     */
    public static void stop() {
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }
    /**
     * Sends PLAYBACK_STATE straight through sendPacket(JSONObject), so the packet has no Time or
     * User envelope and identity travels inside Data. It always returns null, and a JSON failure
     * is only logged.
     */
    public static Object updateStreamState(Context context, String state,String streamerId,String streamCode){

        String applicationID=context.getPackageName();

        String deviceId= AndroidId.md5OfAndroidId(context);

        // When nobody is logged in, UserId goes out as -1.
        int userID=-1;
        if(User.getUser()!=null) userID= User.getUser().getUserId();
        try
        {
            JSONObject jsonData = new JSONObject();
           jsonData.put("State",state);
            jsonData.put("DeviceId",deviceId);
            jsonData.put("UserId",userID);
            jsonData.put("ApplicationId",applicationID);
           jsonData.put("StreamId",streamerId);
           jsonData.put("StreamCode",streamCode);
            JSONObject _jsonToSend = new JSONObject();
            _jsonToSend.put("Data", jsonData);
            _jsonToSend.put("Command", COMMAND_PLAYBACK);
            sendPacket(_jsonToSend);
        } catch (JSONException e){
            Log.e("Error while create json Object");e.printStackTrace();
        }
        return null;
    }


    /**
     * Version, platform and application id are fixed literals. context is only handed on to the
     * envelope builder, which does not read it, and the result is always null.
     */
    public static Object loginWebsocket(Activity context) throws JSONException {
        Log.i("LoginWebSocket");
        JSONObject _jsonData = new JSONObject();
        _jsonData.put("ApplicationVersion", "3.7");
        _jsonData.put("Platform", "Android");
        _jsonData.put("ApplicationId", "com.android.lsp.player");
        return sendPacket(context, COMMAND_LOGIN, _jsonData, null);
    }

    public static void logout() throws JSONException {
        // Sent without Time or User fields. org.json accepts the single-quoted literal.
        JSONObject _json = new JSONObject("{'Command':'LOGOUT'}");
        sendPacket(_json);
    }

    /**
     * Returns a localized error string when nobody is logged in, "JSON_EXCEPTION" if building
     * fails, and null once handed to the client, so callers tell the outcomes apart by value.
     */
    public static Object getMessages(Context context, String time) {
        if (User.user == null)
            return context.getString(R.string.error_login_request);
        try {
            return sendPacket(context, COMMAND_GET_MESSAGES, null, time);
        } catch (JSONException e) {
        }
        return "JSON_EXCEPTION";
    }

    /**
     * Asks for numberItem chats of stream id, starting at index. Unlike its neighbours, it sends
     * without checking for a logged-in user.
     */
    public static Object getChats(Context context, int id, int index,
                                  int numberItem, String time) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("StreamId", id);
        obj.put("StartIndex", index);
        obj.put("MaxResult", numberItem);
        return sendPacket(context, COMMAND_GET_COMMNETS, obj, time);
    }
    public static Object updateStreamId(Context context, int id)
            throws JSONException {
        if (User.user == null)
            return context.getString(R.string.error_login_request);
        JSONObject obj = new JSONObject();
        obj.put("StreamId", id);
        return sendPacket(context, COMMAND_UPDATE_STREAM, obj, null);
    }

    /**
     * fromUser must be non-null, because its id is read without a check.
     */
    public static Object updateWatchedState(Context context, User fromUser) {

        if (User.user == null)
            return context.getString(R.string.error_login_request);
        try {
            JSONObject _jsonData = new JSONObject();
            _jsonData.put("FromUserId", fromUser.getUserId());
            return sendPacket(context, COMMAND_READ_ALL_MSG, _jsonData, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "JSON_EXCEPTION";
    }

    /**
     * time sets the envelope Time, while message.getTime() travels separately inside Data.
     */
    public static Object updateMessageState(Context context, Message message,
                                            String time) {
        if (User.user == null)
            return context.getString(R.string.error_login_request);
        try {
            JSONObject _jsonData = new JSONObject();
            _jsonData.put("FromUserId", message.getFrom().getUserId());
            _jsonData.put("MessageId", message.getChatId());
            _jsonData.put("State", message.getState());
            _jsonData.put("Tag", message.getTag());
            _jsonData.put("Time", message.getTime());
            return sendPacket(context, COMMAND_UPDATE_MESSAGE_STATE, _jsonData,
                    time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "JSON_EXCEPTION";
    }

    public static Object sendMessage(Context context, Message message,
                                     String time) {
        if (User.user == null)
            return context.getString(R.string.error_login_request);
        // Sending to oneself is refused with a plain message; the check depends on User.equals.
        if (User.user.equals(message.getTo()))
            return "Could not send message to "+ User.user.getNickName();
        try {
            JSONObject _jsonData = new JSONObject();
            _jsonData.put("Message", message.getMessage());
            _jsonData.put("Tag", message.getTag());
            _jsonData.put("ToUserId", message.getTo().getUserId());
            return sendPacket(context, COMMAND_SEND_MESSAGE, _jsonData, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "JSON_EXCEPTION";
    }
    /**
     * The chat's time tag becomes the envelope Time, so a null tag falls back to Tools.getNow().
     */
    public static Object sendMessageBroadcast(Context context, Chat message)
            throws JSONException {
        if (User.user == null)
            return context.getString(R.string.error_login_request);
        JSONObject obj = new JSONObject();
        obj.put("StreamId", message.getStreamId());
        obj.put("Owner", message.getOwner());
        obj.put("Message", message.getMessage());
        return sendPacket(context, COMMAND_COMMENT_STREAM, obj,
                message.getTimeTag());
    }
    /**
     * Wraps obj in the common envelope. Example: called with "PING", null, null while user 5 is
     * logged in, it sends Command PING, Time from Tools.getNow(), User {UserId 5, Token}, and Data
     * "". With no user, User is an empty string. It always returns null, so no server reply comes
     * back through it.
     */
    public static Object sendPacket(Context context, String commandCode,
                                    Object obj, String time) throws JSONException {
        // With no client, nothing is built or sent.
        if (client != null) {
            JSONObject _json = new JSONObject();
            _json.put("Command", commandCode);
            _json.put("Time", time == null ? Tools.getNow() : time);
            if (User.user != null) {
                JSONObject _jsonUser = new JSONObject();
                _jsonUser.put("UserId", User.user.getUserId());
                _jsonUser.put("Token", User.user.getToken());
                _json.put("User", _jsonUser);
            } else {
                _json.put("User", "");
            }
            if (obj == null)
                _json.put("Data", "");
            else
                _json.put("Data", obj);
            sendPacket(_json);
        }
        return null;
    }

    /**
     * Adds ServerVersion to the caller's object before serializing it, so the passed JSONObject is
     * changed.
     */
    public static void sendPacket(JSONObject _json) throws JSONException {
        WebSocketClient client = WebSocketServer.client;
        if (client == null) {
            Log.d("Client doesn't connect yet");
            return;
        }
        if (_json != null) {
            _json.put("ServerVersion", 2.0);
            // only the command is logged, the packet may carry the user token
            Log.i("Send Packet :" + _json.optString("Command"));
            client.send(_json.toString());
        }
    }

    @Override
    public void onConnect() {
        Log.i("Connected");
        try {
            if (User.user != null) {
                // try to relogin
                loginWebsocket(activity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String message) {
        Log.i("Receiver Packet: " + message);
        try {
            JSONObject obj = new JSONObject(message);
            if (obj.has("Command")) {
                String commandID = obj.getString("Command");
                if (commandID.equals(COMMAND_PING)) {
                    // PING is answered at once with a PING of our own and never reaches delegate.
                    sendPacket(activity, COMMAND_PING, null, null);
                } else {
                    JSONObject data = null;
                    // LOGIN packets always get null data, and a Data value that is not a JSON
                    // object also leaves data null instead of dropping the packet.
                    if (!commandID.equals(COMMAND_LOGIN) && obj.has("Data")) {
                        try {
                            data = obj.getJSONObject("Data");
                        } catch (JSONException e) {
                        }
                    }

                    final Packet packet = new Packet();
                    packet.setCommandId(commandID);
                    packet.setData(data);
                    if (obj.has("Time"))
                        packet.setTime(obj.getString("Time"));

                    // The delegate call is posted to the UI thread, and any JSONException it
                    // throws is logged there.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (delegate != null)
                                    delegate.handlePacket(packet);
                            } catch (JSONException e) {
                                Log.e("Get Packet: Json Exception");
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } else {
                Log.e("Get Packet: Command not found");
            }
        } catch (JSONException e) {
            Log.e("Get Packet: Json Exception");
            e.printStackTrace();
        }

    }

    @Override
    public void onMessage(byte[] data) {

    }

    @Override
    public void onDisconnect(int code, String reason) {
        Log.e("ServerManager: Disconnect to server with code " + code
                + " and Reason " + reason);
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    @Override
    public void onError(Exception error) {
        Log.e("ServerManager: Exception " + error.getMessage());
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

}
