package com.fl.chat;

import com.fl.common.FLHttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The HTTP transport of the chat's signed requests: GET, form POST and a POST with one file. Each
 * returns the reply's text, or null when the call fails.
 */
public class TokenVendingMachineService {
	private static final String BOUNDARY = "----TokenVendingMachineBoundary";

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
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (NameValuePair p : pairs(params)) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p.getValue() + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			File file = new File(filePath);
			String type = fileType == null || fileType.length() == 0 ? "application/octet-stream" : fileType;
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(Files.readAllBytes(file.toPath()));
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			InputStream in = conn.getInputStream();
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			CLog.e(e);
			return null;
		}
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
