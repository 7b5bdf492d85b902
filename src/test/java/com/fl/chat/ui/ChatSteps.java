package com.fl.chat.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fl.chat.ChatMessage;
import com.fl.chat.ChatMessageDbAdapter;
import com.fl.chat.PostRequest;
import com.fl.chat.TVMClient;
import com.fl.chat.UploadResponse;
import com.fl.chat.UploadResponseHanlder;
import com.fl.db.DBHelper;
import com.fl.model.User;
import com.fl.util.MD5;
import com.ixbevo.datasouce.PPDataFetch;
import com.ixbevo.main.MainActivity;
import com.ixbevo.testing.Host;
import com.ixbevo.userprofile.UserProfileActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/** Steps the chat tests share: users of the stub API, and the other party of a chat. */
final class ChatSteps {
	static final String PASSWORD = "secret1";

	private ChatSteps() {
	}

	/**
	 * Registers a new user, with travel needs, through the app's PPDataFetch; it is now the
	 * signed-in user. Returns its id.
	 */
	static String signIn(String name) {
		User user = new User();
		user.setU_email("c" + System.nanoTime() + "@mail.example");
		user.setU_name(name);
		user.setU_password(PASSWORD);
		user.setU_gender("1");
		assertTrue(PPDataFetch.getInstance().userRegister(user).getIsSuccess());
		String uid = DBHelper.getInstance(Host.app()).GetUserInfo().getU_id();
		// Travel needs set, so the Nearby tab does not ask for them.
		assertTrue(PPDataFetch.getInstance().userUpdate(uid, "{\"u_travel_need_types\":\"1\"}", "").getIsSuccess());
		return uid;
	}

	/**
	 * A phone where the user 阿明 has just registered and sees the main screen, and the partner, a
	 * user registered before, signed in to the chat on another phone.
	 */
	static Partner start(String partnerName) throws Exception {
		Host.prepareDevice(39.9042, 116.4074, "北京市", "北京市");
		String uid = signIn(partnerName);
		me = signIn("阿明");
		Partner partner = new Partner(uid, partnerName);
		Host.launch(new Intent(Host.app(), MainActivity.class));
		return partner;
	}

	/** The signed-in user's id. */
	static String me;

	/** Opens the partner's profile, as a row of a list does, and taps its chat button. */
	static ChatActivity openChat(Partner partner) {
		Host.launch(new Intent(Host.app(), UserProfileActivity.class).putExtra("uid", partner.uid)
				.putExtra("uname", partner.name));
		Host.await("the profile", () -> Host.texts(Host.top()).contains("聊天"));
		Host.tap("聊天");
		return Host.top(ChatActivity.class);
	}

	/** A 200 x 120 photo of one colour, written as a camera or gallery app would. */
	static File picture(File dir, String name, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		dir.mkdirs();
		File file = new File(dir, name);
		ImageIO.write(image, "jpg", file);
		return file;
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
	static ChatMessage stored(Partner partner, String msgId) {
		for (ChatMessage msg : ChatMessageDbAdapter.getInstance()
				.getChatMsgsOfAccountOrderByTime(partner.uid + "@chatservice.example", 0)) {
			if (msg.getMsgId().equals(msgId)) {
				return msg;
			}
		}
		return null;
	}

	/** The other party: the app on another phone, a second XMPP client signed in to the stub server. */
	static final class Partner implements PacketListener {
		final String uid;
		final String name;
		final XMPPConnection connection;
		final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

		Partner(String uid, String name) throws Exception {
			this.uid = uid;
			this.name = name;
			ConnectionConfiguration config = new ConnectionConfiguration("xmpp.example", 5222);
			config.setServiceName("chatservice.example");
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			connection = new XMPPConnection(config);
			connection.connect();
			SASLAuthentication.supportSASLMechanism("PLAIN", 0);
			connection.addPacketListener(this, new PacketTypeFilter(Message.class));
			connection.login(uid, MD5.getMD5(PASSWORD), "mobile_client_android");
		}

		@Override
		public void processPacket(Packet packet) {
			received.add((Message) packet);
		}

		/** The next message that reaches this phone, while the user's phone runs. */
		Message next() {
			Message[] got = new Message[1];
			Host.await("a message to " + name, () -> (got[0] = received.poll()) != null);
			return got[0];
		}

		/** A message from this phone to the user, as the app here builds it. */
		ChatMessage message(ChatMessage.MESSAGE_TYPE type, String body) {
			ChatMessage msg = new ChatMessage();
			msg.setMsgId(UUID.randomUUID().toString());
			msg.setMessageType(type);
			msg.setBody(body);
			msg.setFrom(uid + "@chatservice.example/mobile_client_android");
			msg.setFromUid(uid);
			msg.setFromUserName(name);
			msg.setTo(me + "@chatservice.example");
			msg.setTime(System.currentTimeMillis());
			return msg;
		}

		void send(ChatMessage msg) {
			connection.sendPacket(msg.toMessage());
		}

		void send(ChatMessage.MESSAGE_TYPE type, String body) {
			send(message(type, body));
		}

		/** Uploads a file of this kind (sound, image) as the app here does; returns its key. */
		String upload(String kind, String field, File file) {
			UploadResponse res = (UploadResponse) TVMClient.getInstance().processRequest(new PostRequest(
					new HashMap<String, String>(), "http://upload.example/api/message_" + kind + "/upload",
					file.getAbsolutePath(), "", field), new UploadResponseHanlder());
			assertTrue(res.requestWasSuccessful());
			return res.getKey();
		}
	}
}
