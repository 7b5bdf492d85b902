/*
 * Setters only store the sender name, sender id and type; toXML reads them on each call, after the
 * base class has built the stanza, and adds each non-null one as an escaped element.
 */
package com.fl.model;

import org.jivesoftware.smack.packet.Message;

/**
 * 
 * @ClassName: TextMessage
 * @Description: 使用smack提供的消息类，重写toXML在消息开头插入自定义header
 */
public class TextMessage extends Message {

	private String userName;
	private String userID;
	private String type;

	public void setFromUserName(String From_Username) {
		this.userName = From_Username;
	}

	public void setFromUID(String From_UID) {
		this.userID = From_UID;
	}

	public void setCType(String CType) {
		this.type = CType;
	}
	
	@Override
	public String toXML() {
		String content = super.toXML();

		// Splits at the first '>', so "<message to='a'><body>x</body></message>" gets the added
		// elements between "<message to='a'>" and "<body>". With no '>', indexOf gives -1,
		// contentA is empty and the additions go at the very front.
		String contentA = content.substring(0, content.indexOf(">") + 1);
		String contentB = content.substring(content.indexOf(">") + 1);

		if (userName != null) {
			contentA += "<header>" + "<from_username>" + escapeXml(userName)
					+ "</from_username>";
		}
		if (userID != null) {
			contentA += "<from_uid>" + escapeXml(userID) + "</from_uid>";
		}
		if (type != null) {
			contentA += "<type>" + escapeXml(type) + "</type></header>";
		}

		content = contentA + contentB;
		return content;
	}

	// 转义XML特殊字符，防止header内容破坏消息结构
	private static String escapeXml(String text) {
		// text must be non-null, which is why each caller checks before calling. For example,
		// "a<b" becomes "a&lt;b".
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			// '&' is escaped too, so text already holding an entity stays literal: "&lt;" becomes
			// "&amp;lt;".
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
				break;
			}
		}
		return out.toString();
	}
}
