package com.bridalio.Interface;

/**
 * Callbacks of com.bridalio.data.User.
 */
public interface IUser {

	/**
	 * Result of the automatic login: the User logged in, or an error text.
	 */
	public interface setOnLoginAutoResult {
		void onLoginAutoResult(Object param);
	}
}
