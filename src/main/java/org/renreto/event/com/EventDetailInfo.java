/*
 * Shows one event's stored details and attaches actions to them: dialing, mapping, navigating,
 * email, web and Facebook pages, Facebook posts and events, a favorite toggle and a reminder.
 * onCreate starts GPS and network location listeners that feed currLocation. It then calls
 * displayInfo, which reads the event row named by the launching intent through EventDBProvider and
 * copies its columns into fields. The click listeners are inner classes that read those shared
 * fields, so each click sees whatever displayInfo last loaded. Location updates are removed by a
 * background thread after sixty seconds, and also in onPause.
 */
package org.renreto.event.com;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvolix.facebook.VelvoLixFBConnection;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EventDetailInfo extends Activity {

	private Context context;
	private ContentResolver cr;
	/**
	 * True when the favorites table holds a row for eventNum. It is set in displayInfo and flipped
	 * by favListener, and it picks the label that updFavText shows.
	 */
	private boolean favFlag;
	private String eventAddr;
	private String eventNum;
	private String eventInfoURL;
	private String phoneNum;
	/**
	 * Built from the row's Start_Date and End_Date longs, read as epoch milliseconds. The reminder
	 * time and both Facebook date strings come from these values.
	 */
	private Date eventStrDate;
	private Date eventEndDate;
	private double latNum;
	private double longNum;
	/**
	 * Best fix seen so far. It is seeded from the best enabled fine-accuracy provider and then
	 * replaced by EventLocListener. btnNavListener needs it to be non-null before it can build a
	 * route.
	 */
	private Location currLocation;
	private LocationManager locationManager;
	private EventLocListener netwLocListen;
	private EventLocListener gpsLocListen;
	private String providerName;
	private String emailAddr;
	private Spinner remSpin;
	/**
	 * Minute values from R.array.sch_minutes, indexed by spinner position. The spinner shows
	 * R.array.sch_disp_time, so the two arrays must have the same length and order.
	 */
	private String[] minValues;
	private String eventCity;
	private String eventState;
	private String eventZip;
	private String eventName;
	private String eventDesc;
	private VelvoLixFBConnection fbConn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		cr = getContentResolver();
		context = getApplicationContext();
		
		
		// Open up GPS Listener
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		// The true argument limits the search to enabled providers. When none qualifies the result
		// is null and currLocation stays null until a listener reports a fix.
		providerName = locationManager.getBestProvider(c, true);
		if (providerName != null) {
			currLocation = locationManager.getLastKnownLocation(providerName);
		}
		netwLocListen = new EventLocListener();
		gpsLocListen = new EventLocListener();
		// A minimum time and distance of zero ask for every update. Each provider gets its own
		// listener object so that each can be removed on its own.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocListen);
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, netwLocListen);
		}
		
		// start a new thread to close the Location Manager after a period of time
		Thread timeLocThread = new Thread(new Runnable() {
		     public void run() {
		         try {
		        	 // Sixty thousand milliseconds gives the providers one minute to deliver
		        	 // fixes. After that, currLocation keeps its last value.
		        	 Thread.sleep(60000);
		        	 locationManager.removeUpdates(netwLocListen);
		        	 locationManager.removeUpdates(gpsLocListen);
		         } catch (Exception e) {
		     		 e.printStackTrace();
		         }
		     }
		 });
		timeLocThread.start();
		

		// Layout inflation and all view binding happen in displayInfo, so a later call rebuilds
		// the whole screen from the database.
		displayInfo();
		
	}

	
	/* Displays the event information in the layout */
	private void displayInfo() {

	   setContentView(R.layout.detail_info);
	   Intent myIntent = getIntent();
      // The launching intent must carry this bundle with an eventNum entry. Its toString value is
      // the key for every query below.
      Bundle conBundle = myIntent.getBundleExtra("org.renreto.event.com.EventDetail");		       
      eventNum = conBundle.get("eventNum").toString();
		
      String where;
      where = "Number = ?";
		  
	   Cursor c=cr.query(EventDBProvider.CONTENT_EVENT_URI, null, where, new String[] { eventNum }, null);
   		
		if (c != null && c.getCount() >= 1) {

			// Only the first matching row is used when several share the same Number. When none
			// match, no action listener is attached and the event fields stay null.
			c.moveToFirst();
			TextView banText = (TextView) findViewById(R.id.infoBanner);
			eventName = c.getString(c.getColumnIndex("Event"));
			banText.setText(eventName);
			
			StringBuffer addrBuf = new StringBuffer();
			eventAddr = c.getString(c.getColumnIndex("Address"));
			if (eventAddr != null && eventAddr.length() > 1) {
				// Splits the street line at its first comma. For example, "12 Main St, Suite 4"
				// shows as "12 Main St" and "Suite 4" on two lines. A comma at index 0 fails the
				// comOff > 0 test, so the text is kept whole.
				int comOff = eventAddr.indexOf(",");
				if (comOff > 0) {
					addrBuf.append(eventAddr.substring(0, comOff));
					addrBuf.append("\n" + eventAddr.substring(comOff + 1).trim());
				} else {
					addrBuf.append(eventAddr);
				}
			}
			eventCity = c.getString(c.getColumnIndex("City"));
			if (eventCity != null && eventCity.length() > 1) {
				// Values of one character or fewer are skipped. The newline is added only when an
				// address line came first, so the city never starts with a blank line.
				if (addrBuf.length() > 0) { addrBuf.append('\n'); }
				addrBuf.append(eventCity);
			}
			eventState = c.getString(c.getColumnIndex("State"));
			if (eventState != null && eventState.length() > 1) { addrBuf.append(", "+eventState); }
			eventZip = c.getString(c.getColumnIndex("Zip"));
			if (eventZip != null && eventZip.length() > 1)   { addrBuf.append("  "+ eventZip); }

			
			// show the address and the description, with a default text if there is no description
    		TextView addrText = (TextView) findViewById(R.id.infoAddrText);
    		addrText.setText(addrBuf.toString());
			TextView descText = (TextView) findViewById(R.id.infoDesc);
			eventDesc = c.getString(c.getColumnIndex("Description"));
			// A blank or all-space description is replaced by fixed text, and that text is
			// centered.
			if (eventDesc == null || eventDesc.trim().length() < 1) { 
				eventDesc = "There is currently no description for this event"; 
				descText.setGravity(Gravity.CENTER_HORIZONTAL); 
			}
			descText.setText(eventDesc);
    		
			
			//****************
			// set the link to open up MapActivity
			//****************
			eventInfoURL = c.getString(c.getColumnIndex("Info_URL"));

    		Button mapButton = (Button) findViewById(R.id.infoMapButton);
			mapButton.setOnClickListener(new btnMapListener());

    		Button navButton = (Button) findViewById(R.id.infoNavButton);
    		navButton.setOnClickListener(new btnNavListener());
			
			// These are read after the map listener is created. That works because btnMapListener
			// reads the fields only at click time.
			latNum = c.getDouble(c.getColumnIndex("Latitude"));
			longNum = c.getDouble(c.getColumnIndex("Longitude"));
			
			//****************
			// set the link to access the phone number
			//****************
			phoneNum = c.getString(c.getColumnIndex("Phone"));
			ImageButton phoneButton = (ImageButton) findViewById(R.id.infoPhoneBtn);
			phoneButton.setOnClickListener(new btnPhoneListener());

			//****************
			// set the link to access the E-mail address
			//****************
			emailAddr = c.getString(c.getColumnIndex("Email"));
			// Both dates are converted from stored milliseconds. They feed the reminder alarm, the
			// calendar entry and the Facebook date text.
			eventStrDate = new Date(c.getLong(c.getColumnIndex("Start_Date")));
			eventEndDate = new Date(c.getLong(c.getColumnIndex("End_Date")));
			ImageButton emailButton = (ImageButton) findViewById(R.id.infoEmailBtn);
			emailButton.setOnClickListener(new btnEmailListener());


			//****************
			// set the link to access the website
			//****************
			String websiteLink = c.getString(c.getColumnIndex("Website"));
			ImageButton webButton = (ImageButton) findViewById(R.id.infoWebBtn);
			webButton.setOnClickListener(new btnWebListener(websiteLink, "website"));

			
			//****************
			// set the link to access the Facebook Page
			//****************
			String facebookLink = c.getString(c.getColumnIndex("Facebook"));
			ImageButton facebookButton = (ImageButton) findViewById(R.id.infoFaceBtn);
			facebookButton.setOnClickListener(new btnFBListener(facebookLink, "Facebook"));

			
			//****************
			// set the link to create a FaceBook Post
			//****************
			ImageButton fbPostButton = (ImageButton) findViewById(R.id.infoFBPostBtn);
			fbPostButton.setOnClickListener(new btnFBPostListener());
			
			//****************
			// set the link to create a FaceBook Event
			//****************
			ImageButton fbEventButton = (ImageButton) findViewById(R.id.infoFBEventBtn);
			fbEventButton.setOnClickListener(new btnFBEventListener());
			
			
			//****************
			// set the link to access the Twitter Page
			//****************
			String twitterLink = c.getString(c.getColumnIndex("Twitter"));
			ImageButton twitterButton = (ImageButton) findViewById(R.id.infoTwitterBtn);
			twitterButton.setOnClickListener(new btnWebListener(twitterLink, "Twitter"));
						
			
			//****************
			// For Favorites, first check the population
			//****************
			where = "Number = ?";
			// Any row with this Number counts as a favorite. The cursor is used only for its count
			// and is closed right after.
			Cursor favCur = cr.query(EventDBProvider.CONTENT_FAVORITE_URI,
										  null, 
										  where, 
										  new String[] { eventNum }, 
										  null);
			
			if (favCur == null || favCur.getCount() < 1) {
				favFlag = false;
			} else {
				favFlag = true;
			}
			
  			if (favCur != null) { favCur.close(); }
			
			updFavText();
			LinearLayout favLayout = (LinearLayout) findViewById(R.id.infoFavView);
			favLayout.setOnClickListener(new favListener());
	   
		}
		if (c != null) { c.close(); }
			
		// load the schedule for the event through the content provider
		new LoadSchedule().run();
		
		
		//**********************
		// Set up the Spinner for Selecting Reminders
		//*********************

		remSpin = (Spinner) findViewById(R.id.rem_spin);
		Button remButton = (Button) findViewById(R.id.rem_button);
		remButton.setOnClickListener(new remBtnListener());
		
	    ArrayAdapter<CharSequence> remAdapter; 
		// The masked value ranks screen size, small through xlarge. Small or normal screens on API
		// 10 or lower use the platform spinner row. All other screens use the spin_large layout.
		int inchSize = (getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK); 
		if (inchSize < Configuration.SCREENLAYOUT_SIZE_LARGE && 
				Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) { 
			remAdapter = ArrayAdapter.createFromResource(
						context, R.array.sch_disp_time, android.R.layout.simple_spinner_item);
		} else {
			remAdapter = ArrayAdapter.createFromResource(context, R.array.sch_disp_time, R.layout.spin_large);
		}

		remAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remSpin.setAdapter(remAdapter);

		// The saved default reminder minutes select the matching spinner entry. If no entry equals
		// the saved string, the spinner stays at position 0.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String remMin = prefs.getString("PREF_DEF_REMIND_TIME", getString(R.string.pref_rem_def_time));
		minValues = this.getResources().getStringArray(R.array.sch_minutes);
		for (int i=0; i<minValues.length; i++) {
			if (minValues[i].equals(remMin)) { remSpin.setSelection(i); break; }
		}
		
	}

	
	/**
	 * The label shows the action a tap will perform, so it always reads as the opposite of the
	 * current favFlag state.
	 */
	private void updFavText() {
		
		String favLbl = "Add to your favorites";
		if (favFlag) { favLbl = "Remove from your favorites"; }

		TextView favText = (TextView) findViewById(R.id.infoFavText);
		favText.setText(favLbl);
		
	}
	

	// OnClickListener that redisplays the event information
	class btnReturnListener implements View.OnClickListener {
	    public void onClick(View v) {
	    	// Calling displayInfo again re-inflates the layout, queries the database again and
	    	// rebinds every listener.
	    	displayInfo();
	    }
	}

	
	// OnClickListener used by the phone button
	class btnPhoneListener implements View.OnClickListener {
	    public void onClick(View v) {
	    	
	    	// Numbers of six characters or fewer are treated as absent, and an alert is shown in
	    	// place of the dialer. ACTION_DIAL only fills in the dialer; it does not place the
	    	// call.
	    	if (phoneNum == null || phoneNum.length() <= 6) {
	    		dispError("No phone number","This event currently has no phone number listed");
	    	} else {
		    	Intent myIntent = new Intent (Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		    	startActivity(myIntent);			
	    	}
	    }
	}


	// OnClickListener used by the map button
	class btnMapListener implements View.OnClickListener {
	    public void onClick(View v) {
	    	
	    	// The geo URI centers on the event's stored coordinates at zoom level 17. If the row
	    	// had no values, both coordinates are 0.0.
	    	Intent myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("geo:"+latNum+","+longNum+"?z=17"));
	    	startActivity(myIntent);			
	    }
	}

	class btnNavListener implements View.OnClickListener {
	    public void onClick(View v) {
	    	
	    	// Directions need a start point, so they are offered only after some fix has been
	    	// stored. The URL passes the device's position as the source and the event's
	    	// coordinates as the destination.
	    	if (currLocation != null) {
	    	
		    	Intent myIntent = 
		    		    new Intent(android.content.Intent.ACTION_VIEW, 
		    		    Uri.parse("http://maps.google.com/maps?f=d&saddr=" +
		    		    	currLocation.getLatitude() + "%20" +
		    		    	currLocation.getLongitude() + "&daddr=" +
		    		    	latNum + "%20" +
		    		    	longNum + "&hl=en"));
		    	startActivity(myIntent);			
	    	} else {
	    		dispError("Location Error","Currently unable to identify your current location");
	    	}
	    }
	}	
	
	// OnClickListener used by the email button
	class btnEmailListener implements View.OnClickListener {
	    public void onClick(View v) {
	    	
	    	// The same six-character cutoff as the phone check decides whether an address exists.
	    	// The chooser lets the user pick which app sends the message, with the subject filled
	    	// in.
	    	if (emailAddr == null || emailAddr.length() <= 6) {
	    		dispError("No email address","This event currently has no email address listed");
	    	} else {
				Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
	    		myIntent.setType("plain/text");
	    		myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddr });
	    		myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Comments");
	    		startActivity(Intent.createChooser(myIntent, "Send us a message"));		        
	    	}	    
	    }
	}


	// OnClickListener used by the website (webButton) and Twitter (twitterButton) buttons
	class btnWebListener implements View.OnClickListener {
		
		private String webURL;
		private String webDesc;
		
		public btnWebListener(String webURL, String webDesc) {
			this.webURL = webURL;
			this.webDesc = webDesc;
		}
		
	    public void onClick(View v) {

	    	// Links of six characters or fewer count as missing, and webDesc names the missing
	    	// item in the alert.
	    	if (webURL == null || webURL.length() <= 6) {
	    		dispError("No " + webDesc, "This event currently has no " + webDesc + " listed");
	    	} else {
	    		if (!webURL.startsWith("http")) { webURL = "http://" + webURL; }
		    	Intent myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse(webURL));
		    	startActivity(myIntent);
	    	}	    	
	    	
	    }
	}

	// OnClickListener used by the Facebook page button (facebookButton)
	class btnFBListener implements View.OnClickListener {
		
		private String fbID;
		private String webDesc;
		
		public btnFBListener(String fbID, String webDesc) {
			this.fbID = fbID;
			this.webDesc = webDesc;
		}
		
	    public void onClick(View v) {
	    	
	    	if (fbID == null || fbID.length() <= 6) {
	    		dispError("No " + webDesc, "This event currently has no " + webDesc + " listed");
	    	} else {
	    		
		    	// The stored value is used as a page path under the mobile Facebook host, with the
		    	// same six-character minimum as the other links.
		    	String fbWeb = "http://m.facebook.com/" + fbID;
				Intent myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse(fbWeb));
		    	startActivity(myIntent);
	    	}
	    }
	}


	// OnClickListener used by the Facebook event button (fbEventButton)
	class btnFBEventListener implements View.OnClickListener {
		
		public btnFBEventListener() {
		}
		
	    public void onClick(View v) {
	    	
	    	// open the facebook connection
	    	if (fbConn == null) {
	    		// The connection is created on first use and kept in fbConn, so the post button
	    		// and the event button share one instance.
	    		fbConn = new VelvoLixFBConnection(EventDetailInfo.this, "YOUR_FACEBOOK_APP_ID");
	    	}
	    	
	     	// convert date field to correct format
	    	SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

	    	// populate the fields
	    	fbConn.setName(eventName);
	    	fbConn.setLocation(eventCity + ", " + eventState);
	    	// yyyy-MM-dd gives day-only start and end values without a time of day.
	    	fbConn.setStartTime(dateFmt.format(eventStrDate));
	    	fbConn.setEndTime(dateFmt.format(eventEndDate));
	    	fbConn.setDescription(eventDesc);
	    	fbConn.createEvent();
	    	
	    }
	}


	// OnClickListener used by the favorites view (favLayout) to add or remove the event
	class favListener implements View.OnClickListener {
	    public void onClick(View v) {

	    	// record and display the write indication
	    	String favText    = "removed";
	    	String where;
	    	// Each tap flips favFlag first and then deletes or inserts the favorites row. This
	    	// keeps the flag and the table in step as long as the provider calls succeed.
	    	if (favFlag) { 
	    		favFlag = false;
		    	
		    	where = "Number = ?";		  
	    		cr.delete(EventDBProvider.CONTENT_FAVORITE_URI, where, new String[] { eventNum });
	    	} else { 
	    		favFlag = true;
	    		favText = "added";
	    		ContentValues addValues = new ContentValues();
	    		addValues.put("Number", eventNum);
	    		// Only the Number column is written. Favorites are identified by event number
	    		// alone.
	    		cr.insert(EventDBProvider.CONTENT_FAVORITE_URI, addValues);
	    	}
	    	
	    	// update the favorite text
	    	updFavText();
	    	// dispError serves here as a plain confirmation dialog, for example "Favorite added".
	    	dispError("Favorite " + favText, eventName + " was " + favText);

	    }
	}

	class btnFBPostListener implements View.OnClickListener {
		
		public btnFBPostListener() {
		}
		
	    public void onClick(View v) {
	    	
	    	// open the facebook connection
	    	if (fbConn == null) {
	    		fbConn = new VelvoLixFBConnection(EventDetailInfo.this, "YOUR_FACEBOOK_APP_ID");
	    	}
	    	
	     	// convert date field to correct format
	    	SimpleDateFormat dateFmt = new SimpleDateFormat("MMMMMMMMM d, yyyy");
	    	// Four or more M letters produce the full month name. When the start and end
	    	// milliseconds differ, the caption becomes a range joined by "thru". Same-day events
	    	// show a single date.
	    	String eventDate = dateFmt.format(eventStrDate);
	    	if (!eventStrDate.equals(eventEndDate)) {
	    		eventDate = eventDate + " thru " + dateFmt.format(eventEndDate);
	    	}
	    	
	    	// populate the fields
	    	fbConn.setName(eventName);
	    	fbConn.setCaption(eventDate);
	    	fbConn.setDescription(eventDesc);
	    	fbConn.setLink("https://play.google.com/store/apps/details?id=org.renreto.event.com&feature=search_result#?t=W251bGwsMSwyLDEsIm9yZy5uZWJyLmV2ZW50LmNvbSJd");
	    	fbConn.setPicture("http://media.example/events/hires.png");
	    	fbConn.writeWallDialog();
	    	
	    }
	}

	
	class remBtnListener implements View.OnClickListener {
		public void onClick(View v) {
			
			remSpin = (Spinner) findViewById(R.id.rem_spin);
			
			// The selected position indexes minValues. For example, position 2 gives the third
			// entry of sch_minutes, parsed as whole minutes.
			int notfMin = Integer.parseInt(minValues[remSpin.getSelectedItemPosition()]);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String notfType = prefs.getString("PREF_DEF_REMIND_TYPE", EventDetailInfo.this.getString(R.string.pref_rem_def_type));
			
			boolean notf;
			// If the saved reminder type equals the default type string, the app posts its own
			// notification. Any other value is treated as the display name of a calendar.
			if (notfType.equals(EventDetailInfo.this.getString(R.string.pref_rem_def_type))) {
				notf = true;
			} else {
				notf = false;
			}
			
			Calendar cal = Calendar.getInstance();
			long schTimeMillis = EventDetailInfo.this.eventStrDate.getTime();
			if (notf) {
				// The notification fires notfMin minutes before the start. For example, a start of
				// 1,000,000,000 ms with 30 minutes gives 1,000,000,000 − 1,800,000 = 998,200,000
				// ms. Calendar entries keep the start time because their reminder row carries the
				// offset. Seconds are then zeroed.
				cal.setTimeInMillis(schTimeMillis - (notfMin*60000));
			} else {
				cal.setTimeInMillis(schTimeMillis);
			}
			cal.set(Calendar.SECOND, 0);
			
			String respText;
			if (notf) {
				Intent intent = new Intent(context, EventSendNotification.class);		
				intent.putExtra("schEventNum", eventNum);
				intent.putExtra("schEventName", eventName);
				intent.putExtra("schEventDesc", eventDesc);
				intent.putExtra("schEventDate", eventStrDate.toString());
				intent.putExtra("schTimeMillis", schTimeMillis);
				// Every reminder uses request code 1 and the same receiver class.
				// FLAG_UPDATE_CURRENT therefore makes a new reminder replace the earlier pending
				// alarm, with its extras updated.
				PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
				
				respText = "Notification set";
				
			} else {
				// The older calendar provider authority is tried first. If that query returns
				// null, the com.android.calendar authority is queried instead, and calURI keeps
				// whichever authority answered for the event and reminder inserts.
				String calURI = "content://calendar/";
				Cursor cursor = cr.query(Uri.parse(calURI + "calendars"), 
        				new String[] { "_id", "displayname", "selected" }, null, null, null); 

	        	// fall back to the newer calendar content provider
	        	if(cursor == null) {
	        		calURI = "content://com.android.calendar/";
	        		cursor = cr.query(Uri.parse(calURI + "calendars"), new String[] { "_id", "displayname", "selected" }, null, null, null);
	        	}

	    		if (cursor != null) {
	    			cursor.moveToFirst();
	    			// 99999 marks "no match". Every row is scanned, so when several calendars
	    			// share the name, the last one wins.
	    			int calId = 99999;

	    			for (int i=0; i<cursor.getCount(); i++) {
	    				if (notfType.equals(cursor.getString(1))) { calId = cursor.getInt(0); }
	    				cursor.moveToNext();
	    			}
	    			cursor.close();
	    			
	    			if (calId < 99999) {
	    			
		    			ContentValues cv = new ContentValues();
		    			cv.put("calendar_id", calId);
		    			cv.put("title", eventName);
		    			cv.put("description", eventDesc);
		    			cv.put("dtstart", cal.getTimeInMillis());
		    			// Start and end are set to the same moment, and the entry is flagged
		    			// all-day with an alarm.
		    			cv.put("dtend", cal.getTimeInMillis());
		    			cv.put("allDay", 1);
		    			cv.put("hasAlarm", 1);
	
		    			Uri newevent = cr.insert(Uri.parse(calURI + "events"), cv);
	
		    			// The new event's row id is the last segment of the returned URI, and the
		    			// reminder row links to the event through it.
		    			String eventid = newevent.getPathSegments().get(newevent.getPathSegments().size() - 1);
	
		    			ContentValues cv1 = new ContentValues();
		    			cv1.put("event_id", eventid);
		    			// Method 1 is the calendar provider's alert reminder, firing notfMin
		    			// minutes before dtstart.
		    			cv1.put("method", 1);
		    			cv1.put("minutes", notfMin);
	
		    			cr.insert(Uri.parse(calURI + "reminders"), cv1);
		    			
		    			respText = "Event added to " + notfType + " calendar";
	    				
	    			} else {
		    			respText = notfType + " calendar could not be found";
	    			}
	    			cursor.close();
	    		
	    		} else {
	    			respText = "No calendars could not be found";
	    		}
			}

			// The same toast reports the result of either path: notification set, calendar entry
			// added, or no calendar found.
			Toast toast = Toast.makeText( context, respText, Toast.LENGTH_SHORT ); 
			toast.setGravity(Gravity.CENTER_VERTICAL, 1, 0);
			toast.show();
			
	      }
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, 
									int resultCode, 
									Intent data) { 

		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 makes the screen redisplay, so it shows fresh data after that result
		// returns.
		if (requestCode == 1) {
			displayInfo();
		}
	}

	
	/**
	 * Both listeners are removed here even if the sixty-second thread already removed them.
	 * currLocation keeps its last value.
	 */
	public void onPause() {
		
		// Stop the listeners
		if (locationManager != null) {
			locationManager.removeUpdates(netwLocListen);
			locationManager.removeUpdates(gpsLocListen);
		}
	
		// don't forget the super...
		super.onPause();
		
	}

	/**
	 * Builds a dialog that the back key cannot dismiss, with a single Ok button that closes it. It
	 * is used for confirmations as well as errors.
	 */
	private void dispError(String tText, String mText) {

    	AlertDialog alertDialog = new AlertDialog.Builder(EventDetailInfo.this)
            .setTitle(tText)
            .setMessage(mText)
        	.setCancelable(false)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                	dialog.cancel();
                }
            })
        	.create();  
    	
        alertDialog.show();

	}
	
	public class EventLocListener implements LocationListener {
		
		public void onLocationChanged(Location location) {
			
			// Acquired a location
	    	// Only retain the location if it has the best accuracy or
	    	// if the existing is more than two minutes old
			if (currLocation == null) {
				currLocation = location;
			} else {
				// A lower accuracy value means a tighter fix, so it replaces the stored one. A
				// less accurate fix also replaces it if it is more than 120,000 ms newer. For
				// example, a 50 m fix three minutes newer replaces a 20 m fix.
				if (location.getAccuracy() < currLocation.getAccuracy()) {
					currLocation = location;
				} else if ( (location.getTime()-currLocation.getTime()) > (2*60*1000) ) {
					currLocation = location;
				}
			}
	    	
		}
		
		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
	    
	}

	class LoadSchedule implements Runnable {
	   public void run() {
	      
	   	// The schedule is fetched only when the stored info URL has more than five non-space
	   	// characters. Because run() is called directly, the query runs on the calling thread.
	   	if (eventInfoURL != null && eventInfoURL.trim().length() > 5) {
	   		// The event number is appended to the schedule URI, and "Schedule.xls" appended to the
	   		// info URL is passed in the sort-order slot. The cursor is closed right away without
	   		// being read.
	   		Cursor c = cr.query(Uri.withAppendedPath(EventDBProvider.CONTENT_SCHEDULE_URI, eventNum), 
	         			                                   null, 
	         			                                   null, 
	         			                                   null, 
	         			                                   eventInfoURL + "Schedule.xls");
	   		if (c != null) { c.close(); }
	   	}
	      
	   }
	}


}
