/*
 * Robolectric tests of the right drawer. Its search, filters, channel menu, password-protected
 * channels, playlist and user pages, tabs, likes, ratings and previews are covered. Each test
 * starts from Ui.guest. search types the words and fires the keyboard's search action, then
 * returns the drawer's list. press waits up to 10 s for a named row and clicks it. playing checks
 * both the engine state and the current channel's URL. Some tests first set up data on the stub
 * backend through ServerManager calls, with User.user set only for those calls and cleared before
 * launch.
 */
package com.bridalio.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import com.bridalio.AppTest;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Rating;
import com.bridalio.data.User;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.bridalio.utils.CryptLib;
import com.synerex.livemedia.engine.PlayEngine;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the right drawer's pages and tabs, the channel menu, password-protected channels, previews. */
public class ChannelsTest extends AppTest {

	@Before
	public void guest() {
		// This runs before each test.
		Ui.guest();
	}

	static ListView search(MainActivity main, String words) {
		main.rightMenu.searchEdit.setText(words);
		// Firing IME_ACTION_SEARCH on the field runs the search the same way the keyboard key
		// would.
		main.rightMenu.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return Ui.list(main.rightMenu);
	}

	/** Presses the row of the shown list's item of that name, when it has come. */
	static void press(ListView list, String name) {
		// The name is the assertion message, so a failure says which row never came.
		assertTrue(name, waitFor(() -> Ui.row(list, Ui.named(name)) != null, 10000));
		Ui.row(list, Ui.named(name)).performClick();
	}

	static boolean playing(String url) {
		// Both checks are needed: state 2 alone would also hold for another channel playing.
		return PlayEngine.getEngine().engineState == 2 && url.equals(Channel.currentChannel.getUrl());
	}

	@Test
	public void searchAndPlayAChannel() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		press(search(main, "news"), "City News 24");
		Ui.click(Ui.dialog(), "Play");
		assertTrue(waitFor(() -> playing("http://streams.example/news24/index.m3u8"), 10000));
		assertEquals("City News 24", Channel.currentChannel.getName());

