/*
 * Robolectric tests of the play alarm and the sleep timer, driven through MainActivity. schedule
 * opens the channel menu's "Play Schedule" item, then confirms the date picker and then the time
 * picker. The main test checks several things: the prompt shown when no stream is chosen, the
 * stored date under preference "41", and the alarm given to AlarmManager. It then delivers the
 * alarm's intent by hand, switches a second alarm off from the settings, and fires the sleep
 * timer's broadcast, which finishes the activity and stops playback.
 */
package com.bridalio.activity;

import static com.bridalio.activity.SettingsTest.row;
import static com.bridalio.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.bridalio.AppTest;
import com.bridalio.data.Channel;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.start.Launcher;
import com.bridalio.utils.MyAlarm;
import com.bridalio.utils.Tools;
import com.synerex.livemedia.engine.PlayEngine;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the alarm (MyAlarm TYPE_PLAY through the date and time pickers) and the sleep timer's end. */
public class AlarmTest extends AppTest {

	/** "Play Schedule" from the stream's menu, then a date and a time. */
	static void schedule(MainActivity main, Channel channel, int year, int month, int day, int hour, int minute) {
		// Item id 11 is the channel menu's "Play Schedule" entry, which opens a DatePickerDialog.
		main.onChannelClickDone(channel, new Item(11, "Play Schedule", -1));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so (2030, 0, 15) is stored as "2030-01-15".
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time picker only appears after the date is confirmed, so the test waits for it.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 2000));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void scheduledStreamPlaysAndAlarmIsRemoved() throws Exception {
		MainActivity main = Launcher.launch(Launcher.intent(null));
		main.findViewById(R.id.home_left_menu_btn).performClick();
		text(main.leftMenu, "Settings").performClick();
		row(main, "Alarm").performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select a stream and tap on \"Schedule\"", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		File stream = File.createTempFile("stream", ".ts");
		Files.write(stream.toPath(), new byte[1024]);
		Channel channel = new Channel();
		channel.setName("Morning Music");
		channel.setCode("MUSIC1");
		channel.setUrl(stream.getPath());
		schedule(main, channel, 2030, 0, 15, 7, 30);
		// Preference "41" holds the due time as "yyyy-MM-dd HH:mm", and the same text shows in the
		// settings layout.
		assertEquals("2030-01-15 07:30", Tools.getSharedPreferences(main, "41", null));
		assertNotNull(text(main.leftMenu.settingsLayout, "2030-01-15 07:30"));
		AlarmManager alarms = main.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Calendar due = Calendar.getInstance();
		// set() does not touch the millisecond field, which keeps the current milliseconds, so the
		// comparison below is done in whole seconds.
		due.set(2030, 0, 15, 7, 30, 0);
		assertEquals(due.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);

		// it goes off: MainActivity is started with the channel, plays it and forgets the alarm
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), fired.getComponent().getClassName());
		// The alarm is delivered by hand through onNewIntent instead of by advancing the clock.
		main.onNewIntent(fired);
		assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 2, 10000));
		assertEquals("Morning Music", Channel.currentChannel.getName());
		// After playing, preferences "41" and "42" are both cleared.
		assertNull(Tools.getSharedPreferences(main, "41", null));
		assertNull(Tools.getSharedPreferences(main, "42", null));

		// scheduled again, then switched off in the settings
		schedule(main, channel, 2031, 5, 1, 20, 0);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		// Tapping "Alarm" while an alarm is set switches it off and cancels the scheduled alarm.
		row(main, "Alarm").performClick();
		assertNull(Tools.getSharedPreferences(main, "41", null));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		// the sleep timer's end stops the stream and closes the player
		row(main, "Sleep timer").performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the sleep timer's picker schedules an alarm, and its intent is sent as a
		// broadcast to end the timer at once.
		Intent sleep = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		main.sendBroadcast(sleep);
		// The end of the sleep timer finishes the activity and clears preference "43".
		assertTrue(waitFor(() -> main.isFinishing(), 5000));
		assertNull(Tools.getSharedPreferences(main, "43", null));
		assertTrue(waitFor(() -> PlayEngine.getEngine().engineState == 0, 5000));
		// This removes any TYPE_STOP alarm left behind by this test.
		MyAlarm.removeAlarm(main, MyAlarm.TYPE_STOP);
	}
}
