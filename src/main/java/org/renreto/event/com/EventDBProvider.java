/*
 * Serves four content URIs (events, update times, favorites and per-event schedules) by routing
 * each to one of several SQLite databases opened through EventDBHelper, and refreshes those
 * databases from spreadsheets fetched over HTTP. onCreate opens or rebuilds each database. If the
 * event database is missing, it is built on a background thread; otherwise a background thread
 * compares version stamps from a remote Versions sheet with stamps kept in the update-time table,
 * and rebuilds what changed. While a rebuild runs, boolean flags in the default SharedPreferences
 * send event and schedule reads to the Alt copies, which are refreshed afterwards. Schedule tables
 * are also refreshed on demand when a query passes a sheet URL as its sort argument.
 */
package org.renreto.event.com;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//This class provides the interface for all other classes to access the database.
//It abstracts the storage to an SQLite database.
public class EventDBProvider extends ContentProvider {
	
	/**
	 * The authority string is repeated in every URI and in each uriMatcher registration, and these
	 * must stay equal or match() returns NO_MATCH and the CRUD methods throw
	 * IllegalArgumentException.
	 */
	public static final Uri CONTENT_EVENT_URI = Uri.parse("content://" + 
            "org.renreto.event.com.EventHome" + "/events");
	
	public static final Uri CONTENT_UPD_TIME_URI = Uri.parse("content://" + 
            "org.renreto.event.com.EventHome" + "/updtime");

	public static final Uri CONTENT_FAVORITE_URI = Uri.parse("content://" + 
            "org.renreto.event.com.EventHome" + "/favorite");
	
	/**
	 * This base URI alone does not match; the matcher expects a numeric event segment appended, as
	 * in schedule/12345.
	 */
	public static final Uri CONTENT_SCHEDULE_URI = Uri.parse("content://" + 
            "org.renreto.event.com.EventHome" + "/schedule");

	/**
	 * Each Alt handle is a second copy of its database; reads switch to it while the matching
	 * PREF_DB_*_ALT_FLAG preference is true.
	 */
	private SQLiteDatabase eventDB;
	private SQLiteDatabase eventDBAlt;
	private SQLiteDatabase updTimeDB;
	private SQLiteDatabase favDB;
	private SQLiteDatabase infoDB;
	private SQLiteDatabase infoDBAlt;
	/**
	 * A helper stands behind each handle; when a helper is closed and reopened, the handle field
	 * must be reassigned from the new open().
	 */
	private EventDBHelper updDBHelp;
	private EventDBHelper favDBHelp;
	private EventDBHelper mainDBHelp;
	private EventDBHelper mainDBAltHelp;
	private EventDBHelper infoDBHelp;
	private EventDBHelper infoDBAltHelp;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefEdit;

	/**
	 * Filled by getDBVersions; -1 means the remote stamp could not be read, and checkDBVersion
	 * then skips that rebuild.
	 */
	private long infoVer;
	private long eventVer;
	private Context context;
	private static final String FAV_DATABASE_NAME = "NebrFav";
	private static final String FAV_TABLE_NAME = "Favorites";
	private static final String EVENT_DATABASE_NAME = "NebrEvent2";
	private static final String EVENT_DATABASE_BACKUP_NAME = "NebrEventBackup2";
	private static final String UPD_TIME_DATABASE_NAME = "NebrUpdTime";
	private static final String UPD_TIME_TABLE_NAME = "UpdTime";
	private static final String EVENT_VERSION_FILE_NAME = "DBVersions";
	private static final String EVENT_DATABASE_FOLDER = "Main";
	private static final String UPD_TIME_DATABASE_FOLDER = "Main";

	private static final String INFO_DATABASE_NAME = "NebrEventInfo";
	private static final String INFO_DATABASE_FOLDER = "Main";
	private static final String EVENT_TABLE_NAME = "Events";
	private static final String INFO_MAIN_TABLE_NAME = "Info";
	private static final String INFO_SCHEDULE_TABLE_NAME = "Schedule";

	/**
	 * Codes returned by uriMatcher.match(); every CRUD method switches on them.
	 */
	private static final int EVENT_TABLE = 1;
	private static final int UPD_TIME_TABLE = 2;
	private static final int FAVORITE_TABLE = 3;
	private static final int SCHEDULE_TABLE = 5;
	
