package com.fl.chat;

/**
 * Runs the chat's HTTP requests and reads their replies.
 */
public class TVMClient {
	private static TVMClient sInstance;

	public static synchronized TVMClient getInstance() {
		if (sInstance == null) {
			sInstance = new TVMClient();
		}
		return sInstance;
	}

	private TVMClient() {
	}

	/** Executes the request here, on the caller's thread, and gives its reply to the handler. */
	public Response processRequest(Request request, ResponseHandler handler) {
		return handler.handleResponse(request.executeRequest());
	}
}
