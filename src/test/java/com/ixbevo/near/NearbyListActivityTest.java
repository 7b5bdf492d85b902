/*
 * Tests the Nearby tab inside MainActivity's tab host and the travel-needs screen it opens. Users
 * are made through Steps.signIn, so the last one made is the signed-in user. The list is read
 * through the adapter snapshot in shown, which openNearby and load refresh. Drags on the
 * pull-to-refresh view reload or page the list, and the network shadow takes the connection away.
 * All users of a run sit at one random place, which keeps rows from other runs off the list.
 */
package com.ixbevo.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.model.User;
import com.fl.widget.PullToRefreshView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.MainActivity;
import com.ixbevo.setting.Steps;
import com.ixbevo.testing.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8 nearby people and J9 travel needs, in MainActivity's Nearby tab. */
@RunWith(RobolectricTestRunner.class)
public class NearbyListActivityTest {
	/** A place of this run's own (one fix for the app's process), far from the users of other runs. */
	private static final double lat = -60 + Math.random() * 120, lng = -170 + Math.random() * 340;
	/**
	 * Assigned in openNearby, or directly where a test skips it; load and the row helpers read it.
	 */
	private ListView list;
	/**
	 * The adapter the row helpers read; it is replaced after each completed load.
	 */
	private ListAdapter shown;

	@Before
	public void setUp() {
		Host.prepareDevice(lat, lng, "测试市", "测试省");
	}

	private void openNearby() {
		Host.launch(new Intent(Host.app(), MainActivity.class));
		list = (ListView) Steps.tab().findViewById(R.id.listView);
		PullToRefreshView pull = (PullToRefreshView) Steps.tab().findViewById(R.id.main_pull_refresh_view);
		Host.await("the first load", () -> Host.texts(pull.mHeaderView).contains("下拉刷新"));
		// Kept as the snapshot that row and rowOf render from.
		shown = list.getAdapter();
	}

	/** Does what reloads the list and waits for the load: each one gives the list a new adapter. */
	private void load(Runnable action) {
		ListAdapter before = list.getAdapter();
		action.run();
		// The wait compares adapter identity, so an action that reloaded into the same adapter
		// object would never end it.
		Host.await("the nearby list", () -> list.getAdapter() != before);
		shown = list.getAdapter();
	}

	private static void drag(int dy) {
		Steps.drag(Steps.tab().findViewById(R.id.main_pull_refresh_view), dy);
	}

	private static void filter(String gender) {
		Host.tap("筛选");
		Host.tapPopup(gender);
	}

	private List<String> row(int i) {
		// Renders row i fresh, with no convertView, so rows that are off screen can be read too.
		return Host.texts(shown.getView(i, null, list));
	}

