/*
 * Turns a scheduled-event broadcast into a status bar notification that opens EventDetail for that
 * event. It reads the event number, name, description and time from the intent extras. Any
 * exception, such as missing extras, ends the call without a notification.
 */
package org.renreto.event.com;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Calendar;

public class EventSendNotification extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      Bundle bundle = intent.getExtras();
      String schEventNum = bundle.getString("schEventNum");
      String schEventName = bundle.getString("schEventName");
      String schEventDesc = bundle.getString("schEventDesc");
      long schTimeMillis = bundle.getLong("schTimeMillis");
      
      int icon = R.drawable.icon;
      CharSequence tickerText = schEventName;
      CharSequence contentTitle = schEventName;
      CharSequence contentText = schEventDesc;
  
      Intent notificationIntent = new Intent(context, EventDetail.class);
      
      // The unique data URI keeps this PendingIntent from matching an earlier one, since extras
      // are not compared, so each notification carries its own event bundle.
      notificationIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
      Bundle conBundle = new Bundle();
      conBundle.putString("eventNum", schEventNum);
      conBundle.putString("eventName", schEventName);
      conBundle.putBoolean("eventNotf", true);
      notificationIntent.putExtra("org.renreto.event.com.EventDetail", conBundle);
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
      
      // The scheduled time, not the current time, is shown as the notification's timestamp.
      Notification notification = new Notification(icon, tickerText, schTimeMillis);
      notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
      // AUTO_CANCEL clears the notification on tap, and INSISTENT repeats its sound until it is
      // cancelled or the notification window is opened.
      notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;  
      NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
      Calendar cal = Calendar.getInstance();
      // The current time, cut to an int, serves as the id, so reminders posted at different
      // moments sit side by side instead of replacing each other.
      notificationManager.notify((int) cal.getTimeInMillis(), notification);
    } catch (Exception e) {
      // Do nothing
    }
  }
}
