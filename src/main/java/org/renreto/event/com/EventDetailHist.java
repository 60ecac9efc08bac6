package org.renreto.event.com;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class EventDetailHist extends Activity {

	private ContentResolver cr;
	private String eventNum;
	private String eventName;
	private String eventHist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Save ContentResolver for the class
		cr = getContentResolver();

		// Display detail information
		displayInfo();
	}

	private void displayInfo() {

		// Setup layout for this screen
		setContentView(R.layout.detail_hist);

		// Get intent information
		Bundle conBundle = getIntent().getBundleExtra(
				"org.renreto.event.com.EventDetail");
		// Both extras must be present in the bundle; a missing key makes toString fail here.
		eventNum = conBundle.get("eventNum").toString();
		eventName = conBundle.get("eventName").toString();

		// Set the banner for the screen
		TextView banText = (TextView) findViewById(R.id.histBanner);
		banText.setText(eventName);

		// Setup details view window
		TextView descText = (TextView) findViewById(R.id.histDesc);

		// Read description text from history file
		String where = "Number = " + eventNum;
		// The event number is placed into the selection unquoted, so it must be a plain number for
		// the query to parse.
		Cursor c = cr.query(EventDBProvider.CONTENT_EVENT_URI, null, where,
				null, null);
		if ((c != null) && (c.getCount() >= 1)) {
			c.moveToFirst();
			final String infoURL = c.getString(c
					.getColumnIndex("Info_URL"));
			// Null or very short URL values skip the fetch, leaving eventHist null so the
			// no-history screen is shown.
			if ((infoURL != null) && (infoURL.length() > 5)) {
				// The file is read on its own thread, as the network may not be used on the UI
				// thread, and the screen waits for it.
				Thread readHist = new Thread(new Runnable() {
					public void run() {
						try {
							// Info_URL is used as a base, so "History.txt" is appended directly; the
							// stored URL needs its own trailing slash for the path to resolve as intended.
							URL url = new URL(infoURL + "History.txt");
							BufferedReader in = new BufferedReader(
									new InputStreamReader(url.openStream()));
							StringBuffer histBuf = new StringBuffer();
							String str;
							while ((str = in.readLine()) != null) {
								// readLine drops line terminators, so lines are joined with no break; only
								// <br> markers become newlines below.
								histBuf.append(str);
							}
							in.close();
							// Line breaks are marked with <br> in the history file
							eventHist = histBuf.toString().replace("<br>",
									String.valueOf('\n'));
						} catch (MalformedURLException ex) {
							// Any read or URL failure falls back to the no-history screen rather than
							// showing partial text.
							eventHist = null;
						} catch (IOException ex) {
							eventHist = null;
						}
					}
				});
				readHist.start();
				try {
					readHist.join();
				} catch (InterruptedException ex) {
				}
			}
		}

		// Close the cursor
		if (c != null) {
			c.close();
		}

		// eventHist is a field, so this check sees only what this call set or left null.
		if (eventHist != null) {

			// Set the value in the textView
			descText.setText(eventHist);

		} else {

			// No event history message screen
			setContentView(R.layout.detail_none);

			// Banner text
			TextView textView = (TextView) findViewById(R.id.noneBanner);
			textView.setText("Event History");

			// Title text
			TextView textView1 = (TextView) findViewById(R.id.noneText);
			textView1.setText("This event currently has no history information");

			// Send us a message button
			Button noneButton = (Button) findViewById(R.id.noneButton);
			noneButton.setOnClickListener(new btnNoneListener());

		}

	}

	// Button to send us an email about the event
	class btnNoneListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// The chooser offers apps that accept this MIME type.
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { getString(R.string.add_email_addr) });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.upd_email_subject));

			// Prompt for app to use
			EventDetailHist.this.startActivity(Intent.createChooser(
					emailIntent, "Send us a message"));
		}
	}

}
