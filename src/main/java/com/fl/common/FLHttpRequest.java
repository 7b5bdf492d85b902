package com.fl.common;

import com.fl.chat.HttpConstants;
import com.fl.util.MD5;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * HTTP calls of the app's API. On any failure a call returns "", so callers' JSON parsing fails as
 * they expect.
 */
public class FLHttpRequest {
	private static final String BOUNDARY = "----FLHttpRequestBoundary";

	/** Signature over the sorted params. */
	public static String gen_sig(List<NameValuePair> params) {
		return md5(arrAfterSortToString(params) + HttpConstants.SIG_KEY);
	}

	/** "k1=v1&k2=v2&...&", sorted by key, with the trailing "&" that callers append "sig=" to. */
	public static String arrAfterSortToString(List<NameValuePair> params) {
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : sorted) {
			sb.append(p.getName()).append('=').append(p.getValue()).append('&');
		}
		return sb.toString();
	}

	/** POST with a form body (none when params is null); returns the reply body. */
	public static String HttpPost(String url, List<NameValuePair> params) {
		StringBuilder form = new StringBuilder();
		try {
			if (params != null) {
				for (NameValuePair p : params) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					if (p.getValue() != null) {
						form.append(URLEncoder.encode(p.getValue(), "UTF-8"));
					}
				}
			}
			return execute(url, "application/x-www-form-urlencoded; charset=UTF-8",
					form.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Multipart POST: the params as text parts and one JPEG file part named fileField. */
	public static String post(String url, List<NameValuePair> params, String fileField, String filePath) {
		return post(url, params, fileField, filePath, "image/jpeg");
	}

	/** Multipart POST: the params as text parts and one file part named fileField, of fileType. */
	public static String post(String url, List<NameValuePair> params, String fileField, String filePath,
			String fileType) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (NameValuePair p : params) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			File file = new File(filePath);
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + fileType + "\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			body.write(Files.readAllBytes(file.toPath()));
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return execute(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** GET; returns the reply body. */
	public static String connentUrl(String url) {
		return execute(url, null, null);
	}

	/** Lowercase hex MD5, the same as MD5.getMD5. */
	public static String md5(String s) {
		return MD5.getMD5(s);
	}

	/** A GET when body is null, else a POST of the body; returns the reply body, "" on failure. */
	private static String execute(String url, String contentType, byte[] body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
