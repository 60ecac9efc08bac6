/*
 * Shows the schedule of one event, read from the app's content provider by event number, either as
 * a list that can be filtered by day or as a detail screen for one entry with a reminder button.
 * onCreate calls loadDays to fill the day spinner labels. If there are no schedule rows it shows a
 * fallback screen with an email button; otherwise createListView fills six parallel lists that
 * ScheduleAdapter, dispEvent and remBtnListener all read by the same position. Picking a day
 * reruns createListView, tapping a row opens dispEvent, and Back from the detail screen returns to
 * the list. The reminder button either schedules an alarm broadcast or writes an event and a
 * reminder into the device calendar, depending on the remind-type preference.
 */
package org.renreto.event.com;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

//Display schedule list or details of a single scheduled event
public class EventDetailSchedule extends Activity {
	/**
	 * dateFmt output is also the key that matches spinner day labels against rows, so loadDays,
	 * createListView and the filter must all format with this same instance.
	 */
	private SimpleDateFormat dateFmt, timeFmt;
	/**
	 * The list arrays are parallel: index i in each describes the same schedule row. spinDayArray
	 * holds "All Days" plus each distinct formatted start date.
	 */
	private ArrayList<String> listEventArray, listDateArray, listTimeArray, listDescArray, spinDayArray;
	private ArrayList<Long> listStrDateArray, listEndDateArray;
	private ContentResolver cr;
    private Context context;
    /**
     * eventNum is the path segment appended to the schedule URI. dayName is the current filter,
     * either "All Days" or a dateFmt string. minValues holds minute strings that match the remind
     * spinner entries by position.
     */
    private String dayName, eventNum, minValues[];
    /**
     * eventScrn is true only while the detail screen is shown, which lets onKeyDown send Back to
     * the list.
     */
    private boolean eventScrn, eventNotf;
    private Spinner daySpin, remSpin;
    /**
     * Position in the parallel lists of the entry on the detail screen; remBtnListener reads it
     * later.
     */
    private int eventPos;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cr = getContentResolver();
    	context = getApplicationContext();

		//Save event number for later
    	Bundle conBundle = getIntent().getBundleExtra("org.renreto.event.com.EventDetail");
    	// The launching intent must carry a bundle under this key with an eventNum entry. The
    	// value is kept as text because it is only used as a URI path segment.
    	eventNum = conBundle.get("eventNum").toString();
    	
    	//Date and time formats for display
    	dateFmt = new SimpleDateFormat("EEEEEEEEE, MMMMMMMMM d, yyyy");
    	// Twelve-hour clock time with an AM/PM marker.
    	timeFmt = new SimpleDateFormat("hh:mm a");
    	
