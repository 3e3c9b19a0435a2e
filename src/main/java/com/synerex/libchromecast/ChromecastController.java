/*
 * Drives remote playback on a Chromecast through the support MediaRouter and its control intents.
 * init registers a status receiver and starts scanning for remote-playback routes. Selecting a
 * route starts a session, and its id and state come back through the reply and later
 * session-status broadcasts. playMedia sends a play request within that session, and item replies
 * and broadcasts are turned into STATE_ values for the delegate. The callbacks share the
 * singleton's route, session and item fields, so each reply first checks that it still belongs to
 * the current route, session or load.
 */
package com.synerex.libchromecast;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemMetadata;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaSessionStatus;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Casts to a Chromecast through the support MediaRouter. The cast button picks a route, a remote
 * playback session is started on it, and playMedia loads one item at a time on the receiver. The
 * delegate hears the item's states and the end of the session.
 */
public class ChromecastController {

	public interface ChromecastControllerDelegate {
		/** The session ended. errorDetail tells why, or is null when the user disconnected. */
		void onChromecastDisconnected(String errorDetail);

		/** One of the STATE_ values. With STATE_CONNECTING, errorDetail is set when the receiver went idle. */
		void onChromecastStateChanged(int state, String errorDetail);
	}

	/**
	 * STATE_CONNECTING also stands for an idle receiver or a failed load, which the delegate tells
	 * apart by errorDetail.
	 */
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_BUFFERING = 4;

	/**
	 * These package-local actions back the two status PendingIntents, and statusReceiver routes on
	 * them.
	 */
	private static final String ACTION_SESSION_STATUS = "com.synerex.libchromecast.SESSION_STATUS";
	private static final String ACTION_ITEM_STATUS = "com.synerex.libchromecast.ITEM_STATUS";

	private static ChromecastController instant;

	private Context context;
	private MediaRouter mediaRouter;
	private MediaRouteSelector mediaRouteSelector;
	private MediaRouter.RouteInfo currentRoute;
	private ChromecastControllerDelegate delegate;
	private PendingIntent sessionStatusIntent;
	private PendingIntent itemStatusIntent;
	private String sessionId;
	private boolean sessionActive;
	private String currentItemId;
	// Counts loads and stops, so the reply to a load that was stopped meanwhile is ignored.
	private int loads;

	public static ChromecastController sharedInstant() {
		if (instant == null) {
			instant = new ChromecastController();
		}
		return instant;
	}

