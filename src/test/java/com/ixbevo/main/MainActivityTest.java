/*
 * Registers a user with travel needs, opens MainActivity directly, and walks its tabs by tapping
 * their labels. It drives the Contacts mark by posting message codes to the activity's static
 * handler h, then checks that Back brings up the exit question.
 */
package com.ixbevo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixbevo.R;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the main screen's four tabs, Back on a tab, and the Contacts tab's new-message mark. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void fourTabsBackAsksToCloseANewMessageMarksContactsUntilShown() {
		Host.prepareDevice(39.9042, 116.4074, "北京市", "北京市");
		// With travel needs, the Nearby tab doesn't open the travel-needs screen by itself.
		Users.register("阿明", "1", Users.travelNeeds("1"));
		MainActivity main = (MainActivity) Host.launch(new Intent(Host.app(), MainActivity.class));

		assertTrue(Host.texts(main).containsAll(java.util.Arrays.asList("附近的人", "寻宝", "通讯录", "设置")));
		// The Nearby tab is the one selected when main opens.
		assertTrue(main.findViewById(R.id.tab_nearby).isSelected());
		Host.tap("设置");
		assertTrue(main.findViewById(R.id.tab_setting).isSelected());

		View mark = main.findViewById(R.id.tab_contacts_mark);
		// Code 103 must show the mark even while Settings is open; opening Contacts hides it, and
		// 104 shows it again on another tab.
		MainActivity.h.sendEmptyMessage(103);
		Host.settle();
		assertEquals(View.VISIBLE, mark.getVisibility());
		Host.tap("通讯录");
		assertEquals(View.GONE, mark.getVisibility());
		Host.tap("寻宝");
		MainActivity.h.sendEmptyMessage(104);
		Host.settle();
		assertEquals(View.VISIBLE, mark.getVisibility());

		Host.back();
		boolean asked = false;
		// The exit question is accepted from any dialog still showing, not just the latest one
		// created.
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			asked |= dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains("确定要退出吗？");
		}
		assertTrue(asked);
	}
}
