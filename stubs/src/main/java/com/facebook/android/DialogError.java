// Stand-in for the Facebook Android SDK's error when the sign-in dialog fails (see Facebook.java).
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
