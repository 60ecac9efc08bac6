/*
 * Checks how the event provider gets its databases from the local HTTP file host. The cases are
 * the first download, coping without the main event file, replacing the event database only when
 * the version sheet changes, keeping it when that download fails, and loading a schedule sheet on
 * request. Tests that change the served files copy the sample Main folder into a temp folder and
 * serve it from a second host. They point both address properties at that host and restore them in
 * finally.
 */
package org.renreto.event.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renreto.event.stubs.FileHost;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDBProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private int count(Cursor c) {
		// A null cursor counts as -1, so tests can tell no result apart from an empty one; the
		// cursor is closed either way.
		int n = c == null ? -1 : c.getCount();
		if (c != null) c.close();
		return n;
	}

	@Test
	public void firstStartDownloadsTheEventInfoAndUpdateTimeDatabases() throws Exception {
		AppHost.startApp();
		assertFalse(prefs.getBoolean(EventPreferences.PREF_DB_LOAD_FLAG, true));
		assertEquals(8, count(cr.query(EventDBProvider.CONTENT_EVENT_URI, null, null, null, null)));
		// Event_Num 00000 with Date_Time 1001 is the row recording the event database's version;
		// later tests expect 1002 once the sheet says so.
		assertEquals(1, count(cr.query(EventDBProvider.CONTENT_UPD_TIME_URI, null,
				"Event_Num = ? AND Date_Time = ?", new String[] {"00000", "1001"}, null)));
		// Schedule rows for event 1 are reached by appending its number to the schedule URI.
		assertEquals(4, count(cr.query(Uri.withAppendedPath(EventDBProvider.CONTENT_SCHEDULE_URI, "1"),
				null, null, null, null)));
	}

	/** Serves the sample Main folder, less the named files, from a second file host. */
	private HttpServer hostWithout(String... left) throws Exception {
		// Events/Main under the temp root mirrors the sample host, so the same paths resolve on
		// both servers.
		File main = tmp.newFolder("Events", "Main");
		for (File f : new File("stubs/filehost/Events/Main").listFiles()) {
			Files.copy(f.toPath(), new File(main, f.getName()).toPath());
		}
		for (String name : left) new File(main, name).delete();
		// Port 0 lets the system pick a free port, which is read back from the server's address
		// below.
		HttpServer server = FileHost.start(tmp.getRoot(), 0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Events/";
		System.setProperty("event.db.host", url);
		System.setProperty("event.version.host", url);
		return server;
	}

	private void restoreHost(HttpServer server) {
		// Pointing both properties back at the shared host keeps later tests in this JVM on the
		// sample files.
		server.stop(0);
		System.setProperty("event.db.host", AppHost.URL);
		System.setProperty("event.version.host", AppHost.URL);
	}

	@Test
	public void firstStartTakesTheBackupWhenTheEventDatabaseFails() throws Exception {
		// With NebrEvent2.db gone the main event download fails, yet all eight events must still
		// arrive.
		HttpServer server = hostWithout("NebrEvent2.db");
		try {
			AppHost.startApp();
			assertEquals(8, count(cr.query(EventDBProvider.CONTENT_EVENT_URI, null, null, null, null)));
		} finally {
			restoreHost(server);
		}
	}

	private void writeVersions(File file, String eventVer) throws Exception {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		// Row 0 holds the Events and Info headers and row 1 their versions, with eventVer under
		// Events and 2001 under Info.
		WritableSheet sheet = workbook.createSheet("Versions", 0);
		sheet.addCell(new Label(0, 0, "Events"));
		sheet.addCell(new Label(1, 0, "Info"));
		sheet.addCell(new Label(0, 1, eventVer));
		sheet.addCell(new Label(1, 1, "2001"));
		workbook.write();
		workbook.close();
	}

	/** Starts the provider again on this phone and waits for its version check. */
	private EventDBProvider restart() throws Exception {
		// Removing the key first lets waitFor take its reappearance as the sign that the new check
		// has finished.
		prefs.edit().remove(EventPreferences.PREF_DB_ERROR).commit();
		EventDBProvider provider = Robolectric.buildContentProvider(EventDBProvider.class).create().get();
		AppHost.waitFor(() -> prefs.contains(EventPreferences.PREF_DB_ERROR));
		return provider;
	}

	@Test
	public void aChangedVersionBringsTheNewEventDatabase() throws Exception {
		AppHost.startApp();
		HttpServer server = hostWithout();
		try {
			File newEvents = new File(tmp.getRoot(), "Events/Main/NebrEvent2.db");
			// Event 9 exists only in the served copy, so finding it on the phone proves a new
			// download.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(newEvents.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			ContentValues event = new ContentValues();
			event.put("Number", 9);
			event.put("Event", "Platte River Canoe Race");
			db.insert("Events", null, event);
			db.close();
			String[] where = {"9"};

			EventDBProvider provider = restart();
			// The version sheet is unchanged, so the provider keeps its database and event 9 is
			// absent.
			assertEquals(0, count(provider.query(EventDBProvider.CONTENT_EVENT_URI, null, "Number = ?", where, null)));

			writeVersions(new File(tmp.getRoot(), "Events/Main/DBVersions.xls"), "1002");
			provider = restart();
			assertEquals(1, count(provider.query(EventDBProvider.CONTENT_EVENT_URI, null, "Number = ?", where, null)));
			assertEquals(1, count(provider.query(EventDBProvider.CONTENT_UPD_TIME_URI, null,
					"Event_Num = ? AND Date_Time = ?", new String[] {"00000", "1002"}, null)));
		} finally {
			restoreHost(server);
		}
	}

	@Test
	public void aFailedDownloadKeepsTheEventDatabase() throws Exception {
		AppHost.startApp();
		HttpServer server = hostWithout("NebrEvent2.db");
		try {
			// The version changes but the event file is gone, so the download fails and the eight
			// earlier events must remain.
			writeVersions(new File(tmp.getRoot(), "Events/Main/DBVersions.xls"), "1002");
			EventDBProvider provider = restart();
			assertEquals(8, count(provider.query(EventDBProvider.CONTENT_EVENT_URI, null, null, null, null)));
		} finally {
			restoreHost(server);
		}
	}

	@Test
	public void aScheduleSheetIsLoadedIntoTheInfoDatabase() throws Exception {
		AppHost.startApp();
		Uri schedule = Uri.withAppendedPath(EventDBProvider.CONTENT_SCHEDULE_URI, "2");
		// No sheet has been loaded yet, so the schedule for event 2 gives a null cursor.
		assertNull(cr.query(schedule, null, null, null, null));

		// The sortOrder argument carries the sheet's URL here, and the query loads its two rows.
		assertEquals(2, count(cr.query(schedule, null, null, null, AppHost.URL + "Info/2/Schedule.xls")));

		Cursor c = cr.query(schedule, null, null, null, null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Gallery Walk", c.getString(c.getColumnIndex("Event")));
		Calendar cal = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the expected value is exact to the minute.
		cal.clear();
		cal.set(2029, Calendar.JUNE, 1, 10, 0);
		assertEquals(cal.getTimeInMillis(), c.getLong(c.getColumnIndex("Start_Date")));
		c.moveToNext();
		cal.set(2029, Calendar.JUNE, 2, 21, 0);
		assertEquals(cal.getTimeInMillis(), c.getLong(c.getColumnIndex("End_Date")));
		c.close();
	}
}
