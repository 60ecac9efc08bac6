package com.velvolix.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to Facebook for one activity: restores the saved sign-in or signs in, then posts the
 * set fields to the user's wall or creates an event from them.
 */
public class VelvoLixFBConnection {

	private static final String PREFS_NAME = "VelvoLixFB";
	/**
	 * Asked for at sign-in: writeWall posts to me/feed and createEvent posts to me/events.
	 */
	private static final String[] PERMISSIONS = {"publish_stream", "create_event"};

	/** True once the user is signed in to Facebook. */
	public boolean isAuth;

	private Activity activity;
	private Facebook facebook;
	private String name;
	private String caption;
	private String message;
	private String description;
	private String link;
	private String picture;
	private String location;
	private String startTime;
	private String endTime;

	public VelvoLixFBConnection(Activity activity, String appId) {
		this.activity = activity;
		facebook = new Facebook(appId);

		// Restore a saved sign-in, or sign in and save it
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// With nothing saved, the token reads as null and the expiry as 0; the session check below
		// then decides whether to sign in.
		facebook.setAccessToken(prefs.getString("access_token", null));
		facebook.setAccessExpires(prefs.getLong("access_expires", 0));
		isAuth = facebook.isSessionValid();
		if (!isAuth) {
			// isAuth turns true only in onComplete, after the token and expiry are saved, so it
			// stays false while sign-in is still open.
			facebook.authorize(activity, PERMISSIONS, new Facebook.DialogListener() {
				public void onComplete(Bundle values) {
					// Saving both values lets the next construction restore the session without
					// asking the user again.
					prefs.edit()
						.putString("access_token", facebook.getAccessToken())
						.putLong("access_expires", facebook.getAccessExpires())
						.commit();
					isAuth = true;
				}

				public void onFacebookError(FacebookError e) {
					tell("Facebook sign-in failed");
				}

				public void onError(DialogError e) {
					tell("Facebook sign-in failed");
				}

				// Cancelling leaves isAuth false and tells the user nothing.
				public void onCancel() {
				}
			});
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/** Posts the set name, caption, message, description, link and picture to the user's wall. */
	public void writeWall() {
		Bundle params = new Bundle();
		putParam(params, "name", name);
		putParam(params, "caption", caption);
		putParam(params, "message", message);
		putParam(params, "description", description);
		putParam(params, "link", link);
		putParam(params, "picture", picture);
		graphPost("me/feed", params, "Posted to your Facebook wall", "Could not post to your Facebook wall");
	}

	/** Lets the user write the message, starting from the set one, then posts it with the other fields. */
	public void writeWallDialog() {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Facebook");
		dialog.setContentView(R.layout.post_dialog);
		final EditText wallText = (EditText) dialog.findViewById(R.id.wallText);
		// With no message set, the field keeps the text from its layout.
		if (message != null) wallText.setText(message);

		dialog.findViewById(R.id.wallPostBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The edited text replaces the set message, so later writeWall calls post it too.
				message = wallText.getText().toString();
				dialog.dismiss();
				writeWall();
			}
		});
		dialog.findViewById(R.id.wallCancelBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Creates a Facebook event from the set name, location, start and end times and description. */
	public void createEvent() {
		Bundle params = new Bundle();
		putParam(params, "name", name);
		putParam(params, "location", location);
		putParam(params, "start_time", startTime);
		putParam(params, "end_time", endTime);
		putParam(params, "description", description);
		graphPost("me/events", params, "Facebook event created", "Could not create the Facebook event");
	}

	private void putParam(Bundle params, String key, String value) {
		// A field that was never set is left out of the request rather than sent; an empty string
		// is still sent.
		if (value != null) params.putString(key, value);
	}

	/** Sends a Graph POST and tells the user whether Facebook answered with the new object's id. */
	private void graphPost(String graphPath, Bundle params, String doneText, String failText) {
		boolean done = false;
		try {
			String response = facebook.request(graphPath, params, "POST");
			// The post counts as done only when the JSON reply has an "id"; any other reply shows
			// the fail text.
			done = new JSONObject(response).has("id");
		} catch (IOException e) {
			// Network and parse failures both end in the fail text, so no exception leaves this
			// method.
			done = false;
		} catch (JSONException e) {
			done = false;
		}
		tell(done ? doneText : failText);
	}

	private void tell(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
