/*
 * Stand-in for the Facebook SDK's Session, a sign-in service no one can reach from here. The
 * stand-in sign-in is the device's own account: the active session is open until it is closed,
 * and asking for it again after that signs in anew.
 */
package com.facebook;

import android.os.Build;

public class Session {

	private static Session activeSession;

	private boolean closed;
	final String userId;
	final String userName;

	private Session() {
		// The same device gives the same user id on every sign-in.
		userId = String.valueOf(Math.abs((long) (Build.FINGERPRINT + Build.MODEL).hashCode()));
		userName = "Facebook user " + Build.MODEL;
	}

	public static synchronized Session getActiveSession() {
		if (activeSession == null || activeSession.closed) {
			activeSession = new Session();
		}
		return activeSession;
	}

	public boolean isOpened() {
		return !closed;
	}

	public boolean isClosed() {
		return closed;
	}

	public void closeAndClearTokenInformation() {
		closed = true;
	}
}
