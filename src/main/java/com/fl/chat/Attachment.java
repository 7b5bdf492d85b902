package com.fl.chat;

/**
 * The file of a picture, voice or file message: where it is on this device (localFilePath, ""
 * until it is there) and its key on the chat server (attKey).
 */
public class Attachment {
	private String msgId;
	private ChatMessage.MESSAGE_TYPE attType;
	private String localFilePath = "";
	private String attKey = "";
	private float duration;
	private int width;
	private int height;
	private int draw;
	private String fileName = "";
	private String fileSize = "";
	/** 1 while the voice clip plays; kept in memory only. */
	private int isPlaying;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public ChatMessage.MESSAGE_TYPE getAttType() {
		return attType;
	}

	public void setAttType(ChatMessage.MESSAGE_TYPE attType) {
		this.attType = attType;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public String getAttKey() {
		return attKey;
	}

	public void setAttKey(String attKey) {
		this.attKey = attKey;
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

	public int getIsPlaying() {
		return isPlaying;
	}

	public void setIsPlaying(int isPlaying) {
		this.isPlaying = isPlaying;
	}
}
