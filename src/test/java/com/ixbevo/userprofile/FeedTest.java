/*
 * Robolectric tests of the feed screens, driven through the app's UI with Host and checked against
 * the stub API through PPDataFetch. setUp places the device at a fixed spot and registers an
 * author who posts one picture feed. It then registers a second user, me, who stays signed in for
 * each test. openFeed reaches the feed viewer from the author's timeline. awaitCounts polls the
 * viewer's joint comment and praise label, because the screens load asynchronously.
 */
package com.ixbevo.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.common.FLFile;
import com.fl.model.FeedModel;
import com.fl.widget.NetImageView;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.testing.Host;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J13, J15–J18: the cover, editing one's own feeds, the feed viewer, comments and praise. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	/**
	 * The nanoTime suffix makes the author's name vary from run to run, so texts found on screen
	 * belong to this test's author.
	 */
	private final String author = "作" + System.nanoTime() % 100000;
	private String authorId, fid, me;

	@Before
	public void setUp() {
		Host.prepareDevice(30.25, 120.15, "杭州市", "浙江省");
		authorId = Feeds.user(author, null);
		fid = Feeds.post(authorId, "断桥", Feeds.picture("DCIM/b.jpg", 80, 60), 30.25);
		// Registering me last makes me the signed-in user, so each screen opened in the tests acts
		// as me, not as the author.
		me = Feeds.user("我", null);
	}

	/** From the author's timeline, taps the feed's picture. */
	private FeedCommentOverviewActivity openFeed() {
		Feeds.timeline(authorId);
		// Row 0 is the author's only feed; another user's timeline has no camera row.
		Feeds.row(0).findViewById(R.id.item_img).performClick();
		Host.settle();
		Host.awaitText("断桥");
		return Host.top(FeedCommentOverviewActivity.class);
	}

	private static String counts() {
		// Reads whichever activity is on top, so it follows the viewer after screens are opened
		// and closed.
		return ((TextView) Host.top().findViewById(R.id.item_comment_count)).getText().toString();
	}

	private static void awaitCounts(String comments, String praises) {
		// The label shows the comment count, a run of spaces, then the praise count, and the wait
		// ends only when both match.
		String want = comments + "           " + praises;
		Host.await(want, () -> want.equals(counts()));
	}

	@Test
	public void coverFromTheAlbumIsCroppedAndUploaded() {
		Feeds.timeline(me);
		Host.click(R.id.img_profile);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The gallery writes its crop where it was asked to.
		Host.answerPicture(90, 60);
		Host.awaitToast("上传封面成功");
		// The stub API now holds a non-empty cover image for me.
		assertFalse(PPDataFetch.getInstance().feedListByUId(me, "1", "20").getU_profile_image().isEmpty());
	}

	@Test
	public void coverPhotoWhoseCropIsCancelledIsNotUsed() {
		UserFeedListActivity timeline = Feeds.timeline(me);
		NetImageView cover = (NetImageView) timeline.findViewById(R.id.img_profile);
		// The cover's height before, to show that a cancelled crop leaves the cover as it was.
		int height = cover.img.getLayoutParams().height;
		Host.click(R.id.img_profile);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.answerPicture(90, 60);
		// Answers the activity started next, the crop, with RESULT_CANCELED and no data.
		shadowOf(timeline).receiveResult(shadowOf(timeline).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Host.settle();
		assertEquals(height, cover.img.getLayoutParams().height);
	}

	@Test
	public void ownFeedIsEditedAndDeletedAnothersOffersNoEdit() {
		Feeds.timeline(authorId);
		Feeds.row(0).findViewById(R.id.item_img).performLongClick();
		// A long press on another user's feed shows no popup, so it offers no edit.
		assertNull(Host.popup());
		Host.back();

		// Two feeds of mine; the later one, without a picture, becomes the newest.
		String mine = Feeds.post(me, "孤山", Feeds.picture("DCIM/c.jpg", 80, 60), 30.26);
		Feeds.post(me, "雷峰塔", null, 30.27);
		Feeds.main();
		Feeds.timeline(me);
		// Row 0 is the camera row; the newest feed comes next.
		Feeds.row(2).findViewById(R.id.item_img).performLongClick();
		// Row 2 is my older feed, the one with a picture, so that feed is the one edited.
		Host.tapPopup("编辑");
		FeedAddActivity edit = Host.top(FeedAddActivity.class);
		Host.await("the feed", () -> "孤山".equals(((TextView) edit.findViewById(R.id.feed_message)).getText().toString()));
		// The stored image path before the edit, to show that the new picture replaced it.
		String image = PPDataFetch.getInstance().feedView(me, mine).getFeedModel().getF_image_path();
		// A new picture from the album, through the filter, back to this screen.
		Host.click(R.id.feed_img);
		Host.tapPopup("相册");
		Host.answerPicture(60, 90);
		Host.tap("完成");
		// After the filter, the same edit screen is back on top.
		assertEquals(edit, Host.top());
		Host.type(R.id.feed_message, "孤山不孤");
		Host.tap("发布");
		Host.await("the timeline", () -> Host.top() instanceof UserFeedListActivity
				&& Feeds.shows(2, "孤山不孤"));
		FeedModel edited = PPDataFetch.getInstance().feedView(me, mine).getFeedModel();
		assertEquals("孤山不孤", edited.getF_message());
		assertFalse(image.equals(edited.getF_image_path()));

		// Row 1 is the newer feed, the one without a picture, and it is deleted.
		Feeds.row(1).findViewById(R.id.item_img).performLongClick();
		Host.tapPopup("删除");
		Host.awaitToast("删除动态成功");
		// The adapter counts the list's one header, so one less gives the camera row plus the one
		// feed left.
		assertEquals(2, Feeds.list().getAdapter().getCount() - 1);
		assertTrue(Host.texts(Feeds.row(1)).contains("孤山不孤"));
		// The API's list also holds the camera entry along with the remaining feed.
		assertEquals(2, PPDataFetch.getInstance().feedListByUId(me, "1", "20").getFeedList().size());
	}

	@Test
	public void viewerPraisesSavesAndReports() {
		openFeed();
		awaitCounts("0", "0");
		// Each tap toggles my praise: 0 to 1, then back to 0.
		Host.click(R.id.item_praise);
		awaitCounts("0", "1");
		Host.click(R.id.item_praise);
		awaitCounts("0", "0");
		// The toggle back is stored too, not only shown.
		assertEquals("0", PPDataFetch.getInstance().feedView(authorId, fid).getFeedModel().getPraise_count());

		Host.click(R.id.btn_next);
		Host.tapPopup("保存");
		Host.awaitToast("保存成功");
		// Saving writes exactly one file into the download cache on the SD card.
		assertEquals(1, new File(FLFile.getSDPath() + "/papa/cache/downFile/").list().length);

		Host.click(R.id.btn_next);
		Host.tapPopup("举报");
		Host.awaitToast("感谢您的举报，我们会对相关信息进行审查。");
	}

	@Test
	public void commentIsWrittenForOneCreditAnEmptyOneIsRefused() {
		openFeed();
		Host.tap("评论");
		Host.tap("完成");
		// An empty comment is refused with a toast.
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		// The surrounding spaces are trimmed before the comment is stored, as the stored message
		// shows.
		Host.type(R.id.item_comment, "  真美  ");
		Host.tap("完成");
		Host.await("the viewer", () -> Host.top() instanceof FeedCommentOverviewActivity);
		awaitCounts("1", "0");
		assertEquals("真美", PPDataFetch.getInstance().feedView(authorId, fid).getFeedModel().getCommentList().get(0).getFc_message());
		// The comment earns me one credit.
		assertEquals("1", PPDataFetch.getInstance().userView(me).getU_credit());
	}

	@Test
	public void detailShowsCommentsTakesAnEmoticonCommentAndListsThePraisers() {
		PPDataFetch.getInstance().feedCommentAdd(authorId, fid, "欢迎[表情2]");
		PPDataFetch.getInstance().addPraise(me, fid);
		openFeed();
		Host.click(R.id.item_comment_count);
		FeedCommentListActivity detail = Host.top(FeedCommentListActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		// The adapter holds one entry more than the comments: 2 for one comment here, then 3 after
		// mine is sent.
		Host.await("the comments", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
		assertTrue(Host.texts(detail).containsAll(List.of(author, "断桥", " 1", "我")));
		TextView first = (TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.item_message);
		// The emoticon code becomes an image span, which toString shows as U+FFFC, the object
		// replacement character.
		assertEquals("欢迎\uFFFC", first.getText().toString());

		Host.click(R.id.chatting_smile_btn);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.exp_panel).getVisibility());
		Host.type(R.id.chat_input_et, "同感");
		GridView page = (GridView) ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpager)).getChildAt(0);
		// Picking the first emoticon on the first page appends its code to what was typed.
		page.performItemClick(null, 0, 0);
		assertEquals("同感[表情1]", ((TextView) detail.findViewById(R.id.chat_input_et)).getText().toString());
		Host.click(R.id.chat_send_btn);
		// The new comment takes position 1, after the earlier one.
		Host.await("the new comment", () -> comments.getAdapter().getCount() == 3);
		Spanned sent = (Spanned) ((TextView) comments.getAdapter().getView(1, null, comments)
				.findViewById(R.id.item_message)).getText();
		assertEquals(1, sent.getSpans(0, sent.length(), ImageSpan.class).length);
		// Sending also hides the emoticon panel.
		assertEquals(View.GONE, detail.findViewById(R.id.exp_panel).getVisibility());

		Host.click(R.id.section_praise);
		FeedPraiseListActivity praisers = Host.top(FeedPraiseListActivity.class);
		assertTrue(Host.texts(praisers).contains(" 1人觉得很赞"));
		ListView list = (ListView) praisers.findViewById(R.id.listView);
		assertEquals("我", Host.texts(list.getAdapter().getView(0, null, list)).get(0));
		// Tapping the praiser opens that user's profile with its uid in the intent.
		list.performItemClick(null, 0, 0);
		Host.settle();
		assertEquals(me, Host.top(UserProfileActivity.class).getIntent().getStringExtra("uid"));
		Host.back();
		Host.back();
		// Back from the detail hands the new comments to the viewer.
		Host.click(R.id.btn_pre);
		Host.top(FeedCommentOverviewActivity.class);
		awaitCounts("2", "1");
	}
}
