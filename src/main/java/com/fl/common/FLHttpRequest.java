package com.fl.common;

import com.fl.chat.HttpConstants;
import com.fl.util.MD5;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * HTTP calls of the app's API. On any failure a call returns "", so callers' JSON parsing fails as
 * they expect.
 */
public class FLHttpRequest {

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
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
		}
		return execute(post);
	}

	/** Multipart POST: the params as text parts and one file part named fileField. */
	public static String post(String url, List<NameValuePair> params, String fileField, String filePath) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		for (NameValuePair p : params) {
			builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
		}
		File file = new File(filePath);
		builder.addBinaryBody(fileField, file, ContentType.create("image/jpeg"), file.getName());
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		return execute(post);
	}

	/** GET; returns the reply body. */
	public static String connentUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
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

	/** Lowercase hex MD5, the same as MD5.getMD5. */
	public static String md5(String s) {
		return MD5.getMD5(s);
	}

	private static String execute(HttpPost post) {
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			CloseableHttpResponse response = client.execute(post);
			try {
				HttpEntity entity = response.getEntity();
				return entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				client.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
