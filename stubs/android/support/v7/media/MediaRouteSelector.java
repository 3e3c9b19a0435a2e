/*
 * Stand-in for android.support.v7.media.MediaRouteSelector (mediarouter-v7, which no registry
 * serves): the control categories a route must support to be offered.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
	final List<String> controlCategories;

	MediaRouteSelector(List<String> controlCategories) {
		this.controlCategories = controlCategories;
	}

	public static final class Builder {
		private final ArrayList<String> categories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			if (!categories.contains(category)) {
				categories.add(category);
			}
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(categories));
		}
	}
}
