package com.fl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Simple message dialogs.
 */
public class MessageDlgUtil {

	/**
	 * Shows msg with a single OK button. An activity embedded in a tab host shows the dialog
	 * through its top parent, because a child activity's window cannot host it.
	 */
	public static void showOkMessageDlg(Context context, String msg) {
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