	//Number
	public static final String EVENT_NUM_COL_NAME = "Number";
	//Name
	public static final String EVENT_NAME_COL_NAME = "Event";
	//Street Address
	public static final String EVENT_ADDR_COL_NAME = "Address";
	//Description
	public static final String EVENT_DESC_COL_NAME = "Description";
	//Longitude
	public static final String EVENT_LONG_COL_NAME = "Longitude";
	//Latitude
	public static final String EVENT_LAT_COL_NAME = "Latitude";
	//Phone number
	public static final String EVENT_PHONE_COL_NAME = "Phone";
	//Website
	public static final String EVENT_WEBSITE_COL_NAME = "Website";
	//Email
	public static final String EVENT_EMAIL_COL_NAME = "Email";
	//Twitter handle
	public static final String EVENT_TWITTER_COL_NAME = "Twitter";
	//Facebook page
	public static final String EVENT_FACEBOOK_COL_NAME = "Facebook";
	//Event type flags
	public static final String EVENT_TYPE_1_COL_NAME = "Type_1";
	public static final String EVENT_TYPE_2_COL_NAME = "Type_2";
	public static final String EVENT_TYPE_3_COL_NAME = "Type_3";
	public static final String EVENT_TYPE_4_COL_NAME = "Type_4";
	public static final String EVENT_TYPE_5_COL_NAME = "Type_5";
	//Start date of event
	public static final String EVENT_START_DATE_COL_NAME = "Start_Date";
	//End date of event
	public static final String EVENT_END_DATE_COL_NAME = "End_Date";
	//City
	public static final String EVENT_CITY_COL_NAME = "City";
	//State
	public static final String EVENT_STATE_COL_NAME = "State";
	//Zip code
	public static final String EVENT_ZIP_COL_NAME = "Zip";
	//Event website
	public static final String EVENT_INFO_URL_COL_NAME = "Info_URL";

	//Number of event
	public static final String INFO_NUM_COL_NAME = "Number";
	//Event date
	public static final String INFO_SCH_START_DATE_COL_NAME = "Start_Date";
	/**
	 * Start and end times are stored as epoch milliseconds in these DOUBLE columns of each
	 * Schedule<eventNum> table.
	 */
	public static final String INFO_SCH_END_DATE_COL_NAME = "End_Date";
	public static final String INFO_SCH_START_DATE_COL_TYPE = "DOUBLE";
	public static final String INFO_SCH_END_DATE_COL_TYPE = "DOUBLE";
	//Event details
	public static final String INFO_SCH_DESC_COL_NAME = "Description";
	public static final String INFO_SCH_DESC_COL_TYPE = "VARCHAR";
	//Event title
	public static final String INFO_SCH_EVENT_COL_NAME = "Event";
	public static final String INFO_SCH_EVENT_COL_TYPE = "VARCHAR";

	//Number of event
	public static final String FAV_NUM_COL_NAME = "Number";
	
	//Number of event
	public static final String UPD_TIME_NUM_COL_NAME = "Event_Num";
	//Last update time
	public static final String UPD_TIME_DATE_COL_NAME = "Date_Time";
	
	/**
	 * Written only by getWebLastMod on failure. onCreate clears it before the version check, and
	 * the check thread copies it into PREF_DB_ERROR.
	 */
	private String errorMsg;

	/**
	 * All setup happens in onCreate, which the platform calls before any query, insert, update or
	 * delete.
	 */
	public EventDBProvider() {
	}
	
