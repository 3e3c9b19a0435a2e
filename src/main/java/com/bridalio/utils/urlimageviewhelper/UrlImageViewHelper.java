package com.bridalio.utils.urlimageviewhelper;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Loads images from URLs into views through Picasso, which keeps the cache.
 */
public class UrlImageViewHelper {
	
	/**
	 * Loads in the background; an empty url clears the view.
	 */
	public static void setUrlDrawable(ImageView imageView, String url){
		Picasso.with(imageView.getContext()).load(url == null || url.length() == 0 ? null : url).into(imageView);
	}
	
	/**
	 * Drops the cached image of url, so views load the new content. A local path ("/...") is
	 * dropped as the file that ImageUtil loads.
	 */
	public static void cleanFile(Context context, String url){
		if(url.startsWith("/"))
			Picasso.with(context).invalidate(new File(url));
		else
			Picasso.with(context).invalidate(url);
	}
}
