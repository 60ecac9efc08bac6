/*
 * Shows the app's preference screen and fills two of its lists at runtime: the reminder type list
 * from the device's calendars, and the upcoming-events value list from the chosen filter.
 * setFilterValues builds that value list from fixed distances or from event rows read through
 * EventDBProvider. It runs again whenever the filter setting changes, and the stored value is
 * cleared at that point. The activity listens for shared preference changes between onCreate and
 * onDestroy and hands menu selections to EventMenuListener.
 */
package org.renreto.event.com;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;

public class EventPreferences extends PreferenceActivity 
  implements OnSharedPreferenceChangeListener {
	
  public static final String PREF_SRCH_CURR_FLAG = "PREF_SRCH_CURR_FLAG";
  public static final String PREF_DEF_REMIND_TIME = "PREF_DEF_REMIND_TIME";
  public static final String PREF_DEF_REMIND_TYPE = "PREF_DEF_REMIND_TYPE";
  public static final String PREF_UP_FILTER = "PREF_UP_FILTER";
  public static final String PREF_UP_VALUE = "PREF_UP_VALUE";
  
  public static final String PREF_DB_ERROR = "PREF_DB_ERROR";
  public static final String PREF_DB_LOAD_FLAG = "PREF_DB_LOAD_FLAG";
  public static final String PREF_DB_MAIN_ALT_FLAG = "PREF_DB_MAIN_ALT_FLAG";
  public static final String PREF_DB_SCH_ALT_FLAG = "PREF_DB_SCH_ALT_FLAG";
  public static final String PREF_DB_INFO_ALT_FLAG = "PREF_DB_INFO_ALT_FLAG";
  
  private ContentResolver cr;
  SharedPreferences prefs;
  SharedPreferences.Editor prefEdit;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loading the XML comes first so that the findPreference calls can resolve the list
    // preferences.
    addPreferencesFromResource(R.xml.preferences);
    
    cr = this.getContentResolver();
    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    prefEdit = prefs.edit();
    
    // Needs cr from above, because the city and type filters query through it.
    this.setFilterValues();
    
    ListPreference notfList = (ListPreference) findPreference(PREF_DEF_REMIND_TYPE);
    ArrayList<String> notfNames = new ArrayList<String>();
    // Notification is always the first entry, so the list is never empty even when no calendar
    // provider answers.
    notfNames.add("Notification");
    ArrayList<String> notfValues = new ArrayList<String>();
    notfValues.add("Notification");
    // Tries the older calendar authority first and falls back to com.android.calendar only when
    // the first query returns null.
    String calURI = "content://calendar/";
    Cursor cursor = cr.query(Uri.parse(calURI + "calendars"), 
        new String[] { "_id", "displayname", "selected" }, null, null, null);
    if (cursor == null) {
      calURI = "content://com.android.calendar/";
      cursor = cr.query(Uri.parse(calURI + "calendars"), 
          new String[] { "_id", "displayname", "selected" }, null, null, null);   
    }
    if (cursor != null) {
      cursor.moveToFirst();
      for (int i = 0; i < cursor.getCount(); i++) {
        // Column 1 is displayname. It becomes the stored value, while the label gets a Calendar
        // line above it, so two calendars give three entries in all.
        notfValues.add(cursor.getString(1));
        notfNames.add("Calendar\n" + cursor.getString(1));
        cursor.moveToNext();
      }
      cursor.close();
    }
    String[] notfNameArray = new String[notfNames.size()];
    String[] notfValueArray = new String[notfValues.size()]; 
    for(int i = 0; i < notfNameArray.length; i++) {
      notfNameArray[i] = notfNames.get(i);
      notfValueArray[i] = notfValues.get(i);
    }
    notfList.setEntries(notfNameArray);
    notfList.setEntryValues(notfValueArray);
    
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

  }

  @Override
  protected void onDestroy() {
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }
  
  private void setFilterValues() {

    ListPreference upList = (ListPreference) findPreference(PREF_UP_VALUE);
    ArrayList<String> upNames = new ArrayList<String>();
    ArrayList<String> upValues = new ArrayList<String>();      
    
    String upFilter = PreferenceManager.getDefaultSharedPreferences(
        getApplicationContext()).getString(PREF_UP_FILTER, "Show All");
    // Distance yields ten entries: 10 to 50 in steps of 10, then 100 to 500 in steps of 100,
    // labelled with Miles and stored as the bare number. Any other filter, including the default
    // Show All, leaves the list empty.
    if (upFilter.equals("Distance")) {
      for (int i = 10; i < 60; i+=10) {
        upNames.add(String.valueOf(i) + " Miles");
        upValues.add(String.valueOf(i));
      }
      for (int i = 100; i < 600; i+=100) {
        upNames.add(String.valueOf(i) + " Miles");
        upValues.add(String.valueOf(i));
      }
    } else if (upFilter.equals("By City")) {
      String[] selCol = {"City"};
      Cursor c = cr.query(EventDBProvider.CONTENT_EVENT_URI, selCol, null, null, "City");
      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        do {
          String city = c.getString(c.getColumnIndex("City"));
          // Blank and null cities are skipped, and each kept city serves as both label and value,
          // in the query's City order.
          if (city != null && city.trim().length() > 0) {
            upNames.add(city);
            upValues.add(city);
          }
        } while (c.moveToNext());
      }
      if (c != null) {
        c.close();
      }
    } else if (upFilter.equals("Type of Event")) {
      String[] selCol = {"Type_1", "Type_2", 
          "Type_3", "Type_4", "Type_5"};
      // Each row may hold up to five types, so all five columns are merged, dropping blanks and
      // repeats. The result is then sorted, because the query orders by Type_1 only.
      Cursor c = cr.query(EventDBProvider.CONTENT_EVENT_URI, selCol, null, null, "Type_1");
      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        do {
          this.addTypeFilter(upNames, c.getString(c.getColumnIndex("Type_1")));
          this.addTypeFilter(upNames, c.getString(c.getColumnIndex("Type_2")));
          this.addTypeFilter(upNames, c.getString(c.getColumnIndex("Type_3")));
          this.addTypeFilter(upNames, c.getString(c.getColumnIndex("Type_4")));
          this.addTypeFilter(upNames, c.getString(c.getColumnIndex("Type_5")));
        } while (c.moveToNext());
        Collections.sort(upNames);
        for (int i = 0; i < upNames.size(); i++) {
          upValues.add(upNames.get(i));
        }
      }
      if (c != null) {
        c.close();
      }
    }

    String[] upNameArray = new String[upNames.size()];
    String[] upValueArray = new String[upValues.size()]; 
    // Names and values have equal sizes in every branch, so one index fills both arrays.
    for(int i = 0; i < upNameArray.length; i++) {
      upNameArray[i] = upNames.get(i);
      upValueArray[i] = upValues.get(i);
    }
    upList.setEntries(upNameArray);
    upList.setEntryValues(upValueArray);    

  }
  
  private void addTypeFilter(ArrayList<String> fltrNames, String type) {
    // Keeps each non-blank type once; a type already seen in an earlier column or row is not added
    // again.
    if (type != null && type.trim().length() > 0 && !fltrNames.contains(type)) {
      fltrNames.add(type);
    }
  }
  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    // A new filter makes the old value meaningless, so the list is rebuilt and the stored value is
    // reset to empty. The commit fires this listener again for PREF_UP_VALUE, which the key check
    // ignores.
    if(key.equals(PREF_UP_FILTER)) {
      this.setFilterValues();
      prefEdit.putString(PREF_UP_VALUE, "");
      prefEdit.commit();
    }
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
    // Every selection, including home, goes through the shared menu dispatcher.
    EventMenuListener.dispMenuOpt(this, item);
    return false;
  }
}
