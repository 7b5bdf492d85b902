package com.fl.chat;

/**
 * The reply to an upload of a chat file: the key under which the server keeps it.
 */
public class UploadResponse extends Response {
	private final String mKey;

	public UploadResponse(int code, String key) {
		super(code);
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}
}
