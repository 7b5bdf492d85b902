/*
 * Parses the server's upload reply into an UploadResponse, or null when there is no text or it is
 * not JSON.
 */
package com.fl.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an upload reply, {"code":0,"message":"","key":"K","data":{"key":"K"}}, into an
 * UploadResponse.
 */
public class UploadResponseHanlder extends ResponseHandler {

	@Override
	public Response handleResponse(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			// A missing code reads as -1, so requestWasSuccessful is false.
			return new UploadResponse(json.optInt("code", -1), json.optString("key", ""));
		} catch (JSONException e) {
			CLog.e(e);
			return null;
		}
	}
}
