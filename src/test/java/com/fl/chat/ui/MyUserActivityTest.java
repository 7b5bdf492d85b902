/*
 * Checks the Contacts tab: following, followers and friends sorted by the pinyin of their names,
 * with a letter bar that jumps to a letter's first contact and shows the letter in an overlay
 * window, a search that filters by pinyin, a filter popup, and pull to refresh. Users are made
 * through ChatSteps.signIn and linked with PPDataFetch.contactAdd before the tab opens. The second
 * case touches the letter bar before any list has loaded and checks that names with no letter
 * share one # header and that the overlay window goes when the screen finishes.
 */
package com.fl.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.model.User;
import com.fl.widget.LetterListView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.MainActivity;
import com.ixbevo.setting.Steps;
import com.ixbevo.testing.Host;
import com.ixbevo.userprofile.UserProfileActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J31: the Contacts tab's following, followers and friends, in pinyin order, with letter bar and search. */
@RunWith(RobolectricTestRunner.class)
public class MyUserActivityTest {

	@Test
	public void contactsInPinyinOrderLetterBarSearchFilterRefreshAndRowsOpenProfiles() {
		Host.prepareDevice(39.9042, 116.4074, "北京市", "北京市");
		// In pinyin order these become 艾米, 安娜, 李四, Tom, 张三, 赵六, as the first check expects.
		String[] names = { "赵六", "李四", "安娜", "张三", "艾米", "Tom" };
		String[] uids = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			uids[i] = ChatSteps.signIn(names[i]);
		}
		String me = ChatSteps.signIn("阿明");
		for (String uid : uids) {
			assertTrue(PPDataFetch.getInstance().contactAdd(me, uid).getIsSuccess());
		}
		// Only 张三 follows the user back, so the followers view later holds one contact.
		assertTrue(PPDataFetch.getInstance().contactAdd(uids[3], me).getIsSuccess());
		MainActivity main = (MainActivity) Host.launch(new Intent(Host.app(), MainActivity.class));
		Host.tap("通讯录");
		MyUserActivity contacts = (MyUserActivity) main.getLocalActivityManager().getCurrentActivity();
		TextView title = (TextView) contacts.findViewById(R.id.title);
		ListView list = (ListView) contacts.findViewById(R.id.listViewUser);
		Host.await("the following", () -> "关注(6)".equals(title.getText().toString()));
		assertEquals(List.of("艾米", "安娜", "李四", "Tom", "张三", "赵六"), rows(list));

		// The letter bar goes to the first contact of the letter.
		LetterListView bar = (LetterListView) contacts.findViewById(R.id.cityLetterListView);
		// Index 25 is Z; 张三 is the first contact under Z, at position 4.
		touch(bar, 25);
		assertEquals(4, list.getSelectedItemPosition());
		// The letter overlay is the last view added to the window manager.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(contacts.getSystemService(Context.WINDOW_SERVICE)))
				.getViews();
		TextView overlay = (TextView) windows.get(windows.size() - 1);
		assertEquals("Z", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());

		// A search shows the matching contacts, and a row opens its own profile.
		EditText search = (EditText) contacts.findViewById(R.id.searchText);
		// "zh" matches the pinyin start of 张三 and 赵六 only.
		search.setText("zh");
		Host.await("the search", () -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("张三", "赵六"), rows(list));
		// Position 1 of the filtered list is 赵六, the first user made, so the profile gets uids[0].
		list.performItemClick(null, 1, 1);
		Host.settle();
		assertEquals(uids[0], Host.top(UserProfileActivity.class).getIntent().getStringExtra("uid"));
		Host.back();

		// 筛选 → 粉丝, and pulling the list down reloads the followers.
		search.setText("");
		Host.tap("筛选");
		Host.tapPopup("粉丝");
		Host.await("the followers", () -> "粉丝(1)".equals(title.getText().toString()));
		Host.settle();
		// Host.texts reads the rows on screen, so the Z header shows along with the name.
		assertEquals(List.of("Z", "张三"), Host.texts(list));
		// Dragging the pull view down 400 starts a reload, after which the list must again hold
		// just 张三.
		Steps.drag(contacts.findViewById(R.id.main_pull_refresh_view), 400);
		Host.await("the reload", () -> rows(list).equals(List.of("张三")));
		assertEquals("粉丝(1)", title.getText().toString());
	}

	@Test
	public void letterBarBeforeTheLoadOtherInitialsUnderOneHeaderAndTheOverlayGoesWithTheScreen() {
		Host.prepareDevice(39.9042, 116.4074, "北京市", "北京市");
		String[] uids = { ChatSteps.signIn("安娜"), ChatSteps.signIn("1号"), ChatSteps.signIn("2号") };
		String me = ChatSteps.signIn("阿明");
		for (String uid : uids) {
			assertTrue(PPDataFetch.getInstance().contactAdd(me, uid).getIsSuccess());
		}
		MainActivity main = (MainActivity) Host.launch(new Intent(Host.app(), MainActivity.class));
		ConnectivityManager net = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the tab's first load can't run, so the letter bar below is
		// touched with no list loaded.
		shadowOf(net).setActiveNetworkInfo(null); // the list can't load yet
		Host.tap("通讯录");
		MyUserActivity contacts = (MyUserActivity) main.getLocalActivityManager().getCurrentActivity();
		LetterListView bar = (LetterListView) contacts.findViewById(R.id.cityLetterListView);
		touch(bar, 0);
		shadowOf(net).setActiveNetworkInfo(online);
		Host.tap("筛选");
		Host.tapPopup("关注");
		TextView title = (TextView) contacts.findViewById(R.id.title);
		ListView list = (ListView) contacts.findViewById(R.id.listViewUser);
		Host.await("the following", () -> "关注(3)".equals(title.getText().toString()));
		// Names starting with digits sort after 安娜 and fall under #.
		assertEquals(List.of("安娜", "1号", "2号"), rows(list));

		// # goes to the first name that starts with no letter, and its header is on that row only,
		// also as a row is reused from the bottom up.
		touch(bar, 26);
		// Index 26 is #, whose first name, 1号, is at position 1.
		assertEquals(1, list.getSelectedItemPosition());
		// A row for position 2 has no header, since 2号 shares # with the row above it.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.alpha).getVisibility());
		// Reusing that row for position 1 must show the header again, and for position 0 it shows
		// the A header.
		list.getAdapter().getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.alpha).getVisibility());
		list.getAdapter().getView(0, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.alpha).getVisibility());

		ShadowWindowManagerImpl windows = Shadow.extract(contacts.getSystemService(Context.WINDOW_SERVICE));
		View overlay = windows.getViews().get(windows.getViews().size() - 1);
		// Finishing the main screen must take the overlay window with it.
		main.finish();
		Host.settle();
		assertFalse(windows.getViews().contains(overlay));
	}

	/**
	 * Reads the names from the adapter, so items off screen are included.
	 */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((User) list.getAdapter().getItem(i)).getU_name());
		}
		return names;
	}

	/** A finger on the letter bar's letter of this index (A is 0, # is 26). */
	private static void touch(LetterListView bar, int letter) {
		// The bar is cut into 27 equal bands, A to Z and #, and the touch lands in the middle of
		// one; for a bar 540 high, letter 25 is at y = 510.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, (letter + 0.5f) * bar.getHeight() / 27, 0);
		bar.dispatchTouchEvent(down);
		down.recycle();
	}
}
