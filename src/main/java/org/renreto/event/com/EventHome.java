/*
 * Drives the main screen, which has six search rows and three upcoming-event rows. A search may
 * start at once, after a choice list built from event columns, or after the from-to date dialog,
 * and each one ends in findEvents, which passes the search type's text and the chosen value to
 * EventList. onResume polls the provider's load flag through the handler until its download ends,
 * then fills the upcoming rows. The event numbers and names kept for those rows are read by the
 * row click listeners. onPause drops pending polls.
 */
package org.renreto.event.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * The home screen: starts the six searches in EventList and shows the next three upcoming events,
 * filtered by the upcoming preferences. While the provider's first download runs it shows that
 * events are loading.
 */
public class EventHome extends Activity {

	/**
	 * The chosen label, units included, is passed unchanged as the distance filter value.
	 */
	private static final String[] DIST_CHOICES = {
		"5 Miles", "10 Miles", "25 Miles", "50 Miles", "100 Miles", "250 Miles"};
	/**
	 * These three arrays are parallel: index i gives the click area, name text and date text of
	 * upcoming row i, and their length sets how many rows are filled.
	 */
	private static final int[] UP_CLICK_IDS = {R.id.homeUpClick1, R.id.homeUpClick2, R.id.homeUpClick3};
	private static final int[] UP_NAME_IDS = {R.id.homeUpTextN1, R.id.homeUpTextN2, R.id.homeUpTextN3};
	private static final int[] UP_DATE_IDS = {R.id.homeUpTextD1, R.id.homeUpTextD2, R.id.homeUpTextD3};

