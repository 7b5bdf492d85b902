/*
 * Holds app-wide settings: a debug flag, the API server base, message media URL templates built
 * from it, and XMPP connection values.
 */
package com.fl.chat;

public class Constants {

	// 调试标志
	public static final boolean IS_DEBUG = true;

	public static final String API_SERVER = "http://api.example/";

	/**
	 * Each template takes one message id through String.format; the suffix picks a large, middle
	 * or small variant.
	 */
	public static final String MESSAGE_IMAGE_URL = API_SERVER + "message_image/view/%s";
	public static final String MESSAGE_IMAGE_URL_LARGE = API_SERVER + "message_image/view/%s/large";
	public static final String MESSAGE_IMAGE_URL_MIDDLE = API_SERVER + "message_image/view/%s/middle";
	public static final String MESSAGE_IMAGE_URL_SMARLL = API_SERVER + "message_image/view/%s/small";
	public static final String MESSAGE_SOUND_URL = API_SERVER + "message_sound/view/%s";

	/**
	 * 5222 is the standard XMPP client port.
	 */
	public static final int XMPP_PORT = 5222;
	
	public static final String XMPP_SERVER = "api.example";
	public static final String XMPP_DOMAIN = "im.example";
	public static final String XMPP_RES = "mobile_client_android";
	
	public static final String PENGYOU = "papa";
}
