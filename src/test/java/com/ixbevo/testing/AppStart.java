/*
 * Runs the app under Robolectric as an interactive session: start launches the launcher at a fixed
 * location and reads commands, one per line, from standard input until quit or end of input. After
 * every line it settles the main looper and prints the screen, which lists the top activity's
 * texts, the latest dialog if it is showing, any popup, every notification, and the latest toast.
 * A failing command prints a line starting with "!" and the session goes on. The peer command
 * keeps a SecondPhone in a static field that later say commands use.
 */
package com.ixbevo.testing;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fl.chat.ChatMessage;
import com.fl.common.FLAmapLocation;
import com.fl.common.FLHttpRequest;
import com.fl.db.DBHelper;
import com.fl.widget.PullToRefreshView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: launches the manifest's launcher under Robolectric and prints the screen's
 * texts, then takes a user's actions, one per line on standard input, printing the screen after
 * each. The actions are listed in the README: tap, click, type, back, wait, move, photo, open,
 * hold, press and release, item, scroll, picture, peer, say, notification, pull, pause, screen,
 * quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// JUnit runs the session so that the Robolectric runner sets up the app; the exit code is
		// 0 only if it finishes without a failure.
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The password for every peer this session registers.
	 */
	private static final String PEER_PASSWORD = "secret1";
	/**
	 * Set by peer and used by say; a say before any peer fails on null and is reported like any
	 * other failing command.
	 */
	private static SecondPhone peer;

	@Test
	public void start() throws Exception {
		Host.prepareDevice(25.2736, 110.2900, "桂林市", "广西壮族自治区");
		Host.launch();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			// At most three parts: the verb, one argument, and the rest with its spaces kept, as
			// type needs for its text.
			String[] parts = line.trim().split(" ", 3);
			String verb = parts[0];
			// Any Throwable, including a failed assertion, is printed and the loop moves to the
			// next line, so the screen is still printed.
			try {
				if (verb.equals("quit")) {
					break;
				} else if (verb.equals("tap")) {
					Dialog dialog = ShadowDialog.getLatestDialog();
					// Everything after "tap " is the text, so labels containing spaces work.
					String text = line.trim().substring(4);
					// The showing dialog is tried first, then the popup, and the whole screen
					// last.
					if (!(dialog != null && dialog.isShowing() && Host.tapIn(dialog.getWindow().getDecorView(), text))
							&& !(Host.popup() != null && Host.tapIn(Host.popup(), text))) {
						Host.tap(text);
					}
				} else if (verb.equals("type")) {
					// A type command with no text clears the field by typing an empty string.
					Host.type(id(parts[1]), parts.length > 2 ? parts[2] : "");
				} else if (verb.equals("click")) {
					Host.click(id(parts[1]));
				} else if (verb.equals("back")) {
					Host.back();
				} else if (verb.equals("wait")) {
					String text = line.trim().substring(5);
					// Waits until the printed screen, including dialog, popup, notification, and
					// toast lines, contains the text.
					Host.await(text, () -> screen().contains(text));
				} else if (verb.equals("move")) {
					Host.moveTo(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
				} else if (verb.equals("photo")) {
					Host.answerPicture(640, 480);
				} else if (verb.equals("open")) {
					Host.launch(new android.content.Intent().setClassName(Host.app(), parts[1]));
				} else if (verb.equals("hold")) {
					View view = Host.top().findViewById(id(parts[1]));
					if (view != null && parts.length > 2) {
						// When the id is found and a text is given, the view is looked up inside
						// the list row that shows that text, which picks one row's copy of a
						// repeated id.
						view = rowShowing(parts[2]).findViewById(id(parts[1]));
					}
					(view != null ? view : Host.find(Host.top().getWindow().getDecorView(), line.trim().substring(5)))
							.performLongClick();
				} else if (verb.equals("press") || verb.equals("release")) {
					View view = Host.top().findViewById(id(parts[1]));
					// A single down or up event at (1,1); a press is left held until a release
					// command.
					view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
							verb.equals("press") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0));
				} else if (verb.equals("item")) {
					// "*" picks the list on the pager page now on screen instead of looking one up
					// by id.
					AdapterView<?> list = (AdapterView<?>) (parts[1].equals("*")
							? pageList(Host.top().getWindow().getDecorView(), false) : Host.top().findViewById(id(parts[1])));
					int position = Integer.parseInt(parts[2]);
					// The child index is relative to the first visible row; for a position off
					// screen getChildAt returns null and the click goes through with no view.
					list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
							list.getItemIdAtPosition(position));
				} else if (verb.equals("pull")) {
					pull(Host.top().getWindow().getDecorView(), parts[1].equals("down") ? 1 : -1);
				} else if (verb.equals("scroll")) {
					scrollTo(Host.top().getWindow().getDecorView(), line.trim().substring(7));
				} else if (verb.equals("picture")) {
					// The file is made under external storage at 640×480, filled with the given
					// colour.
					Host.picture(new File(Environment.getExternalStorageDirectory(), parts[1]), 640, 480, 0x2980b9);
				} else if (verb.equals("peer")) {
					peer = peer(parts[1]);
				} else if (verb.equals("say")) {
					peer.send(ChatMessage.MESSAGE_TYPE.text, line.trim().substring(4));
				} else if (verb.equals("notification")) {
					List<Notification> all = Shadows.shadowOf((NotificationManager) Host.app()
							.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
					// Opens the most recent notification by sending its content intent.
					all.get(all.size() - 1).contentIntent.send();
				} else if (verb.equals("pause")) {
					// The argument is in seconds and may have a fraction; 1.5 waits 1500 ms.
					long end = System.currentTimeMillis() + (long) (Double.parseDouble(parts[1]) * 1000);
					Host.await("the pause", () -> System.currentTimeMillis() >= end);
				}
			} catch (Throwable e) {
				System.out.println("! " + e);
			}
			// Runs after every command, failed or not, so the printed screen reflects queued work.
			Host.settle();
			print();
		}
	}

	/**
	 * Another user, registered now and placed beside this phone, who writes from a second phone
	 * to the user signed in here.
	 */
	private static SecondPhone peer(String name) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", "peer" + System.nanoTime() + "@mail.example"));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("password", PEER_PASSWORD));
		params.add(new BasicNameValuePair("gender", "2"));
		// The peer registers straight against the service over HTTP, not through the app, so the
		// user signed in here is unchanged.
		String uid = new JSONObject(FLHttpRequest.HttpPost("http://service.example/api/user/register", params))
				.getJSONObject("data").getString("u_id");
		params.clear();
		params.add(new BasicNameValuePair("uId", uid));
		params.add(new BasicNameValuePair("latitude", FLAmapLocation.aMapLocation.getLatitude() + ""));
		params.add(new BasicNameValuePair("longitude", FLAmapLocation.aMapLocation.getLongitude() + ""));
		params.add(new BasicNameValuePair("gender", "all"));
		params.add(new BasicNameValuePair("page", "1"));
		// Calling listNearPersons with this phone's current fix places the peer beside it, so the
		// two see each other as near.
		FLHttpRequest.HttpPost("http://service.example/api/user/listNearPersons", params);
		// The signed-in user's id is the one the peer writes to, so a user must be signed in
		// before peer is used.
		return new SecondPhone(uid, name, PEER_PASSWORD, DBHelper.getInstance(Host.app()).GetUserInfo().getU_id());
	}

	/** The row of a list or grid that shows this text. */
	private static View rowShowing(String text) {
		View view = Host.find(Host.top().getWindow().getDecorView(), text);
		// The text must lie inside a list or grid row; otherwise the climb runs out of views and
		// fails.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** A finger's pull down (direction 1) or up (-1) on the first pull-to-refresh view shown. */
	private static boolean pull(View view, int direction) {
		// Depth-first, so the first shown pull-to-refresh view in tree order is dragged.
		if (view instanceof PullToRefreshView && view.isShown()) {
			float x = view.getWidth() / 2f;
			float y = view.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			// Starts at the middle, moves 50 px and then 400 px in the given direction, and lifts
			// at the last point, with events 20 ms apart.
			float[] ys = { y, y + direction * 50, y + direction * 400, y + direction * 400 };
			int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
					MotionEvent.ACTION_UP };
			for (int i = 0; i < ys.length; i++) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0));
			}
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (pull(((ViewGroup) view).getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The list or grid on the page a pager shows on screen, such as an emoticon panel's page. */
	private static AdapterView<?> pageList(View view, boolean inPager) {
		// Views not shown or with no visible area are pruned, which skips a pager's off-screen
		// pages.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		// An AdapterView counts only below a ViewPager, and once inside a pager the flag stays set
		// for all deeper views.
		if (inPager && view instanceof AdapterView) {
			return (AdapterView<?>) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AdapterView<?> list = pageList(((ViewGroup) view).getChildAt(i), inPager || view instanceof ViewPager);
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** Scrolls the first list on screen that has a row showing this text to that row. */
	private static boolean scrollTo(View view, String text) {
		if (view instanceof AdapterView && view.isShown()) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// Each row is rendered fresh to read its texts, so rows off screen are searched
				// too.
				View row = list.getAdapter().getView(i, null, (ViewGroup) list);
				if (Host.texts(row).contains(text)) {
					list.setSelection(i);
					// Measuring and laying out at the current size right after setSelection puts
					// the selected row on screen before the next print.
					list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
					list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
					return true;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (scrollTo(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static int id(String name) {
		// Unknown names give 0 from getIdentifier, so findViewById finds nothing and the command
		// fails on null.
		return Host.app().getResources().getIdentifier(name, "id", Host.app().getPackageName());
	}

	private static String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = Host.top();
		// The header names the top activity's class, or says there is no screen.
		sb.append("== ").append(top == null ? "(no screen)" : top.getClass().getSimpleName()).append('\n');
		for (String text : Host.texts(top)) {
			sb.append("  ").append(text).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("  [dialog]");
			for (String text : Host.texts(dialog.getWindow().getDecorView())) {
				sb.append(" ").append(text);
			}
			sb.append('\n');
		}
		View popup = Host.popup();
		if (popup != null) {
			sb.append("  [popup]");
			for (String text : Host.texts(popup)) {
				sb.append(" ").append(text);
			}
			sb.append('\n');
		}
		for (Notification n : Shadows.shadowOf((NotificationManager) Host.app()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// Every posted notification is listed with its title and text, not only the latest.
			sb.append("  [notification] ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(' ')
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		// The latest toast stays in every printed screen until another toast replaces it.
		if (toast != null) {
			sb.append("  [toast] ").append(toast).append('\n');
		}
		return sb.toString();
	}

	private static void print() {
		System.out.print(screen());
		System.out.flush();
	}
}
