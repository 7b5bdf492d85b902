package com.fl.chat;

import com.fl.common.FLHttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The HTTP transport of the chat's signed requests: GET, form POST and a POST with one file. Each
 * returns the reply's text, or null when the call fails.
 */
public class TokenVendingMachineService {
	/** A GET with the params, whose values the caller has URL-encoded, as the query. */
	public static String executeGetRequest(String url, Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		for (NameValuePair p : pairs(params)) {
			query.append(query.length() == 0 ? "" : "&").append(p.getName()).append('=').append(p.getValue());
		}
		return orNull(FLHttpRequest.connentUrl(url + (url.contains("?") ? "&" : "?") + query));
	}

	public static String executePostRequest(String url, Map<String, String> params) {
		return orNull(FLHttpRequest.HttpPost(url, pairs(params)));
	}

	/**
	 * A multipart POST of the params as text parts and the file as part fileKey with content type
	 * fileType (any binary when empty).
	 */
	public static String excutePostRequestWithFile(String url, String filePath, Map<String, String> params,
			String fileType, String fileKey) {
		String type = fileType == null || fileType.length() == 0 ? "application/octet-stream" : fileType;
		return orNull(FLHttpRequest.post(url, pairs(params), fileKey, filePath, type));
	}

	private static List<NameValuePair> pairs(Map<String, String> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				list.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue()));
			}
		}
		return list;
	}

	private static String orNull(String reply) {
		return reply == null || reply.length() == 0 ? null : reply;
	}
}
