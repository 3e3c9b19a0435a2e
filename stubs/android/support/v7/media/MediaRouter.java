/*
 * Stand-in for android.support.v7.media.MediaRouter (mediarouter-v7, which no registry serves) and
 * for the Cast device behind it, which can't be had here. The router knows one Cast route, found by
 * an active scan. The route acts as the receiver: it starts and ends sessions, takes a media item
 * (it fetches and shows nothing) and reports the session and item states, first in the request's
 * reply and later through the status PendingIntents given with the request.
 */
package android.support.v7.media;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	private static MediaRouter instance;

	final Context context;
	private final RouteInfo castRoute = new RouteInfo(this, "Chromecast");
	private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
	private final ArrayList<MediaRouteSelector> selectors = new ArrayList<MediaRouteSelector>();
	private boolean discovered;
	private RouteInfo selectedRoute;

	private MediaRouter(Context context) {
		this.context = context;
	}

	/**
	 * Builds a fresh router, losing callbacks and selection, whenever the application context
	 * changes; the real getInstance also insists on the main thread, which this stub does not
	 * check.
	 */
	public static MediaRouter getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new MediaRouter(application);
		}
		return instance;
	}

	static void post(Runnable runnable, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}

	/**
	 * Only the active-scan flag with a matching selector ever marks the route found, 500 ms later
	 * on the main looper; real discovery runs through route providers, and passively too.
	 */
	public void addCallback(MediaRouteSelector selector, final Callback callback, int flags) {
		removeCallback(callback);
		callbacks.add(callback);
		selectors.add(selector);
		if ((flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0 && castRoute.matchesSelector(selector)) {
			// The scan finds the device a moment later.
			post(new Runnable() {
				@Override
				public void run() {
					discovered = true;
					if (callbacks.contains(callback)) {
						callback.onRouteAdded(MediaRouter.this, castRoute);
					}
				}
			}, 500);
		}
	}

	public void removeCallback(Callback callback) {
		int index = callbacks.indexOf(callback);
		if (index >= 0) {
			callbacks.remove(index);
			selectors.remove(index);
		}
	}

	/** The routes found so far. */
	public List<RouteInfo> getRoutes() {
		return discovered ? Collections.singletonList(castRoute) : Collections.<RouteInfo>emptyList();
	}

	/**
	 * Returns null when nothing is selected, whereas the real router always has a selected route,
	 * the default one if no other is chosen.
	 */
	public RouteInfo getSelectedRoute() {
		return selectedRoute;
	}

	public void selectRoute(RouteInfo route) {
		if (route == selectedRoute) {
			return;
		}
		unselect();
		selectedRoute = route;
		for (int i = 0; i < callbacks.size(); i++) {
			if (route.matchesSelector(selectors.get(i))) {
				callbacks.get(i).onRouteSelected(this, route);
			}
		}
	}

	/** Disconnects from the selected route; the device ends its session. */
	public void unselect() {
		RouteInfo route = selectedRoute;
		if (route == null) {
			return;
		}
		selectedRoute = null;
		route.endSession();
		for (int i = 0; i < callbacks.size(); i++) {
			if (route.matchesSelector(selectors.get(i))) {
				callbacks.get(i).onRouteUnselected(this, route);
			}
		}
	}

	/**
	 * This stub only ever calls onRouteAdded, onRouteSelected and onRouteUnselected.
	 */
	public static abstract class Callback {
		public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
		}

		public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
		}

		public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
		}

		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteChanged(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}

		public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
		}

		public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
		}
	}

	public static abstract class ControlRequestCallback {
		public void onResult(Bundle data) {
		}

		public void onError(String error, Bundle data) {
		}
	}

	public static final class ProviderInfo {
		private final String packageName;

		ProviderInfo(String packageName) {
			this.packageName = packageName;
		}

		public String getPackageName() {
			return packageName;
		}
	}

	/** The Cast route and the receiver device it leads to. */
	public static final class RouteInfo {
		private final MediaRouter router;
		private final String name;
		private int counter;
		private String sessionId;
		private PendingIntent sessionReceiver;
		private String itemId;
		private int itemState;
		private long itemStart;
		private PendingIntent itemReceiver;

		RouteInfo(MediaRouter router, String name) {
			this.router = router;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean matchesSelector(MediaRouteSelector selector) {
			for (String category : selector.controlCategories) {
				if (category.equals(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
						|| category.startsWith(CastMediaControlIntent.categoryForRemotePlayback())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Answers on the main looper after the call returns and passes a null error bundle; the
		 * real method forwards the request to the route's provider.
		 */
		public void sendControlRequest(final Intent intent, final ControlRequestCallback callback) {
			post(new Runnable() {
				@Override
				public void run() {
					Bundle result = new Bundle();
					String error = handle(intent, result);
					if (callback != null) {
						if (error != null) {
							callback.onError(error, null);
						} else {
							callback.onResult(result);
						}
					}
				}
			}, 0);
		}

		private String handle(Intent intent, Bundle result) {
			String action = intent.getAction();
			if (MediaControlIntent.ACTION_START_SESSION.equals(action)) {
				endSession();
				sessionId = "session-" + (++counter);
				sessionReceiver = intent.getParcelableExtra(MediaControlIntent.EXTRA_SESSION_STATUS_UPDATE_RECEIVER);
				result.putAll(sessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE));
				send(sessionReceiver, sessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE));
				return null;
			}
			String requestSession = intent.getStringExtra(MediaControlIntent.EXTRA_SESSION_ID);
			if (sessionId == null || (requestSession != null && !requestSession.equals(sessionId))) {
				return "Invalid session";
			}
			if (MediaControlIntent.ACTION_PLAY.equals(action)) {
				if (intent.getData() == null) {
					return "No media to play";
				}
				itemId = "item-" + (++counter);
				itemReceiver = intent.getParcelableExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER);
				itemState = MediaItemStatus.PLAYBACK_STATE_BUFFERING;
				itemStart = SystemClock.elapsedRealtime();
				final String loading = itemId;
				post(new Runnable() {
					@Override
					public void run() {
						if (loading.equals(itemId)) {
							itemState = MediaItemStatus.PLAYBACK_STATE_PLAYING;
							send(itemReceiver, itemStatus());
						}
					}
				}, 1000);
				result.putAll(itemStatus());
			} else if (MediaControlIntent.ACTION_STOP.equals(action)) {
				if (itemId != null) {
					itemState = MediaItemStatus.PLAYBACK_STATE_CANCELED;
					result.putAll(itemStatus());
					send(itemReceiver, itemStatus());
					itemId = null;
				}
			} else if (CastMediaControlIntent.ACTION_SYNC_STATUS.equals(action)) {
				PendingIntent receiver = intent.getParcelableExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER);
				if (receiver != null) {
					itemReceiver = receiver;
				}
				if (itemId != null) {
					result.putAll(itemStatus());
				}
			} else if (MediaControlIntent.ACTION_GET_SESSION_STATUS.equals(action)) {
				result.putAll(sessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE));
			} else if (MediaControlIntent.ACTION_END_SESSION.equals(action)) {
				result.putAll(sessionStatus(MediaSessionStatus.SESSION_STATE_ENDED));
				endSession();
			} else {
				return "Unsupported request " + action;
			}
			return null;
		}

		void endSession() {
			if (sessionId != null) {
				send(sessionReceiver, sessionStatus(MediaSessionStatus.SESSION_STATE_ENDED));
				sessionId = null;
				itemId = null;
			}
		}

		private Bundle sessionStatus(int state) {
			Bundle bundle = new Bundle();
			bundle.putString(MediaControlIntent.EXTRA_SESSION_ID, sessionId);
			bundle.putBundle(MediaControlIntent.EXTRA_SESSION_STATUS,
					MediaSessionStatus.asBundle(state, SystemClock.elapsedRealtime()));
			return bundle;
		}

		private Bundle itemStatus() {
			long now = SystemClock.elapsedRealtime();
			Bundle bundle = new Bundle();
			bundle.putString(MediaControlIntent.EXTRA_SESSION_ID, sessionId);
			bundle.putString(MediaControlIntent.EXTRA_ITEM_ID, itemId);
			bundle.putBundle(MediaControlIntent.EXTRA_ITEM_STATUS,
					MediaItemStatus.asBundle(itemState, now, now - itemStart, -1));
			return bundle;
		}

		private void send(PendingIntent receiver, Bundle extras) {
			if (receiver != null) {
				Intent fillIn = new Intent();
				fillIn.putExtras(extras);
				try {
					receiver.send(router.context, 0, fillIn);
				} catch (PendingIntent.CanceledException e) {
				}
			}
		}
	}
}
