package com.fl.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixbevo.R;

/**
 * Small helpers shared by the screens: the close-app dialog, the soft keyboard and letters.
 */
public class CommonAndroid {

	/**
	 * Asks whether to close the app; OK finishes every screen of the app. A tab's dialog belongs
	 * to the screen that hosts the tab.
	 */
	public static void ShowDialogCloseApplication(Activity activity, String msg) {
		Activity root = activity;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		final Activity host = root;
		new AlertDialog.Builder(host)
				.setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						host.finishAffinity();
					}
				})
				.setNegativeButton(R.string.treasure_cancel, null)
				.show();
	}

	public static void hideKeywordMethod(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showKeywordMethod(View view, Activity activity) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void clearCurrentFocus(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			focus.clearFocus();
		}
	}

	/** True when the text starts with a letter A-Z or a-z. */
	public static boolean isLetter(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		char c = s.charAt(0);
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}
}