		// Properties show a hidden link up to its first slash, also where that slash ends it
		Channel cam = new Channel(0, "Cam", 0, null, 1, "", "cams.example/", 0, 0, null);
		cam.setShowFullURL(0);
		main.onChannelClickDone(cam, new com.bridalio.menudrawer.Item(7, "Properties", -1));
		assertNotNull(Ui.find(Ui.dialog(), android.widget.TextView.class, v -> v.getText().toString().endsWith("Link :\ncams.example")));
	}

	@Test
	public void backToOnlineSearchesWhatTheSecondFilterShows() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		ListView list = search(main, "studio");
		Spinner where = Ui.find(main.rightMenu, Spinner.class, v -> v.getId() == RightMenuDrawerView.ID_SEARCH_ET_LAYOUT);
		Spinner type = Ui.find(main.rightMenu, Spinner.class, v -> v.getId() == RightMenuDrawerView.ID_CHANNEL_OF_PLAYLIST_SEARCH);
		// Selection 2 of the type filter is "Broadcasts", which lists "Studio Camera".
		type.setSelection(2);
		assertTrue(waitFor(() -> Ui.row(list, Ui.named("Studio Camera")) != null, 10000));
		where.setSelection(1);
		assertTrue(waitFor(() -> Ui.row(list, Ui.named("Studio Camera")) == null, 10000));
		where.setSelection(0);
		assertTrue(waitFor(() -> Ui.row(list, Ui.named("Studio Camera")) != null, 10000));
		assertEquals("Broadcasts", type.getSelectedItem());
	}

	@Test
	public void passwordProtectedChannelPlaysOnlyWithItsPassword() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The owner adds the channel straight on the backend with the password's SHA256, and
		// User.user is cleared afterwards so the app launches without a user.
		User.user = (User) ServerManager.loginMDC(context, Ui.account("owner", "pw"), "pw");
		Object added = ServerManager.addChannel(context, "Locked Den", "", "http://streams.example/den.ts", 0, 0,
				"English", CryptLib.SHA256("open sesame", 256), 1, 0);
		assertTrue(added instanceof Channel);
		User.user = null;

		MainActivity main = Launcher.launch(Launcher.intent(null));
		ListView list = search(main, "locked den");
		press(list, "Locked Den");
		Ui.click(Ui.dialog(), "Play");
		((EditText) Ui.dialog().findViewById(R.id.et_password)).setText("guess");
		Ui.press(BUTTON_POSITIVE);
		assertEquals("Cannot decrypt this url.", Ui.toast());
		assertEquals(0, PlayEngine.getEngine().engineState);

		press(list, "Locked Den");
		Ui.click(Ui.dialog(), "Play");
		((EditText) Ui.dialog().findViewById(R.id.et_password)).setText("open sesame");
		Ui.press(BUTTON_POSITIVE);
		assertTrue(waitFor(() -> playing("http://streams.example/den.ts"), 10000));

		// once opened the link stays open; recording is for the pro version only
		press(list, "Locked Den");
		Ui.click(Ui.dialog(), "Record");
		assertTrue(Ui.shows(main.getString(R.string.txt_confirm_upgrade_pro_version_to_use_features)));
	}

	@Test
	public void playlistAndUserPagesListTheirChannels() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		// Pressing the playlist opens its page, which lists its own channels, such as Science Hour
		// and City News 24, but not Open Sport.
		press(search(main, "daily"), "Daily News");
		ListView page = Ui.list(main.rightMenu);
		assertTrue(waitFor(() -> Ui.row(page, Ui.named("Science Hour")) != null, 10000));
		assertNotNull(Ui.row(page, Ui.named("City News 24")));
		assertNull(Ui.row(page, Ui.named("Open Sport")));

		press(search(main, "sport"), "Open Sport");
		Ui.click(Ui.dialog(), "Streams by Live Media");
		// The page just opened is the right menu's last child.
		View first = main.rightMenu.getChildAt(main.rightMenu.getChildCount() - 1);
		ListView streams = Ui.list(first);
		assertTrue(waitFor(() -> Ui.row(streams, Ui.named("Cartoon Corner")) != null, 10000));
		// a second user page opened from the first takes its place
		press(streams, "Cartoon Corner");
		Ui.click(Ui.dialog(), "Streams by Live Media");
		// Two seconds of device time let the second user page replace the first, which is then no
		// longer in the view tree.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(first.getParent());
	}

	@Test
	public void tabsShowRecentOwnFavouriteAndLocalStreams() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String email = Ui.savedAccount("viewer");
		// The viewer adds a channel and likes channel 2 on the backend, where likeChannel returns
		// null on success, and is then logged out before launch.
		User.user = (User) ServerManager.loginMDC(context, email, "pw");
		ServerManager.addChannel(context, "Viewer Cam", "", "http://cams.example/v.ts", 0, 0, "English", "", 1, 0);
		assertNull(ServerManager.likeChannel(context, 2, true));
		User.user = null;
		// Preference "57" holds the recent channel codes, separated by "|", and the recent tab
		// lists Open Sport first.
		Ui.prefs().edit().putString("57", "SPORT1|NEWS24").commit();
		// PATH_SDCARD is set by setPath, which must run before the path is used.
		Constants.setPath();
		// A file under Movies makes the local tab show a "Movies" folder, whose entry is listed by
		// its name without the extension as "trip".
		File video = new File(Constants.PATH_SDCARD + "/Movies/trip.mp4");
		video.getParentFile().mkdirs();
		video.createNewFile();

		MainActivity main = Launcher.launch(Launcher.intent(null));
		ListView recent = Ui.list(main.rightMenu.getFragment(0).getView());
		assertTrue(waitFor(() -> Ui.row(recent, Ui.named("City News 24")) != null, 10000));
		assertEquals("Open Sport", ((Channel) recent.getAdapter().getItem(0)).getName());

		// Tab 1 lists the viewer's own channel and the channel they liked.
		ListView live = Ui.list(main.rightMenu.getFragment(1).getView());
		assertTrue(waitFor(() -> Ui.row(live, Ui.named("Viewer Cam")) != null, 10000));
		assertNotNull(Ui.row(live, Ui.named("Morning Music")));

		View local = main.rightMenu.getFragment(2).getView();
		assertTrue(waitFor(() -> Ui.row(Ui.list(local), Ui.named("Movies")) != null, 10000));
		Ui.row(Ui.list(local), Ui.named("Movies")).performClick();
		assertNotNull(Ui.row(Ui.list(local), Ui.named("trip")));
	}

	@Test
	public void likeRateAndPreviewAChannel() {
		Ui.savedAccount("fan");
		MainActivity main = Launcher.launch(Launcher.intent(null));
		// savedAccount leaves an account that the app logs in with by itself, so the test waits
		// for User.user.
		assertTrue(waitFor(() -> User.user != null, 10000));
		ListView list = search(main, "morning");
		assertTrue(waitFor(() -> Ui.row(list, Ui.named("Morning Music")) != null, 10000));
		// View 2 in the row is the like control, and after it favChannels holds exactly one
		// channel.
		Ui.row(list, Ui.named("Morning Music")).findViewById(2).performClick();
		assertTrue(waitFor(() -> Channel.favChannels != null && Channel.favChannels.size() == 1, 10000));
		// After the user's channels are loaded again from the server, favChannels still has
		// Morning Music.
		ServerManager.getChannelsByUser(main, User.user.getUserId(), User.user.getToken(), User.user.getUserId(), 0);
		assertEquals("Morning Music", Channel.favChannels.get(0).getName());

		press(list, "Morning Music");
		Ui.click(Ui.dialog(), main.getString(R.string.rate));
		// The rating dialog loads any earlier rating first, and the fields are set only once
		// loading is hidden.
		assertTrue(waitFor(() -> Ui.dialog().findViewById(R.id.pb_loading).getVisibility() == View.GONE, 10000));
		((RatingBar) Ui.dialog().findViewById(R.id.rb_rating_channel)).setRating(4);
		((EditText) Ui.dialog().findViewById(R.id.et_rating_comment)).setText("fine tunes & more");
		Ui.press(BUTTON_POSITIVE);
		assertTrue(waitFor(() -> Ui.text(main.getWindow().getDecorView(), main.getString(R.string.rating_posted)) != null, 10000));
		Rating rating = (Rating) ServerManager.getRating(main, User.user.getUserId(), 2);
		// The rating is stored as a float, and delta 0 requires exactly 4.
		assertEquals(4f, rating.getRating(), 0);
		assertEquals("fine tunes & more", rating.getComment());
		press(list, "Morning Music");
		Ui.click(Ui.dialog(), main.getString(R.string.rate));
		// Reopening "Rate" shows the saved rating and comment, with the keyboard up.
		assertTrue(waitFor(() -> ((RatingBar) Ui.dialog().findViewById(R.id.rb_rating_channel)).getRating() == 4, 10000));
		// the keyboard comes up to go on with the earlier comment
		assertTrue(org.robolectric.Shadows.shadowOf(main.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
		assertEquals("fine tunes & more", ((EditText) Ui.dialog().findViewById(R.id.et_rating_comment)).getText().toString());
		Ui.press(android.content.DialogInterface.BUTTON_NEGATIVE);

		press(list, "Morning Music");
		Ui.click(Ui.dialog(), "Preview this stream");
		Channel fav = Channel.favChannels.get(0);
		// Previewing is done when previewing state reaches 1, and the thumbnail file then exists.
		assertTrue(waitFor(() -> fav.getPreviewingState() == 1, 10000));
		assertTrue(new File(fav.getThumbPath()).exists());
	}
}
