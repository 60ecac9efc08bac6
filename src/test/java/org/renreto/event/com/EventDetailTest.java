/*
 * Robolectric tests of the EventDetail tab host, its four tab screens and the help page.
 * detailIntent builds the intent EventDetail reads: a bundle with the event number and name under
 * the EventDetail class name key. openTab reads the content intent of the tab spec with a given
 * tag, checks that it targets the expected activity class, and builds that activity through its
 * full startup. Photos load in the background, so the photo tests poll with AppHost.waitFor until
 * either a gallery or the no-photos text appears. Other test classes reuse the static helpers.
 */
package org.renreto.event.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

	@Before
	public void start() throws Exception {
		AppHost.startApp();
	}

	/**
	 * More fields, such as eventNotf, can be added afterwards through getBundleExtra with the same
	 * key, as the reminder test does.
	 */
	static Intent detailIntent(String eventNum, String eventName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetail.class);
		Bundle conBundle = new Bundle();
		conBundle.putString("eventNum", eventNum);
		conBundle.putString("eventName", eventName);
		intent.putExtra("org.renreto.event.com.EventDetail", conBundle);
		return intent;
	}

	/** Starts a tab's activity from the intent its tab was given, as the tab host does. */
	static <T extends Activity> T openTab(EventDetail detail, String tag, Class<T> tabClass) {
		// Reads the intent the tab spec was given rather than the live tab content, so each call
		// builds a new, separate activity for that tab.
		Intent intent = shadowOf(shadowOf(detail.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		// Fails early when the tag maps to a different activity class than the caller asked for.
		assertEquals(tabClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(tabClass, intent).setup().get();
	}

	/**
	 * Builds a new EventDetail host from the intent on every call, so tabs opened this way never
	 * share one host.
	 */
	static <T extends Activity> T openTab(Intent detailIntent, String tag, Class<T> tabClass) {
		return openTab(Robolectric.buildActivity(EventDetail.class, detailIntent).setup().get(), tag, tabClass);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Finishes on either outcome: the gallery view exists once photos loaded, or the none text
	 * starts with the no-photos message when none could be shown.
	 */
	private void waitForPhotos(EventDetailPhoto photos) throws Exception {
		AppHost.waitFor(() -> photos.findViewById(R.id.photoGallery) != null
				|| text(photos, R.id.noneText).startsWith("This event currently has no photos"));
	}

	@Test
	public void anEventOpenedFromTheListShowsItInFourTabs() throws Exception {
		EventList list = EventHomeTest.openList(EventHomeTest.listIntent("City", "Grand Island"));
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// Clicks the row at position 1, then builds EventDetail from the intent the list started.
		lv.performItemClick(null, 1, 1);
		EventDetail detail = Robolectric.buildActivity(EventDetail.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		// Opening from the list starts on the first tab.
		assertEquals(0, detail.getTabHost().getCurrentTab());

		EventDetailInfo info = openTab(detail, "Info", EventDetailInfo.class);
		assertEquals("Nebraska State Fair", text(info, R.id.infoBanner));
		// The street line and the city line are joined by a newline.
		assertEquals("501 E Fonner Park Rd\nGrand Island, NE  68801", text(info, R.id.infoAddrText));

		EventDetailSchedule schedule = openTab(detail, "Schedule", EventDetailSchedule.class);
		ListView entries = (ListView) schedule.findViewById(R.id.listview);
		// Event 1's full schedule has four entries, the first being Opening Parade.
		assertEquals(4, entries.getAdapter().getCount());
		assertEquals("Opening Parade", entries.getAdapter().getItem(0));

		EventDetailPhoto photos = openTab(detail, "Photos", EventDetailPhoto.class);
		waitForPhotos(photos);
		assertEquals("Nebraska State Fair", text(photos, R.id.photoBanner));
		assertEquals(2, ((Gallery) photos.findViewById(R.id.photoGallery)).getAdapter().getCount());

		EventDetailHist hist = openTab(detail, "History", EventDetailHist.class);
		assertEquals("Nebraska State Fair", text(hist, R.id.histBanner));
		assertEquals("The first Nebraska State Fair was held in 1859.\nIt moved to Grand Island in 2010.",
				text(hist, R.id.histDesc));
	}

	@Test
	public void anEventOpenedFromAReminderShowsItsScheduleEntry() throws Exception {
		Intent intent = detailIntent("1", "Livestock Show");
		// eventNotf marks the intent as opened from a reminder. With it set, the host starts on
		// tab 1 and the Schedule tab shows only the entry named in the intent.
		intent.getBundleExtra("org.renreto.event.com.EventDetail").putBoolean("eventNotf", true);
		EventDetail detail = Robolectric.buildActivity(EventDetail.class, intent).setup().get();
		assertEquals(1, detail.getTabHost().getCurrentTab());

		EventDetailSchedule schedule = openTab(detail, "Schedule", EventDetailSchedule.class);
		assertEquals("Livestock Show", text(schedule, R.id.schBanner));
		assertTrue(text(schedule, R.id.sch_event).contains("Start Time: 01:00 PM\nEnd Time: 05:00 PM"));

		// Back on the single-entry view returns to the full four-entry list instead of closing the
		// screen.
		schedule.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(4, ((ListView) schedule.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void theScheduleDaySpinnerNarrowsTheList() throws Exception {
		EventDetailSchedule schedule = openTab(detailIntent("1", "Nebraska State Fair"), "Schedule",
				EventDetailSchedule.class);
		Spinner days = (Spinner) schedule.findViewById(R.id.schDaySpin);
		// Event 1 offers three day choices. Selection 2 leaves two entries, the second being
		// Grandstand Concert.
		assertEquals(3, days.getAdapter().getCount());
		days.setSelection(2);
		// The spinner's selection callback goes through the main looper, so the looper is idled
		// before the filtered list is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView entries = (ListView) schedule.findViewById(R.id.listview);
		assertEquals(2, entries.getAdapter().getCount());
		assertEquals("Grandstand Concert", entries.getAdapter().getItem(1));

		entries.performItemClick(null, 0, 0);
		assertEquals("Tractor Pull", text(schedule, R.id.schBanner));
		// An entry without a description shows a single space in the description field.
		assertEquals(" ", text(schedule, R.id.sch_desc));
	}

	@Test
	public void anEventWithoutScheduleHistoryOrPhotosSaysSo() throws Exception {
		Intent intent = detailIntent("5", "Sandhill Crane Migration");
		EventDetailSchedule schedule = openTab(intent, "Schedule", EventDetailSchedule.class);
		assertEquals("This event currently has no schedule listed", text(schedule, R.id.noneText));
		EventDetailHist hist = openTab(intent, "History", EventDetailHist.class);
		assertEquals("This event currently has no history information", text(hist, R.id.noneText));
		EventDetailPhoto photos = openTab(intent, "Photos", EventDetailPhoto.class);
		assertEquals("This event currently has no photos", text(photos, R.id.noneText));

		// The History tab's none banner reads Event History for event 3 too.
		hist = openTab(detailIntent("3", "Lincoln Marathon"), "History", EventDetailHist.class);
		assertEquals("Event History", text(hist, R.id.noneBanner));
	}

	@Test
	public void anEventWithOnePhotoShowsItInTheGallery() throws Exception {
		EventDetailPhoto photos = openTab(detailIntent("3", "Lincoln Marathon"), "Photos", EventDetailPhoto.class);
		waitForPhotos(photos);
		assertEquals(1, ((Gallery) photos.findViewById(R.id.photoGallery)).getAdapter().getCount());
		// The large photo view fills after the gallery appears, so a second wait runs until it
		// holds a bitmap drawable.
		android.widget.ImageView photo = (android.widget.ImageView) photos.findViewById(R.id.photoView);
		AppHost.waitFor(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void anEventWhosePhotosCannotBeLoadedSaysItHasNone() throws Exception {
		// Event 4's photos cannot be loaded, so the tab falls back to its none state with a
		// visible button, and clicking that button starts a chooser.
		EventDetailPhoto photos = openTab(detailIntent("4", "Husker Harvest Days"), "Photos", EventDetailPhoto.class);
		waitForPhotos(photos);
		assertEquals(View.VISIBLE, photos.findViewById(R.id.noneButton).getVisibility());
		photos.findViewById(R.id.noneButton).performClick();
		Intent chooser = shadowOf(photos).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}

	@Test
	public void helpShowsTheHelpPageThatShipsWithTheApp() throws Exception {
		EventHelp help = Robolectric.buildActivity(EventHelp.class).setup().get();
		WebView page = (WebView) help.findViewById(R.id.help_webview);
		// The page is loaded from the app's assets. The asset is also read whole, because the \A
		// delimiter makes the scanner return everything to end of input, to check that it mentions
		// Preferences.
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(new java.util.Scanner(help.getAssets().open("help.html")).useDelimiter("\\A").next()
				.contains("Preferences"));
	}
}
