package com.fl.chat;

/**
 * Turns the text of a server reply into a Response.
 */
public abstract class ResponseHandler {

	/** The reply, or null when the text (null for a failed call) is none. */
	public abstract Response handleResponse(String text);
}
