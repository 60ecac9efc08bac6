/*
 * Robolectric tests of the Facebook posts made from the home menu and from the Info tab. Requests
 * are read from the static Facebook.REQUESTS list, which is cleared before each test. onlyRequest
 * checks that exactly one POST went to the expected graph path and returns its parameters.
 * selectMenuItem is reused by other test classes to pick options-menu items.
 */
package org.renreto.event.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Before
	public void start() throws Exception {
		AppHost.startApp();
		// REQUESTS is static, so it is cleared here; otherwise requests from earlier tests would
		// remain in it.
		Facebook.REQUESTS.clear();
	}

	/** Selects an item of the app's options menu on the given screen. */
	static void selectMenuItem(Activity activity, int itemId) {
		// Inflates the app's menu into an unshown PopupMenu so a real MenuItem exists to pass to
		// onOptionsItemSelected.
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.getMenuInflater().inflate(R.menu.menu, menu);
		activity.onOptionsItemSelected(menu.findItem(itemId));
	}

	private Bundle onlyRequest(String graphPath) {
		// Exactly one request is required, so a repeated post fails the test.
		assertEquals(1, Facebook.REQUESTS.size());
		Facebook.Request request = Facebook.REQUESTS.get(0);
		assertEquals(graphPath, request.graphPath);
		assertEquals("POST", request.httpMethod);
		return request.parameters;
	}

	@Test
	public void shareFromTheMenuPostsTheAppToTheWall() throws Exception {
		EventHome home = Robolectric.buildActivity(EventHome.class).setup().get();
		selectMenuItem(home, R.id.menu_facebook);
		Bundle post = onlyRequest("me/feed");
		assertEquals("Nebraska Events", post.getString("name"));
		assertEquals("Download this free app for events in Nebraska", post.getString("message"));
		assertEquals("http://files.example/events/hires.png", post.getString("picture"));
		assertEquals("Posted to your Facebook wall", ShadowToast.getTextOfLatestToast());
	}

	private EventDetailInfo info() {
		return EventDetailTest.openTab(EventDetailTest.detailIntent("1", "Nebraska State Fair"), "Info",
				EventDetailInfo.class);
	}

	@Test
	public void theInfoTabsWallPostDialogPostsWhatTheUserWrote() throws Exception {
		EventDetailInfo info = info();
		info.findViewById(R.id.infoFBPostBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel must send no request.
		dialog.findViewById(R.id.wallCancelBtn).performClick();
		assertTrue(Facebook.REQUESTS.isEmpty());

		info.findViewById(R.id.infoFBPostBtn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.wallText)).setText("See you at the fair");
		dialog.findViewById(R.id.wallPostBtn).performClick();
		Bundle post = onlyRequest("me/feed");
		assertEquals("See you at the fair", post.getString("message"));
		assertEquals("Nebraska State Fair", post.getString("name"));
		// The caption spells out the event's start and end dates in words.
		assertEquals("August 24, 2029 thru September 3, 2029", post.getString("caption"));
		assertEquals("Posted to your Facebook wall", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theInfoTabCreatesAFacebookEvent() throws Exception {
		info().findViewById(R.id.infoFBEventBtn).performClick();
		Bundle event = onlyRequest("me/events");
		assertEquals("Nebraska State Fair", event.getString("name"));
		// Location is city and state, and the dates go out as year-month-day strings.
		assertEquals("Grand Island, NE", event.getString("location"));
		assertEquals("2029-08-24", event.getString("start_time"));
		assertEquals("2029-09-03", event.getString("end_time"));
		assertEquals("Facebook event created", ShadowToast.getTextOfLatestToast());
	}
}
