package com.ixbevo.testing;

import static org.junit.Assert.assertTrue;

import com.fl.chat.ChatMessage;
import com.fl.chat.PostRequest;
import com.fl.chat.TVMClient;
import com.fl.chat.UploadResponse;
import com.fl.chat.UploadResponseHanlder;
import com.fl.util.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * The other party of a chat: the app on a second phone, a registered user signed in to the chat
 * server with its own XMPP client, writing to the user of this phone.
 */
public final class SecondPhone implements PacketListener {
	public final String uid;
	public final String name;
	/** The user of this phone, whom the second phone writes to. */
	private final String to;
	private final XMPPConnection connection;
	private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

	public SecondPhone(String uid, String name, String password, String to) throws Exception {
		this.uid = uid;
		this.name = name;
		this.to = to;
		ConnectionConfiguration config = new ConnectionConfiguration("xmpp.example", 5222);
		config.setServiceName("chatservice.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		connection = new XMPPConnection(config);
		connection.connect();
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		connection.addPacketListener(this, new PacketTypeFilter(Message.class));
		connection.login(uid, MD5.getMD5(password), "mobile_client_android");
	}

	@Override
	public void processPacket(Packet packet) {
		received.add((Message) packet);
	}

	/** The next message that reaches this phone, while the user's phone runs. */
	public Message next() {
		Message[] got = new Message[1];
		Host.await("a message to " + name, () -> (got[0] = received.poll()) != null);
		return got[0];
	}

	/** A message from this phone to the user, as the app there builds it. */
	public ChatMessage message(ChatMessage.MESSAGE_TYPE type, String body) {
		ChatMessage msg = new ChatMessage();
		msg.setMsgId(UUID.randomUUID().toString());
		msg.setMessageType(type);
		msg.setBody(body);
		msg.setFrom(uid + "@chatservice.example/mobile_client_android");
		msg.setFromUid(uid);
		msg.setFromUserName(name);
		msg.setTo(to + "@chatservice.example");
		msg.setTime(System.currentTimeMillis());
		return msg;
	}

	public void send(ChatMessage msg) {
		connection.sendPacket(msg.toMessage());
	}

	public void send(ChatMessage.MESSAGE_TYPE type, String body) {
		send(message(type, body));
	}

	/** Uploads a file of this kind (sound, image) as the app there does; returns its key. */
	public String upload(String kind, String field, File file) {
		UploadResponse res = (UploadResponse) TVMClient.getInstance().processRequest(new PostRequest(
				new HashMap<String, String>(), "http://upload.example/api/message_" + kind + "/upload",
				file.getAbsolutePath(), "", field), new UploadResponseHanlder());
		assertTrue(res.requestWasSuccessful());
		return res.getKey();
	}
}
