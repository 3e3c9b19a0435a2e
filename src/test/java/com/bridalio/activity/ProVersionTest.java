package com.bridalio.activity;

import static com.bridalio.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import com.bridalio.AppTest;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import java.util.concurrent.TimeUnit;
import mdc.licensekeyupgrade.ProVersionManager;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the pro version page and its flows for an unpaid user; every licence and purchase check refuses. */
public class ProVersionTest extends AppTest {

	@Before
	public void free() {
		Global.proVersionState = 0;
		User.user = null;
		Global.automaticallyLogin = true;
	}

	/** Opens the left drawer and taps the menu row with this title. */
	static void tapRow(MainActivity main, String title) {
		main.findViewById(R.id.home_left_menu_btn).performClick();
		ListView list = main.leftMenu.lvMenu;
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Item && title.equals(((Item) item).getTitle())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Lets a drawer slide in: it moves as it is drawn. */
	static void settle(MainActivity main) {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		}
	}

	static AlertDialog latestAlert(String message) {
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void promoCodeIsRefusedForAFreeUser() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		tapRow(main, "Pro version");
		settle(main);
		screenshot(main, "pro-version-page");
		assertNotNull(text(main.leftMenu, "Buy a licence key"));
		text(main.leftMenu, "Upgrade with a promo code").performClick();

		AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
		EditText code = (EditText) promo.findViewById(1001);
		code.setText("ABCD-EFGH-IJKL-MNOP-QRST");
		promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		latestAlert("Not paid");
		assertEquals(0, Global.proVersionState);
		assertNull(Tools.getSharedPreferences(main, "27", null));
		assertNotNull(text(main.leftMenu, "Upgrade with a promo code"));
	}

	@Test
	public void everyOtherWayRefusesToo() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		String device = Utils.md5(Utils.getImei_AndroidId(main));

		// promo codes checked before asking: empty, too short
		main.upgradeProVersionByPromoCode("");
		assertEquals("Please enter a code", ShadowToast.getTextOfLatestToast());
		main.upgradeProVersionByPromoCode("ABCD-EFGH");
		assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());

		// licence key: the server refuses any key, and nothing is kept
		tapRow(main, "Pro version");
		text(main.leftMenu, "Enter a licence key").performClick();
		Dialog keyDialog = ShadowDialog.getLatestDialog();
		((EditText) keyDialog.findViewById(R.id.et_key)).setText("AAAA-BBBB-CCCC");
		keyDialog.findViewById(R.id.tv_ok).performClick();
		assertTrue(waitFor(() -> text(main.getWindow().getDecorView(), "Key not valid") != null, 10000));
		assertFalse(ProVersionManager.getInstant().bPro);
		assertNull(ProVersionManager.getInstant().getKey(main));
		assertNull(Tools.getSharedPreferences(main, "27", null));

		// a key kept from before does not pass the local check either
		Tools.setSharedPreferences(main, "27", "bm90IGEga2V5");
		main.checkLocalProVersionKey();
		assertEquals(0, Global.proVersionState);

		// PayPal: the shop page for this device, then the server's answer on return
		text(main.leftMenu, "Upgrade with PayPal").performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertTrue(web.getDataString(), web.getDataString().contains("CustomerName=" + device + "&CustomerType=3"));
		main.onPause();
		main.onResume();
		latestAlert("No licence");

		// pro info: nothing without an order, the server's refusal with one
		int toasts = ShadowToast.shownToastCount();
		text(main.leftMenu, "Pro version info").performClick();
		waitFor(() -> false, 300);
		assertEquals(toasts, ShadowToast.shownToastCount());
		Tools.setSharedPreferences(main, "30", 17);
		main.getProVersionInfo();
		assertTrue(waitFor(() -> "No licence".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(0, Global.proVersionState);
	}

	@Test
	public void upgradePromptFollowsTheVendor() {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		// a vendor with no store of its own: the prompt opens the drawer's pro version page
		Device.deviceVendor = "other";
		try {
			main.runShowUpgrading.run();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
			settle(main);
			assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.LEFT));
			assertTrue(text(main.leftMenu, "Upgrade with a promo code").isShown());
			assertNull(text(main.leftMenu, "Buy a licence key"));

			// Amazon: asked to log in first, then the store's purchase stays unpaid
			Device.deviceVendor = "amazon";
			main.runShowUpgrading.run();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
			AlertDialog login = latestAlert(main.getString(R.string.txt_login_request_to_upgrade));
			login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> false, 500);
			assertEquals(0, Global.proVersionState);
			assertSame(login, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			Device.deviceVendor = "mdc";
		}
		// the shop's vendor: buying a key opens the licence shop
		main.runShowUpgrading.run();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.tv_ok).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("buy_license_key.php"));
	}
}
