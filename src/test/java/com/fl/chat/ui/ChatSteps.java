package com.fl.chat.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fl.chat.ChatMessage;
import com.fl.chat.ChatMessageDbAdapter;
import com.ixbevo.main.MainActivity;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.SecondPhone;
import com.ixbevo.testing.Users;
import com.ixbevo.userprofile.UserProfileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Steps the chat tests share: users of the stub API, and the other party of a chat. */
final class ChatSteps {
	private ChatSteps() {
	}

	/** Registers a new user, with travel needs; it is now the signed-in user. Returns its id. */
	static String signIn(String name) {
		return Users.register(name, "1", Users.travelNeeds("1"));
	}

	/**
	 * A phone where the user 阿明 has just registered and sees the main screen, and the partner, a
	 * user registered before, signed in to the chat on another phone.
	 */
	static SecondPhone start(String partnerName) throws Exception {
		Host.prepareDevice(39.9042, 116.4074, "北京市", "北京市");
		String uid = signIn(partnerName);
		me = signIn("阿明");
		SecondPhone partner = new SecondPhone(uid, partnerName, Users.PASSWORD, me);
		Host.launch(new Intent(Host.app(), MainActivity.class));
		return partner;
	}

	/** The signed-in user's id. */
	static String me;

	/** Opens the partner's profile, as a row of a list does, and taps its chat button. */
	static ChatActivity openChat(SecondPhone partner) {
		Host.launch(new Intent(Host.app(), UserProfileActivity.class).putExtra("uid", partner.uid)
				.putExtra("uname", partner.name));
		Host.await("the profile", () -> Host.texts(Host.top()).contains("聊天"));
		Host.tap("聊天");
		return Host.top(ChatActivity.class);
	}

	/** A 200 x 120 photo of one colour, written as a camera or gallery app would. */
	static File picture(File dir, String name, int rgb) {
		return Host.picture(new File(dir, name), 200, 120, rgb);
	}

	/** The text views under this view. */
	static List<TextView> textViews(View view) {
		List<TextView> found = new ArrayList<TextView>();
		if (view instanceof TextView) {
			found.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	/** The stored message with this id. */
	static ChatMessage stored(SecondPhone partner, String msgId) {
		for (ChatMessage msg : ChatMessageDbAdapter.getInstance()
				.getChatMsgsOfAccountOrderByTime(partner.uid + "@chatservice.example", 0)) {
			if (msg.getMsgId().equals(msgId)) {
				return msg;
			}
		}
		return null;
	}
}
