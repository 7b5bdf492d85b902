/*
 * Server endpoint paths for uploading and downloading chat images, sounds and files, with MIME
 * types, the text encoding and signing values used when building requests.
 */
package com.fl.chat;

public class HttpConstants {
	public static final String BASE_URL = "http://chat.example/";

	// 上传文件地址
	public static final String UPLOAD_IMG_URL = BASE_URL + "api/message_image/upload";
	public static final String UPLOAD_AUDIO_URL = BASE_URL + "api/message_sound/upload";
	public static final String UPLOAD_File_URL = BASE_URL + "api/message_file/upload";
	//上传文件INFO
	public static String IMG_FILE_TYPE = "image/jpeg";
	public static String AUDIO_FILE_TYPE = "audio/AMR";
	
	
	//下载图片地址
	public static final String DOWNLOAD_IMG_SMALL_URL = BASE_URL + "message_image/view/%s/small";
	public static final String DOWNLOAD_IMG_MIDDLE_URL = BASE_URL + "message_image/view/%s/middle";
	
	//下载图片地址
	public static final String DOWNLOAD_IMG_LARGE_URL = BASE_URL + "message_image/view/%s/large";
	
	//下载音频地址
	public static final String DOWNLOAD_AUDIO_URL = BASE_URL + "message_sound/view/%s";
	
	//下载文件地址
	public static final String DOWNLOAD_File_URL = BASE_URL + "message_file/view/%s";
	
	//编码格式
	public static final String ENCODING_FORMAT = "UTF-8";
	
	/**
	 * GetRequest appends this to the joined query string before MD5 hashing.
	 */
	public static final String SIG_KEY = "YOUR_SIG_KEY";
	
	public static final String SIGNATURE_METHOD = "HmacSHA256";
}
