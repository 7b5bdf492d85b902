/*
 * Checks the Find tab against the stub API: a scan shows a box for a feed posted just north of the
 * device, opening it leads to the feed, its author and its comments, and the day's scan count
 * falls until scans are refused. Further cases cover a count restored when the last scan was a
 * year earlier, a box opened with no network, and a search radius that needs a medal level. Each
 * case starts by clearing the saved count and date in setUp, since the preferences outlive a test
 * in the same JVM; scan and boxes read the result from the toast and from the mark_n texts.
 */
package com.ixbevo.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ixbevo.find.FindSteps.*;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fl.common.SharedPreferenesManager;
import com.fl.util.DateUtils;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.testing.Host;
import com.ixbevo.userprofile.FeedCommentListActivity;
import com.ixbevo.userprofile.UserProfileActivity;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J28 and J29: the Find tab's scan and opening a box, against the stubs. */
@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {
	@Before
	public void setUp() {
		prepareDevice();
		// the app's preferences outlive a test in this JVM: start with no scans counted
		SharedPreferenesManager.saveVlaueByKey("findcount", "");
		SharedPreferenesManager.saveVlaueByKey("thelastfinddate", "");
	}

	/** Taps 扫描 and waits for the count of boxes found. */
	private static String scan() {
		// The old toast is cleared so the wait returns only on the toast of this scan.
		ShadowToast.reset();
		Host.tap("扫描");
		Host.await("the scan", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private static int boxes() {
		int n = 0;
		// Counts mark_0, mark_1 and so on up to the first missing one.
		while (screen().contains("mark_" + n)) {
			n++;
		}
		return n;
	}

	@Test
	public void aScanShowsTheBoxOfAFeedNearbyOpeningItLeadsToTheFeedAndTheDaysLastScanIsTheLast() throws Exception {
		String author = register("藏宝人");
		post(author, 0.002);
		String finder = register("寻宝人");
		// Setting today's count to 2 makes the tab show 2 scans left.
		SharedPreferenesManager.saveVlaueByKey("findcount", "2");
		SharedPreferenesManager.saveVlaueByKey("thelastfinddate", DateUtils.formartDate(new Date()));
		openFindTab();
		assertTrue(screen().contains("今日剩余 2 次"));

		// A feed 0.002° north, about 220 m, is within the default range.
		assertEquals("发现了1个宝贝", scan());
		assertEquals(1, boxes());
		assertTrue(screen().contains("今日剩余 1 次"));

		// J29: the box opens after its animation, into the feed, with the author's name
		Host.tap("mark_0");
		// The box's mark leaves the screen on the tap, before the box opens.
		assertFalse(screen().contains("mark_0"));
		Host.await("the box to open", () -> Host.top() instanceof TreasureActivity);
		TreasureActivity treasure = Host.top(TreasureActivity.class);
		Host.await("the feed", () -> screen().contains("藏宝人"));
		Host.tap("收藏");
		Host.await("the favourite", () -> toast().equals("恭喜，宝贝收藏成功"));
		Host.click(R.id.item_img);
		assertEquals(author, Host.top(UserProfileActivity.class).getIntent().getStringExtra("uid"));
		Host.back();
		Host.click(R.id.item_comment_count);
		assertEquals(finder, Host.top(FeedCommentListActivity.class).getIntent().getStringExtra("uid"));
		Host.back();
		Host.tap("寻宝");
		// 寻宝 finishes the box screen and goes back to the Find tab.
		assertTrue(treasure.isFinishing());

		// an opened box is not found again, and the day's scans are used up
		assertEquals("发现了0个宝贝", scan());
		assertTrue(screen().contains("今日剩余 0 次"));
		ShadowToast.reset();
		Host.tap("扫描");
		assertEquals("您今天的次数已经用完啦，明天再来吧", toast());
	}

	@Test
	public void theDaysScansAreWholeAfterTheLastScanOnTheSameDayOfAnEarlierMonth() {
		register("寻宝人");
		Calendar yearAgo = Calendar.getInstance();
		yearAgo.add(Calendar.YEAR, -1);
		SharedPreferenesManager.saveVlaueByKey("findcount", "0");
		// Same day and month a year back, with a count of 0, must still give all 10 scans.
		SharedPreferenesManager.saveVlaueByKey("thelastfinddate", DateUtils.formartDate(yearAgo.getTime()));
		openFindTab();
		assertTrue(screen().contains("今日剩余 10 次"));
	}

	@Test
	public void aBoxOpenedWithNoNetworkShowsNoAuthorToOpen() throws Exception {
		post(register("藏宝人"), 0.002);
		register("寻宝人");
		openFindTab();
		scan();
		// The network is cut after the scan, so only the box's feed load fails.
		Shadows.shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Host.tap("mark_0");
		Host.await("the box to open", () -> Host.top() instanceof TreasureActivity);
		assertEquals("网络出错了", toast());
		Host.click(R.id.item_img);
		// With no feed loaded, tapping the author's picture stays on the box screen.
		assertTrue(Host.top() instanceof TreasureActivity);
	}

	@Test
	public void aRadiusAboveTheMedalLevelIsRefusedAndAnAllowedOneReachesFarther() throws Exception {
		String author = register("远处的人");
		// 0.008° north is about 890 m, beyond the default range and within 1 km.
		post(author, 0.008);
		String finder = register("有勋章的人");
		// Credit and a 100 medal give a level that allows 1 km but not 5 km.
		assertTrue(PPDataFetch.getInstance().increaseCredit(finder, "100"));
		assertTrue(PPDataFetch.getInstance().medalAdd(finder, 100, "medal_a").getIsSuccess());
		openFindTab();
		assertTrue(screen().contains("今日剩余 10 次"));
		scan();
		int near = boxes();

		pickRadius("5公里");
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertTrue(refusal.isShowing());
		assertTrue(Host.texts(refusal.getWindow().getDecorView()).contains("勋章等级不够，不能选择该范围"));
		refusal.dismiss();

		pickRadius("1公里");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		scan();
		// The wider range finds exactly one more box, the far feed.
		assertEquals(near + 1, boxes());
	}

	private static void pickRadius(String text) {
		Host.tap("范围");
		Host.tapPopup(text);
	}
}
