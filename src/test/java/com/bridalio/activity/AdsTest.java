/*
 * Robolectric tests of the app's own ads for a free user, covering house ads, the exit dialog and
 * interstitial turns. backendWith merges extra members into the stub backend's seed config and
 * starts that backend, and the app reaches it through the http.proxyPort system property. noAds
 * runs before and after each test, because the ad lists, counters and pro state are static and
 * would otherwise carry over between tests. The first test drives the whole app from launch to
 * exit, and the second calls MDCAdsManager and AdsManager directly.
 */
package com.bridalio.activity;

import static com.bridalio.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import com.bridalio.AppTest;
import com.bridalio.controller.AdsManager;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.data.ServerConfig;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.mdcdialog.MDCAdsManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.BackendServer;

/** Job 13: the app's own ads for a free user: house ads from the backend's push_ads, the exit dialog, interstitial turns. */
public class AdsTest extends AppTest {
	/**
	 * These are bare JSON members with no braces, so every user wraps them in "{...}". They hold
	 * two ad networks and two house ads, which are expected in the order a1 then a2.
	 */
	static final String ADS = "\"ads_type\": [\"alpha\", \"beta\"], \"push_ads\": ["
			+ "{\"id\": \"a1\", \"title\": \"Radio Plus\", \"link\": \"http://market.example/radio\"},"
			+ "{\"id\": \"a2\", \"title\": \"TV Guide\", \"link\": \"http://market.example/tvguide\"}]";

