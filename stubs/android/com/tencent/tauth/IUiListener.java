// Stand-in for the QQ SDK (a sign-in service, not rebuilt here): the login callback.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
