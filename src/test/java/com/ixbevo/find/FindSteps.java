package com.ixbevo.find;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixbevo.R;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.MainActivity;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.Users;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowToast;

/** Steps the Find tests share: users, feeds posted near the device, the Find tab. */
final class FindSteps {
	/** A place of this run's own (one JVM per test class), far from the feeds other tests post. */
	static final double LAT = 20 + Math.random() * 20, LNG = 80 + Math.random() * 30;

	private FindSteps() {
	}

	static void prepareDevice() {
		Host.prepareDevice(LAT, LNG, "某市", "某省");
	}

	/** Registers a user, with travel needs, through the app's client, which signs them in; returns the uid. */
	static String register(String name) {
		return Users.register(name, "2", Users.travelNeeds("1,"));
	}

	/** Posts a feed with a picture, north of the device by this many degrees of latitude. */
	static void post(String uid, double north) throws Exception {
		File image = File.createTempFile("feed", ".jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);
		assertTrue(PPDataFetch.getInstance().feedAdd(uid, "宝贝", "" + (LAT + north), "" + LNG, "8", "8",
				image.getPath()).getIsSuccess());
	}

	static void openFindTab() {
		Host.launch(new Intent(Host.app(), MainActivity.class));
		Host.click(R.id.tab_find);
	}

	static List<String> screen() {
		return Host.texts(Host.top());
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
