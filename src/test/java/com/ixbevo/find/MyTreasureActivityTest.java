/*
 * Checks My treasures: two feeds near the device are favourited through PPDataFetch, the grid
 * shows both, and a tap outside edit mode opens the feed. In edit mode taps select items, 全选
 * selects all and then none, 删除 removes the selected favourite on the server, and 取消 leaves edit
 * mode. The selection is read from each cell's overlay.
 */
package com.ixbevo.find;

import static com.ixbevo.find.FindSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.fl.model.FeedModel;
import com.fl.model.User;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: my treasures, the grid of favourites with edit, select all and delete. */
@RunWith(RobolectricTestRunner.class)
public class MyTreasureActivityTest {
	@Test
	public void myTreasuresListsTheFavouritesAndDeletesTheSelectedOnes() throws Exception {
		prepareDevice();
		String author = register("藏宝人");
		// Two feeds, 0.001° and 0.0015° north, both near the run's own place.
		post(author, 0.001);
		post(author, 0.0015);
		String me = register("收藏家");
		// The user gets the device's place so feedFind, page 0, returns the feeds near it.
		User at = new User();
		at.setU_id(me);
		at.setU_latitude("" + LAT);
		at.setU_longitude("" + LNG);
		List<String> fids = new ArrayList<>();
		for (FeedModel feed : PPDataFetch.getInstance().feedFind(at, 0)) {
			fids.add(feed.getFeed_id());
			assertTrue(PPDataFetch.getInstance().favoriteAdd(me, "feed", feed.getFeed_id()).getIsSuccess());
		}
		// Only the two feeds posted here are found, since the run's place is far from other runs'
		// feeds.
		assertEquals(2, fids.size());
		openFindTab();
		Host.tap("我的宝贝");
		GridView grid = (GridView) Host.top(MyTreasureActivity.class).findViewById(R.id.gridView);
		Host.await("the grid", () -> grid.getChildCount() == 2);

		// outside edit mode a tap opens the feed
		tapItem(grid, 0);
		assertTrue(fids.contains(Host.top(TreasureActivity.class).getIntent().getStringExtra("fid")));
		Host.back();

		Host.tap("编辑");
		assertTrue(screen().containsAll(Arrays.asList("全选", "取消")));
		// In edit mode a tap selects instead of opening, and 删除 appears.
		tapItem(grid, 0);
		assertTrue(screen().contains("删除"));
		Host.tap("全选");
		assertEquals(2, overlays(grid));
		// A second 全选 clears the selection while staying in edit mode, so 取消 is still shown.
		Host.tap("全选");
		assertEquals(0, overlays(grid));
		assertTrue(screen().contains("取消"));
		tapItem(grid, 1);
		assertEquals(1, overlays(grid));
		Host.tap("删除");
		Host.await("the deletion", () -> toast().equals("删除成功"));
		assertEquals(1, grid.getChildCount());
		// The server now keeps one favourite, the one not selected.
		assertEquals(1, PPDataFetch.getInstance().favoriteListAll(me).size());
		Host.tap("取消");
		assertTrue(screen().contains("编辑"));
	}

	/**
	 * Clicks the cell at this position with that position as its id, then settles.
	 */
	private static void tapItem(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		Host.settle();
	}

	/**
	 * Counts the cells whose selection overlay shows.
	 */
	private static int overlays(GridView grid) {
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			n += grid.getChildAt(i).findViewById(R.id.item_overlay).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}
}
