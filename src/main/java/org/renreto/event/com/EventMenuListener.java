/*
 * Routes an options-menu or action-bar selection from any activity to its action by matching the
 * item's title, by prefix, against string resources. Home returns to EventHome. Preferences and
 * help open their screens unless that screen is already showing. Add opens an email chooser, and
 * the share item posts a fixed promotion through a VelvoLixFBConnection.
 */
package org.renreto.event.com;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.velvolix.facebook.VelvoLixFBConnection;

public class EventMenuListener {

  public static void dispMenuOpt(Activity thisActv, MenuItem item) {
    
    Intent myIntent = new Intent();
    String actvName = thisActv.getLocalClassName();
    String title = (String) item.getTitle();
    
    // The home branch also matches the action bar's up button by id, whatever its title; the first
    // prefix that matches wins, so the order of branches matters.
    if (title.startsWith(thisActv.getString(R.string.menu_home_name))
        || item.getItemId() == android.R.id.home) {
      Intent intent = new Intent(thisActv, EventHome.class);
      // CLEAR_TOP finishes any activities above an existing EventHome instead of stacking a new
      // copy on top.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      thisActv.startActivity(intent);
    } else if (title.startsWith(thisActv.getString(R.string.menu_pref_name))) {
      // getLocalClassName drops the package prefix, so this compares against the bare class name
      // and keeps the preferences screen from opening on top of itself.
      if (!actvName.equals("EventPreferences")) {
        myIntent.setClassName("org.renreto.event.com", "org.renreto.event.com.EventPreferences");
        thisActv.startActivity(myIntent);
      }
    } else if (title.startsWith(thisActv.getString(R.string.menu_help_name))) {
      if (!actvName.equals("EventHelp")) {
        myIntent.setClassName("org.renreto.event.com", "org.renreto.event.com.EventHelp");
        thisActv.startActivity(myIntent);
      }
    } else if (title.startsWith(thisActv.getString(R.string.menu_add_name))) {
      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      emailIntent.setType("plain/text");
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
          new String[]{thisActv.getString(R.string.add_email_addr)});
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
          thisActv.getString(R.string.add_email_subject));
      thisActv.startActivity(Intent.createChooser(emailIntent, "Send us a message"));
    } else if (title.startsWith(thisActv.getString(R.string.menu_facebook_share))) {
      VelvoLixFBConnection fbConn = 
        new VelvoLixFBConnection(thisActv, "YOUR_FACEBOOK_APP_ID");
      // The post is written only when the connection reports isAuth; otherwise the selection does
      // nothing.
      if (fbConn.isAuth) {
        fbConn.setName("Nebraska Events"); 
        fbConn.setCaption("Download the free app from the Google Play Store");
        fbConn.setMessage("Download this free app for events in Nebraska");
        fbConn.setDescription("A quick and convenient way to find events "
            + "in the state of Nebraska.");
        fbConn.setLink("https://play.google.com/store/apps/details?id=org.renreto.event.com&feature=search_result#?t=W251bGwsMSwyLDEsIm9yZy5uZWJyLmV2ZW50LmNvbSJd");
        fbConn.setPicture("http://files.example/events/hires.png");
        fbConn.writeWall();
      }
    }
  }
	
}
