/*
 * Sends an HTTP POST through TokenVendingMachineService, with or without a file. Before sending,
 * it appends the app version, the OS version, a millisecond timestamp and an MD5 signature to the
 * URL query. The form parameters go in the body unchanged. Any exception is printed and the method
 * then returns null.
 */
package com.fl.chat;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;

public class PostRequest extends Request {

	private Map<String, String> params;
	private String url;
	private String filePath = "";
	private String fileType = "";
	private String fileKey = "";

	public PostRequest(Map<String, String> params, String url) {
		this.params = params;
		this.url = url;
	}

	public PostRequest(Map<String, String> params, String url, String filePath, String fileType, String fileKey) {
		this.params = params;
		this.url = url;
		this.filePath = filePath;
		this.fileType = fileType;
		this.fileKey = fileKey;
	}

	@Override
	public String executeRequest() {
		String response = null;
		try {
			StringBuilder paramList = new StringBuilder();
			paramList.append("app_version").append("=")
					.append(URLEncoder.encode(ChatApplication.APP_VERSION, "UTF-8")).append("&os_version").append("=")
					.append(URLEncoder.encode(ChatApplication.OS_VERSION, "UTF-8")).append("&").append("ts").append("=")
					.append(URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "UTF-8"));
			// Each call rewrites the url field, so a second call on the same object starts from
			// the already extended URL.
			url = url + "?" + paramList.substring(0, paramList.length());
			
			// 参数串加盐后做MD5签名
			String paramStr = paramList.substring(0, paramList.length())+ "SIG_SALT_PLACEHOLDER";
			String sig = EncryptionByMD5.encodeByMD5(paramStr);
			url = url + "&sig=" + sig;
			
			// An empty or null filePath selects the plain POST; the two-argument constructor
			// leaves it empty.
			if (TextUtils.isEmpty(filePath)) {
				response = TokenVendingMachineService.executePostRequest(url, params);
			} else {
				response = TokenVendingMachineService.excutePostRequestWithFile(url, filePath, params, fileType, fileKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
