/*
 * Robolectric tests of the event detail Info tab. Each test builds the Info activity through
 * EventDetailTest.openTab from a detail intent that carries an event number and name, then clicks
 * its buttons and checks the result. A click either starts an activity, whose intent data is read
 * back from the shadow, or shows an alert dialog, whose message is read back. The favorites test
 * also counts the stored favorite rows through the content resolver after each toggle.
 */
package org.renreto.event.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EventDetailInfoTest {

	@Before
	public void start() throws Exception {
		AppHost.startApp();
	}

	/**
	 * Builds a new EventDetail for the given event and returns the activity built from its "Info"
	 * tab intent, so each call gives a fresh Info screen.
	 */
	private EventDetailInfo info(String eventNum, String eventName) {
		return EventDetailTest.openTab(EventDetailTest.detailIntent(eventNum, eventName), "Info", EventDetailInfo.class);
	}

	/**
	 * Only for buttons that start an activity: if nothing was started, getNextStartedActivity
	 * returns null and the chained getData call fails the test. Reading the next started intent
	 * takes it off the shadow's queue, so consecutive calls each see their own button's intent.
	 */
	private String clickForUri(EventDetailInfo info, int buttonId) {
		info.findViewById(buttonId).performClick();
		return shadowOf(info).getNextStartedActivity().getData().toString();
	}

	/**
	 * Reads the newest alert dialog, so it assumes the click just showed one.
	 */
	private String clickForMessage(EventDetailInfo info, int buttonId) {
		info.findViewById(buttonId).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void eachContactButtonOpensItsIntent() throws Exception {
		EventDetailInfo info = info("1", "Nebraska State Fair");
		assertEquals("geo:40.9036,-98.3187?z=17", clickForUri(info, R.id.infoMapButton));
		assertEquals("tel:308-382-1620", clickForUri(info, R.id.infoPhoneBtn));
		assertEquals("http://www.statefair.example", clickForUri(info, R.id.infoWebBtn));
		assertEquals("http://m.facebook.com/NebraskaStateFair", clickForUri(info, R.id.infoFaceBtn));
		assertEquals("http://twitter.com/nestatefair", clickForUri(info, R.id.infoTwitterBtn));
		// The started intent wraps the mail intent in EXTRA_INTENT, so the address is read from
		// that inner intent.
		info.findViewById(R.id.infoEmailBtn).performClick();
		Intent email = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@statefair.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Before any location update the navigation button has no starting point, so it shows a
		// dialog instead of starting an activity.
		assertEquals("Currently unable to identify your current location", clickForMessage(info, R.id.infoNavButton));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.0);
		here.setLongitude(-98.0);
		// Feeds a fix straight to the tab's listener. After that the directions link uses 41.0
		// -98.0 as saddr and the event's 40.9036 -98.3187 as daddr, each pair joined by an encoded
		// space.
		info.new EventLocListener().onLocationChanged(here);
		assertEquals("http://maps.google.com/maps?f=d&saddr=41.0%20-98.0&daddr=40.9036%20-98.3187&hl=en",
				clickForUri(info, R.id.infoNavButton));
	}

	@Test
	public void anEventWithoutContactsSaysSoForEachButton() throws Exception {
		// Event 5 has no description or contact details, so the description falls back to fixed
		// text and every contact button shows its own dialog.
		EventDetailInfo info = info("5", "Sandhill Crane Migration");
		assertEquals("There is currently no description for this event",
				((TextView) info.findViewById(R.id.infoDesc)).getText().toString());
		assertEquals("This event currently has no phone number listed", clickForMessage(info, R.id.infoPhoneBtn));
		assertEquals("This event currently has no email address listed", clickForMessage(info, R.id.infoEmailBtn));
		assertEquals("This event currently has no website listed", clickForMessage(info, R.id.infoWebBtn));
		assertEquals("This event currently has no Facebook listed", clickForMessage(info, R.id.infoFaceBtn));
		assertEquals("This event currently has no Twitter listed", clickForMessage(info, R.id.infoTwitterBtn));
	}

	/**
	 * Counts favorite rows for event number 2, the event that favoritesAreAddedAndRemoved toggles,
	 * and closes the cursor before returning.
	 */
	private int favorites(EventDetailInfo info) {
		Cursor c = info.getContentResolver().query(EventDBProvider.CONTENT_FAVORITE_URI, null, "Number = ?",
				new String[] {"2"}, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void favoritesAreAddedAndRemoved() throws Exception {
		EventDetailInfo info = info("2", "Omaha Summer Arts Festival");
		TextView favText = (TextView) info.findViewById(R.id.infoFavText);
		assertEquals("Add to your favorites", favText.getText().toString());

		// One click inserts the favorite row, flips the label to "Remove" and shows a confirmation
		// naming the event.
		info.findViewById(R.id.infoFavView).performClick();
		assertEquals(1, favorites(info));
		assertEquals("Remove from your favorites", favText.getText().toString());
		assertEquals("Omaha Summer Arts Festival was added",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A newly built Info tab has to read the favorite back from storage, so its label starts
		// as "Remove". The second click deletes the row and restores "Add".
		info = info("2", "Omaha Summer Arts Festival");
		favText = (TextView) info.findViewById(R.id.infoFavText);
		assertEquals("Remove from your favorites", favText.getText().toString());
		info.findViewById(R.id.infoFavView).performClick();
		assertEquals(0, favorites(info));
		assertEquals("Add to your favorites", favText.getText().toString());
	}
}