	/**
	 * "#" matches only a numeric segment, so a schedule URI with a non-numeric event segment falls
	 * to the default case.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("org.renreto.event.com.EventHome", "events", EVENT_TABLE);
        uriMatcher.addURI("org.renreto.event.com.EventHome", "updtime", UPD_TIME_TABLE);
        uriMatcher.addURI("org.renreto.event.com.EventHome", "favorite", FAVORITE_TABLE);
        uriMatcher.addURI("org.renreto.event.com.EventHome", "schedule/#", SCHEDULE_TABLE);
    }

    @Override
	public boolean onCreate() {
    	// StrictMode is reached through reflection so onCreate still runs where the class is
    	// absent; any exception is swallowed and setup continues.
    	try {
    	    Class.forName("android.os.StrictMode");
    	    
    	    Class threadPolicyClass = Class.forName("android.os.StrictMode$ThreadPolicy");
    	    Object threadPolicyLAX = threadPolicyClass.getField("LAX").get(null);

    	    // setThreadPolicy applies the LAX policy to the thread running onCreate, which lifts
    	    // StrictMode checks such as network access on that thread.
    	    Method method = Class.forName("android.os.StrictMode").getMethod("setThreadPolicy",threadPolicyClass);
    	    method.invoke(null, threadPolicyLAX);

    	} catch (Exception ex) {}
    	
    	context = this.getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefEdit = prefs.edit();
    	
        // A null from open() is treated as a missing database: favorites gets a one-column VARCHAR
        // table created, then is opened again.
        favDBHelp = new EventDBHelper(context, null, FAV_DATABASE_NAME);
        favDB = favDBHelp.open();
        if (favDB == null) {
        	String[] colNames = {FAV_NUM_COL_NAME};
        	String[] colTypes = {"VARCHAR"};
        	favDBHelp.createTable(FAV_TABLE_NAME, colNames, colTypes);
        	favDB = favDBHelp.open();
        }
        
        updDBHelp = new EventDBHelper(context, UPD_TIME_DATABASE_FOLDER, UPD_TIME_DATABASE_NAME);
        updTimeDB = updDBHelp.open();
        // For the update-time database, a missing file is handled by closing the helper, calling
        // updMainDatabase and reopening.
        if (updTimeDB == null) {
        	updDBHelp.close();
	        updDBHelp.updMainDatabase();
	        updTimeDB = updDBHelp.open();
        }
        
        // The Alt info database is opened first so that, if the main info database is missing,
        // both helpers can be closed and rebuilt together.
        infoDBAltHelp = new EventDBHelper(context, INFO_DATABASE_FOLDER, INFO_DATABASE_NAME + "Alt");
        infoDBAlt = infoDBAltHelp.open();
        
        infoDBHelp = new EventDBHelper(context, INFO_DATABASE_FOLDER, INFO_DATABASE_NAME);
        infoDB = infoDBHelp.open();
        if (infoDB == null) {
        	infoDBHelp.close();
        	infoDBAltHelp.close();
        	infoDBHelp.updMainDatabase();
        	infoDBAltHelp.updMainAltDatabase();
        	infoDB = infoDBHelp.open();
        	infoDBAlt = infoDBAltHelp.open();
        }
        
        mainDBAltHelp = new EventDBHelper(context, EVENT_DATABASE_FOLDER, EVENT_DATABASE_NAME + "Alt");
        eventDBAlt = mainDBAltHelp.open();
        
        mainDBHelp = new EventDBHelper(context, EVENT_DATABASE_FOLDER, EVENT_DATABASE_NAME);
        eventDB = mainDBHelp.open();
        // While the event database is missing, eventDB stays null until the thread below assigns
        // it, so event queries return a null cursor and inserts throw SQLException.
        // PREF_DB_LOAD_FLAG marks this window.
        if (eventDB == null) {
        	prefEdit.putBoolean("PREF_DB_LOAD_FLAG", true);
        	prefEdit.commit();
        	Thread updEventDB = new Thread(new Runnable()
            {
                public void run()
                {
			        // A failed download leaves no main database to open, so the backup is taken
		        	eventDB = mainDBHelp.updMainDatabase() ? null : mainDBHelp.open();
			        // A null here covers both a true result from updMainDatabase and a failed
			        // open. The helper is then replaced by one for the backup database name, which
			        // is rebuilt and opened instead.
			        if (eventDB == null) {
			        	mainDBHelp = new EventDBHelper(context, EVENT_DATABASE_FOLDER, EVENT_DATABASE_BACKUP_NAME);
			        	mainDBHelp.updMainDatabase();
					    eventDB = mainDBHelp.open();
			        }
			        // The flag is cleared on both paths, whether or not eventDB ended up non-null.
			        prefEdit.putBoolean("PREF_DB_LOAD_FLAG", false);
	                prefEdit.commit();
                }
            });
        	updEventDB.start();
        } else {
        	// Clearing errorMsg before the check thread starts means PREF_DB_ERROR holds only
        	// messages set during this run.
        	errorMsg = "";
        	Thread checkDB = new Thread(new Runnable()
            {
                public void run()
                {
                	checkDBVersion();
        			prefEdit.putString("PREF_DB_ERROR", errorMsg);
        			prefEdit.commit();
                }
            });
        	checkDB.start();

        	prefEdit.commit();
        }
        
        return true;
	}
    
    /**
     * Runs on the background thread from onCreate. For each of the event and info databases, it
     * compares the remote version with the stamp stored in the update-time table. On a mismatch,
     * it rebuilds the main copy with the ALT flag set, so reads use the Alt copy, then refreshes
     * the Alt copy and records the new stamp.
     */
    private void checkDBVersion() {
    	String eventNum = "00000";
    	this.getDBVersions();
    	long dbModDate = this.getDBLastMod(eventNum);

    	// Example: the Versions sheet gives 1500 and the stored row holds 1400, so both copies are
    	// rebuilt and 1500 is written. A stored 1500 skips the rebuild; a remote -1 always skips
    	// it.
    	if (eventVer >= 0 && eventVer != dbModDate) {
    		prefEdit.putBoolean("PREF_DB_MAIN_ALT_FLAG", true);
    		prefEdit.commit();
    		mainDBHelp.updMainDatabase();
    		// putBoolean(false) only takes effect in prefs at the next commit(), so reads keep
    		// going to eventDBAlt until then.
    		prefEdit.putBoolean("PREF_DB_MAIN_ALT_FLAG", false);
    		mainDBAltHelp.close();
    		mainDBAltHelp.updMainAltDatabase();
    		prefEdit.commit();
    		this.eventDBAlt = mainDBAltHelp.open();
    		this.updTimeDB(eventNum, eventVer);
    	}

    	// The info database shares the update-time table, keyed by its own sentinel row, and uses
    	// infoVer from the same Versions sheet.
    	eventNum = "99999";
    	dbModDate = this.getDBLastMod(eventNum);

    	if (infoVer >= 0 && infoVer != dbModDate) {
    		prefEdit.putBoolean("PREF_DB_INFO_ALT_FLAG", true);
    		prefEdit.commit();
    		infoDBHelp.updMainDatabase();
    		prefEdit.putBoolean("PREF_DB_INFO_ALT_FLAG", false);
    		infoDBAltHelp.close();
    		infoDBAltHelp.updMainAltDatabase();
    		infoDBAlt = infoDBAltHelp.open();
    		prefEdit.commit();
    		this.updTimeDB(eventNum, infoVer);
    	}
    }
    
