/*
 * Robolectric tests of posting a photo feed, each run as a newly registered user at the location
 * setUp fixes. The picture comes from a camera answer, from a gallery result read through a
 * content-resolver cursor, or from the app's own album browser. filterAndPost then picks a filter,
 * waits for the place text and publishes. Results are checked on screen and against the stub API,
 * where feeds drops the first entry of the user's list, the camera row.
 */
package com.ixbevo.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.fl.common.AppSingleton;
import com.fl.model.FeedModel;
import com.fl.image.browse.ui.SDCardMediaFolderCountActivity;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.MainActivity;
import com.ixbevo.setting.SettingActivity;
import com.ixbevo.testing.Host;

import haoran.imagefilter.main.ImageFilterMain;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

/** J14: a photo feed from the camera, the gallery or more albums, through the filter, posted. */
@RunWith(RobolectricTestRunner.class)
public class PostFeedTest {
	private String me;

	@Before
	public void setUp() {
		Host.prepareDevice(30.25, 120.15, "杭州市", "浙江省");
		me = Feeds.user("我", null);
	}

	/** Filters the picture, writes the diary and posts it. */
	private static void filterAndPost(String diary) {
		Host.top(ImageFilterMain.class);
		Host.tap("黑白");
		Host.tap("完成");
		Host.top(FeedAddActivity.class);
		// The add screen fills in the province and city given to prepareDevice, and the test waits
		// for them before typing.
		Host.awaitText("浙江省杭州市");
		Host.type(R.id.feed_message, diary);
		Host.tap("发布");
	}

	private static List<FeedModel> feeds(String uid) {
		List<FeedModel> list = PPDataFetch.getInstance().feedListByUId(uid, "1", "20").getFeedList();
		// The list's first entry is the camera row, so only real feeds are returned; with none
		// posted the result is empty.
		return list.subList(1, list.size());
	}

	/** The Settings tab, where the main screen shows it after sign-in. */
	private static SettingActivity openSettings() {
		// The main screen is launched only when it is not already on top, so a test that opened it
		// earlier keeps its state.
		if (!(Host.top() instanceof MainActivity)) {
			Feeds.main();
		}
		Host.click(R.id.tab_setting);
		// The tab's content is a child activity, reached through the main screen's
		// LocalActivityManager.
		return (SettingActivity) ((MainActivity) Host.top()).getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void fromTheTimelinesCameraRow() {
		openSettings();
		Host.click(R.id.feed_img);
		Host.await("the timeline", () -> Host.top() instanceof UserFeedListActivity && Feeds.list().getAdapter() != null);
		// Row 0 of my own timeline is the camera row.
		Feeds.row(0).findViewById(R.id.item_img).performClick();
		Host.tapPopup("拍照");
		Host.answerPicture(80, 60);
		// The camera's picture is kept under the app's images directory.
		assertTrue(Host.top(ImageFilterMain.class).getIntent().getStringExtra("imagepath").contains("/papa/images/"));
		filterAndPost("湖边的早晨");

		Host.await("the timeline", () -> Host.top() instanceof UserFeedListActivity
				&& Feeds.shows(1, "湖边的早晨"));
		// Posting shows a gain of ten credits, and the API stores the same total.
		assertTrue(Host.texts(Host.top()).contains("+ 10"));
		assertFalse(feeds(me).get(0).getF_image_path().isEmpty());
		assertEquals("10", PPDataFetch.getInstance().userView(me).getU_credit());
	}

	@Test
	public void fromTheTimelinesSecondPageTheNewFeedHeadsPageOne() {
		// Twenty feeds fill the first page, so a second page can be loaded.
		for (int i = 1; i <= 20; i++) {
			Feeds.post(me, "第" + i + "条", null, 30.25);
		}
		openSettings();
		Host.click(R.id.feed_img);
		Host.await("the timeline", () -> Host.top() instanceof UserFeedListActivity && Feeds.list().getAdapter() != null);
		int shown = Feeds.list().getAdapter().getCount();
		Object page1 = Feeds.list().getAdapter();
		// Calls the footer refresh directly, as a pull at the list's end would.
		Host.top(UserFeedListActivity.class).onFooterRefresh(null);
		Host.await("page 2", () -> Feeds.list().getAdapter() != page1);
		Feeds.row(0).findViewById(R.id.item_img).performClick();
		Host.tapPopup("拍照");
		Host.answerPicture(80, 60);
		filterAndPost("湖边的早晨");

		Host.await("the timeline", () -> Host.top() instanceof UserFeedListActivity
				&& Feeds.shows(1, "湖边的早晨"));
		// The count is unchanged from page one: the list reloads from the first page with the new
		// feed at its head.
		assertEquals(shown, Feeds.list().getAdapter().getCount());
	}

		/**
		 * The gallery answers with a content Uri; the app reads the orientation and path from the
		 * cursor and turns the file in place.
		 */
		@Test
	public void fromSettingsWithTheGallerysPictureTurnedUpright() throws Exception {
		SettingActivity settings = openSettings();
		Host.click(R.id.btn_next);
		Host.tapPopup("相册");
		Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery's row says the 80x60 picture is turned by 90°.
		File picture = Feeds.picture("DCIM/Camera/p1.jpg", 80, 60);
		Uri uri = Uri.parse("content://gallery.example/images/7");
		RoboCursor row = new RoboCursor() {
			@Override
			public void deactivate() {
			}
		};
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { 90, picture.getPath() } });
		shadowOf(settings.getContentResolver()).setCursor(uri, row);
		shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		Host.settle();
		// Turned by 90°, the 80x60 picture becomes 60 wide.
		assertEquals(60, ImageIO.read(picture).getWidth());
		filterAndPost("北山街");

