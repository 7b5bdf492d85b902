package com.fl.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.jivesoftware.smack.packet.Message;

/**
 * One chat message, sent or received. On the wire it is an XMPP chat message whose id is msgId
 * and whose body is the text (or, for a picture, voice or file, the server key of its file); the
 * other fields travel as message properties. A "received" message is the read receipt of the
 * message with the same msgId.
 */
public class ChatMessage implements Parcelable {
	public enum MESSAGE_TYPE {
		text, image, sound, file, notice, received
	}

	private static final String PROP_TYPE = "msgType";
	private static final String PROP_FROM_USER_NAME = "fromUserName";
	private static final String PROP_TIME = "time";
	private static final String PROP_DURATION = "duration";
	private static final String PROP_WIDTH = "width";
	private static final String PROP_HEIGHT = "height";
	private static final String PROP_DRAW = "draw";
	private static final String PROP_FILE_NAME = "fileName";
	private static final String PROP_FILE_SIZE = "fileSize";

	private String msgId = "";
	private String from = "";
	private String to = "";
	private String fromUid = "";
	private String toUid = "";
	private String fromUserName = "";
	private String toUserName = "";
	private String thread = "";
	private String body = "";
	private MESSAGE_TYPE messageType = MESSAGE_TYPE.text;
	private long time;
	private boolean inBound;
	/** 100 once read. */
	private int msgStatus;
	private boolean isUpload = true;
	private float duration;
	private int width;
	private int height;
	/** 1 for a doodle. */
	private int draw;
	private String fileName = "";
	private String fileSize = "";
	private Attachment attachment;

	public ChatMessage() {
	}

	/** The XMPP message that carries this one. */
	public Message toMessage() {
		Message msg = new Message(to, Message.Type.chat);
		msg.setPacketID(msgId);
		msg.setFrom(from);
		msg.setBody(body);
		msg.setProperty(PROP_TYPE, messageType.name());
		msg.setProperty(PROP_FROM_USER_NAME, fromUserName);
		msg.setProperty(PROP_TIME, time);
		msg.setProperty(PROP_DURATION, duration);
		msg.setProperty(PROP_WIDTH, width);
		msg.setProperty(PROP_HEIGHT, height);
		msg.setProperty(PROP_DRAW, draw);
		msg.setProperty(PROP_FILE_NAME, fileName);
		msg.setProperty(PROP_FILE_SIZE, fileSize);
		return msg;
	}

	/**
	 * Fills this message from a received XMPP message. It is inbound and its thread is the sender;
	 * the recipient's name stays "", since it is the reader's own.
	 */
	public void parseFromMessage(Message msg) {
		msgId = msg.getPacketID();
		from = msg.getFrom();
		to = msg.getTo();
		fromUid = JIDUtils.getUid(JIDUtils.getAccountName(from));
		toUid = JIDUtils.getUid(JIDUtils.getAccountName(to));
		thread = fromUid;
		toUserName = "";
		body = msg.getBody() == null ? "" : msg.getBody();
		inBound = true;
		Object type = msg.getProperty(PROP_TYPE);
		messageType = type == null ? MESSAGE_TYPE.text : MESSAGE_TYPE.valueOf(type.toString());
		fromUserName = stringProperty(msg, PROP_FROM_USER_NAME);
		Object sent = msg.getProperty(PROP_TIME);
		time = sent instanceof Long ? (Long) sent : System.currentTimeMillis();
		Object d = msg.getProperty(PROP_DURATION);
		duration = d instanceof Float ? (Float) d : 0f;
		width = intProperty(msg, PROP_WIDTH);
		height = intProperty(msg, PROP_HEIGHT);
		draw = intProperty(msg, PROP_DRAW);
		fileName = stringProperty(msg, PROP_FILE_NAME);
		fileSize = stringProperty(msg, PROP_FILE_SIZE);
	}

	private static String stringProperty(Message msg, String name) {
		Object value = msg.getProperty(name);
		return value == null ? "" : value.toString();
	}

