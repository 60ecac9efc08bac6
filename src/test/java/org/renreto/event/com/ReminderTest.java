/*
 * Robolectric tests for the reminder feature, driven from the event detail screens. Each test sets
 * the reminder type preference, opens the Info or Schedule tab of event "1", and clicks its remind
 * button. It then checks the toast and the rows written to the calendar provider, or the alarm and
 * notification posted. Helpers build the calendar and preference state before the screen is
 * opened, since the click reads them.
 */
package org.renreto.event.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/** The State Fair's start, 2029-08-24 09:00 UTC: the sample events' times are in UTC. */
	private static final long FAIR_START = 1882256400000L;

	/**
	 * The Robolectric application context, shared by the preference writes, content resolver calls
	 * and system services below.
	 */
	private Context app = RuntimeEnvironment.getApplication();

	/**
	 * JUnit runs this before every test method.
	 */
	@Before
	public void start() throws Exception {
		AppHost.startApp();
	}

	private void setRemindType(String type) {
		// commit() writes at once, so the chosen type is stored before the tab opens and its
		// button reads it; tests pass a calendar's display name here.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(EventPreferences.PREF_DEF_REMIND_TYPE, type).commit();
	}

	private void addCalendar(String name) {
		AppHost.registerCalendar();
		ContentValues calendar = new ContentValues();
		calendar.put("displayname", name);
		// Marks the calendar as selected; the first one inserted gets _id 1, which the tests
		// expect as calendar_id.
		calendar.put("selected", 1);
		app.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
	}

	/**
	 * Queries a whole calendar table and moves to its first row; each test adds one event, so that
	 * row is the one just written.
	 */
	private Cursor calendarRows(String table) {
		Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table),
				null, null, null, null);
		c.moveToFirst();
		return c;
	}

	private EventDetailInfo info() {
		return EventDetailTest.openTab(EventDetailTest.detailIntent("1", "Nebraska State Fair"), "Info",
				EventDetailInfo.class);
	}

	private EventDetailSchedule scheduleEntry(String name) {
		Intent intent = EventDetailTest.detailIntent("1", name);
		// Sets the eventNotf flag in the detail bundle before the Schedule tab opens.
		intent.getBundleExtra("org.renreto.event.com.EventDetail").putBoolean("eventNotf", true);
		return EventDetailTest.openTab(intent, "Schedule", EventDetailSchedule.class);
	}

	@Test
	public void infoRemindAddsTheEventAndReminderToTheChosenCalendar() throws Exception {
		addCalendar("Family");
		setRemindType("Family");
		EventDetailInfo info = info();
		((Spinner) info.findViewById(R.id.rem_spin)).setSelection(3);
		info.findViewById(R.id.rem_button).performClick();
		assertEquals("Event added to Family calendar", ShadowToast.getTextOfLatestToast());

		Cursor event = calendarRows("events");
		assertEquals("Nebraska State Fair", event.getString(event.getColumnIndex("title")));
		assertEquals(1, event.getInt(event.getColumnIndex("calendar_id")));
		assertEquals(FAIR_START, event.getLong(event.getColumnIndex("dtstart")));
		// The Info reminder is stored as an all-day event at the fair's start.
		assertEquals(1, event.getInt(event.getColumnIndex("allDay")));
		Cursor reminder = calendarRows("reminders");
		// The reminder row must point at the event row just created.
		assertEquals(event.getLong(event.getColumnIndex("_id")), reminder.getLong(reminder.getColumnIndex("event_id")));
		assertEquals(60, reminder.getInt(reminder.getColumnIndex("minutes")));
	}

	@Test
	public void scheduleRemindAddsTheEntryToTheChosenCalendar() throws Exception {
		addCalendar("Family");
		setRemindType("Family");
		EventDetailSchedule schedule = scheduleEntry("Livestock Show");
		schedule.findViewById(R.id.sch_button).performClick();
		assertEquals("Event added to Family calendar", ShadowToast.getTextOfLatestToast());

		Cursor event = calendarRows("events");
		assertEquals("Livestock Show", event.getString(event.getColumnIndex("title")));
		assertEquals("Cattle, sheep and swine judging in the show barn",
				event.getString(event.getColumnIndex("description")));
		// The Livestock Show entry runs 13:00 to 17:00 UTC, 4 and 8 hours after FAIR_START, with a
		// 30-minute reminder.
		assertEquals(FAIR_START + 4 * 3600000L, event.getLong(event.getColumnIndex("dtstart")));
		assertEquals(FAIR_START + 8 * 3600000L, event.getLong(event.getColumnIndex("dtend")));
		Cursor reminder = calendarRows("reminders");
		assertEquals(30, reminder.getInt(reminder.getColumnIndex("minutes")));
	}

	@Test
	public void aScheduleEntryWithNoEndTimeEndsAtItsStartInTheCalendar() throws Exception {
		addCalendar("Family");
		setRemindType("Family");
		ContentValues entry = new ContentValues();
		entry.put("Event", "Fireworks");
		entry.put("Start_Date", FAIR_START + 12 * 3600000L);
		// An End_Date of 0 stands for no end time; the calendar event then ends at its start,
		// FAIR_START + 12 hours.
		entry.put("End_Date", 0L);
		entry.put("Description", "Fireworks over the grandstand");
		app.getContentResolver().insert(Uri.withAppendedPath(EventDBProvider.CONTENT_SCHEDULE_URI, "1"), entry);
		scheduleEntry("Fireworks").findViewById(R.id.sch_button).performClick();

		Cursor event = calendarRows("events");
		assertEquals(FAIR_START + 12 * 3600000L, event.getLong(event.getColumnIndex("dtend")));
	}

	@Test
	public void aMissingCalendarIsReported() throws Exception {
		// With no calendar inserted yet, the first click reports that none were found; once Family
		// exists, the preferred Work calendar is reported as missing.
		setRemindType("Work");
		info().findViewById(R.id.rem_button).performClick();
		assertEquals("No calendars could not be found", ShadowToast.getTextOfLatestToast());

		addCalendar("Family");
		scheduleEntry("Livestock Show").findViewById(R.id.sch_button).performClick();
		assertEquals("Work calendar could not be found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNotificationReminderPostsANotificationThatOpensTheEvent() throws Exception {
		// No reminder type is set here, and the click sets a notification instead of a calendar
		// entry.
		EventDetailSchedule schedule = scheduleEntry("Livestock Show");
		schedule.findViewById(R.id.sch_button).performClick();
		assertEquals("Notification set", ShadowToast.getTextOfLatestToast());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm fires 30 minutes before the 13:00 UTC start, at 12:30 UTC.
		assertEquals(FAIR_START + 4 * 3600000L - 30 * 60000L, alarm.getTriggerAtMs());
		alarm.operation.send();
		// Sending the alarm's PendingIntent only queues it; idling the main looper delivers it so
		// the notification is posted.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Livestock Show", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(EventDetail.class.getName(), open.getComponent().getClassName());
		Bundle conBundle = open.getBundleExtra("org.renreto.event.com.EventDetail");
		assertEquals("1", conBundle.getString("eventNum"));
		EventDetail detail = Robolectric.buildActivity(EventDetail.class, open).setup().get();
		// The opened detail shows tab index 1.
		assertEquals(1, detail.getTabHost().getCurrentTab());
	}

	@Test
	public void preferencesListTheCalendarsFoundAsReminderTypes() throws Exception {
		addCalendar("Family");
		EventPreferences prefs = Robolectric.buildActivity(EventPreferences.class).setup().get();
		ListPreference types = (ListPreference) prefs.findPreference(EventPreferences.PREF_DEF_REMIND_TYPE);
		// Each calendar found appears after Notification, labelled "Calendar\n" plus its name,
		// while its stored value is the bare name that setRemindType writes.
		assertArrayEquals(new CharSequence[] {"Notification", "Calendar\nFamily"}, types.getEntries());
		assertArrayEquals(new CharSequence[] {"Notification", "Family"}, types.getEntryValues());
	}
}
