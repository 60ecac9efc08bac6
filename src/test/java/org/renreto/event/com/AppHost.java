package org.renreto.event.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.renreto.event.stubs.CalendarProvider;
import org.renreto.event.stubs.FileHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for the tests and the start: serves the sample events from the file-host
 * stand-in, points the app's two addresses at it, creates the app's provider as Android does at
 * start, and registers the calendar stand-in.
 */
public class AppHost {

	public static final String URL = "http://127.0.0.1:" + FileHost.PORT + "/Events/";

	/** Starts the file host once per JVM; system properties outlive Robolectric's class loaders. */
	public static void startFileHost() throws Exception {
		// A set property means the host is already running in this JVM, so it is not started
		// twice.
		if (System.getProperty("event.db.host") == null) {
			FileHost.start(new File("stubs/filehost"), FileHost.PORT);
			System.setProperty("event.db.host", URL);
			System.setProperty("event.version.host", URL);
		}
	}

	/** Creates the app's content provider, as Android does when the app's process starts. */
	public static void startProvider() {
		// Acquiring a client makes the provider be created, which starts its download.
		RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient(EventDBProvider.CONTENT_EVENT_URI);
	}

	/** A first start on this phone, with the events downloaded. */
	public static void startApp() throws Exception {
		startFileHost();
		startProvider();
		waitForEvents();
	}

	/** Waits for the provider's background download of the events, running what the UI posted. */
	public static void waitForEvents() throws Exception {
		waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean(EventPreferences.PREF_DB_LOAD_FLAG, false));
		// Idling a simulated second lets EventHome's half-second recheck run after the flag
		// clears.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Runs the main looper until the background work that the condition waits on is done. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// 500 tries of about 20 ms each give roughly 10 seconds before timing out.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	public static CalendarProvider registerCalendar() {
		// Registered under the com.android.calendar authority.
		return Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar").get();
	}
}
