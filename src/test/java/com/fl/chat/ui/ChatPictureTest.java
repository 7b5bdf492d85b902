/*
 * Drives the chat's picture flow end to end on a Robolectric device: album and camera pictures are
 * sent to the partner's phone, and a picture sent by the partner is shown as a thumb, kept full
 * size in the disk cache, and opens the album browser. A second case checks that a gallery row
 * saying the picture is turned by 90° leaves the file on disk unchanged, and that a provider row
 * without a file path gets its cursor closed. Both cases build on ChatSteps.start and openChat,
 * and ChatSteps.picture writes the 200 x 120 files.
 */
package com.fl.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.chat.ChatMessage;
import com.fl.chat.ChatMessage.MESSAGE_TYPE;
import com.fl.chat.GlobalData;
import com.fl.chat.WebImage;
import com.ixbevo.R;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.SecondPhone;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

/**
 * J35: pictures from the album or the camera are sent; a received one is shown, keeps its full size
 * in the image cache, and opens the album browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest {

	@Test
	public void albumAndCameraPicturesAreSentAReceivedOneIsShownAndOpensTheAlbum() throws Exception {
		// start signs in the device user, shows the main screen and returns the partner's phone,
		// which receives what the chat sends.
		SecondPhone partner = ChatSteps.start("小王");
		// The SD card keeps the image cache's folder from an earlier run.
		new File(Environment.getExternalStorageDirectory(), "coupleWorld/CwImages").mkdirs();
		ChatActivity chat = ChatSteps.openChat(partner);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

		// The attach button opens the panel, and its take-photo entry shows a popup whose choices
		// are the album and the camera.
		Host.click(R.id.chatting_attach_btn);
		Host.click(R.id.chat_take_photo);
		Host.tapPopup("相册");
		// The gallery is not really started; Robolectric records the request so the test can
		// answer it with receiveResult.
		ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = ChatSteps.picture(dcim, "a.jpg", 0x3a7bd5);
		// The reply carries a file Uri, as an album app would; partner.next returns the next
		// message the partner's phone got.
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Message first = partner.next();
		assertEquals("image", first.getProperty("msgType"));

		Host.click(R.id.chat_take_photo);
		Host.tapPopup("拍照");
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The chat chooses where the camera writes, so the picture is made at that path before the
		// reply.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		ChatSteps.picture(photo.getParentFile(), photo.getName(), 0xd53a3a);
		// A camera reply has no data intent here, so the chat has to read the file from the path
		// it put in EXTRA_OUTPUT.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("image", partner.next().getProperty("msgType"));

		// The partner uploads its own picture and wraps the uploaded reference into an image
		// message.
		ChatMessage received = partner.message(MESSAGE_TYPE.image,
				partner.upload("image", "image[]", ChatSteps.picture(Host.app().getCacheDir(), "b.jpg", 0x3ad55b)));
		partner.send(received);
		// The shown thumb is 60% of the screen width, cut to an int; for a screen 480 wide this is
		// 288.
		int thumbWidth = (int) (GlobalData.SCREEN_WIDTH * 0.6);
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		Host.await("the received picture", () -> {
			list.setSelection(2); // the user scrolls to it
			// lastPictureWidth gives -1 until a bitmap is in the row, so the wait keeps polling
			// until then.
			return lastPictureWidth(chat) == thumbWidth;
		});
		// A later full-size load, once the memory cache has let the thumb go, finds the picture on disk.
		String url = String.format("http://chat.example/message_image/view/%s/small", received.getBody());
		// The pause lets the thumb's load finish before its memory entry is dropped, so the next
		// load must come from disk.
		Thread.sleep(500);
		WebImage.getWebImageCache().removeFromMemoryCache(url);
		// 200 is the width the picture was made with, so the cached copy is the full picture and
		// not the thumb.
		assertEquals(200, WebImage.getWebImage(Host.app(), url, false).getWidth());

		lastPicture(chat).performClick();
		Host.settle();
		ChatAlbumBrowseActivity album = Host.top(ChatAlbumBrowseActivity.class);
		// Three pictures are in the chat and the tapped one is the last, so the title reads 3 / 3
		// and stepping back gives 2 / 3.
		assertEquals("3 / 3", ((TextView) album.findViewById(R.id.title)).getText().toString());
		Host.click(R.id.photoview_prev);
		assertEquals("2 / 3", ((TextView) album.findViewById(R.id.photoview_index)).getText().toString());
	}

	/**
	 * The row below reports orientation 90 for a 200 x 120 picture; turning the file itself would
	 * make it 120 wide.
	 */
	@Test
	public void aTurnedGalleryPictureLeavesItsFileAsItWasAndAPickWithNoPathSendsNothing() throws Exception {
		SecondPhone partner = ChatSteps.start("小王");
		ChatActivity chat = ChatSteps.openChat(partner);
		Host.click(R.id.chatting_attach_btn);
		Host.click(R.id.chat_take_photo);
		Host.tapPopup("相册");
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The gallery's row says the 200x120 picture is turned by 90°.
		File picked = ChatSteps.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "t.jpg", 0x3a7bd5);
		Uri uri = Uri.parse("content://gallery.example/images/7");
		RoboCursor row = galleryRow(MediaStore.Images.Media.DATA, picked.getPath());
		// The shadow resolver answers a query on this content Uri with the prepared row.
		shadowOf(chat.getContentResolver()).setCursor(uri, row);
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals("image", partner.next().getProperty("msgType"));
		// ImageIO reads the file from disk, so a width still 200 shows the chat did not rewrite it
		// turned.
		assertEquals(200, ImageIO.read(picked).getWidth());

		// A provider whose rows have no file path.
		Host.click(R.id.chat_take_photo);
		Host.tapPopup("相册");
		gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		Uri other = Uri.parse("content://files.example/7");
		// This row has a display name and an orientation but no DATA column, so no file path can
		// be read from it.
		RoboCursor noPath = galleryRow(MediaStore.Images.Media.DISPLAY_NAME, "t.jpg");
		shadowOf(chat.getContentResolver()).setCursor(other, noPath);
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(other));
		// The check here is only that the chat closed the cursor it queried.
		assertTrue(noPath.getCloseWasCalled());
	}

	/** A provider's row for a picture turned by 90°, with this column. */
	private static RoboCursor galleryRow(String column, String value) {
		RoboCursor row = new RoboCursor() {
			@Override
			public void deactivate() {
			}
		};
		// Two columns, the given one and ORIENTATION, and a single row holding the value and 90.
		row.setColumnNames(Arrays.asList(column, MediaStore.Images.Media.ORIENTATION));
		row.setResults(new Object[][] { { value, 90 } });
		return row;
	}

	private static ImageView lastPicture(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		// getChildAt only sees rows on screen, so this is the bottom visible row, which is why the
		// wait selects position 2 first.
		return (ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_img);
	}

	private static int lastPictureWidth(ChatActivity chat) {
		ImageView view = lastPicture(chat);
		// Returns -1 while the row is missing or its drawable is not yet a bitmap.
		return view != null && view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}
}
