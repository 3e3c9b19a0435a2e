package com.bridalio.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Facebook login and wall posts for an activity. Login goes through the Facebook SDK's active
 * session: when it is open the delegate continues the login, otherwise the user is told it failed.
 * A post opens Facebook's share page for the link in the browser, with the message as quote.
 */
public class FacebookUtils {
	
	/**
	 * A wall post. The share page takes its picture from the linked page, so linkImage is not
	 * sent.
	 */
	public static class FACEBOOK_STATUS {
		String name;
		String message;
		String link;
		
		public FACEBOOK_STATUS(String name, String message, String link, String linkImage){
			this.name = name;
			this.message = message;
			this.link = link;
		}
	}
	
	public interface FacebookDelegate {
		void onLoginFacebookCallback();
	}
	
	private Activity activity;
	private FacebookDelegate delegate;
	
	public FacebookUtils(Activity activity){
		this.activity = activity;
	}
	
	public void setFacebookDelegate(FacebookDelegate delegate){
		this.delegate = delegate;
	}
	
	public void loginFacebook(){
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()){
			// Reported later on the UI thread, as the SDK reports a session: an automatic login
			// starts in onCreate, before onResume sets the delegate.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if(delegate != null)
						delegate.onLoginFacebookCallback();
				}
			});
		}else{
			Toast.show(activity, "Connection to facebook failed", 1);
		}
	}
	
	public void postStatus(FACEBOOK_STATUS status){
		try {
			String quote = status.name == null ? status.message : status.name + ": " + status.message;
			Tools.openWeb(activity, "https://www.facebook.com/sharer/sharer.php?u="
					+ URLEncoder.encode(status.link == null ? "" : status.link, "UTF-8")
					+ "&quote=" + URLEncoder.encode(quote == null ? "" : quote, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
