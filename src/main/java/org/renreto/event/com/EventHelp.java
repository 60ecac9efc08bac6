/*
 * Displays the bundled help page in a WebView and gives the screen the app's shared options menu,
 * whose choices EventMenuListener handles.
 */
package org.renreto.event.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the help page that ships with the app in its assets.
 */
public class EventHelp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView helpView = (WebView) findViewById(R.id.help_webview);
		helpView.loadUrl("file:///android_asset/help.html");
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
}
