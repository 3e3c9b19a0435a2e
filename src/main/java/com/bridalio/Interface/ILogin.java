package com.bridalio.Interface;

import android.view.View;

/**
 * Callbacks of the login screen.
 */
public interface ILogin {

	/**
	 * result is the User logged in, an error text, or null for a guest.
	 */
	void onLoginDone(Object result);

	void onLoginExit();

	void onRegisterClickListener(View v, Object item);

	void onFacebookLoginClickListener(View view, Object obj);
}
