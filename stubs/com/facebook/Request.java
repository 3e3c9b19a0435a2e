/*
 * Stand-in for the Facebook SDK's Request (Graph API "me" request), a service no one can reach
 * from here: it answers on the main thread with the user of the stand-in Session, or with no
 * user once that session is closed.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = null;
				if (session != null && session.isOpened()) {
					final JSONObject json = new JSONObject();
					try {
						json.put("id", session.userId);
						json.put("name", session.userName);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					user = new GraphUser() {
						@Override
						public JSONObject getInnerJSONObject() {
							return json;
						}
					};
				}
				if (callback != null) {
					callback.onCompleted(user, new Response(user));
				}
			}
		});
	}
}
