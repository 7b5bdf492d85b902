package com.ixbevo.setting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.fl.common.AppSingleton;
import com.fl.db.DBHelper;
import com.fl.model.User;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.testing.Host;

import org.robolectric.shadows.ShadowDialog;

/** Steps the Settings and Nearby tests share. */
public final class Steps {
	private Steps() {
	}

	/**
	 * Registers a new user through the app's PPDataFetch (now the signed-in user) and, when given,
	 * stores its travel needs; returns its id.
	 */
	public static String signIn(String name, String gender, String travelTypes) {
		AppSingleton.isFirstRegister = false;
		User user = new User();
		user.setU_email("s" + System.nanoTime() + "@mail.example");
		user.setU_name(name);
		user.setU_password("secret1");
		user.setU_gender(gender);
		assertTrue(PPDataFetch.getInstance().userRegister(user).getIsSuccess());
		String uid = DBHelper.getInstance(Host.app()).GetUserInfo().getU_id();
		if (travelTypes != null) {
			assertTrue(PPDataFetch.getInstance()
					.userUpdate(uid, "{\"u_travel_need_types\":\"" + travelTypes + "\"}", "").getIsSuccess());
		}
		return uid;
	}

	/** The activity of the tab MainActivity shows (its views are not found from MainActivity). */
	public static Activity tab() {
		return ((ActivityGroup) Host.top()).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the view with this id in the tab shown. */
	public static void clickTab(int id) {
		tab().findViewById(id).performClick();
		Host.settle();
	}

	/** Taps the view showing this text in the dialog on top. */
	public static void tapDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		View view = Host.find(dialog.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" in " + Host.texts(dialog.getWindow().getDecorView()), view);
		view.performClick();
		Host.settle();
	}

	/** Taps the button showing this text in the popup on top. */
	public static void tapPopup(String text) {
		View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		Host.find(popup, text).performClick();
		Host.settle();
	}

	/** A finger drags down (dy > 0) or up (dy < 0) across the view, then lifts. */
	public static void drag(View view, int dy) {
		int x = view.getWidth() / 2, y = dy > 0 ? 10 : view.getHeight() - 10;
		int[] ys = { y, y + dy / 8, y + dy / 2, y + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE };
		for (int i = 0; i <= ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(0, i, i < ys.length ? actions[i] : MotionEvent.ACTION_UP,
					x, ys[Math.min(i, ys.length - 1)], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		Host.settle();
	}
}
