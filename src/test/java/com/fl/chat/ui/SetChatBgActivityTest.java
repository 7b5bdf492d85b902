/*
 * Checks the chat background screen started by itself: three backgrounds with the current one
 * marked, and after picking the second one, a toast and a chat whose background pixel has the new
 * colour. Colours are compared channel by channel with a small tolerance, because the backgrounds
 * are decoded JPEGs.
 */
package com.fl.chat.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;

import com.ixbevo.R;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.SecondPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J36: the chat background screen, started by itself: the picked background shows in the chat. */
@RunWith(RobolectricTestRunner.class)
public class SetChatBgActivityTest {

	@Test
	public void thePickedBackgroundIsMarkedAndShowsInTheChat() throws Exception {
		SecondPhone partner = ChatSteps.start("小王");
		// The chat starts with the first background, read from its pixel at (10, 10).
		assertColor(0xcfe3f7, background(ChatSteps.openChat(partner)));
		Host.back();

		SetChatBgActivity screen = (SetChatBgActivity) Host.launch(new Intent(Host.app(), SetChatBgActivity.class));
		// The second text on the screen is its title.
		assertEquals("选择背景图", Host.texts(screen).get(1));
		GridView grid = (GridView) screen.findViewById(R.id.gvChatBg);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.img_select).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.img_select).getVisibility());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Host.settle();
		assertEquals("背景图片设置成功", ShadowToast.getTextOfLatestToast());

		assertColor(0xd4efd0, background(ChatSteps.openChat(partner)));
	}

	/** The colour, within what JPEG decoders differ by. */
	private static void assertColor(int rgb, int argb) {
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(Integer.toHexString(argb), (rgb >> shift) & 0xff, (argb >> shift) & 0xff, 6);
		}
	}

	private static int background(ChatActivity chat) {
		return ((BitmapDrawable) chat.findViewById(R.id.chatBg).getBackground()).getBitmap().getPixel(10, 10);
	}
}
