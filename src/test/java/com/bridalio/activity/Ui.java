package com.bridalio.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.function.Predicate;
import org.robolectric.shadows.ShadowDialog;

/** What a user's finger does in these tests: finds a shown view and presses it. */
class Ui {

	/** The first view under root, shown within it, that the test accepts; null when none. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (type.isInstance(root) && test.test((T) root))
			return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	static TextView text(View root, String text) {
		return find(root, TextView.class, v -> text.equals(v.getText().toString()));
	}

	/** Presses the text's view, or the clickable row holding it. */
	static void click(View root, String label) {
		View v = text(root, label);
		assertNotNull(label, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
	}

	/** The latest shown dialog still open (that is an AlertDialog, when alert), as a view. */
	static View dialog() {
		Dialog d = open(false);
		return d != null ? d.getWindow().getDecorView() : null;
	}

	/** Whether an open dialog shows the text. */
	static boolean shows(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && text(d.getWindow().getDecorView(), text) != null)
				return true;
		return false;
	}

	static Dialog open(boolean alert) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && (!alert || shown.get(i) instanceof android.app.AlertDialog))
				return shown.get(i);
		return null;
	}

	/** Presses the latest open alert dialog's button (AlertDialog.BUTTON_POSITIVE ...). */
	static void press(int button) {
		((android.app.AlertDialog) open(true)).getButton(button).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The shown list under root. */
	static ListView list(View root) {
		return find(root, ListView.class, v -> true);
	}

	/** The row of the list's item that the test accepts, as the list draws it; null when none. */
	static View row(ListView list, Predicate<Object> test) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) != null && test.test(adapter.getItem(i)))
				return adapter.getView(i, null, list);
		return null;
	}

	/** No one logged in, no lists of streams kept from an earlier test. */
	static void guest() {
		com.bridalio.data.User.user = null;
		com.bridalio.data.Channel.userChannels = com.bridalio.data.Channel.favChannels = null;
		com.bridalio.data.Channel.recentChannels = com.bridalio.data.Channel.localChannels = null;
		com.bridalio.data.Channel.currentChannel = null;
		com.bridalio.data.Playlist.localPlaylists = null;
	}

	static android.content.SharedPreferences prefs() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
	}

	/** A new e-mail account on the server, made as the register screen makes it; returns its e-mail. */
	static String account(String nickname, String password) {
		String email = nickname + java.util.UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
		org.junit.Assert.assertEquals("Success", com.bridalio.controller.ServerManager.registerMDC(
				org.robolectric.RuntimeEnvironment.getApplication(), nickname, email, password));
		return email;
	}

	/** A new account saved on this device, so that the app logs in with it when it starts. */
	static String savedAccount(String nickname) {
		String email = account(nickname, "pw");
		prefs().edit().putString("1", email).putString("2", "pw").putInt("3", 0).commit();
		return email;
	}

	static Predicate<Object> named(String name) {
		return o -> o instanceof com.bridalio.data.Channel && name.equals(((com.bridalio.data.Channel) o).getName())
				|| o instanceof com.bridalio.data.Playlist && name.equals(((com.bridalio.data.Playlist) o).getName());
	}
}
