/*
 * Stand-in for android.support.v7.app.MediaRouteButton (mediarouter-v7, which no registry serves):
 * a "Cast" button. A click lists the routes that MediaRouter's stand-in has found for the selector
 * and selects the one picked; while a route is selected it offers to disconnect from it.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the text Cast or Casting and opens a plain AlertDialog, whereas the real MediaRouteButton
 * is a View that draws a route icon and opens the library's chooser or controller dialog.
 */
public class MediaRouteButton extends Button implements View.OnClickListener {
	private MediaRouteSelector selector;

	private final MediaRouter.Callback callback = new MediaRouter.Callback() {
		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			refresh();
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
			refresh();
		}
	};

	public MediaRouteButton(Context context) {
		this(context, null);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Cast");
		setTextSize(10);
		setOnClickListener(this);
	}

	/**
	 * Takes a null selector, after which clicks do nothing; the real method throws
	 * IllegalArgumentException for null.
	 */
	public void setRouteSelector(MediaRouteSelector selector) {
		this.selector = selector;
		MediaRouter router = MediaRouter.getInstance(getContext());
		router.removeCallback(callback);
		router.addCallback(selector, callback, 0);
		refresh();
	}

	private void refresh() {
		boolean connected = MediaRouter.getInstance(getContext()).getSelectedRoute() != null;
		setSelected(connected);
		setText(connected ? "Casting" : "Cast");
	}

	@Override
	public void onClick(View v) {
		if (selector == null) {
			return;
		}
		final MediaRouter router = MediaRouter.getInstance(getContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final MediaRouter.RouteInfo selected = router.getSelectedRoute();
		if (selected != null) {
			builder.setTitle(selected.getName())
					.setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							router.unselect();
						}
					});
		} else {
			final List<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>();
			for (MediaRouter.RouteInfo route : router.getRoutes()) {
				if (route.matchesSelector(selector)) {
					routes.add(route);
				}
			}
			String[] names = new String[routes.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = routes.get(i).getName();
			}
			builder.setTitle("Cast to");
			if (names.length == 0) {
				builder.setMessage("No devices found");
			} else {
				builder.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						router.selectRoute(routes.get(which));
					}
				});
			}
		}
		builder.setNegativeButton("Cancel", null).show();
	}
}
