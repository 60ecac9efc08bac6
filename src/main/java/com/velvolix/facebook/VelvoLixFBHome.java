package com.velvolix.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class VelvoLixFBHome extends Activity {
	
	/**
	 * Created lazily by whichever button is pressed first, then shared by all three listeners.
	 * Setter values carry over between clicks, so a field one listener does not set keeps the last
	 * value another listener gave it.
	 */
	private VelvoLixFBConnection fbConn;
	
	// TODO add your facebook app ID here
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, as Activity requires super.onCreate to be called.
        super.onCreate(savedInstanceState);
        
        // Set up the three buttons of the main layout
        setContentView(R.layout.main);
        
        // Post Button       
        Button postBtn = (Button)findViewById(R.id.postButton);
        // findViewById returns null when the layout has no view with this id, so the button is
        // then left without a listener instead of crashing.
        if(postBtn != null){
        	postBtn.setOnClickListener(new PostBtnListener());
        }
        
        // Write Button
        Button writeBtn = (Button)findViewById(R.id.writeButton); 
        if(writeBtn != null){
        	writeBtn.setOnClickListener(new WriteBtnListener());
        }
        
        // Event Button
        Button eventBtn = (Button)findViewById(R.id.eventButton); 
        if(eventBtn != null){
        	eventBtn.setOnClickListener(new EventBtnListener());
        }
    }
    
	/**
	 * Posts a message to the wall.
	 */
    class PostBtnListener implements View.OnClickListener
    {

		public void onClick(View v) {
			// Create object if it has not already been started
			if(fbConn == null){
				// VelvoLixFBHome.this passes the activity itself; plain "this" here would be the
				// listener.
				fbConn = new VelvoLixFBConnection(VelvoLixFBHome.this, APP_ID);
			}
			
			// Set all of the parameters below
			fbConn.setName("Nebraska Events");
			fbConn.setCaption("Download the free app from the Google Play Store");
			fbConn.setMessage("Download this free app for events in Nebraska");
			fbConn.setDescription("A quick and convenient way to find events in the state of Nebraska.");
			fbConn.setLink("https://play.google.com/store/apps/details?id=com.example.events");
			fbConn.setPicture("http://files.example/Events/hires.png");
			
			// Post to wall
			fbConn.writeWall();
		}
    }
    
    /**
     * Opens a dialog for writing a wall post.
     */
    class WriteBtnListener implements View.OnClickListener
    {

		/**
		 * Sets no description, so after a Post or Event click the dialog reuses that earlier
		 * description.
		 */
		public void onClick(View v) {
			// Create object if it has not already been started
			if(fbConn == null){
				fbConn = new VelvoLixFBConnection(VelvoLixFBHome.this, APP_ID);
			}
			// Set all of the parameters below
			fbConn.setName("Nebraska Events");
			fbConn.setCaption("Download the free app from the Google Play Store");
			fbConn.setMessage("Download this free app for events in Nebraska");
			fbConn.setLink("https://play.google.com/store/apps/details?id=com.example.events");
			fbConn.setPicture("http://files.example/Events/hires.png");
			
			// Write to wall dialog
			fbConn.writeWallDialog();
		}
    }
    
    /**
     * This will create an event given some basic parameters.
     */
    class EventBtnListener implements View.OnClickListener
    {

		public void onClick(View v) {
			if(fbConn == null){
				fbConn = new VelvoLixFBConnection(VelvoLixFBHome.this, APP_ID);
			}
			
			// Set all of the parameters below
			fbConn.setName("Diller Picnic");
			fbConn.setLocation("Diller, NE");
			// Local date-time with no zone offset; together with the end time this gives a seven
			// minute event, 10:13 to 10:20.
			fbConn.setStartTime("2012-07-29T10:13:00");
			fbConn.setEndTime("2012-07-29T10:20:00");
			fbConn.setDescription("The diller picnic is an annual event every July");
			
			// Create the event
			fbConn.createEvent();
		}
    }
}
