/*
 * Shows the photos of one event. onCreate reads the event number and name from the intent bundle,
 * shows the "None" layout, and looks up the event's Info_URL through the content provider. With no
 * usable URL it shows a no-photos message and an email button. Otherwise PhotoLoadTask downloads
 * photo1.jpg, photo2.jpg and so on until a request throws an IOException, then swaps in a gallery
 * whose adapter serves those bitmaps. Tapping a thumbnail loads the full image on its own thread.
 * numPhotos and bitMaps are shared by the task and the adapter, so the adapter only reads correct
 * values once loading has finished.
 */
package org.renreto.event.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class EventDetailPhoto extends Activity {
	private ContentResolver cr;
	private Gallery photoGallery;
	private ImageView photoView;
	private String eventNum;
	private String eventName;
	/**
	 * During loading this is the number of the next photo to request; afterwards it is the count
	 * that loaded. For example, if photo1 and photo2 load and photo3 fails, it goes 1, 2, 3 and
	 * then drops to 2.
	 */
	private int numPhotos;
	/**
	 * Filled by PhotoLoadTask in file order, so index 0 holds photo1; GalleryAdapter reads
	 * thumbnails from it by position.
	 */
	private ArrayList<Bitmap> bitMaps;
	private String photoURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cr = this.getContentResolver();
		Bundle conBundle = this.getIntent().getBundleExtra("org.renreto.event.com.EventDetail");
		eventNum = conBundle.get("eventNum").toString();
		eventName = conBundle.get("eventName").toString();
		
		// start off with the "None" display screen
		numPhotos = 1;
		setContentView(R.layout.detail_none);
		TextView textView = (TextView)findViewById(R.id.noneBanner);
		textView.setText("Event Photos");
		textView = (TextView)findViewById(R.id.noneEmailText);
		textView.setVisibility(View.GONE);
		Button noneButton = (Button)findViewById(R.id.noneButton);
		noneButton.setVisibility(View.GONE);

		// get the photo info URL (if any) for this event
		String where = "Number = " + DatabaseUtils.sqlEscapeString(eventNum);
		String[] selCol = new String[] 	{  "Info_URL" };
		Cursor c = cr.query(EventDBProvider.CONTENT_EVENT_URI,
						    selCol,
						    where,
						    null, null); 
		photoURL = null;
		if (c != null) {
			// Only a single matching row is used; zero or several matches leave photoURL null.
			if (c.getCount() == 1) {
				c.moveToFirst();
				photoURL = c.getString(c.getColumnIndex("Info_URL"));
			}
		}

		// The cursor is closed whether or not a row was read.
		if (c != null)
			c.close();

		// A blank or whitespace-only URL is treated the same as no URL.
		if (photoURL != null) {
			photoURL = photoURL.trim();
			if (photoURL.length() < 1)
				photoURL = null;
		}

		// if there's no photoURL, then give an error screen
		if (photoURL == null) {
			// textView still refers to noneEmailText from above, so this shows the email text
			// again that was hidden earlier.
			textView.setVisibility(View.VISIBLE);
			textView = (TextView)findViewById(R.id.noneText);
			textView.setText("This event currently has no photos");
			noneButton.setVisibility(View.VISIBLE);
			noneButton.setOnClickListener(new btnNoneListener());	
		}
		// else go get the number of photos and pull them in.  This is done in a thread
		else {
			// The downloads do network work, so they run in the task's background thread while a
			// progress dialog covers the screen.
			PhotoLoadTask task = new PhotoLoadTask();
			task.execute();
		}
	}

	/**
	 * photoNum is 1-based, and the name is appended directly to photoURL, so photoURL must already
	 * end with its path separator. The photo is fetched on its own thread, as the network may not
	 * be used on the UI thread, and shown on the UI thread.
	 */
	private void setCurrImage(final int photoNum) {
		new Thread(new Runnable() {
			public void run() {
			    try {  
			        URL imgURL = new URL(photoURL + "photo" + photoNum + ".jpg");
			        InputStream imgStream = imgURL.openStream();
			        final Drawable imgDrawable= Drawable.createFromStream(imgStream, "src");  
			        imgStream.close();
			        runOnUiThread(new Runnable() {
			        	public void run() {
			        		photoView.setImageDrawable(imgDrawable);
			        	}
			        });
			    } catch (Exception e) {  
			        // Failures are only printed, so photoView keeps whatever image it showed
			        // before.
			        e.printStackTrace();  
			    }  
			}
		}).start();
	} 
	
	private void dispError(String title, String msg) {
		new AlertDialog.Builder(EventDetailPhoto.this)
			.setTitle(title)
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int arg1) {
					dialog.cancel();
				}
			})
			.create()
			.show();
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 99 shows the alert; any other result is ignored.
        if (resultCode  == 99)
        	dispError("No photos on phone", "No photos were found on your phone");

	}


	/**
	 * Serves numPhotos thumbnails from bitMaps, so it is only built at the end of
	 * PhotoLoadTask.doInBackground, after both are final.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private Context myContext;
		int GalItemBg;

		public GalleryAdapter(Context c) {
			myContext = c;
			TypedArray typArray =
				EventDetailPhoto.this.obtainStyledAttributes(R.styleable.GalleryTheme);
			// Uses the first attribute of GalleryTheme as each item's background, or 0 if the
			// theme does not set it.
			GalItemBg = typArray.getResourceId(0, 0);
			typArray.recycle();
		}

		public int getCount() {
			return numPhotos;
		}

		/**
		 * Items are identified only by their position; the bitmap itself is fetched in getView.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call, ignoring convertView; each thumbnail is stretched
			// to 160 by 120.
			ImageView i = new ImageView(myContext);
			i.setImageBitmap(bitMaps.get(position));
			i.setLayoutParams(new Gallery.LayoutParams(160, 120));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setBackgroundResource(GalItemBg);
			return i;
		}
	}

	public class GalleryListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Gallery positions are 0-based and file numbers 1-based, so tapping position 0 loads
			// photo1.jpg.
			setCurrImage(position+1);
		}
    }

	class btnNoneListener implements View.OnClickListener {
		public void onClick(View v) {
			// Builds an email prefilled with the address and subject from string resources and
			// lets the user pick an app through a chooser.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ EventDetailPhoto.this.getString(R.string.add_email_addr)});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, EventDetailPhoto.this.getString(R.string.upd_email_subject));
			EventDetailPhoto.this.startActivity(Intent.createChooser(emailIntent, "Send us a message"));
		}
	}
	
	class PhotoLoadTask extends AsyncTask<Void, Void, BaseAdapter> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(EventDetailPhoto.this);
			dialog.setMessage("Loading pictures");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected BaseAdapter doInBackground(Void... unused) {
			boolean photoGood = true;

			// A new list each run; each loaded photo is appended, so list index and file number
			// stay one apart.
			bitMaps = new ArrayList<Bitmap>();
			do {
				try {
					// numPhotos starts at 1 from onCreate, so the first request is photo1.jpg.
					URL aURL = new URL(photoURL + "photo" + numPhotos + ".jpg");
					URLConnection conn = aURL.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					Bitmap bm = BitmapFactory.decodeStream(bis);                          
					bitMaps.add(bm);
					bis.close();
					is.close();
					numPhotos++;
				}
				catch (IOException e) {
					// The first IOException, such as a missing file, ends the loop; numPhotos is
					// then one past the last photo that loaded.
					photoGood = false;
				}
			}
			while (photoGood == true);
			// Turns the failed number into the count of loaded photos; with none loaded it becomes
			// 0.
			numPhotos--;

			// The adapter reads numPhotos and bitMaps later, when the gallery asks for items.
			return new GalleryAdapter(EventDetailPhoto.this);
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			// The photo layout and its views are set up when at least one photo loaded; otherwise
			// the "None" screen tells that the event has no photos, as onCreate does.
			if (numPhotos > 0) {
				setContentView(R.layout.detail_photo);
				TextView textView = (TextView)findViewById(R.id.photoBanner);
				textView.setText(eventName);
				photoGallery = (Gallery)EventDetailPhoto.this.findViewById(R.id.photoGallery);
				photoView = (ImageView)findViewById(R.id.photoView);
				photoGallery.setAdapter(result);
				photoGallery.setOnItemClickListener(new GalleryListener());
				// Photo 1 is always present here, because numPhotos is above 0, so it is loaded
				// into the large view at once.
				setCurrImage(1);
			} else {
				findViewById(R.id.noneEmailText).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.noneText)).setText("This event currently has no photos");
				Button noneButton = (Button)findViewById(R.id.noneButton);
				noneButton.setVisibility(View.VISIBLE);
				noneButton.setOnClickListener(new btnNoneListener());
			}
			// The dialog is not cancelable, so it stays up until loading finishes; the first image
			// follows when its request does.
			dialog.dismiss(); 
		}
	}
}
