package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.briladex.misc.Language;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Pausing with notifications on sets a stat and a gift reminder; their alarms post them through AlarmReceiver; off sets none. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	static List<ShadowAlarmManager.ScheduledAlarm> alarms(Host host) {
		return shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Minutes from now; the launcher sets the time from Calendar, as the test reads it. */
	static long minutes(ShadowAlarmManager.ScheduledAlarm alarm) {
		return Math.round((alarm.getTriggerAtMs() - Calendar.getInstance().getTimeInMillis()) / 60000.0);
	}

	@Test
	public void pausingSetsRemindersThatAlarmsPostAndNoneWhenOff() {
		Host host = new Host().startReturning();
		Game g = host.game();
		g.name = "Pip";
		g.stats.stat[0] = 1;
		g.stats.stat[1] = 0.5f;
		g.stats.stat[2] = 0.5f;
		host.restart(0);
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms(host);
		assertEquals(2, set.size());
		// Hygiene runs out first: 10 ticks of 35 minutes. The gift comes 12 hours after the last.
		assertEquals(350, minutes(set.get(0)));
		assertTrue(Math.abs(720 - minutes(set.get(1))) <= 1);
		host.play(8);
		host.alarms();
		List<Notification> shown = shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		Notification stat = shown.get(0).getSmallIcon().getResId() == R.drawable.notif_hyg ? shown.get(0) : shown.get(1);
		Notification gift = stat == shown.get(0) ? shown.get(1) : shown.get(0);
		assertEquals(R.drawable.notif_hyg, stat.getSmallIcon().getResId());
		assertEquals("Pip " + Language.NOTIFICATION[1], stat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notif_gift, gift.getSmallIcon().getResId());
		host.game().notifOn = false;
		host.restart(0);
		assertEquals(0, alarms(host).size());
	}
}
