// Stand-in for the Easemob chat SDK: a chat message with its type, status, sender, receiver, time,
// body and string attributes.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE
	}

	public enum Status {
		CREATE, SUCCESS, FAIL
	}

	public Status status = Status.CREATE;

	private final Type type;
	private final long msgTime = System.currentTimeMillis();
	private final Map<String, String> attributes = new HashMap<String, String>();
	private String from;
	private String to;
	private MessageBody body;
	// a received message counts as unread until its conversation is read
	boolean unread;

	private EMMessage(Type type, boolean received) {
		this.type = type;
		unread = received;
		if (!received) {
			from = EMChatManager.getInstance().getCurrentUser();
		}
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, false);
	}

	/** A message from a peer, handed to EMChatManager.receiveMessage once its sender and body are set. */
	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, true);
	}

	public Type getType() {
		return type;
	}

	public long getMsgTime() {
		return msgTime;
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

	/** The user name the message goes to. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String v = attributes.get(key);
		return v == null ? defaultValue : v;
	}
}
