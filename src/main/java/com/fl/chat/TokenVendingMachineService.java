package com.fl.chat;

import com.fl.common.FLHttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		for (NameValuePair p : pairs(params)) {
			builder.addTextBody(p.getName(), p.getValue(), text);
		}
		File file = new File(filePath);
		ContentType type = fileType == null || fileType.length() == 0 ? ContentType.DEFAULT_BINARY
				: ContentType.create(fileType);
		builder.addBinaryBody(fileKey, file, type, file.getName());
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			CloseableHttpResponse response = client.execute(post);
			try {
				HttpEntity entity = response.getEntity();
				return entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
			} finally {
				response.close();
			}
		} catch (Exception e) {
			CLog.e(e);
			return null;
		} finally {
			try {
				client.close();
			} catch (Exception e) {
				CLog.e(e);
			}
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
