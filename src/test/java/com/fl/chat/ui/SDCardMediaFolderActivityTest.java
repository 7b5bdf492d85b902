/*
 * Starts the SD-card folder screen by itself after a chat is open, and checks that pictures picked
 * in a folder's preview are sent to the partner. Three pictures are written to a trip folder
 * before start, so the folder grid shows it with a count of 3. Items 0 and 2 are checked in the
 * preview, 发送 returns to the chat, and the partner's phone gets two image messages.
 */
package com.fl.chat.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fl.image.browse.ui.SDCardMediaFolderPreviewActivity;
import com.ixbevo.R;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.SecondPhone;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J37: pictures of an SD-card folder, started by itself: folder → preview → the chat sends them. */
@RunWith(RobolectricTestRunner.class)
public class SDCardMediaFolderActivityTest {

	@Test
	public void picturesPickedInAFolderAreSentInTheChat() throws Exception {
		// The pictures are written before start so the folder scan finds them.
		File trip = new File(Environment.getExternalStorageDirectory(), "trip");
		ChatSteps.picture(trip, "1.jpg", 0x3a7bd5);
		ChatSteps.picture(trip, "2.jpg", 0xd53a3a);
		ChatSteps.picture(trip, "3.jpg", 0x3ad55b);
		SecondPhone partner = ChatSteps.start("小王");
		ChatSteps.openChat(partner);

		SDCardMediaFolderActivity folders = (SDCardMediaFolderActivity) Host.launch(
				new Intent(Host.app(), SDCardMediaFolderActivity.class));
		GridView grid = (GridView) folders.findViewById(R.id.media_gv);
		View cell = grid.getChildAt(0);
		assertEquals(List.of("trip", "3"), List.of(text(cell, R.id.folder_name), text(cell, R.id.media_files_count)));
		grid.performItemClick(cell, 0, 0);
		Host.settle();

		SDCardMediaFolderPreviewActivity preview = Host.top(SDCardMediaFolderPreviewActivity.class);
		// The preview's title is read from the decor view, where the title bar lives.
		assertEquals("trip", text(preview.getWindow().getDecorView(), R.id.title));
		GridView pictures = (GridView) preview.findViewById(R.id.media_preview_gv);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		pictures.performItemClick(pictures.getChildAt(2), 2, 2);
		// The check marks must sit on the two tapped pictures and not on the one between them.
		Host.await("the marks", () -> checked(pictures, 0) && !checked(pictures, 1) && checked(pictures, 2));
		Host.tap("发送");

		// Host.top with a class returns the chat, showing that sending went back to it.
		Host.top(ChatActivity.class);
		assertEquals("image", partner.next().getProperty("msgType"));
		assertEquals("image", partner.next().getProperty("msgType"));
	}

	private static boolean checked(GridView pictures, int i) {
		return pictures.getChildAt(i).findViewById(R.id.image_check).getVisibility() == View.VISIBLE;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
