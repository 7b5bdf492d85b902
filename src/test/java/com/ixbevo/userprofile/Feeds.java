package com.ixbevo.userprofile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fl.common.FLAmapLocation;
import com.fl.common.FLFile;
import com.fl.model.FeedModel;
import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.MainActivity;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.Users;

import java.io.File;

/** Steps the profile and feed tests share. */
final class Feeds {
	private Feeds() {
	}

	/** A new user, now the signed-in one, with the given profile fields (user/update JSON) or a travel need. */
	static String user(String name, String data) {
		return Users.register(name, "2", data == null ? Users.travelNeeds("2") : data);
	}

	/** A w x h JPEG at this path of the SD card, as a camera or the gallery leaves one. */
	static File picture(String path, int w, int h) {
		return Host.picture(new File(FLFile.getSDPath(), path), w, h, 0x2980b9);
	}

	/** Posts a feed for uid at a place and returns its id. */
	static String post(String uid, String message, File picture, double lat) {
		assertTrue(PPDataFetch.getInstance().feedAdd(uid, message, lat + "", "120.15", "80", "60",
				picture == null ? "" : picture.getPath()).getIsSuccess());
		for (FeedModel f : PPDataFetch.getInstance().feedListByUId(uid, "1", "1").getFeedList()) {
			if (!f.getIsCamera()) {
				return f.getFeed_id();
			}
		}
		throw new AssertionError("no feed");
	}

	/** The main screen, as after sign-in, with the device's location fix in. */
	static void main() {
		Host.launch(new Intent(Host.app(), MainActivity.class));
		Host.await("a location fix", () -> FLAmapLocation.getInstance().isLocationSuccessed());
	}

	/** Opens uid's timeline as a profile or the Settings tab does. */
	static UserFeedListActivity timeline(String uid) {
		Host.launch(new Intent(Host.app(), UserFeedListActivity.class).putExtra("uid", uid));
		Host.await("the timeline", () -> list().getAdapter() != null);
		return Host.top(UserFeedListActivity.class);
	}

	static ListView list() {
		return (ListView) Host.top().findViewById(R.id.listView);
	}

	/** The row of the i-th feed shown (the list's header is not counted). */
	static View row(int i) {
		ListView list = list();
		ListAdapter a = list.getAdapter();
		int pos = i + list.getHeaderViewsCount();
		View shown = list.getChildAt(pos - list.getFirstVisiblePosition());
		return shown != null ? shown : a.getView(pos, null, list);
	}

	/** Whether the i-th feed shown is there and shows text: a list that reloads may hold fewer. */
	static boolean shows(int i, String text) {
		ListView list = list();
		return i + list.getHeaderViewsCount() < list.getAdapter().getCount() - list.getFooterViewsCount()
				&& Host.texts(row(i)).contains(text);
	}
}
