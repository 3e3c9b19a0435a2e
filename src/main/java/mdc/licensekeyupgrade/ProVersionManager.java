/*
 * Upgrades to Pro with a licence key checked by the licence server. The key dialog hands the key
 * to a background thread; checkKey posts it as a form and parses the JSON answer, storing key and
 * order id in private preferences when it is accepted, and the caller's callback then runs on the
 * UI thread. buyLicenseKey only opens the shop page in a browser. bPro holds the outcome of the
 * last check.
 */
package mdc.licensekeyupgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synerex.mdcdialog.MDCDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Upgrade to the Pro version with a licence key. The key the user enters is checked by the
 * licence server; only its answer {"Result":"Success","Key":...,"OrderId":...} sets bPro and
 * stores the key and order id. Any other answer, or no answer, leaves bPro false.
 */
public class ProVersionManager {
	static final String LICENSE_SERVER = "http://edge.streamhost.example/sales/";
	private static final String SHARE_FILE = "license_key_upgrade";
	private static final String SHARE_KEY = "key";
	private static final String SHARE_ORDER_ID = "order_id";

	public interface IProVersionDelegate {
		void onCheckKeyComplete(ProVersionManager pro);
	}

	private static ProVersionManager instant;
	/**
	 * Written only by checkKey: false when it starts, true after an accepted answer.
	 */
	public boolean bPro = false;

	/**
	 * Created on first call and kept for the process.
	 */
	public static ProVersionManager getInstant() {
		if (instant == null) {
			instant = new ProVersionManager();
		}
		return instant;
	}

	/**
	 * Asks for a licence key, has the server check it for this account (sid, accountType), and
	 * tells callback the result on the UI thread.
	 */
	public void showUpgradeKeyDialog(final Activity activity, final String sid,
			final String accountType, final String appVersion, final String appName,
			final IProVersionDelegate callback) {
		View view = View.inflate(activity, R.layout.dialog_upgrade_by_key, null);
		final EditText etKey = (EditText) view.findViewById(R.id.et_key);

		MDCDialog dialog = new MDCDialog(activity, MDCDialog.STYLE_BLUE);
		dialog.setTitle("Upgrade by key");
		dialog.setView(view);
		dialog.setNegativeButton("Cancel", null);
		dialog.setPositiveButton("Upgrade", new MDCDialog.OnMDCDialogClickListener() {
			@Override
			public void onClick(MDCDialog mdcDialog, TextView tvButton) {
				// An empty key stops here, before any network request.
				final String key = etKey.getText().toString().trim();
				if (key.length() == 0) {
					SnackBarUtils.show(activity, "Please enter your licence key");
					return;
				}
				// The network request runs off the UI thread; its result is posted back with
				// runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String error = checkKey(activity, key, sid, accountType,
								appVersion, appName);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (error != null) {
									SnackBarUtils.show(activity, error);
								}
								// Called after a failure as well as after a success; the callback
								// reads bPro to tell them apart.
								if (callback != null) {
									callback.onCheckKeyComplete(ProVersionManager.this);
								}
							}
						});
					}
				}).start();
			}
		});
		dialog.show();
	}

	/** Explains the licence key purchase and opens the licence shop in the browser. */
	public void buyLicenseKey(final Activity activity, final String productType,
			final String appVersion) {
		MDCDialog dialog = new MDCDialog(activity, MDCDialog.STYLE_BLUE);
		dialog.setTitle("Buy a licence key");
		dialog.setMessage("The licence key is sold in our web shop. After the payment, enter it "
				+ "with \"Upgrade by key\".");
		dialog.setNegativeButton("Cancel", null);
		dialog.setPositiveButton("Buy", new MDCDialog.OnMDCDialogClickListener() {
			@Override
			public void onClick(MDCDialog mdcDialog, TextView tvButton) {
				String url = LICENSE_SERVER + "buy_license_key.php?ProductType=" + productType
						+ "&ApplicationVersion=" + appVersion;
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					SnackBarUtils.show(activity, "No browser to open the shop");
				}
			}
		});
		dialog.show();
	}

	public String getKey(Context context) {
		return getShared(context).getString(SHARE_KEY, null);
	}

	public int getOrderId(Context context) {
		return getShared(context).getInt(SHARE_ORDER_ID, -1);
	}

	private SharedPreferences getShared(Context context) {
		return context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
	}

	/** Returns null when the server accepted the key, else the reason shown to the user. */
	String checkKey(Context context, String key, String sid, String accountType,
			String appVersion, String appName) {
		// Reset first, so every failure path below leaves bPro false.
		bPro = false;
		String answer;
		try {
			// Form fields are URL-encoded as UTF-8; a null sid is sent as an empty name.
			String body = "Key=" + URLEncoder.encode(key, "UTF-8")
					+ "&CustomerName=" + URLEncoder.encode(sid == null ? "" : sid, "UTF-8")
					+ "&CustomerType=" + URLEncoder.encode(accountType, "UTF-8")
					+ "&ApplicationId=" + URLEncoder.encode(appName, "UTF-8")
					+ "&ApplicationVersion=" + URLEncoder.encode(appVersion, "UTF-8");
			answer = post(LICENSE_SERVER + "check_license_key.php", body);
		} catch (Exception e) {
			// post throws on connection errors and on any HTTP status other than 200, so all of
			// these give this message.
			return "The licence server can't be reached";
		}
		try {
			JSONObject obj = new JSONObject(answer);
			// Both "Result" equal to "Success" and a "Key" field are needed; otherwise the
			// server's "Reason" is shown, or a default text.
			if (!"Success".equals(obj.optString("Result")) || !obj.has("Key")) {
				return obj.optString("Reason", "The key is not valid");
			}
			// A missing OrderId is stored as -1, the same default getOrderId returns.
			getShared(context).edit().putString(SHARE_KEY, obj.getString("Key"))
					.putInt(SHARE_ORDER_ID, obj.optInt("OrderId", -1)).commit();
			bPro = true;
			return null;
		} catch (Exception e) {
			// Reached when the body is not a JSON object.
			return "Unexpected answer from the licence server";
		}
	}

	/**
	 * Posts the body and returns the response text, with 30-second connect and read timeouts; the
	 * connection is closed in every case.
	 */
	private static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
