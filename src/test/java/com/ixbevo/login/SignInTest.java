/*
 * Drives the sign-in screens under Robolectric through Host. Each test starts from the launcher at
 * one fixed location, creates an account directly through PPDataFetch where it needs one, then
 * types and taps through the app. It checks the toasts, the activity on top, and the user that the
 * app stored in DBHelper and SharedPreferenesManager. The address in email is per test instance,
 * so an account made by registerThroughApp and a later attempt in the same test share it.
 */
package com.ixbevo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.fl.common.SharedPreferenesManager;
import com.fl.db.DBHelper;
import com.fl.model.User;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.MainActivity;
import com.ixbevo.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2–J6: register, e-mail login, forgotten password, Weibo and QQ sign-in, each against the stubs. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * nanoTime keeps this address apart from accounts left on the stubs by earlier runs, and JUnit
	 * builds a new instance for each test.
	 */
	private final String email = "u" + System.nanoTime() + "@mail.example";

	@Before
	public void setUp() {
		Host.prepareDevice(39.9042, 116.4074, "北京市", "北京市");
		Host.launch();
	}

	private static void awaitToastOrMain(String what) {
		// Either outcome ends the wait, so a test that expects a refusal still goes on when login
		// opens main instead, and its next assertion then fails.
		Host.await(what, () -> ShadowToast.getTextOfLatestToast() != null || Host.isOpen(MainActivity.class));
	}

	private void registerThroughApp(String password) {
		User user = new User();
		user.setU_email(email);
		user.setU_name("小明");
		user.setU_password(password);
		user.setU_gender("1");
		// The account is made through the data layer, not the screens, so the address already
		// exists before the test touches the app; a refused registration fails the test here.
		assertTrue(PPDataFetch.getInstance().userRegister(user).getIsSuccess());
	}

	@Test
	public void aRefusedEmailShowsTheServersMessageRegisterStoresTheUserAndOpensMain() {
		registerThroughApp("secret1");
		Host.tap("注册");
		Host.type(R.id.etNichen, "小红");
		Host.type(R.id.etEmail, email);
		Host.type(R.id.etPassword, "secret2");
		Host.click(R.id.btn_next);
		// This address was registered just above, so the server refuses it and RegisterActivity
		// must stay on top.
		Host.await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(Host.top() instanceof RegisterActivity);
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());

		// The prefix gives an address not yet registered; the name and password typed earlier stay
		// in their fields.
		Host.type(R.id.etEmail, "new" + email);
		Host.tap("女");
		Host.click(R.id.btn_next);
		Host.await("the main screen", () -> Host.isOpen(MainActivity.class));
		User stored = DBHelper.getInstance(Host.app()).GetUserInfo();
		assertEquals("小红", stored.getU_name());
		// The local copy holds the MD5 of the password, and the saved login preference must equal
		// that same hash.
		assertEquals(com.fl.util.MD5.getMD5("secret2"), stored.getU_password());
		assertEquals(stored.getU_password(), SharedPreferenesManager.getLogin(SharedPreferenesManager.PWD));
	}

	@Test
	public void emailLoginOpensMainAWrongPasswordIsRefusedTheEyeShowsThePassword() {
		registerThroughApp("secret1");
		Host.tap("登录");
		Host.type(R.id.etEmail, email);
		Host.type(R.id.etPassword, "wrong99");
		EditText password = (EditText) Host.top().findViewById(R.id.etPassword);
		Host.click(R.id.btnShowPWD);
		assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
		Host.click(R.id.btnShowPWD);
		// A second tap on the eye must put the field back to input type 129 rather than leave it
		// as plain text.
		assertEquals(129, password.getInputType());

		Host.click(R.id.btn_next);
		awaitToastOrMain("the login answer");
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());

		// Only the password is retyped, and the same screen must accept it after the earlier
		// refusal.
		Host.type(R.id.etPassword, "secret1");
		Host.click(R.id.btn_next);
		Host.await("the main screen", () -> Host.isOpen(MainActivity.class));
		assertEquals(com.fl.util.MD5.getMD5("secret1"), DBHelper.getInstance(Host.app()).GetUserInfo().getU_password());
		assertEquals(com.fl.util.MD5.getMD5("secret1"), SharedPreferenesManager.getLogin(SharedPreferenesManager.PWD));
	}

	@Test
	public void forgottenPasswordSendsTheResetMailOrShowsTheServersMessage() {
		Host.tap("登录");
		Host.tap("忘记密码");
		Host.type(R.id.etEmail, email);
		Host.click(R.id.btnResetPassword);
		Host.await("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		// Before the address exists, any answer other than the success text passes, since the
		// server's wording is not fixed.
		String unknown = ShadowToast.getTextOfLatestToast().toString();
		assertFalse(unknown.equals("密码重置邮件已发送，请查收邮箱"));

		registerThroughApp("secret1");
		// Reset so that the next wait sees only the answer to the second request, not the toast
		// from the first.
		ShadowToast.reset();
		Host.click(R.id.btnResetPassword);
		Host.await("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码重置邮件已发送，请查收邮箱", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboSignInOpensMain() {
		Host.tap("微博登录");
		awaitToastOrMain("the Weibo sign-in");
		assertTrue(Host.isOpen(MainActivity.class));
		assertFalse(DBHelper.getInstance(Host.app()).GetUserInfo().getU_name().isEmpty());
	}

	@Test
	public void qqSignInOpensMainAndATapWhileSignedInLogsOutOfQq() {
		// Captured before the tap, because the point is that this instance finishes once main
		// opens.
		WelcomeActivity welcome = Host.top(WelcomeActivity.class);
		Host.tap("QQ登录");
		Host.await("the QQ sign-in", () -> Host.isOpen(MainActivity.class));
		assertTrue(welcome.isFinishing());

		WelcomeActivity again = (WelcomeActivity) Host.launch(new android.content.Intent(Host.app(), WelcomeActivity.class));
		Host.tap("QQ登录");
		// The first tap while still signed in to QQ must leave this screen on top; only the second
		// tap signs in again and finishes it.
		assertTrue(Host.top() == again);
		Host.tap("QQ登录");
		Host.await("the second sign-in", again::isFinishing);
	}
}
