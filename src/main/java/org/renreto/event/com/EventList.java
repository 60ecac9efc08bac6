/*
 * Shows a list of events read from the event content provider, narrowed by a search mode (findSel)
 * and a filter value (filterSel) taken from the launching intent. onCreate reads both values,
 * starts location listening when the mode is distance, then calls createListView, which picks the
 * layout, sets the banner and raises one mode flag. It then reads the current-events preference
 * and runs EventLoadTask. The task shows a progress dialog and fills the shared listRowArray on a
 * worker thread through buildDistanceRow or buildNameRow. Back on the UI thread it attaches the
 * matching adapter and click listener. Location callbacks update currLocation, which the distance
 * build reads to work out miles.
 */
package org.renreto.event.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class EventList extends Activity {

	/**
	 * Set in onCreate and used by both row builders for the event query and the favourite lookup
	 * made for each event.
	 */
	private ContentResolver cr = null;
	private LocationManager locationManager = null;
	/**
	 * Stays null when no provider is enabled; buildDistanceRow still passes it to each destination
	 * Location.
	 */
	private String providerName;
	/**
	 * Created in onPreExecute, dismissed in onPostExecute and, if still set, in onDestroy.
	 */
	private ProgressDialog dialog = null;
	
	/**
	 * Registered in onCreate only for a distance search; removed by the 60 second timer thread or
	 * by onPause, whichever comes first.
	 */
	private EventLocListener netwLocListen = null;
	private EventLocListener gpsLocListen = null;
	/**
	 * Starts as the provider's last known fix and is replaced by EventLocListener.
	 * buildDistanceRow reads it on the worker thread; onPostExecute shows an error if it is still
	 * null.
	 */
	private	Location currLocation = null;
	/**
	 * Compared with string resources to choose the mode; filterSel's format depends on that mode.
	 */
	private String findSel = null;
	private String filterSel = null; //Filter value city, date, type, etc..

	/**
	 * Read from the PREF_SRCH_CURR_FLAG preference (default true) before the load task starts,
	 * because bldCurrWhere reads it on the worker thread.
	 */
	private boolean currEvents; //Only show event which have not occurred yet
	private boolean favoriteFlag = false; //Only show favorite events
	private boolean cityFlag = false; //Only show events in selected city
	/**
	 * Like the other flags, reset and then set by createListView, and read by buildNameRow to
	 * choose the WHERE clause.
	 */
	private boolean typeFlag = false;
	private boolean dateFlag = false;
	private boolean distFlag = false; //Only show events within distance of current location
	private ListView lv = null;	
	/**
	 * Replaced by whichever builder runs. The adapters and eventItemListener index it by list
	 * position, so its order is the display order.
	 */
	private ArrayList<ListRow> listRowArray = null;


	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Hide the title bar on small/normal screens or pre-Honeycomb devices
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Must come before setContentView, which createListView calls later; a window feature
			// cannot be requested once content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		cr = this.getContentResolver();
		// The bundle must carry both findSel and filterSel; a missing key makes get return null,
		// and toString then throws.
		Bundle conBundle = this.getIntent().getBundleExtra("org.renreto.event.com.EventList");
		findSel = conBundle.get("findSel").toString();
		filterSel = conBundle.get("filterSel").toString();

		// Only the distance search needs a position, so no listeners are registered in the other
		// modes.
		if (findSel.equals(this.getString(R.string.find_type_dist))) {
			//Setup the location listeners and start a thread that removes gps and network listeners after 60 seconds
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			Criteria c = new Criteria();
			c.setAccuracy(Criteria.ACCURACY_FINE);
			// getBestProvider with enabledOnly=true returns null when no provider is enabled, and
			// then there is no last fix to ask for. The name is also used later to tag each
			// destination Location in buildDistanceRow.
			providerName = locationManager.getBestProvider(c, true);
			if (providerName != null)
				currLocation = locationManager.getLastKnownLocation(providerName);
			netwLocListen = new EventLocListener();
			gpsLocListen = new EventLocListener();
			// A minimum time and distance of 0 deliver every fix, and only enabled providers are
			// asked. Both listeners write to the same currLocation.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocListen);
			}
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, netwLocListen);
			}
			
			
			Thread timeLocThread = new Thread (new Runnable (){
				public void run (){
					try {
						// Updates therefore run for at most 60 seconds. If the sleep is
						// interrupted, the catch block skips both removals.
						Thread.sleep(60000);
						locationManager.removeUpdates(netwLocListen);
						locationManager.removeUpdates(gpsLocListen);
					} catch (Exception e)  {
						e.printStackTrace();
					}
				}
			});
			timeLocThread.start();
		}
		

		// Must run before the task starts, because doInBackground reads distFlag and onPostExecute
		// uses lv, and both are set here.
		this.createListView();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		currEvents = prefs.getBoolean("PREF_SRCH_CURR_FLAG", true);
		EventLoadTask task = new EventLoadTask ();
		task.execute();
	}
	

	/**
	 * Maps findSel to a header layout, a banner title and at most one flag from the if-else chain.
	 * For example, the city mode with filterSel "Springfield" gives the title "Events in
	 * Springfield". The name mode sets no flag, so buildNameRow uses only the current-events
	 * clause.
	 */
	private void createListView () {
		String actTitle = "";
		
		// Cleared first so that a flag left from an earlier call cannot combine with the new mode.
		favoriteFlag = false;
		cityFlag = false;
		typeFlag = false;
		distFlag = false;
		dateFlag = false;
		if (findSel.equals(getString(R.string.find_type_name))) {
			this.setContentView(R.layout.name_hdr);
			actTitle = "Events by " + findSel;
		} else if (findSel.equals(getString(R.string.find_type_city))) {
			this.setContentView(R.layout.name_hdr);
			cityFlag = true;
			actTitle = "Events in " + filterSel;
		} else if (findSel.equals(getString(R.string.find_type_type))) {
			this.setContentView(R.layout.name_hdr);
			typeFlag = true;
			actTitle = filterSel + " Events";			
		} else if (findSel.equals(getString(R.string.find_type_fav))) {
			this.setContentView(R.layout.name_hdr);
			favoriteFlag = true;
			actTitle = "Your Favorite Events";
		} else if (findSel.equals(getString(R.string.find_type_dist))) {
			this.setContentView(R.layout.dist_hdr);
			distFlag = true;			
			actTitle = "Events within " + filterSel;
		} else if (findSel.equals(getString(R.string.find_type_dist))) {
			this.setContentView(R.layout.dist_hdr);
			distFlag = true;			
			actTitle = findSel;
		}
		
		// Checked apart from the chain above, so it sets its own layout, flag and title whenever
		// findSel equals the date string.
		if (findSel.equals(getString(R.string.find_type_date))) {
			this.setContentView(R.layout.name_hdr);
			dateFlag = true;
			actTitle = "Events by " + findSel;
		}
		
		// listBanner and listview are looked up in whichever header layout was just set.
		TextView textView = (TextView) findViewById(R.id.listBanner);    	
    	textView.setText(actTitle);
		
		lv = (ListView)findViewById(R.id.listview);
		// A transparent cache hint keeps the list background from being painted over while the
		// list scrolls.
		lv.setCacheColorHint(Color.TRANSPARENT);
	}
	
	//Build row content for events not based on distance from current location
	private void buildNameRow () {
        // Runs on the task's worker thread for every mode except distance. It builds the WHERE
        // clause, queries events, turns each row into a ListRow and replaces listRowArray.
        String eventName = "";
        String cityName = "";
        String eventAddr = "";   
        String where = "";
        String orderBy = null;
        ListRow listRow = null;
        
		String[] selCol = {
				"Number",
				"Start_Date",
				"End_Date",
	            "Event",
	            "Address",
	            "City",
	            "State"};
		
		
		// The chosen type may sit in any of five type columns. sqlEscapeString quotes the value,
		// so filterSel "Music" gives Type_1 = 'Music' OR ... Type_5 = 'Music', added to the
		// current-events clause.
		if (typeFlag) {
			String typeVal = DatabaseUtils.sqlEscapeString(filterSel);
			where = bldCurrWhere() +
				" AND (Type_1 = " + typeVal + " OR " +
				"Type_2 = " + typeVal + " OR " +
				"Type_3 = " + typeVal + " OR " +
				"Type_4 = " + typeVal + " OR " +
				"Type_5 = " + typeVal + ")";
		} else if (cityFlag) {			
			where = bldCurrWhere() +
				" AND City = " + DatabaseUtils.sqlEscapeString(filterSel);
		} else if (dateFlag) {
			// filterSel holds two millisecond values joined by "+", the from day and then the to
			// day. Without a "+", indexOf gives -1 and substring throws. This mode skips
			// bldCurrWhere, so past events in the range are listed, and it is the only mode that
			// sorts by Start_Date.
			int divIdx = filterSel.indexOf("+");
			long longDate = Long.valueOf(filterSel.substring(0,divIdx)).longValue();
			
			//Beginning of from day
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(longDate);
			// Moves the from value back to midnight local time so that any event starting that day
			// is included.
			cal.set(Calendar.HOUR_OF_DAY, 00);
			cal.set(Calendar.MINUTE, 00);
			cal.set(Calendar.SECOND, 00);
			cal.set(Calendar.MILLISECOND, 00);
			long fromDate = cal.getTimeInMillis();
			
			//End of to day
			longDate = Long.valueOf(filterSel.substring(divIdx + 1)).longValue();
			cal.setTimeInMillis(longDate);
			// Moves the to value to the last second of its day, which makes the range inclusive of
			// the whole to day.
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			longDate = cal.getTimeInMillis();

			where = "Start_Date >= " + fromDate + " AND "
				+ "Start_Date <= " + longDate;
			orderBy = "Start_Date";
		} else {
			where = bldCurrWhere();
		}
		
		// orderBy is null except in the date mode, so the other modes use the provider's default
		// order.
		Cursor c = cr.query(EventDBProvider.CONTENT_EVENT_URI,selCol,where,null, orderBy);
		listRowArray = new ArrayList<ListRow> ();
		// A null or empty cursor leaves listRowArray empty, and the method then finishes the
		// activity below.
		if (c != null && c.getCount() > 0) {
	        
	        c.moveToFirst();
	        do {
	        	listRow = new ListRow ();
	        	int eventNum = c.getInt(c.getColumnIndex("Number"));
	        	
				// One extra query per event decides the favourite mark. Any matching row in the
				// favourite table sets "Y", otherwise "N".
				String favWhere = "Number = '" + eventNum + "'"; 
				Cursor favCur = cr.query(EventDBProvider.CONTENT_FAVORITE_URI,null,favWhere,null, null);
				if (favCur != null && favCur.getCount() >= 1) {
		        	listRow.setFavInd("Y");
		        } else {
		        	listRow.setFavInd("N");
		        }
				if (favCur != null) favCur.close();

		        // The favourites mode queries every event that passes the current-events clause
		        // and keeps only those marked "Y".
		        if (favoriteFlag) {
					if (favoriteFlag && listRow.getFavInd().equals("Y")) {
						listRow.setEventNum(String.valueOf(eventNum));

						listRow.setStartDate(c.getLong(c.getColumnIndex("Start_Date")));
						listRow.setEndDate(c.getLong(c.getColumnIndex("End_Date")));

			            eventName = c.getString(c.getColumnIndex("Event"));	
			            listRow.setEventName(eventName);

						StringBuffer addrBuf = new StringBuffer();
			            cityName = c.getString(c.getColumnIndex("City"));
			            eventAddr = c.getString(c.getColumnIndex("Address"));	
			            
			    		// Keeps the text before the first comma and limits it to 30 minus the city
			    		// length. Example: "123 Main St, Suite 4" with city "Springfield" (11
			    		// chars) becomes "123 Main St" (11 chars), within the limit of 19, giving
			    		// "123 Main St, Springfield NE".
			    		if (eventAddr != null && eventAddr.trim().length() > 1) {
			    			int comOff = eventAddr.indexOf(",");
			    			if (comOff > 0) eventAddr = eventAddr.substring(0,comOff);
			        		//Try to truncate address if length greater than 30
			    			int addrLen = 30 - (cityName != null ? cityName.length() : 0);
			    			if (eventAddr.length() > addrLen) {
			    				addrBuf.append(eventAddr.substring(0, addrLen));
			    			} else {
			    				addrBuf.append(eventAddr);
			    			}
			    		}
			    		if (cityName != null && cityName.trim().length() > 1) {
			    			if (addrBuf.length() > 0) addrBuf.append(", ");
			    			// The city is always followed by the fixed text " NE"; the separator
			    			// is added only when an address part exists.
			    			addrBuf.append(cityName + " NE");
			    		}
			            listRow.setEventAddr(addrBuf.toString());
			            listRowArray.add(listRow);
					}
		        } else {
					// Same row building as the favourites branch, but with no favourite test, so
					// every queried event is listed.
					listRow.setEventNum(String.valueOf(eventNum));

					listRow.setStartDate(c.getLong(c.getColumnIndex("Start_Date")));
					listRow.setEndDate(c.getLong(c.getColumnIndex("End_Date")));

		            eventName = c.getString(c.getColumnIndex("Event"));	
		            listRow.setEventName(eventName);

					StringBuffer addrBuf = new StringBuffer();
		            cityName = c.getString(c.getColumnIndex("City"));
		            eventAddr = c.getString(c.getColumnIndex("Address"));	
		            
		    		if (eventAddr != null && eventAddr.trim().length() > 1) {
		    			int comOff = eventAddr.indexOf(",");
		    			if (comOff > 0) eventAddr = eventAddr.substring(0,comOff);
		        		//Try to truncate address if length greater than 30
		    			int addrLen = 30 - (cityName != null ? cityName.length() : 0);
		    			if (eventAddr.length() > addrLen) {
		    				addrBuf.append(eventAddr.substring(0, addrLen));
		    			} else {
		    				addrBuf.append(eventAddr);
		    			}
		    		}
		    		if (cityName != null && cityName.trim().length() > 1) {
		    			if (addrBuf.length() > 0) addrBuf.append(", ");
		    			addrBuf.append(cityName + " NE");
		    		}
		            listRow.setEventAddr(addrBuf.toString());
					listRowArray.add(listRow);
		        }
	        } while (c.moveToNext());
		}
		if (c != null) c.close();
		// Called on the worker thread; the caller receives result code 99, and onPostExecute still
		// runs and attaches an adapter to the empty list.
		if (listRowArray.size() == 0) {
			//Nothing to display - return to caller
			this.setResult(99);
			this.finish();
		}
	}
	
	//Build row content for events based on distance from current location
	private void buildDistanceRow () {
        // Runs on the worker thread for the distance mode. It queries current events that have a
        // positive latitude and measures each one from currLocation. It keeps those within the
        // mile filter, sorts them by distance and stores the result in listRowArray.
        String eventName = "";
        String eventAddr = "";

        String where;
        
        ListRow listRow = null;
        
        double addrLong = 0;
        double addrLat = 0;
        double mileDist;
        double mileFilt;
        Location destination = null;

        
        //Remove miles and get numeric distance to be used as a filter for the rows
		// filterSel must look like "<number> Miles", with one character before "Miles"; for
		// example "25 Miles" gives 25.0. Without "Miles", indexOf-1 is -2 and substring throws.
		mileFilt = Double.valueOf(filterSel.substring(0,filterSel.indexOf("Miles")-1)).doubleValue();
        
		// Adds Latitude and Longitude to the columns the name build reads, since each row's
		// distance is computed from them.
		String[] selCol = {
				"Number",
				"Start_Date",
				"End_Date",
	            "Event",
	            "Address",
	            "City",
	            "State",
	            "Latitude",
	            "Longitude"};
		
		//Only select events with a latitude greater than 0 (valid latitude)
		where = bldCurrWhere() +
			" AND "	+ "Latitude" +  " > 0";
		// Rows come back ordered by event name, which is the order that equal distances keep after
		// the sort below.
		Cursor locCur = cr.query(EventDBProvider.CONTENT_EVENT_URI,selCol,where,null, "Event");
        ArrayList<Map.Entry<Double, ListRow>> distRows = new ArrayList<Map.Entry<Double, ListRow>> ();	
        
        if (locCur != null && locCur.getCount() > 0) {
        	
	        locCur.moveToFirst();
	        // The pattern "0.0" gives one decimal place; 3.46 miles is shown as "3.5".
	        DecimalFormat df = new DecimalFormat("0.0");
	        do {
	        	listRow = new ListRow ();
	        	// Stays 0 when there is no fix, so every event then shows "0.0" and passes any
	        	// mile filter.
	        	Float meterDist = 0F;
	        	try {
	        		addrLong = locCur.getDouble(locCur.getColumnIndex("Longitude"));
		        	addrLat = locCur.getDouble(locCur.getColumnIndex("Latitude"));
		        	destination = new Location(providerName);
		        	destination.setLatitude(addrLat);
		        	destination.setLongitude(addrLong);
		        	if (currLocation != null) {
		        		meterDist =	currLocation.distanceTo(destination);
		        	}
		        	// Converts metres to miles: 16093.44 m times 0.00062137119 is about 10.0
		        	// miles.
		        	mileDist = meterDist * 0.00062137119;
		        	listRow.setMileDist(df.format(mileDist));
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        		return;
	        	}
	        	// The test is inclusive, so with a filter of 25 an event measured at exactly 25.0
	        	// miles is kept.
	        	if (mileDist <= mileFilt) {
		        	int eventNum = locCur.getInt(locCur.getColumnIndex("Number"));

					listRow.setEventNum(String.valueOf(eventNum));
		            eventName = locCur.getString(locCur.getColumnIndex("Event"));	
		            listRow.setEventName(eventName);
					listRow.setStartDate(locCur.getLong(locCur.getColumnIndex("Start_Date")));
					listRow.setEndDate(locCur.getLong(locCur.getColumnIndex("End_Date")));

		            //Build address string
					StringBuffer addrBuf = new StringBuffer();
		            String cityName = locCur.getString(locCur.getColumnIndex("City"));
		            eventAddr = locCur.getString(locCur.getColumnIndex("Address"));	
		            
		    		if (eventAddr != null && eventAddr.trim().length() > 1) {
		    			int comOff = eventAddr.indexOf(",");
		    			if (comOff > 0) eventAddr = eventAddr.substring(0,comOff);
		        		//Try to truncate address if length greater than 30
		    			int addrLen = 30 - (cityName != null ? cityName.length() : 0);
		    			if (eventAddr.length() > addrLen) {
		    				addrBuf.append(eventAddr.substring(0, addrLen));
		    			} else {
		    				addrBuf.append(eventAddr);
		    			}
		    		}
		    		if (cityName != null && cityName.trim().length() > 1) {
		    			if (addrBuf.length() > 0) addrBuf.append(", ");
		    			addrBuf.append(cityName + " NE");
		    		}
		            listRow.setEventAddr(addrBuf.toString());
		            
		            // The favourite lookup is made only for events within the distance, one query
		            // each.
		            String favWhere = "Number = '" + eventNum + "'"; 
		            Cursor favCur = cr.query(EventDBProvider.CONTENT_FAVORITE_URI,null,favWhere,null, null);
					if (favCur != null && favCur.getCount() >= 1) {
			        	listRow.setFavInd("Y");
			        } else {
			        	listRow.setFavInd("N");
			        }
	
			        if (favCur != null) favCur.close();
			        	
					// Each row is kept with its distance as key, so events at the same distance,
					// or all events when there is no fix, stay in name order after the sort.
					distRows.add(new AbstractMap.SimpleEntry<Double, ListRow>(mileDist, listRow));
	        	}
	        } while (locCur.moveToNext());	        
        }
       
        listRowArray = new ArrayList<ListRow> ();        
        if (distRows.size() > 0) {
	        //Sort by miles
	        Collections.sort (distRows, new Comparator<Map.Entry<Double, ListRow>> () {
	            public int compare (Map.Entry<Double, ListRow> e1, Map.Entry<Double, ListRow> e2) {
	                Double k1 = e1.getKey ();
	                Double k2 = e2.getKey ();
	                return k1.compareTo (k2);
	            }
	        });
	        
	        // Copies the rows in sorted order into the new listRowArray and drops the distance
	        // keys.
	        for (Iterator<Map.Entry<Double, ListRow>> i = distRows.iterator (); i.hasNext (); ) {	   
	        	Map.Entry<Double, ListRow> mapEnt = i.next ();
	        	listRowArray.add(mapEnt.getValue());
	        }
	        
        }
        if (locCur != null) {
	        locCur.deactivate();
	        locCur.close();
        }
		// As in buildNameRow, an empty result sets result code 99 and finishes from the worker
		// thread.
		if (listRowArray.size() == 0) {
			//Nothing to display - return to caller
			this.setResult(99);
			this.finish();
		}
	}
	
	//Build where clause limiting to events not yet ended when the current events option is set
	private String bldCurrWhere () {
		// Left at 0 when the current-events option is off, so the clause becomes "End_Date >= 0"
		// and keeps every event with a non-negative end date.
		long currTime = 0;
		if (currEvents) {
			Calendar cal = Calendar.getInstance();
	
			//Beginning of current day
			cal.set(Calendar.HOUR_OF_DAY, 00);
			cal.set(Calendar.MINUTE, 00);
			cal.set(Calendar.SECOND, 00);
			cal.set(Calendar.MILLISECOND, 00);
			// Compares against the start of today, not the current time, so events that ended
			// earlier today are still listed.
			currTime = cal.getTimeInMillis();
		}
		return "End_Date" + " >= " + currTime;
	}
	
	/**
	 * Starts EventDetail by explicit class name. The bundle is keyed by that class's full name and
	 * carries the event number and name as strings.
	 */
	public void dispEventInfo(String eventNum, String eventName) {
		
		Intent myIntent = new Intent();
		myIntent.setClassName("org.renreto.event.com","org.renreto.event.com.EventDetail");
		Bundle conBundle = new Bundle();
		conBundle.putString("eventNum", eventNum);
		conBundle.putString("eventName", eventName);

		myIntent.putExtra("org.renreto.event.com.EventDetail", conBundle);
		startActivity(myIntent);
		return;
	}
	
	/**
	 * Shows a dialog that can only be closed with its Ok button. It is called from onPostExecute,
	 * on the UI thread.
	 */
	private void dispError (String title, String message) {
		new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        })
        .create()
        .show();
		
	}
	
	public void onDestroy () {
		super.onDestroy();

		if (dialog != null) {
			// onPostExecute dismisses the dialog when loading ends; one still showing goes with the screen.
			dialog.dismiss();
			dialog = null;
		}		
	}
	
	/**
	 * Stops both location listeners when the screen leaves the foreground; nothing registers them
	 * again on resume.
	 */
	public void onPause () {

		if (locationManager != null) {
			locationManager.removeUpdates(netwLocListen);
			locationManager.removeUpdates(gpsLocListen);
		}
		super.onPause();
	}	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        MenuInflater inflater = getMenuInflater();
	        // Fills the options menu from the shared menu resource.
	        inflater.inflate(R.menu.menu, menu);
	        return true;
	    }
 
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	super.onOptionsItemSelected(item);
	        // Menu actions are handled by EventMenuListener.dispMenuOpt; false is returned
	        // whatever the item.
	        EventMenuListener.dispMenuOpt(this, item);
	        return false;
	     }	

	//Listener for clicking on an event list item
	class eventItemListener implements AdapterView.OnItemClickListener {
		
		/**
		 * position indexes listRowArray directly, which matches the order of the adapter's items.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dispEventInfo (listRowArray.get(position).getEventNum(),listRowArray.get(position).getEventName());
			return;
		}
	}
	
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker. The
     * worker only fills listRowArray; every view change happens in the UI callbacks.
     */
    class EventLoadTask extends AsyncTask<Void, Void, Void> {
     	
    	@Override
     	protected void onPreExecute() {
    		//Display - Searching events message
	   		dialog = new ProgressDialog(EventList.this);
	   		dialog.setMessage("Searching Events");
	   		dialog.setCancelable(false);
	   		dialog.show();
     		
     	}
     	
     	@Override
     	protected void onCancelled() {
     	}
     	
     	@Override
     	protected Void doInBackground(Void... params) {
    		// distFlag was set by createListView before the task started, and it picks both the
    		// builder here and the adapter below.
    		if (distFlag) {
    			buildDistanceRow ();
    		} else {
    			buildNameRow ();
    		}
     		return null;
     	}
     	
     	@Override
     	protected void onPostExecute(Void result) {		
    		// The listener and adapter are attached only after the build, so clicks never index a
    		// list that is still being filled.
    		lv.setOnItemClickListener(new eventItemListener());
    		
    		if (distFlag) {
    			lv.setAdapter(new DistListAdapter());
    		} else {
    			lv.setAdapter(new NameListAdapter());
    		} 
    		lv.setTextFilterEnabled(true);

    		// The dialog field stays set, so onDestroy dismisses it again.
    		if (dialog != null) dialog.dismiss();
    		// A distance search that ends with no fix warns the user, since every row then shows
    		// 0.0 miles.
    		if (currLocation == null && findSel.equals(getString(R.string.find_type_dist))) {
    			dispError("Location Error", "Currently unable to identify your current location");
    		}
     	}
     }	
	
	 //List adapter for name/city screens
    class NameListAdapter extends ArrayAdapter {
    	/**
    	 * Formats dates as a short month name, then the day and the four-digit year.
    	 */
    	SimpleDateFormat dateFmt = new SimpleDateFormat("MMM d, yyyy");
    	private Date strDate;
    	private Date endDate;
    	private String dateDisp;
    	private ListRow listRow;
    	
        /**
         * Items are an array made from listRowArray, so the count matches; getView still reads
         * each row from listRowArray by position.
         */
        NameListAdapter() {
            super(EventList.this,
            		R.layout.name_list,
            		listRowArray.toArray());
        }
        
        public View getView(int position, View convertView,
                            ViewGroup parent) {
        	
            // A new row is inflated on every call; convertView is not reused.
            View row = getLayoutInflater().inflate(R.layout.name_list, parent, false);
            listRow = listRowArray.get(position);
        	TextView tv = (TextView) row.findViewById(R.id.nameName);                
			tv.setText(listRow.getEventName());
			
			tv = (TextView) row.findViewById(R.id.nameDate);
			strDate = new Date(listRow.getStartDate());
			endDate = new Date(listRow.getEndDate());
			// Equal start and end times show one date; otherwise the text is "start thru end".
			if (strDate.equals(endDate)) {
				dateDisp = dateFmt.format(strDate);
			} else {
				dateDisp = dateFmt.format(strDate) + " thru " + dateFmt.format(endDate);
			}
			
			tv.setText(dateDisp);
			
			tv = (TextView) row.findViewById(R.id.nameAddr);
			tv.setText(listRow.getEventAddr());
			
			//Set image visibility based on whether it is a favorite or not 
			ImageView img = (ImageView) row.findViewById(R.id.nameFavImg);
			// A favourite shows the image; any other row uses GONE, so the image takes no space.
			if (listRow.getFavInd().equals("Y")) {
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.GONE);
			}
            return(row);
        }
    }

    //List adapter for distance screen
    class DistListAdapter extends ArrayAdapter {
    	/**
    	 * Same as NameListAdapter, with a miles column and the distance layout's view ids.
    	 */
    	SimpleDateFormat dateFmt = new SimpleDateFormat("MMM d, yyyy");
    	private Date strDate;
    	private Date endDate;
    	private String dateDisp;
    	private ListRow listRow;
    	
        DistListAdapter() {
            super(EventList.this,
            		R.layout.dist_list,
            		listRowArray.toArray());
        }
        
        public View getView(int position, View convertView,
                            ViewGroup parent) {
        	
            View row = getLayoutInflater().inflate(R.layout.dist_list, parent, false);
            listRow = listRowArray.get(position);
        	TextView tv = (TextView) row.findViewById(R.id.distName);                
			tv.setText(listRow.getEventName());
			
			tv = (TextView) row.findViewById(R.id.distAddr);
			tv.setText(listRow.getEventAddr());
		
			tv = (TextView) row.findViewById(R.id.distMiles);
			// mileDist is already formatted to one decimal by buildDistanceRow.
			tv.setText(listRow.getMileDist());

			tv = (TextView) row.findViewById(R.id.distDate);
			strDate = new Date(listRow.getStartDate());
			endDate = new Date(listRow.getEndDate());
			if (strDate.equals(endDate)) {
				dateDisp = dateFmt.format(strDate);
			} else {
				dateDisp = dateFmt.format(strDate) + " thru " + dateFmt.format(endDate);
			}
			tv.setText(dateDisp);
		
			//Set image visibility based on whether it is a favorite or not 
			ImageView img = (ImageView) row.findViewById(R.id.distFavImg);
			if (listRow.getFavInd().equals("Y")) {
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.GONE);
			}
            return(row);
        }
    }
    
    
	//Class containing a row of data for the list view
    class ListRow {
    	/**
    	 * Holds one display row. Dates are epoch milliseconds, favInd is "Y" or "N", and mileDist
    	 * is set only by the distance build.
    	 */
    	private String eventNum;
    	private String mileDist;
		private long startDate;
		private long endDate;
		private String eventName;
		private String eventAddr;
		private String favInd;

		public ListRow () {
			
		}
		public String getEventNum() {
			return eventNum;
		}
		public void setEventNum(String eventNum) {
			this.eventNum = eventNum;
		}
		public long getStartDate() {
			return startDate;
		}
		public void setStartDate(long startDate) {
			this.startDate = startDate;
		}
		public long getEndDate() {
			return endDate;
		}
		public void setEndDate(long endDate) {
			this.endDate = endDate;
		}
		public String getEventName() {
			return eventName;
		}
		public void setEventName(String eventName) {
			this.eventName = eventName;
		}
		public String getEventAddr() {
			return eventAddr;
		}
		public void setEventAddr(String eventAddr) {
			this.eventAddr = eventAddr;
		}
		public String getFavInd() {
			return favInd;
		}
		public void setFavInd(String favInd) {
			this.favInd = favInd;
		}
		public String getMileDist() {
			return mileDist;
		}
		public void setMileDist(String mileDist) {
			this.mileDist = mileDist;
		}
    }
    
    /**
     * Both providers share this logic and write the one currLocation. The first fix is always
     * taken. Later fixes replace it when their accuracy radius is smaller or they are more than
     * 120000 ms (two minutes) newer. Example: a 50 m fix is replaced by a 20 m one, and a 100 m
     * fix arriving three minutes later also replaces it.
     */
    class EventLocListener implements LocationListener {
    	public void onLocationChanged(Location location) {
    		if (currLocation == null) {
    			currLocation = location;
    		} else {
    			// Each candidate's provider and accuracy are logged at error level, whether or not
    			// it is accepted.
    			Log.e("Checking location", location.getProvider() + " " + String.valueOf(location.getAccuracy()));
        		if (location.getAccuracy() < currLocation.getAccuracy() ||
        				(location.getTime() - currLocation.getTime() > 120000)) {
        			currLocation = location;
        			Log.e("Location changed", location.getProvider() + " " + String.valueOf(location.getAccuracy()));
        		}
    		}
    	}
    	
    	/**
    	 * The other callbacks are required by LocationListener and do nothing here.
    	 */
    	public void onProviderDisabled(String provider) {
    	}
    	
    	
    	public void onProviderEnabled(String provider) {

    	}
    	
    	public void onStatusChanged(String provider, int status, Bundle extras) {
    	}
    }
}
