/*
 * Drives VelvoLixFBHome's post and event listeners under Robolectric and reads the Graph requests
 * recorded on Facebook.REQUESTS in call order.
 */
package com.velvolix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VelvoLixFBHomeTest {

	@Before
	public void clear() {
		// REQUESTS is static and outlives each test, so it is emptied first so that indices 0 and
		// 1 hold this test's calls.
		Facebook.REQUESTS.clear();
	}

	@Test
	public void postAndEventReachFacebookThroughOneConnection() {
		VelvoLixFBHome home = Robolectric.buildActivity(VelvoLixFBHome.class).setup().get();
		assertNull(home.findViewById(R.id.postButton));

		// The listeners run directly with a null view, since no postButton view exists to click.
		home.new PostBtnListener().onClick(null);
		home.new EventBtnListener().onClick(null);
		assertEquals("me/feed", Facebook.REQUESTS.get(0).graphPath);
		assertEquals("Nebraska Events", Facebook.REQUESTS.get(0).parameters.getString("name"));
		Facebook.Request event = Facebook.REQUESTS.get(1);
		assertEquals("me/events", event.graphPath);
		assertEquals("Diller, NE", event.parameters.getString("location"));
		assertEquals("2012-07-29T10:20:00", event.parameters.getString("end_time"));
	}
}
