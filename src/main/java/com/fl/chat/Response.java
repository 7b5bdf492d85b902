package com.fl.chat;

/**
 * A reply of the chat server: code 0 is success.
 */
public class Response {
	private final int mCode;

	public Response(int code) {
		mCode = code;
	}

	public boolean requestWasSuccessful() {
		return mCode == 0;
	}
}
