// Stand-in for Google Play services auth: the base of the sign-in errors.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) { super(message); }
}
