/*
 * Robolectric tests of the home screen searches, the EventList they start, the upcoming-events
 * panel and the loading state. A search test clicks a home layout, answers the dialog that
 * appears, takes the intent home started for a result, and builds EventList from it. openList
 * polls until the list has an adapter or is finishing, because rows load in the background.
 * Preferences are written through one shared default-preferences object, and the home screen picks
 * them up after a pause and resume. Location is faked through the shadow LocationManager, and the
 * date test drives real DatePickerDialogs, idling the main looper after each pick.
 */
package org.renreto.event.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EventHomeTest {

	/**
	 * The test application's default shared preferences. Tests write to them and commit before the
	 * activity reads them.
	 */
	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Starts the app first, then builds the home activity through its full startup.
	 */
	private EventHome startHome() throws Exception {
		AppHost.startApp();
		return Robolectric.buildActivity(EventHome.class).setup().get();
	}

	/**
	 * findSel names the kind of search and filterSel its value. The bundle goes under the
	 * EventList class name key.
	 */
	static Intent listIntent(String findSel, String filterSel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventList.class);
		Bundle conBundle = new Bundle();
		conBundle.putString("findSel", findSel);
		conBundle.putString("filterSel", filterSel);
		return intent.putExtra("org.renreto.event.com.EventList", conBundle);
	}

	/** Starts EventList with the intent and waits for its rows, or for it to finish. */
	static EventList openList(Intent intent) throws Exception {
		// A finishing list also ends the wait, which covers searches that find nothing and close
		// with a result code.
		EventList list = Robolectric.buildActivity(EventList.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listview);
		AppHost.waitFor(() -> lv.getAdapter() != null || list.isFinishing());
		return list;
	}

	/**
	 * Returns an empty list when the adapter is null, so a list that finished without rows gives
	 * no names instead of failing. Every row is cast to EventList.ListRow.
	 */
	static List<String> names(EventList list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.listview)).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((EventList.ListRow) adapter.getItem(i)).getEventName());
		}
		return names;
	}

	/** Opens the EventList that the home screen started, and lists the events it shows. */
	private List<String> openedList(EventHome home) throws Exception {
		// Home starts the list for a result, which is how a list that finds nothing reports back
		// with code 99.
		return names(openList(shadowOf(home).getNextStartedActivityForResult().intent));
	}

	/**
	 * Clicks the item whose label equals choice in the newest alert dialog. A choice that is not
	 * among the items gives index -1.
	 */
	private void pick(String choice) {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(choice));
	}

	private void setLocation(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// GPS is enabled before the fix is simulated so the provider counts as available.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(location);
	}

	private String upName(EventHome home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void searchByNameListsEveryCurrentEventByName() throws Exception {
		EventHome home = startHome();
		home.findViewById(R.id.homeNameLayout).performClick();
		assertEquals(Arrays.asList("Husker Harvest Days", "Lincoln Marathon", "Nebraska State Fair",
				"Nebraskaland Days Rodeo", "Omaha Summer Arts Festival", "Oregon Trail Days",
				"Sandhill Crane Migration"), openedList(home));
	}

	@Test
	public void searchByDateListsEventsStartingInTheChosenRange() throws Exception {
		EventHome home = startHome();
		home.findViewById(R.id.homeDateLayout).performClick();
		Dialog dateDialog = ShadowDialog.getLatestDialog();
		// Each row holds a button id, then year, month and day. DatePicker months start at 0, so 5
		// is June, which is why the To text then reads Jun 30.
		int[][] picks = {{R.id.dateFromBtn, 2029, 5, 1}, {R.id.dateToBtn, 2029, 5, 30}};
		for (int[] p : picks) {
			dateDialog.findViewById(p[0]).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(p[1], p[2], p[3]);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The date-set callback runs through the main looper, so the looper is idled before
			// the next pick and before the text is read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Jun 30, 2029", ((TextView) dateDialog.findViewById(R.id.dateToText)).getText().toString());
		dateDialog.findViewById(R.id.dateSrchBtn).performClick();
		// Only two events start in the chosen range, and they come in this order rather than by
		// name.
		assertEquals(Arrays.asList("Omaha Summer Arts Festival", "Nebraskaland Days Rodeo"), openedList(home));
	}

	@Test
	public void searchByDistanceListsNearbyEventsNearestFirst() throws Exception {
		EventHome home = startHome();
		// A point near Grand Island. With a 25 mile radius only two events qualify, listed nearest
		// first.
		setLocation(40.87, -98.50);
		home.findViewById(R.id.homeDistLayout).performClick();
		pick("25 Miles");
		assertEquals(Arrays.asList("Husker Harvest Days", "Nebraska State Fair"), openedList(home));
	}

	@Test
	public void aDistanceSearchWithNoLocationListsEveryPlacedEventAndSaysSo() throws Exception {
		AppHost.startApp();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// With every provider disabled there is no location, so the distance search lists all
		// seven events and shows the no-location dialog instead of filtering.
		for (String provider : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(provider, false);
		assertEquals(Arrays.asList("Husker Harvest Days", "Lincoln Marathon", "Nebraska State Fair",
				"Nebraskaland Days Rodeo", "Omaha Summer Arts Festival", "Oregon Trail Days", "Sandhill Crane Migration"),
				names(openList(listIntent("Distance", "25 Miles"))));
		assertEquals("Currently unable to identify your current location",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theSearchingDialogClosesWhenTheUserReturnsBeforeTheEventsLoad() throws Exception {
		AppHost.startApp();
		// Holds background tasks until runAll, so the list's search cannot finish during the
		// lifecycle changes below.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<EventList> controller =
				Robolectric.buildActivity(EventList.class, listIntent("Name", "")).setup();
		Dialog searching = ShadowDialog.getLatestDialog();
		// Pauses, stops and brings the list back while the search is still held. Once the task
		// runs and the looper idles, the searching dialog must be closed and all seven rows shown.
		controller.pause().stop().restart().start().resume();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(searching.isShowing());
		assertEquals(7, names(controller.get()).size());
	}

	@Test
	public void searchByTypeOffersTheTypesOfAllFiveColumns() throws Exception {
		EventHome home = startHome();
		home.findViewById(R.id.homeTypeLayout).performClick();
		// Types come back sorted and without duplicates.
		assertEquals(Arrays.asList("Art", "Fair", "Farm", "Food", "History", "Music", "Nature", "Parade",
				"Rodeo", "Sports"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		pick("Rodeo");
		assertEquals(Arrays.asList("Nebraskaland Days Rodeo"), openedList(home));
	}

	@Test
	public void searchByCityListsTheEventsInThatCity() throws Exception {
		EventHome home = startHome();
		home.findViewById(R.id.homeCityLayout).performClick();
		pick("Grand Island");
		assertEquals(Arrays.asList("Husker Harvest Days", "Nebraska State Fair"), openedList(home));
	}

	@Test
	public void favoritesListsOnlyTheMarkedEvents() throws Exception {
		EventHome home = startHome();
		ContentValues fav = new ContentValues();
		// Marks event 3 as a favorite directly through the provider, so the favorites search
		// should list only that event.
		fav.put("Number", "3");
		home.getContentResolver().insert(EventDBProvider.CONTENT_FAVORITE_URI, fav);
		home.findViewById(R.id.homeFavLayout).performClick();
		assertEquals(Arrays.asList("Lincoln Marathon"), openedList(home));
	}

	@Test
	public void aSearchWithNoMatchTellsThatNoEventsWereFound() throws Exception {
		EventHome home = startHome();
		home.findViewById(R.id.homeDateLayout).performClick();
		// Searching without choosing dates finds nothing. The list finishes with result code 99,
		// and passing that code back to home shows the no-events message.
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSrchBtn).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		EventList list = openList(intent);
		assertTrue(list.isFinishing());
		assertEquals(99, shadowOf(list).getResultCode());

		shadowOf(home).receiveResult(intent, 99, null);
		assertEquals("No events were found",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void upcomingEventsFollowTheFilterAndOpenTheEvent() throws Exception {
		AppHost.startApp();
		ActivityController<EventHome> controller = Robolectric.buildActivity(EventHome.class).setup();
		EventHome home = controller.get();
		// With default preferences the panel shows Lincoln Marathon first and a date range in the
		// second slot.
		assertEquals("Lincoln Marathon", upName(home, R.id.homeUpTextN1));
		assertEquals("Jun 1, 2029 thru Jun 3, 2029", upName(home, R.id.homeUpTextD2));

		prefs.edit().putString(EventPreferences.PREF_UP_FILTER, "By City")
				.putString(EventPreferences.PREF_UP_VALUE, "Grand Island").commit();
		// Pause and resume makes home read the changed preferences again, and unused slots show
		// empty text.
		controller.pause().resume();
		assertEquals("Nebraska State Fair", upName(home, R.id.homeUpTextN1));
		assertEquals("Husker Harvest Days", upName(home, R.id.homeUpTextN2));
		assertEquals("", upName(home, R.id.homeUpTextN3));

		prefs.edit().putString(EventPreferences.PREF_UP_FILTER, "Type of Event")
				.putString(EventPreferences.PREF_UP_VALUE, "Music").commit();
		controller.pause().resume();
		assertEquals("Nebraska State Fair", upName(home, R.id.homeUpTextN3));

		// A fix in Omaha with a 10 mile distance leaves only the Omaha event in the panel.
		setLocation(41.25, -95.93);
		prefs.edit().putString(EventPreferences.PREF_UP_FILTER, "Distance")
				.putString(EventPreferences.PREF_UP_VALUE, "10").commit();
		controller.pause().resume();
		assertEquals("Omaha Summer Arts Festival", upName(home, R.id.homeUpTextN1));
		assertEquals("", upName(home, R.id.homeUpTextN2));

		// An empty filter value gives no upcoming events. The first slot shows a placeholder, and
		// clicking it starts nothing.
		prefs.edit().putString(EventPreferences.PREF_UP_VALUE, "").commit();
		controller.pause().resume();
		assertEquals("No upcoming events", upName(home, R.id.homeUpTextN1));
		home.findViewById(R.id.homeUpClick1).performClick();
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		// Show All fills the slots again, and clicking the first one opens EventDetail for event
		// 3.
		prefs.edit().putString(EventPreferences.PREF_UP_FILTER, "Show All").commit();
		controller.pause().resume();
		home.findViewById(R.id.homeUpClick1).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(EventDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getBundleExtra("org.renreto.event.com.EventDetail").getString("eventNum"));
	}

	@Test
	public void homeShowsLoadingWhileTheProviderDownloadsThenAnyError() throws Exception {
		AppHost.startApp();
		// The load flag and an error text are set before home starts, so home shows a progress
		// dialog and leaves the panel empty.
		prefs.edit().putBoolean(EventPreferences.PREF_DB_LOAD_FLAG, true)
				.putString(EventPreferences.PREF_DB_ERROR, "Error updating event information").commit();
		EventHome home = Robolectric.buildActivity(EventHome.class).setup().get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("", upName(home, R.id.homeUpTextN1));

		// Clearing the flag lets home finish. After AppHost.waitForEvents, the dialog is gone, the
		// panel is filled and the stored error appears in an alert.
		prefs.edit().putBoolean(EventPreferences.PREF_DB_LOAD_FLAG, false).commit();
		AppHost.waitForEvents();
		assertFalse(loading.isShowing());
		assertEquals("Lincoln Marathon", upName(home, R.id.homeUpTextN1));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error updating event information", shadowOf(error).getMessage().toString());
	}
}