    	// dayName must be set before createListView runs, because that method filters on it; "All
    	// Days" keeps every row.
    	dayName = "All Days";
    	// loadDays returns true when the schedule has no rows, so this branch builds the
    	// no-schedule screen.
    	if (loadDays()) {
    		setContentView(R.layout.detail_none);
    		((TextView)findViewById(R.id.noneBanner)).setText("Event Schedule");
    		((TextView) findViewById(R.id.noneText)).setText("This event currently has no schedule listed");
    		Button noneButton = (Button)findViewById(R.id.noneButton);
    		noneButton.setOnClickListener(new btnNoneListener());
    	}
    	else {
    		//Check if a specific event should be displayed
    		eventNotf = conBundle.getBoolean("eventNotf", false);
			// When the bundle asks for a specific event, the first entry whose name equals
			// eventName is opened. If no entry matches, the list stays on screen.
			createListView(true);
			if (eventNotf) {
				String eventName = conBundle.get("eventName").toString();
				for (int i = 0; i < listEventArray.size(); i++) {
					if (listEventArray.get(i).equals(eventName)) {
						dispEvent(i);
						break;
					}
				}
			}
    	}
	}

	/**
	 * Queries the schedule rows for eventNum, formats each start date, and adds each day once
	 * after "All Days". Returns true when nothing was added, whether the cursor was null or empty.
	 */
	private boolean loadDays () {
    	//Load scheduled days for Spinner object
		spinDayArray = new ArrayList<String>();
		spinDayArray.add("All Days");
		
    	Cursor c = cr.query(Uri.withAppendedPath(EventDBProvider.CONTENT_SCHEDULE_URI, eventNum),
                null, null, null, null);
		if (c != null && c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				long StartDateLong = c.getLong(c.getColumnIndex("Start_Date"));
				Date tempDate = new Date(StartDateLong);
                String fmtDate = dateFmt.format(tempDate);
				
				//Check for duplicate date
				addDay(fmtDate);
			}
		}
        if (c != null)
        	c.close();
        
        // A size of 1 means only the "All Days" label is present.
        if (spinDayArray.size() <= 1)
        	return true;
        else
            return false;
	}
	
	/**
	 * The contains check keeps spinner labels unique, so rows on the same day share one label.
	 */
	private void addDay (String newDay) {
        if (!spinDayArray.contains(newDay))
        	spinDayArray.add(newDay);
	}
	
	/**
	 * Re-queries the schedule and refills the parallel lists with rows whose formatted start date
	 * matches dayName, then binds a new ScheduleAdapter. With buildSpin false, the current layout
	 * and spinner are kept. This is the case when the spinner itself asked for the rebuild.
	 */
	private void createListView (boolean buildSpin) {
		eventScrn = false;
		
    	//Create ListView for days
		Cursor c = cr.query(Uri.withAppendedPath(EventDBProvider.CONTENT_SCHEDULE_URI, eventNum),
                null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			
			//Create and load spinner object
			if (buildSpin) {
				setContentView(R.layout.sch_dtl_hdr);
				
				daySpin = (Spinner) findViewById(R.id.schDaySpin);
				ArrayAdapter<String> dayAdapter;
				// Small or normal screens on API 10 or older use the platform spinner item; other
				// devices use the app's spin_large layout. dispEvent applies the same test.
				if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1))
					dayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinDayArray);
				else 
					dayAdapter = new ArrayAdapter<String>(this, R.layout.spin_large, spinDayArray);
					
				dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				daySpin.setAdapter(dayAdapter);

				//Set day name if it has been set
				for (int i = 0; i < spinDayArray.size(); i++) {
					if (dayName.equals(spinDayArray.get(i)))
						daySpin.setSelection(i);
				}
				// The listener ignores a selection equal to dayName, so restoring the selection
				// above does not start another rebuild.
				daySpin.setOnItemSelectedListener(new SpinDayListener());
			}
			
			ListView lv = (ListView) findViewById(R.id.listview);
			lv.setCacheColorHint(Color.TRANSPARENT);
			
			// New lists on each call keep adapter positions aligned with the filtered rows only.
			listEventArray = new ArrayList<String>();
			listDateArray = new ArrayList<String>();
			listTimeArray = new ArrayList<String>();
			listDescArray = new ArrayList<String>();
			listStrDateArray = new ArrayList<Long>();
			listEndDateArray = new ArrayList<Long>();
			
		
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				long StartDateLong = c.getLong(c.getColumnIndex("Start_Date"));
				Date StartDate = new Date(StartDateLong);
				
				//Add record only if day matches dayName or set to all days
				if ((dayName.equals("All Days")) || (dayName.equals(dateFmt.format(StartDate)))) {
					//Add event name and start date as arrays
					String eventName = c.getString(c.getColumnIndex("Event"));
					listEventArray.add(eventName);
					
					//Add start and end dates in date object for detail display
					listStrDateArray.add(c.getLong(c.getColumnIndex("Start_Date")));
					listEndDateArray.add(c.getLong(c.getColumnIndex("End_Date")));
					
					listDateArray.add(dateFmt.format(StartDate));
					
					long EndDateLong = c.getLong(c.getColumnIndex("End_Date"));
					// An end value of 0 or less counts as unknown. For example, a 7:00 PM start
					// with an end of 0 gives "07:00 PM - ?".
					String EndFmtTime = "?";
					if (EndDateLong > 0) {
						Date EndDate = new Date(EndDateLong);
						EndFmtTime = timeFmt.format(EndDate);
					}
					listTimeArray.add(timeFmt.format(StartDate) + " - " + EndFmtTime);
					
					//Only get description if different from event name
					String eventDesc = c.getString(c.getColumnIndex("Description"));
					// A single space stands in for a description that only repeats the name; an
					// entry is still added so the lists keep the same length.
					if (eventName.equals(eventDesc))
						listDescArray.add(" ");
					else 
						listDescArray.add(eventDesc);
				}
			}

			//Add click listener
			lv.setOnItemClickListener (new schItemListener());

			//Add result arRay to ListView
			lv.setTextFilterEnabled(true);
			// The adapter reads the parallel lists directly by position. They are only replaced by
			// another createListView call, which also binds a new adapter.
			lv.setAdapter(new ScheduleAdapter());
		}
		if (c != null)
	    	c.close();
	}
	
    //Display details for each event
    private void dispEvent (int position) {
    	// Switching layouts replaces the list views. eventScrn and eventPos record this screen for
    	// the Back key and the reminder button.
    	setContentView(R.layout.sch_info);
    	eventScrn = true;
    	eventPos = position;
    	
    	TextView textView = (TextView) findViewById(R.id.schBanner);		
		textView.setText(listEventArray.get(position));
   
    	Date strDate = new Date(listStrDateArray.get(position));
    	// Follows the same rule as the list: an end of 0 or less shows "?".
    	long longEndDate = listEndDateArray.get(position);

    	String endFmtTime = "?";
    	if (longEndDate > 0) {
    		Date endDate = new Date(longEndDate);
    		endFmtTime = timeFmt.format(endDate);
    	}
    	
    	//Add date and time to display
    	StringBuffer eventBuf = new StringBuffer("Date: " 
    			+ dateFmt.format(strDate));
    	eventBuf.append("\nStart Time: " + timeFmt.format(strDate));
    	eventBuf.append("\nEnd Time: " + endFmtTime);

    	textView = (TextView) findViewById(R.id.sch_event);		
		textView.setText(eventBuf.toString());
    	
    	textView = (TextView) findViewById(R.id.sch_desc);		
		textView.setText(listDescArray.get(position));
		// Lets a long description scroll inside its TextView.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		remSpin = (Spinner) findViewById(R.id.sch_spin);
		Button button = (Button) findViewById(R.id.sch_button);
		
		//Load spinner with remind time list and defaults to values in Preferences
		ArrayAdapter<CharSequence> adSpin;
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1))
			adSpin = ArrayAdapter.createFromResource(context, R.array.sch_disp_time, android.R.layout.simple_spinner_item);
		else 
			adSpin = ArrayAdapter.createFromResource(context, R.array.sch_disp_time, R.layout.spin_large);
		adSpin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remSpin.setAdapter(adSpin);
		button.setOnClickListener(new remBtnListener());
		
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	      
		// The stored minute string is matched against sch_minutes by index, because remBtnListener
		// reads minValues at the spinner position. If nothing matches, the spinner keeps its first
		// entry.
		String remMin = prefs.getString("PREF_DEF_REMIND_TIME", getString(R.string.pref_rem_def_time));
		minValues = getResources().getStringArray(R.array.sch_minutes);
		for (int i = 0; i < minValues.length; i++) {
			if (minValues[i].equals(remMin)) {
				remSpin.setSelection(i);
				break;
			}
		}
    }

	/**
	 * Back on the detail screen rebuilds the list with its spinner and keeps dayName, instead of
	 * leaving the activity. Every key is reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//Reset to schedule list if call from details page
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (eventScrn))
        	createListView(true);
        else
			super.onKeyDown(keyCode, event); 

        return true;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		//Inflate menu items from xml file
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		
		return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Menu actions are handled by EventMenuListener; this method then returns false.
		EventMenuListener.dispMenuOpt(this, item);

		return false;
    }

	/**
	 * The item array passed to the constructor is a snapshot that sets the row count, while
	 * getView reads the parallel lists. Each call inflates a new row.
	 */
	class ScheduleAdapter extends ArrayAdapter<Object> {
		ScheduleAdapter() {
			super(EventDetailSchedule.this, R.layout.sch_dtl_list, listEventArray.toArray());
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.sch_dtl_list, parent, false);
			
			//Only show date header line if different from preceding row
			TextView textView;
			textView = (TextView)row.findViewById(R.id.schHdr);
			// A date header shows only on the first row of each day. For example, three rows on
			// the same day, in a row, show one header above the first. A visible header is set
			// explicitly so every row's state is defined.
			if (position > 0) {
				if (listDateArray.get(position).equals(listDateArray.get(position-1)))
					textView.setVisibility(View.GONE);
				else {
					textView.setText(listDateArray.get(position));
					textView.setVisibility(View.VISIBLE);
				}
			}
			else {
				textView.setText(listDateArray.get(position));
			}
			
			//Set times
			textView = (TextView)row.findViewById(R.id.schTime);
			textView.setText(listTimeArray.get(position));
			
			textView = (TextView)row.findViewById(R.id.schName);
			textView.setText(listEventArray.get(position));
			
			textView = (TextView)row.findViewById(R.id.schDesc);
			textView.setText(listDescArray.get(position));

			return(row);
		}
	}

	class SpinDayListener implements AdapterView.OnItemSelectedListener {
		  public void onItemSelected(AdapterView<?> parent, View view, int pos,
				  long id) {
			  String newDayName = (String) daySpin.getSelectedItem();
			  // Rebuilding only on a real change stops the selection callback, which also fires
			  // for the restored selection, from looping.
			  if (!newDayName.equals(dayName)) {
				  dayName = newDayName;
				  // false keeps the existing spinner so its selection is not reset.
				  createListView(false);
			  }
		  }

		  public void onNothingSelected(AdapterView<?> parent) {
			    // Do nothing.
		  }
	}

	class btnNoneListener implements View.OnClickListener {
		/**
		 * Opens a chooser for a send intent, with the recipient and subject taken from string
		 * resources.
		 */
		public void onClick(View v) {
			// Send email to support group
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.add_email_addr)});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.upd_email_subject));
			startActivity(Intent.createChooser(emailIntent, "Send us a message"));
		}
	}

	class schItemListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position indexes the parallel lists directly, because the adapter was
			// built from them in the same order.
			dispEvent(position);
		}
		
	}
	
	//Create remind method
	class remBtnListener implements View.OnClickListener {
		/**
		 * Works out the trigger time from the chosen minutes, then either sets an alarm broadcast
		 * or adds a calendar event with a reminder. It finishes with a toast that reports the
		 * result.
		 */
		public void onClick(View v) {
			//Get user preference for notification and minutes prior to notification
			remSpin = (Spinner)findViewById(R.id.sch_spin);

			// The spinner position picks the minute string; for example, an entry of "15" gives
			// notfMin 15.
			int notfMin = Integer.parseInt(minValues[remSpin.getSelectedItemPosition()]);
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	    	String notfType = prefs.getString("PREF_DEF_REMIND_TYPE", getString(R.string.pref_rem_def_type));
	    	boolean notf = false;
			// Only the default remind-type value means a notification. Any other value is treated
			// as a calendar display name, which is compared below.
			if (notfType.equals(getString(R.string.pref_rem_def_type)))
				notf = true;			
			
			String respText;
			Calendar cal = Calendar.getInstance(); 
			Date strDate = new Date(listStrDateArray.get(eventPos));
			Date endDate = new Date(listEndDateArray.get(eventPos));
			
			long schTimeMillis = strDate.getTime();
			if (notf) {
				// With notfMin 15, the trigger is the start minus 900000 ms. On the calendar path
				// the start time itself is used.
				cal.setTimeInMillis(schTimeMillis - (60000 * notfMin));
			}
			else {
				cal.setTimeInMillis(schTimeMillis);
			}
			
			//Set second to zero
			cal.set(Calendar.SECOND, 0);
			if (notf) {
				//Code to set Notification 
		        Intent intent = new Intent(context, EventSendNotification.class);
		        intent.putExtra("schEventNum", eventNum);
		        intent.putExtra("schEventName", listEventArray.get(eventPos));
		        intent.putExtra("schEventDesc", listDescArray.get(eventPos));
		        intent.putExtra("schEventDate", strDate.toString());
		        intent.putExtra("schTimeMillis", schTimeMillis);
	            // Request code 1 with FLAG_UPDATE_CURRENT gives every reminder from this screen
	            // the same PendingIntent. A new reminder updates the extras and takes the place of
	            // the previously set alarm.
	            PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		        // RTC_WAKEUP fires at wall-clock time and wakes the device if needed.
		        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		        respText = "Notification set";
			}
			else {
				//Code to add event to calendar
				String calURI = "content://calendar/";
				// Tries the first calendar authority, and queries the com.android.calendar
				// authority only when this returns null. calURI keeps whichever one answered, for
				// the inserts below.
				Cursor cursor = cr.query(Uri.parse(calURI + "calendars"), 
						new String[]{ "_id", "displayname", "selected" },
				        null, 
				        null, 
				        null);
				if (cursor == null) {
					calURI = "content://com.android.calendar/";
					cursor = cr.query(Uri.parse(calURI + "calendars"), 
							new String[]{ "_id", "displayname", "selected" },
					        null, 
					        null, 
					        null);
				}

				if (cursor != null) {
					cursor.moveToFirst();

					// 99999 means no match. The loop keeps the id of the last calendar whose
					// display name, column 1, equals notfType.
					int calId = 99999;

					for (int i = 0; i < cursor.getCount(); i++) {
						if (notfType.equals(cursor.getString(1)))
							calId = cursor.getInt(0);

						cursor.moveToNext();
					}
					cursor.close();

					if (calId < 99999) {
						ContentValues cv = new ContentValues();
						cv.put("calendar_id", calId);
						cv.put("title", listEventArray.get(eventPos));
						cv.put("description", listDescArray.get(eventPos));
						cv.put("dtstart" ,cal.getTimeInMillis());
						// An unknown end (0) ends the calendar event at its start.
						cv.put("dtend", endDate.getTime() > 0 ? endDate.getTime() : cal.getTimeInMillis());
						cv.put("hasAlarm", 1);
				         
						//Insert calendar event and get event referenceID
						Uri newevent = cr.insert(Uri.parse(calURI + "events"), cv);
						// The new event's id is the last path segment of the returned URI. It
						// links the reminder row to the event.
						String eventid = newevent.getPathSegments().get(newevent.getPathSegments().size() - 1);
				         
						ContentValues cv1 = new ContentValues();
						cv1.put("event_id", eventid);
						cv1.put("method", 1);
						// The calendar reminder uses the same minute count as the spinner choice,
						// so the calendar raises its own alert before the event.
						cv1.put("minutes", notfMin);
						cr.insert(Uri.parse(calURI + "reminders"), cv1);
				         
						respText = "Event added to " + notfType + " calendar";
					} 
					else {
						respText = notfType  + " calendar could not be found";
					}
					cursor.close();
				} 
				else {
					respText = "No calendars could not be found";
				}
			}
	        // Tell the user about what we did.
	        Toast toast = Toast.makeText(context, respText, Toast.LENGTH_SHORT);
	        // Centers the toast vertically on the screen.
	        toast.setGravity(Gravity.CENTER_VERTICAL, 1, 0);
	        toast.show();
	    }

	}
}
