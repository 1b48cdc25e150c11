/*
 * Checked exception for a failed web service call, optionally wrapping the cause.
 */
package com.sky.and.net;

public class WebServiceCallException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebServiceCallException() {
		super();
	}

	public WebServiceCallException(Exception cause) {
		super(cause);
	}
}
