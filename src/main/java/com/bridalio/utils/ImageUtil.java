/*
 * Loads an image into an ImageView with Picasso, using the application context, from a URL or from
 * a local file path as the type constant selects. A null path loads nothing and sets the view to
 * transparent or to the given placeholder instead.
 */
package com.bridalio.utils;

import android.widget.ImageView;

import com.bridalio.activity.MainApplication;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageUtil {
    private static ImageUtil instant;
    public static final int TYPE_FILE = 0;
    public static final int TYPE_NETWORK = 1;

    public static ImageUtil getInstant() {
        if (instant == null) {
            instant = new ImageUtil();
        }
        return instant;
    }

    /**
     * A type other than TYPE_FILE or TYPE_NETWORK loads nothing and leaves the view as it was.
     */
    public void loadImage(String pathOrUrl, ImageView imageView, int type) {
        if (pathOrUrl == null || imageView == null) {
            if (imageView != null)
                imageView.setImageResource(android.R.color.transparent);
            return;
        }

        if (type == TYPE_NETWORK) {
            Picasso.with(MainApplication.getInstant()).load(pathOrUrl).into(imageView);
        } else if (type == TYPE_FILE) {
            Picasso.with(MainApplication.getInstant()).load(new File(pathOrUrl)).into(imageView);

        }
    }

    public void loadImage(String pathOrUrl, ImageView imageView, int type, int placeholderId) {
        if (pathOrUrl == null || imageView == null) {
            if (imageView != null)
                imageView.setImageResource(placeholderId);
            return;
        }

        // Setting the placeholder directly shows it at once, before Picasso's request starts; the
        // placeholder and error calls keep it shown while loading and after a failed load.
        imageView.setImageResource(placeholderId);
        if (type == TYPE_NETWORK) {
            Picasso.with(MainApplication.getInstant()).load(pathOrUrl).placeholder(placeholderId).error(placeholderId).into(imageView);
        } else if (type == TYPE_FILE) {
            Picasso.with(MainApplication.getInstant()).load(new File(pathOrUrl)).placeholder(placeholderId).error(placeholderId).into(imageView);
        }
    }
}