	/** A second backend whose config has these extra members; the app's hosts point at it until the next test. */
	static BackendServer backendWith(String config) throws Exception {
		// The seed path is relative to the working directory that the tests run in.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/stubs/backend/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		// The config is wrapped in braces so it parses as one object, and each member is added to
		// Config, where Gson's add replaces any member with the same name.
		for (Map.Entry<String, JsonElement> member : JsonParser.parseString("{" + config + "}").getAsJsonObject().entrySet())
			seed.getAsJsonObject("Config").add(member.getKey(), member.getValue());
		// The merged seed goes to a temp file, because the server takes its data from the
		// backend.data property instead of from an object.
		Path data = Files.createTempFile("backend", ".json");
		Files.write(data, seed.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("backend.data", data.toString());
		try {
			// The port is read back from httpPort() instead of being assumed from the arguments.
			BackendServer server = BackendServer.start(0, 0);
			// This property is what points the app's HTTP traffic at this server, and nothing here
			// clears it.
			System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
			return server;
		} finally {
			// backend.data is only needed while start() runs, and the finally block clears it even
			// when start throws.
			System.clearProperty("backend.data");
		}
	}

	@Before
	@After
	public void noAds() throws JSONException {
		// Together these steps give the free-user state that the assertions count from: no push
		// ads, an empty house list, only the default network, zeroed request and error maps, and
		// proVersionState 0.
		ServerConfig.pushAds = null;
		MDCAdsManager.shareInstant().setAdsList("[]");
		AdsManager.fromJson(new JSONObject("{\"ads_type\": \"default\"}"));
		AdsManager.adsRequests.clear();
		AdsManager.adsErrors.clear();
		Global.proVersionState = 0;
	}

	static int requests(String network) {
		// A network that was never asked has no map entry, and it counts as 0 instead of failing
		// on unboxing a null.
		Integer n = AdsManager.adsRequests.get(network);
		return n == null ? 0 : n;
	}

	@Test
	public void freeUserSeesHouseAdsThenInterstitials() throws Exception {
		BackendServer server = backendWith(ADS);
		try {
			MainActivity main = Launcher.launch(Launcher.intent(null));
			// waitFor polls for up to 10 s, and the config from backendWith is expected to lead to
			// exactly one request to "beta".
			assertTrue(waitFor(() -> requests("beta") == 1, 10000)); // the first turn after the config

			// A local file of 1024 zero bytes, played as a type 2 channel, gives a stream that can
			// be started and stopped without the network.
			File stream = File.createTempFile("stream", ".ts");
			Files.write(stream.toPath(), new byte[1024]);
			Channel channel = new Channel();
			channel.setName("Local test");
			channel.setType(2);
			channel.setUrl(stream.getPath());
			main.playWithChannel(channel);
			// engineState 2 means playing and 0 means stopped, both here and in the other tests.
			assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 2, 10000));
			main.stopCurrentStream();
			// the stream ended: a house ad
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Radio Plus") != null, 10000));
			Dialog ad = ShadowDialog.getLatestDialog();
			// Tapping the ad's content starts an activity whose data is the ad's link.
			ad.findViewById(R.id.ll_content).performClick();
			assertEquals("http://market.example/radio", shadowOf(main).getNextStartedActivity().getDataString());
			assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 0, 5000));

			// leaving: the exit dialog shows the next house ad
			main.onBackPressed();
			// The back press opens the exit dialog at once, and it carries the second house ad.
			Dialog exit = ShadowDialog.getLatestDialog();
			assertNotNull(text(exit.getWindow().getDecorView(), "TV Guide"));
			exit.findViewById(R.id.tv_exit).performClick();
			assertTrue(main.isFinishing());
			// tv_exit finishes the activity without starting anything else.
			assertNull(shadowOf(main).getNextStartedActivity());

			// no house ad left: the interstitial's turn, the next network
			int alpha = requests("alpha");
			main.playWithChannel(channel);
			assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 2, 10000));
			main.stopCurrentStream();
			// With both house ads used up, the end of this stream turns to an interstitial from
			// "alpha".
			assertTrue(waitFor(() -> requests("alpha") == alpha + 1, 10000));
			assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 0, 5000));
		} finally {
			server.stop();
		}
	}

	@Test
	public void adsListsAndTurns() throws Exception {
		// The application object must exist before the MDCAdsManager singleton is used.
		RuntimeEnvironment.getApplication();
		MDCAdsManager ads = MDCAdsManager.shareInstant();
		ads.setAdsList(new JSONObject("{" + ADS + "}").getJSONArray("push_ads").toString());
		// nextAds hands out ads in list order, and an ad's title comes back through
		// getDescription.
		assertEquals("Radio Plus", ads.nextAds().getDescription());
		// a bad list leaves the one read before
		try {
			// An object where an array is expected throws JSONException, and the list read before
			// stays in place, so the next ad is still a2.
			ads.setAdsList("{\"id\": \"a3\"}");
			fail();
		} catch (JSONException expected) {
		}
		assertEquals("http://market.example/tvguide", ads.nextAds().getLink());
		// Once each ad has been handed out, nextAds returns null.
		assertNull(ads.nextAds());
		// each ad once, also after a new list with the same ids
		ads.setAdsList(new JSONObject("{" + ADS + "}").getJSONArray("push_ads").toString());
		// Ids already shown stay shown, even after the same list is set again.
		assertNull(ads.nextAds());

		// networks from a comma list; each turn asks the next one
		AdsManager.fromJson(new JSONObject("{\"ads_type\": \"alpha, beta\"}"));
		AdsManager.initInterstitial(null);
		AdsManager.showInterstitial(null);
		AdsManager.showInterstitial(null);
		// The condition is never true, so this is a 200 ms wait for the asynchronous requests to
		// land.
		waitFor(() -> false, 200);
		// The init and the two turns make three requests in all, split as 2 to alpha and 1 to
		// beta.
		assertEquals(2, requests("alpha"));
		assertEquals(1, requests("beta"));
		// no ads_type: the networks stay
		AdsManager.fromJson(new JSONObject("{}"));
		// A config without ads_type leaves the two networks in place, and they are stored trimmed.
		assertEquals(2, AdsManager.ADS_TYPE.length);
		assertFalse(AdsManager.ADS_TYPE[1].startsWith(" "));
	}
}