	private ContentResolver cr;
	private SharedPreferences prefs;
	private Handler handler = new Handler();
	private ProgressDialog loadDialog;
	/**
	 * Keeps the database error from being shown again on later resumes of this instance.
	 */
	private boolean errorShown = false;
	private SimpleDateFormat dateFmt = new SimpleDateFormat("MMM d, yyyy");
	/**
	 * Holds the number and name for each upcoming row, written by loadUpcoming and read by
	 * UpClickListener; a null number marks an empty row.
	 */
	private String[] upEventNum = new String[UP_CLICK_IDS.length];
	private String[] upEventName = new String[UP_CLICK_IDS.length];
	/**
	 * The date search range in epoch milliseconds, reset to now whenever the date dialog opens and
	 * changed by pickDate.
	 */
	private long fromDate;
	private long toDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		cr = getContentResolver();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		findViewById(R.id.homeNameLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { findEvents(R.string.find_type_name, ""); }
		});
		findViewById(R.id.homeDateLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showDateDialog(); }
		});
		findViewById(R.id.homeDistLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { chooseFilter(R.string.find_type_dist, DIST_CHOICES); }
		});
		findViewById(R.id.homeTypeLayout).setOnClickListener(new View.OnClickListener() {
			// Types may sit in any of five columns, so the choice list merges the distinct values
			// of all five.
			public void onClick(View v) {
				chooseFilter(R.string.find_type_type,
						getValues("Type_1", "Type_2", "Type_3", "Type_4", "Type_5"));
			}
		});
		findViewById(R.id.homeCityLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { chooseFilter(R.string.find_type_city, getValues("City")); }
		});
		findViewById(R.id.homeFavLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { findEvents(R.string.find_type_fav, ""); }
		});
		for (int i = 0; i < UP_CLICK_IDS.length; i++) {
			findViewById(UP_CLICK_IDS[i]).setOnClickListener(new UpClickListener(i));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		waitForEvents();
	}

	@Override
	protected void onPause() {
		// Drops any queued waitForEvents poll so none runs while the screen is paused; onResume
		// starts polling again.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/**
	 * Shows the loading message while the provider downloads the events database, checking again
	 * every half second, then shows any database error and fills the upcoming events.
	 */
	private void waitForEvents() {
		// While the provider keeps this flag set, the method reposts itself every 500 ms and
		// returns without touching the rows.
		if (prefs.getBoolean(EventPreferences.PREF_DB_LOAD_FLAG, false)) {
			// One dialog spans all polls; it is cleared below when loading ends, so a later load
			// shows a new one.
			if (loadDialog == null) {
				loadDialog = new ProgressDialog(this);
				loadDialog.setMessage("Loading events");
				loadDialog.setCancelable(false);
				loadDialog.show();
			}
			handler.postDelayed(new Runnable() {
				public void run() { waitForEvents(); }
			}, 500);
			return;
		}
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
		String dbError = prefs.getString(EventPreferences.PREF_DB_ERROR, "");
		// An empty string, the default when the key is absent, means no error.
		if (!errorShown && dbError.length() > 0) {
			errorShown = true;
			dispMessage("Event Update", dbError);
		}
		loadUpcoming();
	}

	/**
	 * Fills the upcoming rows with the next current events, by start date, that pass the filter
	 * chosen in the preferences; the first empty row says when none pass.
	 */
	private void loadUpcoming() {
		String upFilter = prefs.getString(EventPreferences.PREF_UP_FILTER, getString(R.string.def_up_filter));
		String upValue = prefs.getString(EventPreferences.PREF_UP_VALUE, "");

		Calendar cal = Calendar.getInstance();
		// Truncated to local midnight today, so an event ending at any time today still passes
		// End_Date >= ?.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		String where = "End_Date >= ?";
		ArrayList<String> whereArgs = new ArrayList<String>();
		whereArgs.add(String.valueOf(cal.getTimeInMillis()));
		if (upFilter.equals("By City")) {
			where += " AND City = ?";
			whereArgs.add(upValue);
		} else if (upFilter.equals("Type of Event")) {
			where += " AND (Type_1 = ? OR Type_2 = ? OR Type_3 = ? OR Type_4 = ? OR Type_5 = ?)";
			// Adds one copy of the value for each of the five type placeholders.
			for (int i = 0; i < 5; i++) whereArgs.add(upValue);
		}
		boolean distFilter = upFilter.equals("Distance");
		Location currLocation = distFilter ? getLocation() : null;
		// An empty distance value gives a limit of 0 miles, so only events at the current spot
		// itself would pass.
		double maxMiles = (distFilter && upValue.length() > 0) ? Double.valueOf(upValue) : 0;

		String[] selCol = {"Number", "Event", "Start_Date", "End_Date", "Latitude", "Longitude"};
		// Sorted by Start_Date ascending, so the first rows that pass are the soonest to start.
		Cursor c = cr.query(EventDBProvider.CONTENT_EVENT_URI, selCol, where,
				whereArgs.toArray(new String[whereArgs.size()]), "Start_Date");
		int row = 0;
		if (c != null) {
			// Stops once three rows are filled or the cursor ends; events skipped by the distance
			// check use no row.
			while (row < UP_CLICK_IDS.length && c.moveToNext()) {
				if (distFilter) {
					// With no known location nothing can be checked, so every remaining row is
					// left empty.
					if (currLocation == null) break;
					// The provider name only serves to construct a Location. distanceTo returns
					// meters, so 16093 m × 0.00062137119 ≈ 10.0 miles, which passes a limit of 10.
					Location destination = new Location(currLocation.getProvider());
					destination.setLatitude(c.getDouble(c.getColumnIndex("Latitude")));
					destination.setLongitude(c.getDouble(c.getColumnIndex("Longitude")));
					// Meters to miles, as EventList converts them
					if (currLocation.distanceTo(destination) * 0.00062137119 > maxMiles) continue;
				}
				upEventNum[row] = c.getString(c.getColumnIndex("Number"));
				upEventName[row] = c.getString(c.getColumnIndex("Event"));
				Date strDate = new Date(c.getLong(c.getColumnIndex("Start_Date")));
				Date endDate = new Date(c.getLong(c.getColumnIndex("End_Date")));
				String dateDisp = dateFmt.format(strDate);
				// Start and end are compared to the millisecond; only when they differ does the
				// row show start thru end.
				if (!strDate.equals(endDate)) dateDisp += " thru " + dateFmt.format(endDate);
				((TextView) findViewById(UP_NAME_IDS[row])).setText(upEventName[row]);
				((TextView) findViewById(UP_DATE_IDS[row])).setText(dateDisp);
				row++;
			}
			c.close();
		}
		// Clears rows left unfilled, including ones filled on an earlier resume, and nulls their
		// numbers so clicks on them do nothing.
		for (int i = row; i < UP_CLICK_IDS.length; i++) {
			upEventNum[i] = null;
			((TextView) findViewById(UP_NAME_IDS[i])).setText(i == 0 ? "No upcoming events" : "");
			((TextView) findViewById(UP_DATE_IDS[i])).setText("");
		}
	}

	private Location getLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		// Only enabled providers are considered; with none, or with no last fix, the result is
		// null.
		String providerName = locationManager.getBestProvider(crit, true);
		return providerName == null ? null : locationManager.getLastKnownLocation(providerName);
	}

	/** Lists the distinct, non-blank values found in the given event columns, sorted. */
	private String[] getValues(String... selCol) {
		ArrayList<String> values = new ArrayList<String>();
		// The query sorts by the first column only; the merged list is sorted again below.
		Cursor c = cr.query(EventDBProvider.CONTENT_EVENT_URI, selCol, null, null, selCol[0]);
		if (c != null) {
			while (c.moveToNext()) {
				for (int i = 0; i < selCol.length; i++) {
					// Values are read by position, so the cursor's columns must come in selCol's
					// order.
					String value = c.getString(i);
					// Blank and repeated values, across rows and across columns, are dropped;
					// contains is a linear scan.
					if (value != null && value.trim().length() > 0 && !values.contains(value)) values.add(value);
				}
			}
			c.close();
		}
		Collections.sort(values);
		return values.toArray(new String[values.size()]);
	}

	private void chooseFilter(final int findType, final String[] choices) {
		new AlertDialog.Builder(this)
			.setTitle(getString(findType))
			.setItems(choices, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					findEvents(findType, choices[which]);
				}
			})
			.create()
			.show();
	}

	/** The date search: a from and a to date, each chosen with a date picker. */
	private void showDateDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.find_type_date));
		dialog.setContentView(R.layout.date_dialog);
		// Both ends start at the current moment, time of day included.
		fromDate = System.currentTimeMillis();
		toDate = fromDate;
		final TextView fromText = (TextView) dialog.findViewById(R.id.dateFromText);
		final TextView toText = (TextView) dialog.findViewById(R.id.dateToText);
		fromText.setText(dateFmt.format(new Date(fromDate)));
		toText.setText(dateFmt.format(new Date(toDate)));
		dialog.findViewById(R.id.dateFromBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { pickDate(fromText, true); }
		});
		dialog.findViewById(R.id.dateToBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { pickDate(toText, false); }
		});
		dialog.findViewById(R.id.dateSrchBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The two millisecond values are joined with '+', so from 1000 and to 2000 give
				// the filter '1000+2000'.
				findEvents(R.string.find_type_date, fromDate + "+" + toDate);
			}
		});
		dialog.show();
	}

	private void pickDate(final TextView dateText, final boolean from) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(from ? fromDate : toDate);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				// Month is zero-based in both DatePicker and Calendar, so it passes through as is.
				// The hour, minute and second stay those of the moment the date was set.
				picked.set(year, month, day);
				if (from) fromDate = picked.getTimeInMillis();
				else toDate = picked.getTimeInMillis();
				dateText.setText(dateFmt.format(picked.getTime()));
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** Starts EventList with the search type and its filter value, as EventList reads them. */
	private void findEvents(int findType, String filterSel) {
		Intent myIntent = new Intent(this, EventList.class);
		Bundle conBundle = new Bundle();
		// The type is sent as its resource string text, not as its id.
		conBundle.putString("findSel", getString(findType));
		conBundle.putString("filterSel", filterSel);
		myIntent.putExtra("org.renreto.event.com.EventList", conBundle);
		// onActivityResult ignores the request code and checks only the result code.
		startActivityForResult(myIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// EventList finishes with 99 when nothing matched the search
		if (resultCode == 99) {
			dispMessage("No Events", "No events were found");
		}
	}

	private void dispMessage(String title, String message) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			})
			.create()
			.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		EventMenuListener.dispMenuOpt(this, item);
		return false;
	}

	/** Opens an upcoming event with the bundle that EventList's dispEventInfo gives. */
	class UpClickListener implements View.OnClickListener {
		private int row;

		UpClickListener(int row) {
			this.row = row;
		}

		public void onClick(View v) {
			// Empty rows hold a null number and ignore clicks.
			if (upEventNum[row] == null) return;
			Intent myIntent = new Intent();
			// The bundle key matches the one EventDetail reads its bundle from.
			myIntent.setClassName("org.renreto.event.com", "org.renreto.event.com.EventDetail");
			Bundle conBundle = new Bundle();
			conBundle.putString("eventNum", upEventNum[row]);
			conBundle.putString("eventName", upEventName[row]);
			myIntent.putExtra("org.renreto.event.com.EventDetail", conBundle);
			startActivity(myIntent);
		}
	}
}