	/** Starts looking for Cast devices. It runs once per application. */
	public void init(Activity activity) {
		Context appContext = activity.getApplicationContext();
		// The same application context means init already ran, and returning here keeps the
		// receiver and router callback from being registered twice.
		if (context == appContext) {
			return;
		}
		context = appContext;
		currentRoute = null;
		clearSession();
		mediaRouter = MediaRouter.getInstance(context);
		mediaRouteSelector = new MediaRouteSelector.Builder()
				.addControlCategory(CastMediaControlIntent.categoryForRemotePlayback())
				.build();

		IntentFilter filter = new IntentFilter(ACTION_SESSION_STATUS);
		filter.addAction(ACTION_ITEM_STATUS);
		if (Build.VERSION.SDK_INT >= 33) {
			// The statuses come from the media route provider, another application.
			context.registerReceiver(statusReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(statusReceiver, filter);
		}
		// The PendingIntents are made only after context is set, because statusIntent reads it.
		sessionStatusIntent = statusIntent(ACTION_SESSION_STATUS);
		itemStatusIntent = statusIntent(ACTION_ITEM_STATUS);

		// Active scanning asks providers to discover routes promptly, and selection changes arrive
		// through routerCallback.
		mediaRouter.addCallback(mediaRouteSelector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
	}

	public void setDelegate(ChromecastControllerDelegate delegate) {
		this.delegate = delegate;
	}

	public void setMediaRouteButton(Activity activity, MediaRouteButton button) {
		// init runs lazily here, so the button gets a non-null selector even if init was never
		// called.
		if (mediaRouteSelector == null) {
			init(activity);
		}
		if (button != null) {
			button.setRouteSelector(mediaRouteSelector);
		}
	}

	/** True while a session is active on the selected Chromecast. */
	public boolean isApplicationConnected() {
		return sessionActive;
	}

	/**
	 * Loads the item on the Chromecast. Returns an error message when it can't be sent, otherwise
	 * null; the item's states then reach the delegate.
	 */
	public String playMedia(MediaItem item) {
		// A selected route is not enough, because the session starts asynchronously and
		// sessionActive is set only once processSessionStatus sees it active.
		if (currentRoute == null || !sessionActive) {
			return "Chromecast is not connected";
		}
		if (item == null || item.getUrl() == null) {
			return "No media to cast";
		}
		Bundle metadata = new Bundle();
		if (item.getTitle() != null) {
			metadata.putString(MediaItemMetadata.KEY_TITLE, item.getTitle());
		}
		// The receiver gets one artist line, which is the subtitle or, when that is null, the
		// studio.
		String artist = item.getSubtitle() != null ? item.getSubtitle() : item.getStudio();
		if (artist != null) {
			metadata.putString(MediaItemMetadata.KEY_ARTIST, artist);
		}
		if (item.getImageUrl() != null) {
			metadata.putString(MediaItemMetadata.KEY_ARTWORK_URI, item.getImageUrl());
		}

		Intent intent = new Intent(MediaControlIntent.ACTION_PLAY);
		intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
		intent.setDataAndType(Uri.parse(item.getUrl()), item.getMimeType());
		intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, sessionId);
		intent.putExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER, itemStatusIntent);
		intent.putExtra(MediaControlIntent.EXTRA_ITEM_METADATA, metadata);

		// Clearing the item id makes late broadcasts for the previous item fail the check in
		// processItemStatus. Example: loads is 3, so this load takes 4, and if stop() runs before
		// the reply, loads becomes 5 and the reply is dropped.
		currentItemId = null;
		final int load = ++loads;
		if (delegate != null) {
			delegate.onChromecastStateChanged(STATE_CONNECTING, null);
		}
		currentRoute.sendControlRequest(intent, new MediaRouter.ControlRequestCallback() {
			@Override
			public void onResult(Bundle data) {
				// Only the newest load may set currentItemId, and the reply's own item status is
				// processed at once.
				if (load == loads) {
					currentItemId = data.getString(MediaControlIntent.EXTRA_ITEM_ID);
					processItemStatus(data);
				}
			}

			@Override
			public void onError(String error, Bundle data) {
				// A failed load is reported as connecting with an error text rather than as a
				// disconnect, since the session itself is still up.
				if (load == loads && delegate != null) {
					delegate.onChromecastStateChanged(STATE_CONNECTING,
							error != null ? error : "Chromecast could not load the media");
				}
			}
		});
		return null;
	}

