// Stand-in for the Facebook SDK (sign-in and sharing are not rebuilt): the SDK's error type.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
