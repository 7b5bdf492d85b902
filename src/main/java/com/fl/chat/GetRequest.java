/*
 * Sends a GET request whose parameters are signed: it adds timestamp and version fields, hashes
 * the joined query with the signing key via MD5, adds the hash as sig, and returns the response
 * text or null on failure.
 */
package com.fl.chat;

import java.net.URLEncoder;
import java.util.Map;

public class GetRequest extends Request {

	private  Map<String, String> params;
	private String url;
	
	public GetRequest(Map<String, String> params, String url){
		this.params = params;
		this.url = url;
	}
	
	@Override
	public String executeRequest() {
		
		String response = null;
		try{
			// These keys are added to the caller's own map, and values are URL-encoded before
			// signing.
			params.put("_ts", URLEncoder.encode(String.valueOf(System.currentTimeMillis()), HttpConstants.ENCODING_FORMAT));
			params.put("_app_version", URLEncoder.encode(ChatApplication.APP_VERSION, HttpConstants.ENCODING_FORMAT));
			params.put("_os_version", URLEncoder.encode(ChatApplication.OS_VERSION, HttpConstants.ENCODING_FORMAT));
			
			StringBuilder strBuilder  = new StringBuilder();
			for(String key:params.keySet()){
				strBuilder.append(key).append("=").append(params.get(key)) .append("&");
			}
			// Pairs are joined in map iteration order and the trailing & is cut, e.g. a=1 and b=2
			// give a=1&b=2, then the key is appended.
			String url_sig = strBuilder.substring(0, strBuilder.length() - "&".length()) + HttpConstants.SIG_KEY;
			//加密接口请求URL
			String sig = EncryptionByMD5.encodeByMD5(url_sig);
			params.put("sig",  URLEncoder.encode(sig, HttpConstants.ENCODING_FORMAT));
			response = TokenVendingMachineService.executeGetRequest(url, params);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			
			try {
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
