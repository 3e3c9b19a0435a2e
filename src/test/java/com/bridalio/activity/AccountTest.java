/*
 * Robolectric tests of the account flows, driven through MainActivity's left menu, login and
 * register layouts against the backend started by AppTest. Each test checks User.user and the
 * stored preferences: "1" is removed at logout, "2" holds the password, "3" the login type (0
 * e-mail, 1 Facebook), "28" the Facebook id. Logins finish asynchronously, so each check waits
 * with waitFor for up to 10 seconds.
 */
package com.bridalio.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.bridalio.AppTest;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import org.junit.Before;
import org.junit.Test;

/** Job 4: register, log in by e-mail or Facebook, automatic login, logout, expired session. */
public class AccountTest extends AppTest {

	@Before
	public void guest() {
		Ui.guest();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static SharedPreferences prefs() {
		return Ui.prefs();
	}

	@Test
	public void registerAndLogOut() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		main.leftMenu.selectItem(1);
		main.loginLayout.findViewById(R.id.login_register_btn).performClick();
		View reg = main.registerLayout;
		// A random part makes a new address on each run, as the backend is shared by all tests.
		String email = "ann" + java.util.UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
		type(reg, R.id.register_nickname, "Ann");
		type(reg, R.id.register_email, email);
		type(reg, R.id.register_password, "s3cret");
		type(reg, R.id.register_retype_password, "s3cret");
		reg.findViewById(R.id.register_btn).performClick();
		assertTrue(waitFor(() -> User.user != null, 10000));
		assertEquals(email, User.user.getEmail());
		assertEquals(0, main.currentIdLayout);
		assertNotNull(Ui.text(main.leftMenu, "Ann"));

		// Menu item 18 asks for confirmation, and the positive button logs out, clearing the user
		// and preference "1".
		main.leftMenu.selectItem(18);
		Ui.press(BUTTON_POSITIVE);
		assertNull(User.user);
		assertFalse(prefs().contains("1"));
		assertNotNull(Ui.text(main.leftMenu, main.getString(R.string.left_menu_guest)));
	}

	@Test
	public void loginByEmailRefusesEmptyFieldsAndWrongPassword() {
		String email = Ui.account("bob", "right");
		MainActivity main = Launcher.launch(Launcher.intent(null));
		main.leftMenu.selectItem(1);
		View login = main.loginLayout;
		type(login, R.id.login_email, email);
		// With the password still empty the click only shows a toast, and no login is tried.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(main.getString(R.string.login_empty_field), Ui.toast());

		type(login, R.id.login_password, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(waitFor(() -> Ui.text(main.getWindow().getDecorView(), "Wrong email or password") != null, 10000));
		assertNull(User.user);

		type(login, R.id.login_password, "right");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(waitFor(() -> User.user != null, 10000));
		assertEquals(email, User.user.getEmail());
		// An e-mail login stores the password under "2" and type 0 under "3".
		assertEquals("right", prefs().getString("2", null));
		assertEquals(0, prefs().getInt("3", -1));
	}

	@Test
	public void facebookLoginRegistersANewUserOnce() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		main.leftMenu.selectItem(1);
		main.loginLayout.findViewById(R.id.login_facebook_btn).performClick();
		assertTrue(waitFor(() -> User.user != null, 10000));
		int id = User.user.getUserId();
		assertEquals(1, User.user.getType());
		assertEquals(1, prefs().getInt("3", -1));
		assertEquals(User.user.getFacebookId(), prefs().getString("28", null));

		main.leftMenu.selectItem(18);
		Ui.press(BUTTON_POSITIVE);
		main.leftMenu.selectItem(1);
		main.loginLayout.findViewById(R.id.login_facebook_btn).performClick();
		assertTrue(waitFor(() -> User.user != null, 10000));
		// The second Facebook login gets the same user id, so the account was registered only
		// once.
		assertEquals(id, User.user.getUserId());
	}

	@Test
	public void automaticLoginAtStartWithTheSavedAccount() {
		String email = Ui.savedAccount("bob");
		Launcher.launch(Launcher.intent(null));
		assertTrue(waitFor(() -> User.user != null, 10000));
		assertEquals(email, User.user.getEmail());

		// Switching the saved type to 1 makes the next start log in automatically by the Facebook
		// path.
		User.user = null;
		prefs().edit().putInt("3", 1).commit();
		Launcher.launch(Launcher.intent(null));
		assertTrue(waitFor(() -> User.user != null, 10000));
		assertEquals(1, User.user.getType());
	}

	@Test
	public void tokenRefusedByTheServerEndsTheSession() {
		String email = Ui.savedAccount("bob");
		MainActivity main = Launcher.launch(Launcher.intent(null));
		assertTrue(waitFor(() -> User.user != null, 10000));
		// An error not about the session leaves the user logged in.
		main.handleErrorFromServer("Channel not found");
		assertNotNull(User.user);

		// With a token the server refuses, a search from the right menu's second page ends the
		// session: the user is cleared, the saved password removed, a dialog shown, and after OK
		// the login layout is current.
		User.user.setToken("stale");
		Ui.find(main.rightMenu, ViewPager.class, v -> true).setCurrentItem(1);
		Ui.find(main.rightMenu.searchEditLayout, ImageView.class, v -> Integer.valueOf(0).equals(v.getTag())).performClick();
		assertTrue(waitFor(() -> User.user == null, 10000));
		assertNotNull(Ui.text(Ui.dialog(), "Session expired. Please login again"));
		assertFalse(prefs().contains("2"));
		Ui.press(BUTTON_POSITIVE);
		assertEquals(1, main.currentIdLayout);
	}
}
