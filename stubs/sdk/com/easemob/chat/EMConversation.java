// Stand-in for the Easemob chat SDK: the chat with one peer, its messages in order and its unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;
	// the live list: screens keep it and see later messages
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/** Adds a message once; a received unread message bumps the unread count. */
	public synchronized void addMessage(EMMessage message) {
		if (messages.contains(message)) {
			return;
		}
		messages.add(message);
		if (message.unread) {
			unread++;
		}
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void resetUnreadMsgCount() {
		for (EMMessage m : messages) {
			m.unread = false;
		}
		unread = 0;
	}
}