    /**
     * Runs on the caller's thread from query(). It does not compare with the stored stamp: each
     * call re-downloads the sheet, rebuilds Schedule<eventNum>, and then stores the web stamp.
     */
    private void checkSchedule(String eventNum, String csvURL) {
    	long webModDate = this.getWebLastMod(csvURL);
    	this.updScheduleDB(csvURL, eventNum, webModDate);
    }
    
    private void updScheduleDB(String csvURL, String eventNum, long webModDate)
    {
		// While the flag is true, schedule queries read infoDBAlt. Inserts during the rebuild
		// still go to infoDB, as insert() ignores the flag.
		prefEdit.putBoolean("PREF_DB_INFO_ALT_FLAG", true);
		prefEdit.commit();
		this.updInfoDatabase(eventNum, csvURL);
		prefEdit.putBoolean("PREF_DB_INFO_ALT_FLAG", false);
		infoDBAltHelp.close();
		infoDBAltHelp.updMainAltDatabase();
		infoDBAlt = infoDBAltHelp.open();
		prefEdit.commit();
		this.updTimeDB(eventNum, webModDate);
    }
    
    /**
     * Returns the Last-Modified header in epoch milliseconds. URLConnection gives 0 when the
     * header is absent, and a URL or IO failure also leaves 0 while setting errorMsg.
     */
    private long getWebLastMod(String webUrl) {
		URL dbURL;
		long modDate = 0;
	    try {
			dbURL = new URL(webUrl);
			URLConnection conn = dbURL.openConnection();
			modDate = conn.getLastModified();
		} catch (MalformedURLException e) {
			errorMsg = "Error updating event information\n\nCheck your internet connection";
		} catch (IOException e) {
			errorMsg = "Error updating event information\n\nCheck your internet connection";
		}
		
	    return modDate;
    }

