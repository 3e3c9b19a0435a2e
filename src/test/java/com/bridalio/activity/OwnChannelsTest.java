/*
 * Tests a user's own channels through the app's dialogs and popup forms, and checks each change
 * against the server by reading the user's public channels back in order. Helpers find edit fields
 * by hint, turn the server's list into a string and pick list items by name. Each test starts from
 * Ui.guest. Accounts are either registered through the screen or taken from Ui.savedAccount. One
 * test renames and deletes a real file under the app's storage path through the local videos list.
 */
package com.bridalio.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.bridalio.AppTest;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.bridalio.utils.Popup;
import com.synerex.livemedia.engine.PlayEngine;
import java.io.File;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 5 (own channels: add, update, delete, order; local videos rename, delete) and the backend issue's chain. */
public class OwnChannelsTest extends AppTest {

	@Before
	public void guest() {
		Ui.guest();
	}

	static EditText field(View root, String hint) {
		return Ui.find(root, EditText.class, e -> hint.equals(String.valueOf(e.getHint())));
	}

	/** The user's public channels as the server keeps them, in their order. */
	static String serverChannels(Context context, int userId) {
		ArrayList<String> names = new ArrayList<>();
		// Names keep the server's order and join into a string such as [First, Third] for direct
		// comparison.
		for (Object o : (ArrayList<?>) ServerManager.getChannelOfOtherUser(context, userId, 0, 20))
			names.add(((Channel) o).getName());
		return names.toString();
	}

	static Object item(ListView list, String name) {
		// Returns the first item the name test accepts, or null; a caller compares the result by
		// reference to see that the list was rebuilt.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (Ui.named(name).test(list.getAdapter().getItem(i)))
				return list.getAdapter().getItem(i);
		return null;
	}

	@Test
	public void registerLogInAddAChannelFindItAndPlayIt() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		main.leftMenu.selectItem(1);
		main.loginLayout.findViewById(R.id.login_register_btn).performClick();
		field(main.registerLayout, "Nickname").setText("Gardener");
		// A random part keeps the address new on every run.
		field(main.registerLayout, "E-mail").setText("g" + java.util.UUID.randomUUID().toString().substring(0, 8) + "@mail.example");
		field(main.registerLayout, "Password").setText("pw");
		field(main.registerLayout, "Retype password").setText("pw");
		main.registerLayout.findViewById(R.id.register_btn).performClick();
		assertTrue(waitFor(() -> User.user != null, 10000));

