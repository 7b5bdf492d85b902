/*
 * Launches the app's launcher, checks that all four entry labels appear, then presses Back and
 * accepts the exit question, after which the launcher must be finishing.
 */
package com.ixbevo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixbevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the launcher shows the four ways in, and Back asks before closing the app. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void launcherShowsFourWaysInAndBackAsksBeforeClosing() {
		Activity welcome = Host.launch();
		assertTrue(welcome instanceof WelcomeActivity);
		assertTrue(Host.texts(welcome).containsAll(java.util.Arrays.asList("注册", "登录", "微博登录", "QQ登录")));

		Host.back();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要退出吗？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling after the click lets the queued finish run before isFinishing is read.
		Host.settle();
		assertTrue(welcome.isFinishing());
	}
}
