/*
 * Builds the event screen as a TabActivity whose four tab activities each receive the same
 * incoming bundle under the EventDetail key, so every tab reads the event it shows from that
 * bundle. Menu choices go to EventMenuListener, which the other screens share.
 */
package org.renreto.event.com;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

/**
 * Shows one event in four tabs, Info, Schedule, Photos and History, each started with the bundle
 * this screen was given. Opened from a reminder (eventNotf), it shows the Schedule tab.
 */
public class EventDetail extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		// Callers must supply this bundle; it is read below without a null check.
		Bundle conBundle = getIntent().getBundleExtra("org.renreto.event.com.EventDetail");
		TabHost tabHost = getTabHost();
		addTab(tabHost, "Info", EventDetailInfo.class, conBundle);
		addTab(tabHost, "Schedule", EventDetailSchedule.class, conBundle);
		addTab(tabHost, "Photos", EventDetailPhoto.class, conBundle);
		addTab(tabHost, "History", EventDetailHist.class, conBundle);

		if (conBundle.getBoolean("eventNotf", false)) {
			// Index 1 is Schedule because tabs keep the order in which they were added.
			tabHost.setCurrentTab(1);
		}
	}

	private void addTab(TabHost tabHost, String label, Class<?> tabClass, Bundle conBundle) {
		Intent intent = new Intent(this, tabClass);
		intent.putExtra("org.renreto.event.com.EventDetail", conBundle);
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(intent));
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
		// False lets the system carry on its normal handling of the item after dispMenuOpt.
		return false;
	}
}
