/*
 * A lazily created singleton holds one Volley queue: newRequestQueue builds it on its first call
 * and ignores later calls, and cancelRequest does nothing until that queue exists.
 */
package com.bridalio.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Owns the app's Volley request queue: created once at start, its requests cancelled on exit.
 */
public class VolleyUtils {
	private static VolleyUtils instant;
	private RequestQueue requestQueue;
	
	public static synchronized VolleyUtils sharedInstant(){
		if(instant == null){
			instant = new VolleyUtils();
		}
		return instant;
	}
	
	public void newRequestQueue(Context context){
		if(requestQueue == null){
			requestQueue = Volley.newRequestQueue(context);
		}
	}
	
	public void cancelRequest(){
		if(requestQueue != null){
			// The filter accepts every request, so all pending requests are cancelled whatever
			// their tag.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}
}
