// Stand-in for the Facebook Android SDK client: Facebook's sign-in and Graph API can't be reached
// here. Sign-in completes at once, and each Graph request is kept (path, method, parameters) in
// REQUESTS, where a run or a test reads it, and answered with a new id.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {

	/** A Graph request as it reached this stand-in. */
	public static class Request {
		public final String graphPath;
		public final String httpMethod;
		public final Bundle parameters;

		Request(String graphPath, String httpMethod, Bundle parameters) {
			this.graphPath = graphPath;
			this.httpMethod = httpMethod;
			this.parameters = parameters;
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public static final List<Request> REQUESTS = new ArrayList<Request>();
	private static long lastId = 1000;

	private String accessToken;
	private long accessExpires;

	/**
	 * appId is ignored here. The SDK rejects a null one.
	 */
	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "token" + (++lastId);
		accessExpires = System.currentTimeMillis() + 3600000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		if (!isSessionValid()) {
			return "{\"error\":{\"message\":\"An active access token must be used\"}}";
		}
		// The SDK adds format and access_token to the parameters. This stub records them
		// unchanged.
		REQUESTS.add(new Request(graphPath, httpMethod, new Bundle(parameters)));
		return "{\"id\":\"" + (++lastId) + "\"}";
	}
}
