package com.ixbevo.testing;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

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
 * each: "tap TEXT", "click VIEW_ID", "type VIEW_ID TEXT", "back", "wait TEXT", "move LAT LNG",
 * "photo" (the camera or gallery answers with a picture), "open CLASS" (starts that screen by
 * itself), "screen", "quit".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Host.prepareDevice(39.9042, 116.4074, "北京市", "北京市");
		Host.launch();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] parts = line.trim().split(" ", 3);
			String verb = parts[0];
			try {
				if (verb.equals("quit")) {
					break;
				} else if (verb.equals("tap")) {
					Dialog dialog = ShadowDialog.getLatestDialog();
					String text = line.trim().substring(4);
					PopupWindow popup = Shadows.shadowOf(Host.app()).getLatestPopupWindow();
					if (!(dialog != null && dialog.isShowing() && Host.tapIn(dialog.getWindow().getDecorView(), text))
							&& !(popup != null && popup.isShowing() && Host.tapIn(popup.getContentView(), text))) {
						Host.tap(text);
					}
				} else if (verb.equals("type")) {
					Host.type(id(parts[1]), parts.length > 2 ? parts[2] : "");
				} else if (verb.equals("click")) {
					Host.click(id(parts[1]));
				} else if (verb.equals("back")) {
					Host.back();
				} else if (verb.equals("wait")) {
					String text = line.trim().substring(5);
					Host.await(text, () -> screen().contains(text));
				} else if (verb.equals("move")) {
					Host.moveTo(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
				} else if (verb.equals("photo")) {
					Host.answerPicture(640, 480);
				} else if (verb.equals("open")) {
					Host.launch(new android.content.Intent().setClassName(Host.app(), parts[1]));
				}
			} catch (Throwable e) {
				System.out.println("! " + e);
			}
			Host.settle();
			print();
		}
	}

	private static int id(String name) {
		return Host.app().getResources().getIdentifier(name, "id", Host.app().getPackageName());
	}

	private static String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = Host.top();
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
		PopupWindow popup = Shadows.shadowOf(Host.app()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			sb.append("  [popup]");
			for (String text : Host.texts(popup.getContentView())) {
				sb.append(" ").append(text);
			}
			sb.append('\n');
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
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
