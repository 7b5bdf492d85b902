/*
 * Wraps one Gson instance whose date format is year-month-day then hour-minute-second with
 * hyphens, and serializes objects to JSON.
 */
package com.fl.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

	public Gson gson = null;

	public GsonUtil() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH-mm-ss").create();
	}
	
	public String toJson(Object src) {
		return gson.toJson(src);

	}

}