	private static int intProperty(Message msg, String name) {
		Object value = msg.getProperty(name);
		return value instanceof Integer ? (Integer) value : 0;
	}

	/**
	 * Gives a picture, voice or file message its attachment, from its own fields with the body as
	 * the server key, unless it has one already (a message sent from here keeps its local file).
	 */
	public void generateAttachment() {
		if (attachment != null || (messageType != MESSAGE_TYPE.image && messageType != MESSAGE_TYPE.sound
				&& messageType != MESSAGE_TYPE.file)) {
			return;
		}
		Attachment att = newAttachment();
		att.setAttKey(body);
		attachment = att;
	}

	/** A new attachment of this message: its id, type and file details, no local file or key yet. */
	Attachment newAttachment() {
		Attachment att = new Attachment();
		att.setMsgId(msgId);
		att.setAttType(messageType);
		att.setDuration(duration);
		att.setWidth(width);
		att.setHeight(height);
		att.setDraw(draw);
		att.setFileName(fileName);
		att.setFileSize(fileSize);
		return att;
	}

	/** The key of this message in a chat: its id and its sender. */
	public String getMsgKey() {
		return msgId + "_" + getFromUid();
	}

	/** The partner's uid: the sender of an inbound message, the recipient of an outbound one. */
	public String getThread() {
		if (!TextUtils.isEmpty(thread)) {
			return thread;
		}
		return inBound ? getFromUid() : getToUid();
	}

	/** True for a received chat message not yet acknowledged as read. */
	public boolean isNeedSend() {
		return inBound && messageType != MESSAGE_TYPE.received && messageType != MESSAGE_TYPE.notice
				&& msgStatus != 100;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	/** The uid of the recipient, taken from the "to" address when not set. */
	public String getToUid() {
		if (TextUtils.isEmpty(toUid)) {
			return TextUtils.isEmpty(to) ? "" : JIDUtils.getUid(JIDUtils.getAccountName(to));
		}
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public MESSAGE_TYPE getMessageType() {
		return messageType;
	}

	public void setMessageType(MESSAGE_TYPE messageType) {
		this.messageType = messageType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isInBound() {
		return inBound;
	}

	public void setInBound(boolean inBound) {
		this.inBound = inBound;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public boolean getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDraw() {
		return draw;
	}

	public void setDraw(int draw) {
		this.draw = draw;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	@Override
	public String toString() {
		return "ChatMessage[" + messageType + " " + getMsgKey() + " " + getFromUid() + "->" + getToUid() + " "
				+ body + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Every field but the attachment, which stays on this device. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(fromUid);
		dest.writeString(toUid);
		dest.writeString(fromUserName);
		dest.writeString(toUserName);
		dest.writeString(thread);
		dest.writeString(body);
		dest.writeString(messageType.name());
		dest.writeLong(time);
		dest.writeInt(inBound ? 1 : 0);
		dest.writeInt(msgStatus);
		dest.writeInt(isUpload ? 1 : 0);
		dest.writeFloat(duration);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(draw);
		dest.writeString(fileName);
		dest.writeString(fileSize);
	}

	public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
		@Override
		public ChatMessage createFromParcel(Parcel in) {
			ChatMessage msg = new ChatMessage();
			msg.msgId = in.readString();
			msg.from = in.readString();
			msg.to = in.readString();
			msg.fromUid = in.readString();
			msg.toUid = in.readString();
			msg.fromUserName = in.readString();
			msg.toUserName = in.readString();
			msg.thread = in.readString();
			msg.body = in.readString();
			msg.messageType = MESSAGE_TYPE.valueOf(in.readString());
			msg.time = in.readLong();
			msg.inBound = in.readInt() == 1;
			msg.msgStatus = in.readInt();
			msg.isUpload = in.readInt() == 1;
			msg.duration = in.readFloat();
			msg.width = in.readInt();
			msg.height = in.readInt();
			msg.draw = in.readInt();
			msg.fileName = in.readString();
			msg.fileSize = in.readString();
			return msg;
		}

		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};
}
