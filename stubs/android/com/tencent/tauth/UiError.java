// Stand-in for the QQ SDK (a sign-in service, not rebuilt here): a login error.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