    /**
     * Reads the stored stamp for eventNum through this provider's own query(). If there is no row,
     * it inserts one with "0" and returns 0, so the first comparison against any non-negative
     * remote stamp triggers a rebuild.
     */
    private long getDBLastMod(String eventNum) {
		Cursor c;
		long modDate = 0;
		
		String[] selCol = new String[2];
        selCol[0] = EventDBProvider.UPD_TIME_NUM_COL_NAME;
        selCol[1] = EventDBProvider.UPD_TIME_DATE_COL_NAME;
        String where = EventDBProvider.UPD_TIME_NUM_COL_NAME + " = \"" + eventNum + "\"";
        
		c = query(CONTENT_UPD_TIME_URI, selCol, where, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			String updDateStr = c.getString(1);
			Calendar cal = Calendar.getInstance();
			// The stored string must be numeric; Long.valueOf throws NumberFormatException
			// otherwise. The Calendar round trip returns the same milliseconds.
			cal.setTimeInMillis(Long.valueOf(updDateStr));
			modDate = cal.getTimeInMillis();
		} else {
			ContentValues insertValues = new ContentValues();
			insertValues.put(EventDBProvider.UPD_TIME_NUM_COL_NAME, eventNum);
			insertValues.put(EventDBProvider.UPD_TIME_DATE_COL_NAME, "0");
			insert(CONTENT_UPD_TIME_URI, insertValues);
		}
        
     	if (c != null) {
	        c.deactivate();
       	 	c.close();
     	}

    	return modDate;
    }

    /**
     * Rewrites the stamp row for eventNum through update(). The row is expected to exist already,
     * since getDBLastMod creates it on first read.
     */
    private void updTimeDB(String eventNum, long webModDate) {
		String where = EventDBProvider.UPD_TIME_NUM_COL_NAME + " = \"" + eventNum + "\"";
        ContentValues updValues = new ContentValues();
        updValues.put(EventDBProvider.UPD_TIME_NUM_COL_NAME, eventNum);
        updValues.put(EventDBProvider.UPD_TIME_DATE_COL_NAME, String.valueOf(webModDate));
        update(CONTENT_UPD_TIME_URI, updValues, where, null);
    }
    