		// Posting from Settings returns to the main screen rather than to a timeline.
		Host.await("the Settings tab", () -> Host.top() instanceof MainActivity);
		Host.awaitText("+ 10");
		assertEquals("北山街", feeds(me).get(0).getF_message());
	}

	@Test
	public void severalPicturesFromMoreAlbums() {
		Feeds.picture("Travel/t1.jpg", 80, 60);
		Feeds.picture("Travel/t2.jpg", 60, 80);
		Feeds.main();
		// The album browser lists folders from the scan that the main screen starts, so the test
		// waits for the scan before opening it.
		Host.await("the album scan", () -> !AppSingleton.listFileImg.isEmpty());
		openSettings();
		Host.click(R.id.btn_next);
		Host.tapPopup("更多相册");
		SDCardMediaFolderCountActivity albums = Host.top(SDCardMediaFolderCountActivity.class);
		ListView folders = (ListView) albums.findViewById(R.id.folder_list);
		int travel = -1;
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			// A folder row's texts are its name and its picture count, so the Travel folder reads
			// "Travel", "2".
			if (Host.texts(folders.getAdapter().getView(i, null, folders)).equals(Arrays.asList("Travel", "2"))) {
				travel = i;
			}
		}
		folders.performItemClick(null, travel, travel);
		GridView grid = (GridView) albums.findViewById(R.id.image_grid);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		Host.tap("完成");
		FeedAddActivity add = Host.top(FeedAddActivity.class);
		Host.type(R.id.feed_message, "两张");
		Host.tap("发布");

		Host.await("the Settings tab", () -> Host.top() instanceof MainActivity);
		// Two pictures make two feeds at ten credits each.
		Host.awaitText("+ 20");
		assertEquals(2, feeds(me).size());
		// Posting leaves the screen's animation at one frame a picture.
		assertEquals(2, ((AnimationDrawable) ((NetImageView) add.findViewById(R.id.feed_img)).img.getDrawable()).getNumberOfFrames());
	}

	@Test
	public void postingWithNoPictureFails() {
		// Opened with no picture at all.
		Host.launch(new Intent(Host.app(), FeedAddActivity.class));
		Host.type(R.id.feed_message, "只有文字");
		Host.tap("发布");
		Host.awaitToast("提交失败，请稍后再试");
		assertTrue(feeds(me).isEmpty());
	}
}