	/** Stops the item playing on the Chromecast; the session stays. */
	public void stop() {
		// Bumping loads invalidates any pending load reply, so a late success cannot restore
		// currentItemId.
		loads++;
		currentItemId = null;
		// Without a session id no stop request is sent, but the local item state is still cleared.
		if (currentRoute != null && sessionId != null) {
			Intent intent = new Intent(MediaControlIntent.ACTION_STOP);
			intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
			intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, sessionId);
			currentRoute.sendControlRequest(intent, null);
		}
	}

	private PendingIntent statusIntent(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		// Both intents share request code 0 but differ in action, so they stay separate.
		// FLAG_MUTABLE lets the route provider fill in the status extras.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}

	private void clearSession() {
		sessionId = null;
		sessionActive = false;
		currentItemId = null;
	}

	private void startSession() {
		Intent intent = new Intent(MediaControlIntent.ACTION_START_SESSION);
		intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
		intent.putExtra(MediaControlIntent.EXTRA_SESSION_STATUS_UPDATE_RECEIVER, sessionStatusIntent);
		// This asks the Cast provider to stop the receiver application when the session ends.
		intent.putExtra(CastMediaControlIntent.EXTRA_CAST_STOP_APPLICATION_WHEN_SESSION_ENDS, true);
		// The route is captured so that a reply arriving after another route was selected, or
		// after unselection, is ignored.
		final MediaRouter.RouteInfo route = currentRoute;
		route.sendControlRequest(intent, new MediaRouter.ControlRequestCallback() {
			@Override
			public void onResult(Bundle data) {
				if (route == currentRoute) {
					// sessionId is set first because processSessionStatus compares the bundle's id
					// against it.
					sessionId = data.getString(MediaControlIntent.EXTRA_SESSION_ID);
					processSessionStatus(data);
				}
			}

			@Override
			public void onError(String error, Bundle data) {
				if (route == currentRoute && delegate != null) {
					delegate.onChromecastDisconnected(error != null ? error : "Could not connect to Chromecast");
				}
			}
		});
	}

	private void processSessionStatus(Bundle bundle) {
		MediaSessionStatus status = MediaSessionStatus.fromBundle(
				bundle.getBundle(MediaControlIntent.EXTRA_SESSION_STATUS));
		// Updates for an earlier session are ignored.
		if (status == null || sessionId == null
				|| !sessionId.equals(bundle.getString(MediaControlIntent.EXTRA_SESSION_ID))) {
			return;
		}
		// Only ACTIVE sets sessionActive, and states other than ended or invalidated leave the
		// fields unchanged.
		int state = status.getSessionState();
		if (state == MediaSessionStatus.SESSION_STATE_ACTIVE) {
			sessionActive = true;
		} else if (state == MediaSessionStatus.SESSION_STATE_ENDED
				|| state == MediaSessionStatus.SESSION_STATE_INVALIDATED) {
			clearSession();
			if (delegate != null) {
				// A normal end reports null, as the user disconnecting does, while an invalidated
				// session reports an error text.
				delegate.onChromecastDisconnected(
						state == MediaSessionStatus.SESSION_STATE_INVALIDATED ? "Chromecast session was lost" : null);
			}
		}
	}

	/**
	 * The load reply and the item broadcasts both feed this method.
	 */
	private void processItemStatus(Bundle bundle) {
		String itemId = bundle.getString(MediaControlIntent.EXTRA_ITEM_ID);
		MediaItemStatus status = MediaItemStatus.fromBundle(
				bundle.getBundle(MediaControlIntent.EXTRA_ITEM_STATUS));
		// Only the item loaded last is reported.
		if (itemId == null || !itemId.equals(currentItemId) || status == null || delegate == null) {
			return;
		}
		switch (status.getPlaybackState()) {
		case MediaItemStatus.PLAYBACK_STATE_PLAYING:
			delegate.onChromecastStateChanged(STATE_PLAYING, null);
			break;
		case MediaItemStatus.PLAYBACK_STATE_PAUSED:
			delegate.onChromecastStateChanged(STATE_PAUSED, null);
			break;
		case MediaItemStatus.PLAYBACK_STATE_PENDING:
		case MediaItemStatus.PLAYBACK_STATE_BUFFERING:
			delegate.onChromecastStateChanged(STATE_BUFFERING, null);
			break;
		case MediaItemStatus.PLAYBACK_STATE_ERROR:
			// The item id is cleared so that further broadcasts for the failed item are ignored.
			currentItemId = null;
			delegate.onChromecastStateChanged(STATE_CONNECTING, "Chromecast could not play the media");
			break;
		default:
			// Finished, canceled or invalidated: the receiver is idle.
			currentItemId = null;
			delegate.onChromecastStateChanged(STATE_CONNECTING, "Chromecast is idle");
			break;
		}
	}

	private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			// Any previous session is discarded before the new one starts on the selected route.
			currentRoute = route;
			clearSession();
			startSession();
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
			if (route == currentRoute) {
				// A disconnect is reported only if a session id had arrived, so unselecting while
				// the session is still starting stays silent.
				boolean hadSession = sessionId != null;
				currentRoute = null;
				clearSession();
				if (hadSession && delegate != null) {
					delegate.onChromecastDisconnected(null);
				}
			}
		}
	};

	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}
			// The filter admits only the two actions, so anything that is not session status is
			// item status.
			if (ACTION_SESSION_STATUS.equals(intent.getAction())) {
				processSessionStatus(extras);
			} else {
				processItemStatus(extras);
			}
		}
	};
}
