/*
 * Drives remote playback on a cast device through the media router's control intents, keeping all
 * state in static fields. init() must run first with the activity; it builds the route selector,
 * the router callback, the status receivers and their pending intents. Route discovery fills
 * routeInfos and shows or hides the route button. Selecting a route schedules a start-session
 * request, and its result stores the session ID. Session status broadcasts for that ID mark the
 * session active and trigger a status sync, and media status results update playerState. Both
 * paths end in updateInterface, which pushes the route, state and channel to the delegates.
 */
package com.bridalio.chromecast;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemMetadata;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaSessionStatus;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.player.R;
import com.bridalio.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChromecastManager {


    private static final int REFRESH_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(1);

    /**
     * Actions for the broadcasts the route provider sends back through the pending intents built
     * in init(). The same strings build the receivers' filters, so both sides match.
     */
    private static final String ACTION_RECEIVE_MEDIA_STATUS_UPDATE = "com.synerex.livemedia.chromecast.RECEIVE_MEDIA_STATUS_UPDATE";
    private static final String ACTION_RECEIVE_SESSION_STATUS_UPDATE = "com.synerex.livemedia.chromecast.RECEIVE_SESSION_STATUS_UPDATE";

    // Chromecast
    public static final String APPLICATION_ID = "YOUR_CAST_APP_ID";
    /**
     * Codes for playerState and ChromecastData's state; processMediaStatusBundle maps the router's
     * playback states onto them.
     */
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_PLAYING = 1;
    public static final int PLAYER_STATE_PAUSED = 2;
    public static final int PLAYER_STATE_BUFFERING = 3;

    /**
     * Last playback state reported by a media status update; clearStreamState resets it to NONE.
     */
    public static int playerState = PLAYER_STATE_NONE;

    private static IntentFilter mSessionStatusBroadcastIntentFilter;        // session status update filter
    private static PendingIntent mSessionStatusUpdateIntent;                // session status update a pending intent
    private static BroadcastReceiver mSessionStatusBroadcastReceiver;       // session status update a broadcast receiver

    private static IntentFilter mMediaStatusBroadcastIntentFilter;          // media status update filter
    private static PendingIntent mMediaStatusUpdateIntent;                  // media status update a pending intent
    private static BroadcastReceiver mMediaStatusBroadcastReceiver;         // media status update a broadcast receiver

    /**
     * Shared result handler for play and sync requests; it sends their result bundles to
     * processMediaStatusBundle.
     */
    private static ResultBundleHandler mMediaResultHandler;                 // Result handler

    protected static Handler mHandler;
    private static Runnable mRefreshRunnable;

    /**
     * Set from the start-session result. It becomes null when the session ends, is invalidated or
     * the route is unselected, and status updates for any other ID are dropped.
     */
    private static String mSessionId;
    /**
     * True only after a status update reports this session ACTIVE; playChannel does nothing until
     * then.
     */
    private static boolean mSessionActive;
    /**
     * ID of the last item reported playing, paused or buffering; updateInterface clears the
     * channel while it is null.
     */
    private static String mCurrentItemId;

    public static MediaRouteButton mediaRouteButton;
    public static IChromecast.IChromecastView viewDelegate;
    public static IChromecast.IChromecastStatus statusDelegate;
    public static MediaRouteSelector mediaRouteSelector;
    public static MediaRouter.Callback mediaRouterCallback;
    public static MediaRouter mediaRouter;

    /**
     * Routes found by the router callback; whether it is empty decides if the route button shows.
     * Adds and removes lock on the list itself.
     */
    public static ArrayList<MediaRouter.RouteInfo> routeInfos;

    public static MediaRouter.RouteInfo currentRoute;
    public static ChromecastData chromecastData;

    public static MainActivity activity;

    /**
     * Runs the delayed session start; it is bound to the looper of the thread where the class is
     * first loaded.
     */
    public static Handler handler = new Handler();

    /**
     * Position snapshot from the last media status: the position at the given timestamp, and
     * whether it is moving.
     */
    private static long mStreamPositionTimestamp;
    private static long mLastKnownStreamPosition;
    private static boolean mStreamAdvancing;
    private static long mStreamDuration;

    private static String mLastRouteId;

    protected static final void cancelRefreshTimer() {
        // Remove any existing refresh event-timers from the queue
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    private static void clearCurrentMediaItem() {
    }

    /**
     * Resets the position snapshot and playerState and empties chromecastData, so the previous
     * device's state is not carried into a new route. Needs init() to have created chromecastData.
     */
    public static void clearStreamState() {
        mStreamAdvancing = false;
        mStreamPositionTimestamp = 0;
        mLastKnownStreamPosition = 0;
        playerState = PLAYER_STATE_NONE;
        chromecastData.clear();
    }

    /**
     * Empties the known routes and registers the callback with active scanning, so the router
     * reports devices again through onRouteAdded.
     */
    public static void discoverChromecastDevice() {
        if (routeInfos == null) {
            routeInfos = new ArrayList<>();
        }

        routeInfos.clear();

        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    /**
     * Must run before any other method, because the others read the activity, chromecastData,
     * router and handlers stored here. Router, selector and callback are kept across repeat calls;
     * receivers, intents and handlers are rebuilt each time.
     */
    public static void init(MainActivity _activity) {
        activity = _activity;
        // The activity also receives session start and end notices from updateInterface.
        setStatusDelegate(_activity);
        if (routeInfos == null) {
            routeInfos = new ArrayList<>();
        }

        routeInfos.clear();

        // A fresh holder on each call drops anything held from an earlier run.
        chromecastData = new ChromecastData();

        if (mediaRouter == null) {
            mediaRouter = MediaRouter.getInstance(_activity);
        }

        if (mediaRouteSelector == null) {
            // Matches only routes that can run remote playback for APPLICATION_ID.
            mediaRouteSelector = new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForRemotePlayback(APPLICATION_ID))
                    .build();
        }

        if (mediaRouterCallback == null) {
            mediaRouterCallback = new MyMediaRouterCallback();
        }


        mSessionStatusBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("Got a session status broadcast intent from the MRP: " + intent);
                processSessionStatusBundle(intent.getExtras());
            }
        };

        mSessionStatusBroadcastIntentFilter = new IntentFilter(ACTION_RECEIVE_SESSION_STATUS_UPDATE);

        Intent statusIntent = new Intent(ACTION_RECEIVE_SESSION_STATUS_UPDATE);
        statusIntent.setComponent(_activity.getCallingActivity());

        // Both pending intents use request code 0 but stay distinct because their actions differ;
        // FLAG_UPDATE_CURRENT makes a repeat init() update them rather than add new ones.
        mSessionStatusUpdateIntent = PendingIntent.getBroadcast(_activity, 0, statusIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mMediaStatusBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("Got a media status broadcast intent from the MRP: " + intent);
                processMediaStatusBundle(intent.getExtras());
            }
        };

        mMediaStatusBroadcastIntentFilter = new IntentFilter(ACTION_RECEIVE_MEDIA_STATUS_UPDATE);

        Intent mediaStatusIntent = new Intent(ACTION_RECEIVE_MEDIA_STATUS_UPDATE);
        mediaStatusIntent.setComponent(_activity.getCallingActivity());

        mMediaStatusUpdateIntent = PendingIntent.getBroadcast(_activity, 0, mediaStatusIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mMediaResultHandler = new ResultBundleHandler() {
            @Override
            public void handleResult(Bundle bundle) {
                processMediaStatusBundle(bundle);
            }
        };

        mHandler = new Handler();

        // Each run calls onRefreshEvent and then startRefreshTimer again; cancelRefreshTimer
        // removes it from mHandler's queue.
        mRefreshRunnable = new Runnable() {
            public void run() {
                onRefreshEvent();

                // Repeat this runnable again according to refresh-interval
                startRefreshTimer();
            }
        };
    }

    /**
     * True only between an ACTIVE session status and the end of the session, its invalidation or
     * route unselection.
     */
    public static boolean isAlive() {
        return mSessionActive;
    }

    /**
     * Stops scanning and status broadcasts while paused. Pair it with onResume, since
     * unregistering a receiver that is not registered throws.
     */
    public static void onPause() {
        if (mediaRouter != null) {
            mediaRouter.removeCallback(mediaRouterCallback);
        }

        cancelRefreshTimer();

        activity.unregisterReceiver(mSessionStatusBroadcastReceiver);
        activity.unregisterReceiver(mMediaStatusBroadcastReceiver);
    }

    protected static void onRefreshEvent() {
        Log.i("onRefreshEvent");
    }

    /**
     * Registers both status receivers, then asks for the session status so the interface catches
     * up on changes made while paused. The request is sent only when a session ID is held.
     */
    public static void onResume() {
        startRefreshTimer();
        // register broadcast receivers for updates from the MRP
        activity.registerReceiver(mSessionStatusBroadcastReceiver, mSessionStatusBroadcastIntentFilter);
        activity.registerReceiver(mMediaStatusBroadcastReceiver, mMediaStatusBroadcastIntentFilter);

        requestSessionStatus();
    }

    /**
     * Builds a buffered movie item from the channel's local HTTP URL and MIME type and casts it,
     * but only while the session is active. The metadata has no title, so the play request carries
     * none.
     */
    public static void playChannel(Channel channel) {
        if (isAlive()) {
            Log.i("play on chromecast with channel=" + channel);

            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

            MediaInfo mediaInfo = new MediaInfo.Builder(channel.getLocalHttpUrl())
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType(channel.getMime())
                    .setMetadata(mediaMetadata)
                    .build();

            playMedia(mediaInfo);
        }
    }

    /**
     * Sends ACTION_PLAY for the item to the current route within the held session, with a receiver
     * for item status updates. The result bundle goes to processMediaStatusBundle, and a null
     * mediaInfo sends nothing.
     */
    public static void playMedia(MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            // figure out the title of the media and log it
            MediaMetadata meta = mediaInfo.getMetadata();
            Log.i("Casting " + meta.getString(MediaMetadata.KEY_TITLE) + " (" + mediaInfo.getContentType() + ")");

            // intent to invoke a receiver method on the MRP App
            Intent intent = new Intent(MediaControlIntent.ACTION_PLAY);
            intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            intent.setDataAndType(Uri.parse(mediaInfo.getContentId()), mediaInfo.getContentType());
            // Session ID from the start-session result; the item is played in that session.
            intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
            intent.putExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER, mMediaStatusUpdateIntent);

            // build the metadata bundle
            Bundle bundle = new Bundle();
            String title = meta.getString(MediaMetadata.KEY_TITLE);
            if (!TextUtils.isEmpty(title)) {
                bundle.putString(MediaItemMetadata.KEY_TITLE, title);
            }
            List<WebImage> imageList = meta.getImages();

            // use studio name if no artist name
            String artist = meta.getString(MediaMetadata.KEY_ARTIST);
            // Example: metadata with a studio and no artist sends the studio as KEY_ARTIST. An
            // empty artist string is not replaced and is then left out.
            if (artist == null) {
                artist = meta.getString(MediaMetadata.KEY_STUDIO);

            }
            if (!TextUtils.isEmpty(artist)) {
                bundle.putString(MediaItemMetadata.KEY_ARTIST, artist);
            }

            // pass in the first image
            if (imageList != null && !imageList.isEmpty()) {
                Uri imgUri = imageList.get(0).getUrl();
                if (imgUri != null) {
                    bundle.putString(MediaItemMetadata.KEY_ARTWORK_URI, imgUri.toString());
                }
            }

            intent.putExtra(MediaControlIntent.EXTRA_ITEM_METADATA, bundle);
            sendIntentToRoute(intent, mMediaResultHandler);
        }
    }

    /**
     * Handles a play or sync result, or a media status broadcast, and turns it into playerState,
     * the current item ID and the position snapshot, then refreshes the interface.
     */
    private static void processMediaStatusBundle(Bundle bundle) {
        Log.i("processMediaStatusBundle()");

        final String itemId = bundle.getString(MediaControlIntent.EXTRA_ITEM_ID);
        Log.i("itemId = " + itemId);

        // only handle updates that carry an item id and a MediaItemStatus packed inside EXTRA_ITEM_STATUS
        if (itemId == null || !bundle.containsKey(MediaControlIntent.EXTRA_ITEM_STATUS)) {
            return;
        }
        // The status arrives as a nested Bundle that MediaItemStatus rebuilds.
        MediaItemStatus mediaStatus = MediaItemStatus.fromBundle((Bundle) bundle.getParcelable(MediaControlIntent.EXTRA_ITEM_STATUS));

        int playbackState = mediaStatus.getPlaybackState();
        Log.i("playbackState=" + playbackState);

        switch (playbackState) {
            case MediaItemStatus.PLAYBACK_STATE_PLAYING:
            case MediaItemStatus.PLAYBACK_STATE_PAUSED:
            case MediaItemStatus.PLAYBACK_STATE_BUFFERING:
                // Note: even though the remote playback item has just been added, it already has
                // metadata like duration, current playback position...etc.
                // so we will populate the media metadata info here as soon as we receive an update for it
                playerState = PLAYER_STATE_NONE;
                if (playbackState == MediaItemStatus.PLAYBACK_STATE_PLAYING) {
                    playerState = PLAYER_STATE_PLAYING;
                } else if (playbackState == MediaItemStatus.PLAYBACK_STATE_PAUSED) {
                    playerState = PLAYER_STATE_PAUSED;
                } else if (playbackState == MediaItemStatus.PLAYBACK_STATE_BUFFERING) {
                    playerState = PLAYER_STATE_BUFFERING;
                }

                // Set before updateInterface so the channel is kept rather than cleared.
                mCurrentItemId = itemId;

                updateInterface();

                // remember the stream position
                mStreamDuration = mediaStatus.getContentDuration();
                mLastKnownStreamPosition = mediaStatus.getContentPosition();
                mStreamPositionTimestamp = mediaStatus.getTimestamp();
                Log.d("stream position now: " + mLastKnownStreamPosition);
                // Only a playing stream counts as advancing; a paused or buffering position stays
                // at the last reported value.
                mStreamAdvancing = (playbackState == MediaItemStatus.PLAYBACK_STATE_PLAYING);
                if (mStreamAdvancing) {
                }
                break;
            // Terminal item states log an error and call clearCurrentMediaItem; playerState and
            // the session fields stay as they are.
            case MediaItemStatus.PLAYBACK_STATE_FINISHED:
            case MediaItemStatus.PLAYBACK_STATE_CANCELED:
            case MediaItemStatus.PLAYBACK_STATE_INVALIDATED:
            case MediaItemStatus.PLAYBACK_STATE_ERROR:
                Log.e("ERROR LOAD MEDIA");
                clearCurrentMediaItem();
                break;
            default:
                Log.i("Unexpected playback state: " + playbackState);
                break;
        }

        // HTTP status and headers, when the provider sends them, are only logged.
        Bundle extra = mediaStatus.getExtras();
        if (extra != null) {
            if (extra.containsKey(MediaItemStatus.EXTRA_HTTP_STATUS_CODE)) {
                Log.i("HTTP status: " + extra.getInt(MediaItemStatus.EXTRA_HTTP_STATUS_CODE));
            }
            if (extra.containsKey(MediaItemStatus.EXTRA_HTTP_RESPONSE_HEADERS)) {
                Log.i("HTTP headers: " + extra.getBundle(MediaItemStatus.EXTRA_HTTP_RESPONSE_HEADERS));
            }
        }
    }

    /**
     * Applies a session status broadcast to the held session. ACTIVE marks it live and requests a
     * status sync; ENDED or INVALIDATED drops the ID and the active flag.
     */
    private static void processSessionStatusBundle(Bundle bundle) {
        Log.i("processSessionStatusBundle()");

        final String sessionId = bundle.getString(MediaControlIntent.EXTRA_SESSION_ID);
        final MediaSessionStatus sessionStatus = MediaSessionStatus.fromBundle(
                bundle.getBundle(MediaControlIntent.EXTRA_SESSION_STATUS));
        final int sessionState = sessionStatus.getSessionState();

        Log.i("got a session status update for session " + sessionId + ", state = " + sessionState + ", mSessionId=" + mSessionId);

        if (mSessionId == null) {
            // if we have no current session ID, it presumably means we are ending (or have ended),
            // so ignore any session status update intent
            return;
        }

        // Example: holding session A and receiving an update for B logs an error and changes
        // nothing.
        if (!mSessionId.equals(sessionId)) {
            Log.e("Received status for unknown session: " + sessionId);
            return;
        }

        switch (sessionState) {
            case MediaSessionStatus.SESSION_STATE_ACTIVE:
                Log.i("session " + sessionId + " is ACTIVE");

                mSessionActive = true;

                // The sync asks the route for the current item status, so playback already running
                // on the device shows up here.
                syncStatus();

                break;
            case MediaSessionStatus.SESSION_STATE_ENDED:
                Log.i("session " + sessionId + " is ENDED");

                mSessionId = null;
                mSessionActive = false;
                clearCurrentMediaItem();
                break;
            case MediaSessionStatus.SESSION_STATE_INVALIDATED:
                Log.i("session " + sessionId + " is INVALIDATED");
                mSessionId = null;
                mSessionActive = false;
                clearCurrentMediaItem();
                break;
            default:
                Log.i("Received unexpected session state: " + sessionState);
                break;
        }

        // Reached for every state of the matching session, including unexpected ones.
        updateInterface();
    }

    /**
     * Does nothing without a session ID. No handler is given, so the result bundle is ignored;
     * session updates reach processSessionStatusBundle only through the session status broadcast.
     */
    private static void requestSessionStatus() {
        if (mSessionId != null) {
            Intent intent = new Intent(MediaControlIntent.ACTION_GET_SESSION_STATUS);
            intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
            sendIntentToRoute(intent, null);
        }
    }

    // Handles the result bundle of a control request sent to the MRP
    private interface ResultBundleHandler {
        void handleResult(Bundle bundle);
    }

    /**
     * Sends a control request to currentRoute, which must be set. Errors open a dialog, and a
     * non-null result bundle goes to the handler when one is given.
     */
    private static void sendIntentToRoute(final Intent intent, ResultBundleHandler handler) {
        String sessionId = intent.getStringExtra(MediaControlIntent.EXTRA_SESSION_ID);

        Log.i("sending intent to route: " + intent + ", session: " + sessionId);

        currentRoute.sendControlRequest(intent, new MediaRouter.ControlRequestCallback() {
            @Override
            public void onError(String error, Bundle data) {
                // A null error message gets a fixed fallback text.
                showErrorDialog(error == null ? "Request to route failed" : error);
            }

            @Override
            public void onResult(Bundle data) {
                Log.i("got onResult for " + intent.getAction() + " with bundle " + data);

                if (data != null) {
                    if (handler != null) {
                        handler.handleResult(data);
                    }
                } else {
                    Log.e("got onResult with a null bundle");
                }
            }
        });
    }

    /**
     * updateInterface clears this channel again while no item is current.
     */
    public static void setChannel(Channel ch) {
        chromecastData.setChannel(ch);
    }

    /**
     * Gives the button the same selector used for discovery, so its chooser lists only matching
     * routes; call it after init().
     */
    public static void setMediaRouteButton(MediaRouteButton button) {
        mediaRouteButton = button;
        mediaRouteButton.setRouteSelector(mediaRouteSelector);
    }

    /**
     * Stream state is cleared first. The session starts 3000 ms later and reads currentRoute at
     * that moment. A route selected within 3 s of another replaces the earlier pending start. A null
     * route still schedules a call, but that call returns early.
     */
    public static void setSelectedRoute(MediaRouter.RouteInfo route) {
        clearStreamState();

        currentRoute = route;

        // Passing null clears everything queued on this handler, not only the previous start.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSession();
            }
        }, 3000);
    }

    public static void setStatusDelegate(IChromecast.IChromecastStatus delegate) {
        statusDelegate = delegate;
    }

    public static void setViewDelegate(IChromecast.IChromecastView delegate) {
        viewDelegate = delegate;
    }

    /**
     * Shows the button only while at least one route is known; does nothing before a button is
     * set.
     */
    public static void setVisibilityMediaRouteButton() {
        if (mediaRouteButton != null) {
            if (routeInfos.isEmpty()) {
                mediaRouteButton.setVisibility(View.GONE);
            } else {
                mediaRouteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a one-button error dialog unless the activity is finishing, so no dialog opens over a
     * closing activity.
     */
    protected static final void showErrorDialog(String message) {
        // Present message to user

        if (!activity.isFinishing()) {
            (new AlertDialog.Builder(activity))
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();
        }
    }

    protected static final void startRefreshTimer() {
    }

    /**
     * Asks currentRoute to launch or relaunch the receiver app, with session status broadcasts
     * going to mSessionStatusUpdateIntent. The result carries the new session ID.
     */
    private static void startSession() {
        Log.i("Start Session");

        if (currentRoute == null) {
            Log.i("current route ==null -> not start session");
            return;
        }

        Intent intent = new Intent(MediaControlIntent.ACTION_START_SESSION);

        intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);

        // Add a session status update receiver intent
        intent.putExtra(MediaControlIntent.EXTRA_SESSION_STATUS_UPDATE_RECEIVER, mSessionStatusUpdateIntent);

        // Add the app ID from the Cast Console to tell the MRP which app to launch on the Chromecast device
        intent.putExtra(CastMediaControlIntent.EXTRA_CAST_APPLICATION_ID, APPLICATION_ID);

        // Ask the MRP to relaunch the receiver app
        intent.putExtra(CastMediaControlIntent.EXTRA_CAST_RELAUNCH_APPLICATION, true);

        // Enable debug logging
        intent.putExtra(CastMediaControlIntent.EXTRA_DEBUG_LOGGING_ENABLED, true);

        // Add the extra handling to stop the app when the session ends
        boolean stopAppOnExit = true;
        intent.putExtra(CastMediaControlIntent.EXTRA_CAST_STOP_APPLICATION_WHEN_SESSION_ENDS, stopAppOnExit);

        sendIntentToRoute(intent, new ResultBundleHandler() {
            @Override
            public void handleResult(Bundle bundle) {
                // Only the ID is stored here; the session counts as active once a status broadcast
                // for this ID reports ACTIVE.
                mSessionId = bundle.getString(MediaControlIntent.EXTRA_SESSION_ID);
                Log.i("Got a session ID of: " + mSessionId);
            }
        });
    }

    public static void stopChromecastDevice() {

    }

    /**
     * Requests the current status for the held session; both the result and later item updates go
     * to processMediaStatusBundle.
     */
    private static void syncStatus() {
        Log.i("Invoking SYNC_STATUS request");

        // intent to sync the current status of remote playback into the app's presentation
        Intent intent = new Intent(CastMediaControlIntent.ACTION_SYNC_STATUS);
        intent.addCategory(CastMediaControlIntent.categoryForRemotePlayback());
        intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
        intent.putExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER, mMediaStatusUpdateIntent);
        sendIntentToRoute(intent, mMediaResultHandler);
    }

    /**
     * Callback for MediaRouter events
     */
    private static class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {
            Log.i("MyMediaRouterCallback onProviderAdded: provider=" + provider.getPackageName());

            super.onProviderAdded(router, provider);
        }

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
            Log.i("MyMediaRouterCallback onProviderChanged: provider=" + provider.getPackageName());

            super.onProviderChanged(router, provider);

        }

        @Override
        public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider) {
            super.onProviderRemoved(router, provider);
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            // Each added route is listed and the button visibility is checked again.
            Log.i("MyMediaRouterCallback onRouteAdded  " + route.getName() + " added");

            // Locks the shared list while it changes.
            synchronized (routeInfos) {
                routeInfos.add(route);
            }

            // update UI here
            setVisibilityMediaRouteButton();

            super.onRouteAdded(router, route);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
            super.onRouteChanged(router, routeInfo);
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRoutePresentationDisplayChanged(router, route);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.i("MyMediaRouterCallback onRouteRemoved  " + route.getName() + " ");

            synchronized (routeInfos) {
                routeInfos.remove(route);
            }

            // update UI
            setVisibilityMediaRouteButton();

            super.onRouteRemoved(router, route);
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.i("MyMediaRouterCallback onRouteSelected: route=" + route);

            // Picking a device in the chooser schedules the delayed session start.
            setSelectedRoute(route);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.i("MyMediaRouterCallback onRouteUnselected: route=" + route);

            // Clears route and stream state and cancels any pending start. The session is then
            // dropped before the interface update, which therefore reports the session as ended.
            setSelectedRoute(null);
            clearCurrentMediaItem();
            mSessionActive = false;
            mSessionId = null;
            updateInterface();

        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteVolumeChanged(router, route);
        }
    }

    /**
     * update UI
     */
    private static void updateInterface(){
        boolean hasRoute = currentRoute != null;
        boolean hasSession = mSessionId != null;
        boolean hasItem = mCurrentItemId != null;

        if (hasSession && hasRoute) {
            chromecastData.setChromecast(currentRoute);
            chromecastData.setState(playerState);

            // Without a current item, the channel is cleared.
            if(!hasItem){
                chromecastData.setChannel(null);
            }
            statusDelegate.onChromecastStartSession();
            viewDelegate.update(chromecastData);

        } else {
            statusDelegate.onChromecastEndSession();
        }
    }
}
