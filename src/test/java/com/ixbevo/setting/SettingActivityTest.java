/*
 * Tests the Settings tab in MainActivity and each screen it opens: profile summary, profile
 * editing with avatar, password change, feedback, notifications, about page, medals, logout, and
 * the signature screen. Before each test a new user is made with Steps.signIn, so it is the
 * signed-in user with no credit. Some tests change that user's data on the server through
 * PPDataFetch, then open or return to the tab and wait for the profile's credit text to confirm
 * the reload. Avatar uploads are checked over HTTP against the stub.
 */
package com.ixbevo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ToggleButton;

import com.fl.common.FLFile;
import com.fl.common.SharedPreferenesManager;
import com.fl.db.DBHelper;
import com.fl.util.MD5;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.login.WelcomeActivity;
import com.ixbevo.main.MainActivity;
import com.ixbevo.medal.MedalActivity;
import com.ixbevo.testing.Host;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J19–J27: the Settings tab and the screens it opens, against the stubs. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * The name carries a nanoTime suffix so the profile checks find this test's user and not one
	 * left by an earlier run.
	 */
	private final String name = "设" + System.nanoTime() % 100000;
	/**
	 * The signed-in user's id, used for server-side updates and checks.
	 */
	private String uid;

	@Before
	public void setUp() {
		Host.prepareDevice(31.2304, 121.4737, "上海市", "上海市");
		uid = Steps.signIn(name, "1", "1");
	}

	/** Opens MainActivity's Settings tab and waits for the profile to show. */
	private static void openSettings(String credit) {
		// Main is launched only when it is not already on top, so a caller coming back from a
		// sub-screen keeps the same instance.
		if (!(Host.top() instanceof MainActivity)) {
			Host.launch(new Intent(Host.app(), MainActivity.class));
		}
		Host.click(R.id.tab_setting);
		// The credit text appears only once the profile has loaded, which makes it the signal that
		// the tab is ready.
		Host.awaitText("积分：" + credit);
	}

	/**
	 * Looks in the tab's own activity, because the tab's views are not found from MainActivity.
	 */
	private static boolean shown(int id) {
		return Steps.tab().findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void summaryShowsTheOwnProfile() {
		assertTrue(PPDataFetch.getInstance().userUpdate(uid,
				"{\"u_signature\":\"爱旅行\",\"u_birthday\":\"1990/05/03\",\"u_location_name\":\"上海\"}", "")
				.getIsSuccess());
		assertTrue(PPDataFetch.getInstance().increaseCredit(uid, "30"));
		openSettings("30");
		List<String> texts = Host.texts(Host.top());
		// The age comes from today's date, so the expected text stays right in any year; 3 May
		// falls in the span the app labels 金牛座.
		String age = Period.between(LocalDate.of(1990, 5, 3), LocalDate.now()).getYears() + "岁";
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(name, age + " 金牛座   上海", "爱旅行")));
		// A credit of 30 must not show the first medal.
		assertFalse(shown(R.id.item_medal_a));
		// Loaded on create and on resume, and no "processing" dialog is left over the tab.
		Host.await("the dialogs to close", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}

	@Test
	public void editProfileSavesAvatarNameSignatureBirthdayGenderAndAddress() throws Exception {
		// A new user starts with 0 credit.
		openSettings("0");
		Steps.clickTab(R.id.item_accountedit);
		UserEditActivity edit = Host.top(UserEditActivity.class);
		Host.awaitText(name);

		Host.click(R.id.btnNickName);
		Host.type(R.id.edittext, "新" + name);
		Host.click(R.id.btn_next);
		Host.click(R.id.btnSign);
		Host.type(R.id.edittext, "走遍天下");
		Host.click(R.id.btn_next);
		Host.click(R.id.btnAddress);
		assertEquals("常住地", ((android.widget.TextView) Host.top().findViewById(R.id.title)).getText().toString());
		Host.type(R.id.edittext, "杭州");
		Host.click(R.id.btn_next);
		Host.click(R.id.btnGender);
		// Item 1 of the gender list is the one that shows as 女 below and is saved on the server as
		// "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.click(R.id.btnAge);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May, matching the LocalDate of 3 May used for the
		// age.
		picker.updateDate(1990, 4, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The avatar: the album's crop comes back as a bitmap.
		Host.click(R.id.btnUserIcon);
		// Item 0 of the photo dialog is the album, which starts an ACTION_GET_CONTENT pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Bitmap crop = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		crop.eraseColor(Color.RED);
		// The 200×200 red bitmap under "data" is the result the activity receives, standing for
		// the album's crop.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", crop));
		String age = Period.between(LocalDate.of(1990, 5, 3), LocalDate.now()).getYears() + "岁";
		assertTrue(Host.texts(edit).containsAll(java.util.Arrays.asList("新" + name, "走遍天下", "杭州", "女", age)));

		Host.click(R.id.btn_next);
		Host.awaitToast("修改成功");
		Host.awaitText("新" + name);
		assertTrue(Host.texts(Host.top()).containsAll(java.util.Arrays.asList("走遍天下", age + " 金牛座   杭州")));
		assertEquals("2", PPDataFetch.getInstance().userView(uid).getU_gender());
		// The stub serves this uid's small avatar only after an upload, so a 200 here shows the
		// picture reached the server.
		HttpURLConnection avatar = (HttpURLConnection) new URL("http://app.example/user/avatar/" + uid + "/smallx")
				.openConnection();
		assertEquals(200, avatar.getResponseCode());
	}

	@Test
	public void aCancelledPhotoChangesNoAvatar() throws Exception {
		openSettings("0");
		Steps.clickTab(R.id.item_accountedit);
		UserEditActivity edit = Host.top(UserEditActivity.class);
		Host.awaitText(name);
		Host.click(R.id.btnUserIcon);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 is the camera choice, which starts its own activity for a result.
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// After a cancel, no follow-up activity such as a crop may be started.
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
		Host.click(R.id.btn_next);
		Host.awaitToast("修改成功");
		HttpURLConnection avatar = (HttpURLConnection) new URL("http://app.example/user/avatar/" + uid + "/smallx")
				.openConnection();
		// With no upload, the avatar address must answer 404.
		assertEquals(404, avatar.getResponseCode());
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheOldPassword() {
		openSettings("0");
		Steps.clickTab(R.id.change_pwd);
		// Each row holds the old password, the new password, and the toast expected. The last row
		// has a valid new password but a wrong old one, so only the server check can refuse it.
		String[][] cases = { { "", "newpass1", "旧密码不能为空" }, { "secret1", "", "新密码不能为空" },
				{ "secret1", "12345", "新密码长度不能小于6" }, { "wrong99", "newpass1", "原密码错误" } };
		for (String[] c : cases) {
			Host.type(R.id.oldpwd, c[0]);
			Host.type(R.id.newpwd, c[1]);
			Host.click(R.id.btnsubmit);
			Host.awaitToast(c[2]);
			// Each refusal must leave ChangePwdActivity on top.
			Host.top(ChangePwdActivity.class);
		}
		// The new-password field still holds newpass1 from the last case, so only the old password
		// is retyped.
		Host.type(R.id.oldpwd, "secret1");
		Host.click(R.id.btnsubmit);
		Host.awaitToast("密码修改成功");
		Host.top(MainActivity.class);
		// Both local copies must hold the MD5 of the new password.
		assertEquals(MD5.getMD5("newpass1"), DBHelper.getInstance(Host.app()).GetUserInfo().getU_password());
		assertEquals(MD5.getMD5("newpass1"), SharedPreferenesManager.getLogin(SharedPreferenesManager.PWD));
	}

	@Test
	public void feedbackIsSent() {
		openSettings("0");
		Steps.clickTab(R.id.feedback);
		Host.type(R.id.feedback_message, "很好用");
		Host.click(R.id.btnSave);
		Host.awaitToast("感谢您的反馈，您的意见对我们非常重要");
		Host.top(MainActivity.class);
	}

	@Test
	public void notificationSwitchKeepsItsState() {
		openSettings("0");
		Steps.clickTab(R.id.notification);
		ToggleButton toggle = (ToggleButton) Host.top().findViewById(R.id.toggleBtn);
		// The switch starts off for a new user.
		assertFalse(toggle.isChecked());
		toggle.performClick();
		// Leaving and reopening the screen shows that the state was saved, not just kept in the
		// old view.
		Host.click(R.id.btn_pre);
		Steps.clickTab(R.id.notification);
		assertTrue(((ToggleButton) Host.top().findViewById(R.id.toggleBtn)).isChecked());
	}

	@Test
	public void aboutUsOpensTheHomePage() {
		openSettings("0");
		Steps.clickTab(R.id.aboutus);
		Host.tap("www.travelmate.example");
		WebViewActivity web = Host.top(WebViewActivity.class);
		assertEquals("http://www.homepage.example",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(Host.texts(web).contains("关于我们"));
		// A redirect starts a second page before the first finishes; its finish closes the dialog.
		WebView view = (WebView) web.findViewById(R.id.webview);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Only the second start's address finishes, so the dialog must be closed by the later
		// page's finish, not by a finish for the first start.
		client.onPageStarted(view, "http://www.homepage.example", null);
		client.onPageStarted(view, "http://www.homepage.example/", null);
		client.onPageFinished(view, "http://www.homepage.example/");
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}

	@Test
	public void aMedalNeedsEnoughCreditAndThenShows() {
		openSettings("0");
		Steps.clickTab(R.id.get_medal);
		assertTrue(Host.texts(Host.top(MedalActivity.class)).contains("我的积分：0"));
		Host.click(R.id.btnMedalA);
		// With 0 credit, medal A is refused with the 100-credit threshold in the message.
		Host.awaitToast("积分不足，需要100积分");

		// 120 is above the 100 needed; it is added on the server and the tab picks it up only
		// after returning.
		assertTrue(PPDataFetch.getInstance().increaseCredit(uid, "120"));
		Host.click(R.id.btn_pre);
		Host.awaitText("积分：120");
		Steps.clickTab(R.id.get_medal);
		assertTrue(Host.texts(Host.top()).contains("我的积分：120"));
		Host.click(R.id.btnMedalA);
		Host.awaitToast("勋章领取成功");
		Host.click(R.id.btn_pre);
		Host.await("the medal", () -> shown(R.id.item_medal_a));
		// Only medal A was claimed, so medal B stays hidden.
		assertFalse(shown(R.id.item_medal_b));
	}

	@Test
	public void theMedalEntryWaitsForTheProfile() {
		// With no network the profile never loads, so tapping the medal entry must leave main on
		// top instead of opening the medal screen.
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Host.launch(new Intent(Host.app(), MainActivity.class));
		Host.click(R.id.tab_setting);
		Steps.clickTab(R.id.get_medal);
		Host.top(MainActivity.class);
	}

	@Test
	public void logoutClearsTheLocalDataAndOpensWelcome() throws Exception {
		// The file is nested below downFile so that logout must remove the whole folder, not just
		// the files directly inside it.
		File cached = new File(FLFile.getSDPath() + "/papa/cache/downFile/sub/a.jpg");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		openSettings("0");
		Steps.clickTab(R.id.logout);
		// Confirms the logout question.
		Steps.tapDialog("是");
		Host.top(WelcomeActivity.class);
		// The local user record must be gone after logout.
		assertNull(DBHelper.getInstance(Host.app()).GetUserInfo());
		assertFalse(new File(FLFile.getSDPath() + "/papa/cache/downFile").exists());

		// The next sign-in shows its own user on a new main screen.
		assertFalse(Host.isOpen(MainActivity.class));
		Host.tap("QQ登录");
		// A screen such as the travel needs may already stand over it.
		Host.await("the new main screen", () -> Host.isOpen(MainActivity.class));
		// opened is used rather than top, because another screen may cover the new main screen.
		MainActivity again = Host.opened(MainActivity.class);
		again.findViewById(R.id.tab_setting).performClick();
		// The settings tab must show the QQ user, not the one that logged out.
		Host.await("the QQ user", () -> Host.texts(again).contains("QQ旅友"));
	}

	@Test
	public void signatureScreenSavesTheSignature() {
		// Written to the local record before launch, so the screen opens with this text filled in.
		DBHelper.getInstance(Host.app()).UpdateUser("u_signature", "旧签名");
		Host.launch(new Intent(Host.app(), MySignatureActivity.class));
		assertEquals("旧签名", ((android.widget.EditText) Host.top().findViewById(R.id.editSignature)).getText().toString());
		Host.type(R.id.editSignature, "新签名");
		Host.click(R.id.btn_next);
		// The screen closes itself after a save, leaving no activity on top.
		Host.await("the screen to close", () -> Host.top() == null);
		assertEquals("新签名", PPDataFetch.getInstance().userView(uid).getU_signature());
		// The new signature must be saved both on the server and in the local record.
		assertEquals("新签名", DBHelper.getInstance(Host.app()).GetUserInfo().getU_signature());
	}
}
