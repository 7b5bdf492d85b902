// Stand-in for the Weibo SDK (a sign-in service, not rebuilt here): an SDK error.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
