package com.zs.joindoor.model;

import java.io.Serializable;

/**
 * A pushed message. code is "OK" once the ExtMsg element was read; type is "Notify" or "WebMsg";
 * read is "0" unread, "1" read here, "2" reported to the server; key is the local row id.
 */
public class XMPPMessage implements Serializable {
	/**
	 * Keep this fixed so earlier serialized copies can still be read.
	 */
	private static final long serialVersionUID = 1L;
	private String code;
	private String from;
	private String title;
	private String type;
	private String content;
	private String url;
	private String time;
	private String msgID;
	private String read;
	private int key;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}
}
