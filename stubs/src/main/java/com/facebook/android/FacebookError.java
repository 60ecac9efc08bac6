// Stand-in for the Facebook Android SDK's error from the sign-in dialog (see Facebook.java).
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