	private void getDBVersions() {
		// The host can be overridden with the event.version.host system property; the file is
		// <host>Main/DBVersions.xls.
		String urlString = System.getProperty("event.version.host", "http://downloads.example/Events/") + EVENT_DATABASE_FOLDER + 
				"/"	+ EVENT_VERSION_FILE_NAME + ".xls";
		
		// Both versions start at -1, so any failure below (connection, IO, bad workbook, missing
		// Versions sheet) leaves them at -1 and suppresses rebuilds.
		infoVer = -1;
		eventVer = -1;

		Workbook workbook;
		InputStream is = null;
		try {
			HttpGet httpGet = new HttpGet(urlString);
			HttpParams httpParameters = new BasicHttpParams();
			// Connection and read timeouts are 30 seconds each, so this call can block its thread
			// for about a minute in the worst case.
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpGet);
			is = response.getEntity().getContent();
			workbook = Workbook.getWorkbook(is);
			Sheet sheet = workbook.getSheet("Versions");
			if (sheet != null){
				// jxl getCell takes column then row: A2 holds the event version and B2 the info
				// version. Non-numeric contents throw NumberFormatException, which is not caught
				// here.
				eventVer = Long.valueOf(sheet.getCell(0, 1).getContents());
				infoVer = Long.valueOf(sheet.getCell(1, 1).getContents());
			}
			workbook.close();
		} catch (MalformedURLException e) {
			return;
		} catch (IOException e) {
			return;
		} catch (BiffException e) {
			return;
		} finally {
			closeStream(is);
		}
	}
	
	/**
	 * Downloads a workbook and replaces table Schedule<eventNum> in the info database with rows
	 * from its Schedule sheet. The table is dropped only after the workbook has parsed, so a
	 * failed download leaves the old table in place.
	 */
	private void updInfoDatabase(String eventNum, String csvURL) {
    	InputStream is = null;
    	Workbook workbook;
		try {
			HttpGet httpGet = new HttpGet(csvURL);
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpGet);
			is = response.getEntity().getContent();
			workbook = Workbook.getWorkbook(is);
			infoDBHelp.drop(INFO_SCHEDULE_TABLE_NAME + eventNum);
			String[] colNames = new String[4];
			String[] colTypes = new String[4];
			colNames[0] = EventDBProvider.INFO_SCH_EVENT_COL_NAME;
			colTypes[0] = EventDBProvider.INFO_SCH_EVENT_COL_TYPE;
			colNames[1] = EventDBProvider.INFO_SCH_START_DATE_COL_NAME;
			colTypes[1] = EventDBProvider.INFO_SCH_START_DATE_COL_TYPE;
			colNames[2] = EventDBProvider.INFO_SCH_END_DATE_COL_NAME;
			colTypes[2] = EventDBProvider.INFO_SCH_END_DATE_COL_TYPE;
			colNames[3] = EventDBProvider.INFO_SCH_DESC_COL_NAME;
			colTypes[3] = EventDBProvider.INFO_SCH_DESC_COL_TYPE;
			// Column order is Event, Start_Date, End_Date, Description; the sheet's columns A to E
			// map onto these, with date and start/end time combined.
			infoDBHelp.createTable(INFO_SCHEDULE_TABLE_NAME + eventNum, colNames, colTypes);
			infoDBHelp.close();
			// infoDB is reassigned from a fresh open after the drop and create. The inserts below
			// go through insert(), which writes to infoDB.
			infoDB = infoDBHelp.open();
			Sheet sheet = workbook.getSheet("Schedule");
			if (sheet != null) {
				DateFormat dateParse4 = new SimpleDateFormat("MM/dd/yyyy");
				DateFormat dateParse2 = new SimpleDateFormat("MM/dd/yy");
				DateFormat timeParse = new SimpleDateFormat("HH:mm");
				// Row 0 is skipped as a header; every later row is read up to getRows().
				for (int r = 1; r < sheet.getRows(); r++) {
					String schEvent = sheet.getCell(0, r).getContents();
					String schDate = sheet.getCell(1, r).getContents();
					String schStrTime = sheet.getCell(2, r).getContents();
					String schEndTime = sheet.getCell(3, r).getContents();
					String schDesc = sheet.getCell(4, r).getContents();
					if (schEvent != null && schDate != null && schStrTime != null && schEndTime != null && schDesc != null)
					{
						ContentValues colValues = new ContentValues();
						colValues.put(EventDBProvider.INFO_SCH_EVENT_COL_NAME, schEvent);
						Calendar cal = Calendar.getInstance(); 
						Date startDate = cal.getTime();
						Date endDate = cal.getTime();
						try {
							Date tempDate;
							// The length picks the year format: "03/15/2024" (10 chars) uses
							// MM/dd/yyyy, while "03/15/24" (8 chars) uses MM/dd/yy.
							if (schDate.length() > 8)
								tempDate = dateParse4.parse(schDate);
							else
								tempDate = dateParse2.parse(schDate);
							// The parsed day at local midnight becomes the base; each time cell
							// then sets hour and minute on it. For example, "03/15/24" with
							// "14:30" gives 14:30 that day.
							cal.setTimeInMillis(tempDate.getTime());
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							try {
								tempDate = timeParse.parse(schStrTime);
		                        cal.set(Calendar.HOUR_OF_DAY, tempDate.getHours());
		                        cal.set(Calendar.MINUTE, tempDate.getMinutes());
		                        startDate = cal.getTime();
							} catch (Exception e) {
								// Only the failing end is set to epoch 0; the other time can still
								// be valid. An unparseable date sets both to 0.
								startDate.setTime(0);
							}
							try {
								tempDate = timeParse.parse(schEndTime);
		                        cal.set(Calendar.HOUR_OF_DAY, tempDate.getHours());
		                        cal.set(Calendar.MINUTE, tempDate.getMinutes());
		                        endDate = cal.getTime();
	                        } catch (Exception e) {
	                        	endDate.setTime(0);
	                        }
						} catch (ParseException e) {
							startDate.setTime(0);
							endDate.setTime(0);
						}
						colValues.put(EventDBProvider.INFO_SCH_START_DATE_COL_NAME, startDate.getTime());
						colValues.put(EventDBProvider.INFO_SCH_END_DATE_COL_NAME, endDate.getTime());
						colValues.put(EventDBProvider.INFO_SCH_DESC_COL_NAME, schDesc);
                        // A failed insert makes insert() throw SQLException, which is not among
                        // the caught types and so ends the loop and leaves this method.
                        insert(Uri.withAppendedPath(CONTENT_SCHEDULE_URI, eventNum), colValues);
					}
				}
			}
			workbook.close();
		} catch (MalformedURLException e) {
			return;
		} catch (IOException e) {
			return;
		} catch (BiffException e) {
			return;
		} finally {
			closeStream(is);
		}
    }

	/**
	 * Closes quietly, so a close failure cannot replace an exception already leaving the try
	 * block.
	 */
	private void closeStream(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
		}
	}
	
    /**
     * Picks the database and table from the URI, then runs the query. It returns null when the
     * chosen handle is null or SQLite throws, so callers must handle a null cursor.
     */
    @Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sort) {
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy = null;
		String groupBy = null;
		SQLiteDatabase sqlDB = null;
		String tableName = null;
        switch (uriMatcher.match(uri)) {
        case EVENT_TABLE:
        	// The event database is read from its Alt copy while PREF_DB_MAIN_ALT_FLAG is
        	// committed true.
        	boolean altDB = prefs.getBoolean("PREF_DB_MAIN_ALT_FLAG", false);
        	if (altDB)
        		sqlDB = eventDBAlt;
        	else
        		sqlDB = eventDB;
        	tableName = EVENT_TABLE_NAME;
            // If no sort order is specified use the default
            if (TextUtils.isEmpty(sort)) {
                orderBy = EVENT_NAME_COL_NAME;
            } else {
                orderBy = sort;
            }
            break;
        case UPD_TIME_TABLE:
        	tableName = UPD_TIME_TABLE_NAME;
            sqlDB = updTimeDB;
            // If no sort order is specified use the default
            if (TextUtils.isEmpty(sort)) {
                orderBy = UPD_TIME_NUM_COL_NAME;
            } else {
                orderBy = sort;
            }
            break;
        // Favorites have no default order, so rows come back in SQLite's order unless sort is
        // given.
        case FAVORITE_TABLE:
        	tableName = FAV_TABLE_NAME;
            sqlDB = favDB;
            break;
        case SCHEDULE_TABLE:
        	// A sort value longer than one character is the schedule sheet URL to refresh from
        	if (sort != null && sort.length() > 1)
        		checkSchedule(uri.getPathSegments().get(1), sort);
        	// Any refresh by checkSchedule above finishes before the flag is read here, because it
        	// runs on this thread.
        	altDB = prefs.getBoolean("PREF_DB_INFO_ALT_FLAG", false);
        	if (altDB) {
        		sqlDB = infoDBAlt;
        	}
        	else
        		sqlDB = infoDB;
            // If no sort order is specified, or the sort carries the sheet URL, use the default
            if (TextUtils.isEmpty(sort) || sort.length() > 1) {
                orderBy = INFO_SCH_START_DATE_COL_NAME;
            } else {
                orderBy = sort;
            }
            // Example: .../schedule/12345 reads table Schedule12345.
            tableName = INFO_SCHEDULE_TABLE_NAME + uri.getPathSegments().get(1);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        qb.setTables(tableName);

        // A one-column projection is also used as GROUP BY, which returns one row per distinct
        // value of that column.
        if (projection != null && projection.length == 1) {
        	groupBy = projection[0];
        }
        
        Cursor cursor = null;
        
        if (sqlDB != null) {
        	try {
        		cursor = qb.query(sqlDB, projection, selection, selectionArgs,
        				groupBy, null, orderBy);
                // Tell the cursor what uri to watch, so it knows when its source data changes
        		cursor.setNotificationUri(getContext().getContentResolver(), uri);
        	} catch (SQLiteException e) {
        		cursor = null;
        	}
        }

		return cursor;
	}

	/**
	 * Routes the write like query(), but schedule rows always go to infoDB and ignore the alt
	 * flag.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues _initialValues) {
		SQLiteDatabase sqlDB = null;
		String tableName = null;
        switch (uriMatcher.match(uri)) {
        case EVENT_TABLE:
        	boolean altDB = prefs.getBoolean("PREF_DB_MAIN_ALT_FLAG", false);
        	if (altDB)
        		sqlDB = eventDBAlt;
        	else
        		sqlDB = eventDB;
        	tableName = EVENT_TABLE_NAME;
            break;
        case FAVORITE_TABLE:
        	tableName = FAV_TABLE_NAME;
            sqlDB = favDB;
            break;
        case UPD_TIME_TABLE:
        	tableName = UPD_TIME_TABLE_NAME;
            sqlDB = updTimeDB;
            break;
        case SCHEDULE_TABLE:
        	sqlDB = infoDB;
            tableName = INFO_SCHEDULE_TABLE_NAME + uri.getPathSegments().get(1);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

		// Insert the new row, will return the row number if
		// successful
		long rowID = 0;
		// A null handle or a swallowed exception leaves rowID at 0, and SQLiteDatabase.insert
		// returns -1 on error. Both cases reach the SQLException below.
		if (sqlDB != null) {
            	try {
			rowID = sqlDB.insert(tableName, null, _initialValues);
            	} catch (Exception e) {
            	}
		}

		// Return a URI to the newly inserted row on success
		if (rowID > 0) {
			// On success, the returned URI is the request URI with the row id appended, and
			// observers of that URI are notified.
			Uri _uri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	//Allow deleting of rows
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		
		// eventDB is the default, so event deletes ignore PREF_DB_MAIN_ALT_FLAG and the Alt copy.
		SQLiteDatabase sqlDB = eventDB;
		String tableName = null;
        switch (uriMatcher.match(uri)) {
        case EVENT_TABLE:
        	tableName = EVENT_TABLE_NAME;
            break;
        case UPD_TIME_TABLE:
        	tableName = UPD_TIME_TABLE_NAME;
            sqlDB = updTimeDB;
            break;
        case FAVORITE_TABLE:
        	tableName = FAV_TABLE_NAME;
            sqlDB = favDB;
            break;
        case SCHEDULE_TABLE:
        	sqlDB = infoDB;
            tableName = INFO_SCHEDULE_TABLE_NAME + uri.getPathSegments().get(1);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // With a null handle the count stays 0, but observers are still notified.
        if (sqlDB != null)
        	count = sqlDB.delete(tableName, where, whereArgs);

		// Notify any observers of the change in the data set
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * There is no schedule case, so updating a schedule URI throws IllegalArgumentException. An
	 * SQLiteException is swallowed and reported as a count of 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		SQLiteDatabase sqlDB = null;
		String tableName = null;
        switch (uriMatcher.match(uri)) {
        
        case EVENT_TABLE:
        	boolean altDB = prefs.getBoolean("PREF_DB_MAIN_ALT_FLAG", false);
        	if (altDB)
        		sqlDB = eventDBAlt;
        	else
        		sqlDB = eventDB;
        	tableName = EVENT_TABLE_NAME;
            break;
        case UPD_TIME_TABLE:
        	tableName = UPD_TIME_TABLE_NAME;
            sqlDB = updTimeDB;
            break;
        case FAVORITE_TABLE:
        	tableName = FAV_TABLE_NAME;
            sqlDB = favDB;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (sqlDB != null) {
            try {
                count = sqlDB.update(tableName, values, where, whereArgs);
            } catch (SQLiteException e) {
            }
        }

		// Notify any observers of the change in the data set
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Uses only the first path segment without consulting uriMatcher: .../favorite gives
		// vnd.android.cursor.dir/vnd.renreto.event.favorite. A URI with no path segment throws
		// IndexOutOfBoundsException.
		return "vnd.android.cursor.dir/vnd.renreto.event." + uri.getPathSegments().get(0);
	}

}
