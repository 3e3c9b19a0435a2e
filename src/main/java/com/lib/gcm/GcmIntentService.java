/*
 * An IntentService that turns each GCM intent into a notification, or into an in-app message when
 * MainActivity is in front. onHandleIntent sorts intents by message type: send-error and deleted
 * types post the bundle text, and normal messages go through sendNotification and, for Type "1",
 * also through pushMessage. Both helpers build PendingIntents for MainActivity with request code 0
 * and FLAG_UPDATE_CURRENT, and they post under NOTIFICATION_ID. As a result, the latest message
 * replaces both the visible notification and the extras any earlier notification would deliver.
 */
package com.lib.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bridalio.activity.MainActivity;
import com.bridalio.activity.MainApplication;
import com.bridalio.player.R;

public class GcmIntentService extends IntentService {
	/**
	 * One id for every notification, so a new one replaces the last instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "GCM Demo";

	public GcmIntentService() {
		// IntentService uses this name for its worker thread, which runs onHandleIntent.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// Types other than the three checked below fall through without any notification.
			String messageType = gcm.getMessageType(intent);

			if (extras != null && !extras.isEmpty()) { // has effect of
															// unparcelling
															// Bundle
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
					sendNotification("Send error: " + extras.toString(), extras);
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
					sendNotification("Deleted messages on server: " + extras.toString(), extras);					
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
					// Post notification of received message.
					sendNotification(extras.getString("message"), extras);
					Log.i(TAG, "Received: " + extras.toString());
					// Payload values come as strings, so only messages that carry a Type of "1" also
					// go through pushMessage. That second notification uses the same
					// NOTIFICATION_ID and replaces the one posted just above.
					if ("1".equals(extras.getString("Type"))) {
						pushMessage(extras.getString("Message"), extras.getString("FromUser"));
					}
				}
			}
			// Runs for every non-null intent, including empty extras and unknown types, to tell
			// GcmBroadcastReceiver the work for this intent is done.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * The sender becomes the title and the message becomes the expanded text. The outgoing "Type"
	 * extra is the int 1, while the incoming one was the string "1".
	 */
	private void pushMessage(String message, String fromUser) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens MainActivity with the message.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("Message", message);
		intent.putExtra("FromUser", fromUser);
		intent.putExtra("Type", 1);
		// Intent equality ignores extras, so this is the same PendingIntent sendNotification uses;
		// FLAG_UPDATE_CURRENT overwrites its extras with this message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Notification
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(fromUser).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message).setSound(alarmSound).setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	// Put the message into a notification and post it, or show it directly
	// when MainActivity is in the foreground.
	private void sendNotification(String msg, Bundle bundle) {
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Only the in-app path needs url; when it is null, the code always falls through to a
		// system notification.
		final String url = bundle.getString("url");
		
		if (url != null) {
			final MainApplication mainApplication = MainApplication.getInstant();
			// In-app display needs all of these: the application instance exists, its current
			// activity is a live MainActivity, and bUserLeaveHint is false.
			if(mainApplication != null && mainApplication.getCurrentActivity() instanceof MainActivity && !mainApplication.getCurrentActivity().isFinishing() && !((MainActivity)mainApplication.getCurrentActivity()).bUserLeaveHint){
				final MainActivity main = (MainActivity) mainApplication.getCurrentActivity();
				// onHandleIntent runs on the worker thread, so the UI call is posted to the
				// activity's thread; the return then skips the notification.
				main.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						main.showGCMMessage(url, true);
					}
				});
				return;
			}
		}
		
		Intent intent = new Intent(this, MainActivity.class);
		// May put a null value when the payload had no "url".
		intent.putExtra("gcmMessage", url);

		// The "id" and "description" extras are copied only when present in the payload.
		String id = bundle.getString("id");
		if (id != null) {
			intent.putExtra("id", id);
		}

		String des = bundle.getString("description");
		if (des != null) {
			intent.putExtra("description", des);
		}

		// msg can be null when a normal message lacks a "message" key; it is still used as the
		// text.
		intent.putExtra("message", msg);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(com.synerex.mdcdialog.R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setSound(alarmSound)
				.setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