		main.leftMenu.selectItem(34);
		((EditText) Ui.dialog().findViewById(com.synerex.mdcdialog.R.id.et_url)).setText("http://streams.example/sport/live.ts");
		Ui.click(Ui.dialog(), "Open");
		// The stream is opened from its URL, and engine state 2 is awaited before the screen's
		// play button is used.
		assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 2, 10000));
		main.homeLayout.screen.findViewById(R.id.screen_play_btn).performClick();
		// Playing an unsaved stream offers to save it; the save form then appears in the custom
		// popup.
		assertTrue(waitFor(() -> Ui.shows(main.getString(R.string.config_save_channel)), 10000));
		Ui.press(BUTTON_POSITIVE);
		View form = Popup.customPopup.popupWindow.getContentView();
		field(form, "Name").setText("Garden Cam");
		Ui.click(form, main.getString(R.string.save));
		assertTrue(waitFor(() -> Channel.userChannels != null && !Channel.userChannels.isEmpty(), 10000));

		// The new channel must be found by a lowercase search and must play the same stream.
		ListView list = ChannelsTest.search(main, "garden");
		ChannelsTest.press(list, "Garden Cam");
		Ui.click(Ui.dialog(), "Play");
		assertTrue(waitFor(() -> ChannelsTest.playing("http://streams.example/sport/live.ts"), 10000));
		assertEquals(Channel.userChannels.get(0).getCode(), Channel.currentChannel.getCode());
	}

	@Test
	public void ownerDeletesMovesAndEditsOwnChannels() {
		Context context = RuntimeEnvironment.getApplication();
		// Three channels are added on the server before launch, then the static user is cleared so
		// the app starts without it.
		User.user = (User) ServerManager.loginMDC(context, Ui.savedAccount("owner"), "pw");
		int id = User.user.getUserId();
		for (String name : new String[] { "First", "Second", "Third" })
			ServerManager.addChannel(context, name, "", "http://cams.example/" + name + ".ts", 0, 0, "English", "", 1, 0);
		User.user = null;
		MainActivity main = Launcher.launch(Launcher.intent(null));
		ListView live = Ui.list(main.rightMenu.getFragment(1).getView());
		ChannelsTest.press(live, "Second");
		Ui.click(Ui.dialog(), "Delete");
		Ui.press(BUTTON_POSITIVE);
		// Delete goes through a confirm dialog; the server's list must drop Second and keep the
		// order of the rest.
		assertTrue(waitFor(() -> serverChannels(main, id).equals("[First, Third]"), 10000));

		// the list as the server keeps it now, then the third one a step up
		Object before = item(live, "Third");
		Ui.find(main.rightMenu, android.support.v4.view.ViewPager.class, v -> true).setCurrentItem(1);
		Ui.find(main.rightMenu.searchEditLayout, android.widget.ImageView.class, v -> Integer.valueOf(0).equals(v.getTag())).performClick();
		// A different object for Third means the list was rebuilt after the image tagged 0 was
		// clicked.
		assertTrue(waitFor(() -> item(live, "Third") != before, 10000));
		ChannelsTest.press(live, "Third");
		Ui.click(Ui.dialog(), "Move up");
		// Move up puts Third above First in the server's order.
		assertTrue(waitFor(() -> serverChannels(main, id).equals("[Third, First]"), 10000));

		ChannelsTest.press(live, "First");
		Ui.click(Ui.dialog(), "Edit");
		View form = Popup.customPopup.popupWindow.getContentView();
		field(form, "Name").setText("First Light");
		Ui.click(form, main.getString(R.string.update));
		assertTrue(waitFor(() -> serverChannels(main, id).equals("[Third, First Light]"), 10000));
	}

	@Test
	public void localVideoIsRenamedAndDeleted() throws Exception {
		// The storage path is set before the file is made under it and before launch.
		Constants.setPath();
		File video = new File(Constants.PATH_SDCARD + "/Movies/trip.mp4");
		video.getParentFile().mkdirs();
		video.createNewFile();
		MainActivity main = Launcher.launch(Launcher.intent(null));
		View local = main.rightMenu.getFragment(2).getView();
		// Opens the Movies folder, then the video, listed by its name without extension.
		ChannelsTest.press(Ui.list(local), "Movies");
		ChannelsTest.press(Ui.list(local), "trip");
		Ui.click(Ui.dialog(), "Rename");
		((EditText) Ui.open(true).findViewById(1)).setText("voyage");
		Ui.press(BUTTON_POSITIVE);
		// Renaming keeps the .mp4 extension and renames the file on disk.
		File renamed = new File(video.getParent(), "voyage.mp4");
		assertTrue(renamed.exists());
		assertFalse(video.exists());

		ChannelsTest.press(Ui.list(local), "voyage");
		Ui.click(Ui.dialog(), "Delete");
		Ui.press(BUTTON_POSITIVE);
		assertFalse(renamed.exists());
		assertNull(Ui.row(Ui.list(local), Ui.named("voyage")));
	}

	@Test
	public void saveFormChecksItsFieldsAndLocksTheLinkWithThePassword() {
		// The saved account lets the app sign in on launch, which is awaited below.
		Ui.savedAccount("saver");
		MainActivity main = Launcher.launch(Launcher.intent(null));
		assertTrue(waitFor(() -> User.user != null, 10000));
		Channel.currentChannel = new Channel();
		Channel.currentChannel.setType(2);
		Channel.currentChannel.setUrl("http://cams.example/porch.ts");
		main.addOrUpdateOneStream(Channel.currentChannel.getUrl());
		View form = Popup.customPopup.popupWindow.getContentView();
		Ui.click(form, main.getString(R.string.save));
		// An empty name is refused with a toast.
		assertEquals(main.getString(R.string.error_empty_name_or_url), Ui.toast());

		field(form, "Name").setText("Porch");
		// Ticking encrypt asks for a password twice; a mismatch is refused.
		form.findViewById(R.id.save_channel_checkbox_encrypt_id).performClick();
		field(form, "Password").setText("gate");
		field(form, "Retype Password").setText("gait");
		Ui.click(form, main.getString(R.string.save));
		assertEquals("Please correct password field", Ui.toast());
		field(form, "Retype Password").setText("gate");
		Ui.click(form, main.getString(R.string.save));
		assertTrue(waitFor(() -> Channel.userChannels != null && !Channel.userChannels.isEmpty(), 10000));

		ArrayList<?> found = (ArrayList<?>) ServerManager.search(main, "porch", 1, 0, 20);
		Channel locked = (Channel) found.get(0);
		// The server marks the channel as encrypted and does not return the plain URL.
		assertEquals(1, locked.getEncryptedURL());
		assertNotEquals("http://cams.example/porch.ts", locked.getUrl());
	}
}
