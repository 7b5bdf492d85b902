package com.ixbevo.testing;

import static org.junit.Assert.assertTrue;

import com.fl.common.AppSingleton;
import com.fl.db.DBHelper;
import com.fl.model.User;
import com.ixbevo.datasouce.PPDataFetch;

/** Users of the stub API, registered for a test through the app's own PPDataFetch. */
public final class Users {
	public static final String PASSWORD = "secret1";

	private Users() {
	}

	/**
	 * Registers a new user with a unique e-mail and PASSWORD; it is now the signed-in user, not
	 * one just registered on the Register screen. profile, when not null, is then stored as the
	 * user/update JSON (with travel needs, the Nearby tab does not ask for them). Returns its id.
	 */
	public static String register(String name, String gender, String profile) {
		AppSingleton.isFirstRegister = false;
		User user = new User();
		user.setU_email("t" + System.nanoTime() + "@mail.example");
		user.setU_name(name);
		user.setU_password(PASSWORD);
		user.setU_gender(gender);
		assertTrue(PPDataFetch.getInstance().userRegister(user).getIsSuccess());
		String uid = DBHelper.getInstance(Host.app()).GetUserInfo().getU_id();
		if (profile != null) {
			assertTrue(PPDataFetch.getInstance().userUpdate(uid, profile, "").getIsSuccess());
		}
		return uid;
	}

	/** The user/update JSON of these travel needs (u_travel_need_types, e.g. "1,3"). */
	public static String travelNeeds(String types) {
		return "{\"u_travel_need_types\":\"" + types + "\"}";
	}
}
