/*
 * Robolectric tests of the options menu, the preference screen, and the preferences that change
 * searches and reminders. Menu items are chosen through FacebookTest.selectMenuItem, and the
 * resulting intents are read back from the shadow activity. The preference tests write the default
 * shared preferences. They then either rebuild a screen or watch how the upcoming-value list
 * preference reacts while its screen stays open.
 */
package org.renreto.event.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuAndPreferencesTest {

	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void start() throws Exception {
		AppHost.startApp();
	}

	@Test
	public void theMenuOpensHomePreferencesHelpAndAddAnEvent() throws Exception {
		EventDetailSchedule schedule = EventDetailTest.openTab(EventDetailTest.detailIntent("1", "Nebraska State Fair"),
				"Schedule", EventDetailSchedule.class);
		FacebookTest.selectMenuItem(schedule, R.id.menu_home);
		Intent home = shadowOf(schedule).getNextStartedActivity();
		assertEquals(EventHome.class.getName(), home.getComponent().getClassName());
		// Home is started with CLEAR_TOP, so activities above it on the stack are dropped.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		FacebookTest.selectMenuItem(schedule, R.id.menu_pref);
		assertEquals(EventPreferences.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
		FacebookTest.selectMenuItem(schedule, R.id.menu_help);
		assertEquals(EventHelp.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
		FacebookTest.selectMenuItem(schedule, R.id.menu_add);
		// Adding an event starts an intent that wraps the mail intent in EXTRA_INTENT.
		Intent email = shadowOf(schedule).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("events@renreto.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		EventHelp help = Robolectric.buildActivity(EventHelp.class).setup().get();
		// On its own screen the Help item starts nothing, and the same holds for Preferences
		// below.
		FacebookTest.selectMenuItem(help, R.id.menu_help);
		assertNull(shadowOf(help).getNextStartedActivity());
		EventPreferences preferences = Robolectric.buildActivity(EventPreferences.class).setup().get();
		FacebookTest.selectMenuItem(preferences, R.id.menu_pref);
		assertNull(shadowOf(preferences).getNextStartedActivity());
	}

	@Test
	public void theUpcomingFilterListsItsValuesAndResetsTheValue() throws Exception {
		// A value is stored first so the later filter change can be seen to clear it.
		prefs.edit().putString(EventPreferences.PREF_UP_VALUE, "Omaha").commit();
		EventPreferences preferences = Robolectric.buildActivity(EventPreferences.class).setup().get();
		ListPreference values = (ListPreference) preferences.findPreference(EventPreferences.PREF_UP_VALUE);
		// With no filter set, the value list offers no entries.
		assertEquals(0, values.getEntries().length);

		// Changing the filter while the screen is open resets the value to empty and refills the
		// list. Distance gives ten entries, and the last has label 500 Miles and value 500.
		prefs.edit().putString(EventPreferences.PREF_UP_FILTER, "Distance").commit();
		assertEquals("", prefs.getString(EventPreferences.PREF_UP_VALUE, null));
		assertEquals(10, values.getEntries().length);
		assertEquals("500 Miles", values.getEntries()[9]);
		assertEquals("500", values.getEntryValues()[9]);

		prefs.edit().putString(EventPreferences.PREF_UP_FILTER, "By City").commit();
		// By City lists six cities sorted by name.
		assertArrayEquals(new CharSequence[] {"Gering", "Grand Island", "Kearney", "Lincoln", "North Platte", "Omaha"},
				values.getEntryValues());

		prefs.edit().putString(EventPreferences.PREF_UP_FILTER, "Type of Event").commit();
		assertEquals(10, values.getEntryValues().length);
		assertEquals("Art", values.getEntryValues()[0]);
	}

	@Test
	public void pastEventsAreListedWhenCurrentEventsOnlyIsOff() throws Exception {
		// With the current-only flag off, past events are included, so Lincoln gives two events in
		// name order.
		prefs.edit().putBoolean(EventPreferences.PREF_SRCH_CURR_FLAG, false).commit();
		EventList list = EventHomeTest.openList(EventHomeTest.listIntent("City", "Lincoln"));
		assertEquals(Arrays.asList("Jazz in June", "Lincoln Marathon"), EventHomeTest.names(list));
	}

	@Test
	public void theDefaultReminderTimeIsPreselected() throws Exception {
		// The reminder time is stored as a string. 120 preselects the 2 hours entry of the
		// reminder spinner.
		prefs.edit().putString(EventPreferences.PREF_DEF_REMIND_TIME, "120").commit();
		EventDetailInfo info = EventDetailTest.openTab(EventDetailTest.detailIntent("1", "Nebraska State Fair"),
				"Info", EventDetailInfo.class);
		assertEquals("2 hours", ((Spinner) info.findViewById(R.id.rem_spin)).getSelectedItem());
	}
}
