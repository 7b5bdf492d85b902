/*
 * Robolectric tests of another user's profile, of following, and of that user's timeline. setUp
 * registers the other user with a birthday, signature, city and travel needs. Each test then
 * registers me, so the screens are seen by a second, signed-in user. openProfile launches the
 * profile for the other user, with a from extra when one is given, and waits for the name to
 * appear.
 */
package com.ixbevo.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;

import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.testing.Host;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10–J12: a user's profile, following, and the timeline with its footprint map. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * The nanoTime suffix makes the name vary from run to run, so finding it on screen means this
	 * test's user has loaded.
	 */
	private final String name = "游" + System.nanoTime() % 100000;
	private String other;

	@Before
	public void setUp() {
		Host.prepareDevice(30.25, 120.15, "杭州市", "浙江省");
		other = Feeds.user(name, "{\"u_birthday\":\"1990/07/15\",\"u_signature\":\"在路上\",\"u_location_name\":\"杭州市\","
				+ "\"u_travel_need_types\":\"1,3\",\"u_travel_need_note\":\"三月出发\"}");
	}

	private void openProfile(String from) {
		Intent intent = new Intent(Host.app(), UserProfileActivity.class).putExtra("uid", other);
		// The from extra is left out when null, and "2" hides the travel needs.
		Host.launch(from == null ? intent : intent.putExtra("from", from));
		Host.awaitText(name);
	}

	@Test
	public void profileShowsTheUserTheirLastFeedAndTravelNeeds() {
		Feeds.post(other, "西湖边", Feeds.picture("DCIM/a.jpg", 80, 60), 30.25);
		// Registering me after the post makes me the signed-in viewer.
		Feeds.user("我", null);
		openProfile(null);
		// The age is worked out from today's date the way the screen does it, so the assertion
		// holds on any day the test runs.
		int age = Period.between(LocalDate.of(1990, 7, 15), LocalDate.now()).getYears();
		List<String> texts = Host.texts(Host.top());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(age + "岁 · 巨蟹座", "在路上", "积分：10", "杭州市",
				"西湖边", "刚刚", "结伴", "徒步", "备注：三月出发", " 添加关注", "聊天")));

		// From a comment or the praise list, the travel needs stay hidden.
		openProfile("2");
		assertFalse(Host.texts(Host.top()).contains("结伴"));
	}

	@Test
	public void followThenUnfollow() {
		String me = Feeds.user("我", null);
		openProfile(null);
		Host.tap(" 添加关注");
		Host.awaitText(" 取消关注");
		// My first following contact is the other user.
		assertEquals(other, PPDataFetch.getInstance().contactListAll(me, "following").get(0).getU_id());
		Host.tap(" 取消关注");
		Host.awaitText(" 添加关注");
		assertTrue(PPDataFetch.getInstance().contactListAll(me, "following").isEmpty());
	}

	@Test
	public void offlineTheChatWaitsAndAFollowChangesNothing() {
		String me = Feeds.user("我", null);
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the chat button leaves the profile on top and the first follow
		// tap changes nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.launch(new Intent(Host.app(), UserProfileActivity.class).putExtra("uid", other));
		Host.click(R.id.btnChat);
		assertTrue(Host.top() instanceof UserProfileActivity);
		Host.tap(" 添加关注");
		// Restores the network info saved before, so the second tap goes through.
		shadowOf(cm).setActiveNetworkInfo(online);
		Host.tap(" 添加关注");
		Host.awaitText(" 取消关注");
		assertEquals(other, PPDataFetch.getInstance().contactListAll(me, "following").get(0).getU_id());
	}

	@Test
	public void timelinePagesByTwentyAndShowsTheFootprintMap() {
		for (int i = 1; i <= 21; i++) {
			// Latitudes run from 30.21 to 30.41, giving each feed a different place.
			Feeds.post(other, "第" + i + "条", null, 30.2 + i / 100.0);
		}
		Feeds.user("我", null);
		openProfile(null);
		Host.click(R.id.re_feed);
		UserFeedListActivity timeline = Host.top(UserFeedListActivity.class);
		Host.await("page 1", () -> Feeds.list().getAdapter() != null);
		assertEquals(name, ((android.widget.TextView) timeline.findViewById(R.id.title)).getText().toString());
		// One less than the count drops the list's header: page one holds 20 of the 21 feeds.
		assertEquals(20, Feeds.list().getAdapter().getCount() - 1);
		// One date heads the day, newest first.
		assertTrue(Host.texts(Feeds.row(0)).containsAll(Arrays.asList("今天", "第21条")));
		// All feeds share one day, so only the first row shows the date.
		assertEquals(View.GONE, Feeds.row(1).findViewById(R.id.section_date).getVisibility());

		Object page1 = Feeds.list().getAdapter();
		// Scrolls to the last row of page one so the pull starts at the list's end.
		Feeds.list().setSelection(19);
		Host.settle();
		// A finger pulls the list's end up.
		View pull = timeline.findViewById(R.id.main_pull_refresh_view);
		// The finger goes down at y 700, moves up through 600, 400 and 100, and lifts at 100, one
		// event a millisecond.
		int[] ys = { 700, 600, 400, 100, 100 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 100, ys[i], 0));
		}
		Host.await("page 2", () -> Feeds.list().getAdapter() != page1);
		// Page two adds the oldest feed, making 21.
		assertEquals(21, Feeds.list().getAdapter().getCount() - 1);
		View last = Feeds.row(20);
		assertEquals(Arrays.asList("第1条"), Host.texts(last));
		// The oldest row shows only its message and the end-of-timeline marker.
		assertEquals(View.VISIBLE, last.findViewById(R.id.item_imgFeedEnd).getVisibility());

		// The footprint map: its thumbnail swaps with the cover.
		Feeds.list().setSelection(0);
		Host.settle();
		assertEquals(View.VISIBLE, timeline.findViewById(R.id.frm_thumb).getVisibility());
		// The first tap brings up the large map and moves the cover into the thumbnail; the second
		// tap swaps them back.
		Host.click(R.id.frm_thumb);
		assertEquals(View.VISIBLE, timeline.findViewById(R.id.bmapView_large).getVisibility());
		assertEquals(View.GONE, timeline.findViewById(R.id.img_profile).getVisibility());
		assertEquals(View.VISIBLE, timeline.findViewById(R.id.img_profile_thumb).getVisibility());
		Host.click(R.id.frm_thumb);
		assertEquals(View.VISIBLE, timeline.findViewById(R.id.img_profile).getVisibility());
	}
}
