package com.ixbevo.setting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.ixbevo.testing.Host;
import com.ixbevo.testing.Users;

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
		return Users.register(name, gender, travelTypes == null ? null : Users.travelNeeds(travelTypes));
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