	/** The row showing this name, or -1. */
	private int rowOf(String name) {
		for (int i = 0; i < shown.getCount(); i++) {
			// Only the first text of a row is compared, so the name must be the row's first text.
			if (row(i).get(0).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theOtherIsListedWithItsDistanceTheFilterHoldsAnEmptyPageSaysSo() {
		// The suffix keeps this name apart from rows left by earlier tests.
		String other = "近邻" + System.nanoTime() % 100000;
		String otherId = Steps.signIn(other, "2", "2,5");
		User at = new User();
		at.setU_id(otherId);
		at.setU_latitude((lat + 0.003) + "");
		at.setU_longitude(lng + "");
		at.setU_gender("all");
		at.setPage("1");
		// Sent as the other user with its coordinates, this places it 0.003 degrees of latitude
		// north of this run's place, about 330 m, which the row must show within 400 m.
		PPDataFetch.getInstance().listNearPersons(at);
		// Signing in again makes this user the signed-in one, so the other user is seen from
		// outside.
		Steps.signIn("我", "1", "1");

		openNearby();
		List<String> row = row(rowOf(other));
		assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList("偶遇 - 自驾", "400米以内")));

		load(() -> filter("男"));
		// The other user's gender is "2", so filtering on the male option drops it.
		assertEquals(-1, rowOf(other));
		// A pull down reloads with the chosen filter.
		load(() -> drag(600));
		assertEquals(-1, rowOf(other));

		load(() -> filter("女"));
		assertTrue(rowOf(other) >= 0);
		// Pull up at the end of the list until a page comes back empty.
		for (int pages = 0; ShadowAlertDialog.getLatestAlertDialog() == null; pages++) {
			assertTrue(pages < 50);
			list.setSelection(shown.getCount() - 1);
			Host.settle();
			load(() -> drag(-600));
		}
		assertEquals("没有更多的附近的人",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aReusedRowShowsNoAgeOrNeedsOfTheUserItShowedBefore() {
		User with = new User(), without = new User();
		with.setU_name("有");
		with.setU_birthday("631152000");
		with.setU_travel_need_types("1,3");
		without.setU_name("无");
		Steps.signIn("我", "1", "1");
		openNearby();
		// A separate adapter over two made-up users tests row reuse without depending on the
		// server's data.
		NearbyListAdaper adapter = new NearbyListAdaper(Steps.tab(), java.util.Arrays.asList(with, without), list);
		android.view.View row = adapter.getView(0, null, list);
		TextView birthday = (TextView) row.findViewById(R.id.item_birthday);
		TextView needs = (TextView) row.findViewById(R.id.item_needs);
		assertTrue(birthday.getText().toString().endsWith("座"));
		assertEquals("结伴 - 徒步", needs.getText().toString());
		// The first user's row is passed back as convertView; the second user has no birthday or
		// needs, so both fields must be emptied, not left with the first user's values.
		adapter.getView(1, row, list);
		assertEquals("", birthday.getText().toString());
		assertEquals("", needs.getText().toString());
	}

	@Test
	public void aPullUpWithNoNetworkEndsAndLeavesTheNextPageToAsk() {
		Steps.signIn("我", "1", "1");
		openNearby();
		PullToRefreshView pull = (PullToRefreshView) Steps.tab().findViewById(R.id.main_pull_refresh_view);
		// With no active network, the upward pull must settle back without loading anything.
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		list.setSelection(shown.getCount() - 1);
		Host.settle();
		drag(-600);
		assertTrue(Host.texts(pull.mFooterView).contains("上拉加载更多"));
		// countPage stays at 1, so the failed pull did not count as a page read.
		assertEquals(1, ((NearbyListActivity) Steps.tab()).countPage);
	}

	@Test
	public void travelNeedsOpenByThemselvesAreSavedAndShownAgain() {
		// null stores no travel needs, which is the case where the Nearby tab opens the
		// travel-needs screen by itself.
		Steps.signIn("旅人", "1", null);
		Host.launch(new Intent(Host.app(), MainActivity.class));
		Host.await("the travel needs", () -> Host.top() instanceof TravelNeedsActivity);
		GridView grid = (GridView) Host.top().findViewById(R.id.gvTravelNeeds);
		grid.performItemClick(null, 0, 0);
		// Items 0 and 2 are chosen and item 1 is left out, so the icons below can tell a saved
		// choice from a default one.
		grid.performItemClick(null, 2, 2);
		Host.type(R.id.etBeizhu, "五月去西藏");
		Host.click(R.id.btnSave);
		Host.await("the list", () -> Host.top() instanceof MainActivity);

		// This test skips openNearby, so load needs the list field set here.
		list = (ListView) Steps.tab().findViewById(R.id.listView);
		load(() -> drag(600));
		Host.tap("旅行需求");
		TravelNeedsActivity again = Host.top(TravelNeedsActivity.class);
		assertEquals("五月去西藏", ((EditText) again.findViewById(R.id.etBeizhu)).getText().toString());
		grid = (GridView) again.findViewById(R.id.gvTravelNeeds);
		int[] icons = new int[3];
		for (int i = 0; i < 3; i++) {
			ImageView icon = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_img);
			icons[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
		}
		// Chosen items must show their _choose drawable and the skipped one its plain drawable
		// after the round trip.
		assertEquals(R.drawable.condition_jieban_choose, icons[0]);
		assertEquals(R.drawable.condition_ouyu, icons[1]);
		assertEquals(R.drawable.condition_tubu_choose, icons[2]);
	}
}
