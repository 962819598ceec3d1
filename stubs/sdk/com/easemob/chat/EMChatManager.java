// Stand-in for the Easemob chat SDK's chat manager and its chat server, in memory in the app's process:
// login and logout, each user's conversations by peer, sending, unread counts, event listeners, the
// options object. receiveMessage is the server side: a peer's message reaching the logged-in user.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

public class EMChatManager {

	private static final String TAG = "EMChatManager";
	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	// each user's conversations, by peer user name
	private final Map<String, Hashtable<String, EMConversation>> store = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	synchronized void reset() {
		store.clear();
		listeners.clear();
		currentUser = null;
	}

	synchronized String getCurrentUser() {
		return currentUser;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void login(String userName, String password, EMCallBack callback) {
		if (EMChat.getInstance().getAppContext() == null) {
			callback.onError(-1, "EMChat not initialised");
			return;
		}
		synchronized (this) {
			currentUser = userName;
		}
		log("login " + userName);
		callback.onSuccess();
	}

	public synchronized void logout() {
		log("logout " + currentUser);
		currentUser = null;
	}

	/** Conversations are kept in memory, so they are all loaded already. */
	public void loadAllConversations() {
	}

	private Hashtable<String, EMConversation> conversations() {
		if (currentUser == null) {
			return new Hashtable<String, EMConversation>();
		}
		Hashtable<String, EMConversation> c = store.get(currentUser);
		if (c == null) {
			c = new Hashtable<String, EMConversation>();
			store.put(currentUser, c);
		}
		return c;
	}

	/** The logged-in user's conversations by peer user name (a copy). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations());
	}

	public synchronized EMConversation getConversation(String userName) {
		Hashtable<String, EMConversation> c = conversations();
		EMConversation conversation = c.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			c.put(userName, conversation);
		}
		return conversation;
	}

	public synchronized boolean deleteAllConversation() {
		conversations().clear();
		return true;
	}

	public synchronized int getUnreadMsgsCount() {
		int n = 0;
		for (EMConversation c : conversations().values()) {
			n += c.getUnreadMsgCount();
		}
		return n;
	}

	/** Files the message in the logged-in user's conversation with its receiver, status SUCCESS; with no one logged in, status FAIL and onError. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null) {
				message.status = EMMessage.Status.FAIL;
			} else {
				message.setFrom(currentUser);
				getConversation(message.getTo()).addMessage(message);
				message.status = EMMessage.Status.SUCCESS;
			}
		}
		log("send " + message.getType() + " to " + message.getTo() + ": " + message.status);
		if (callback == null) {
			return;
		}
		if (message.status == EMMessage.Status.SUCCESS) {
			callback.onSuccess();
		} else {
			callback.onError(-1, "not logged in");
		}
	}

	/**
	 * The chat server side: a message from a peer (createReceiveMessage, setFrom, addBody) reaches the
	 * logged-in user. It joins the peer's conversation as unread and the listeners are told.
	 */
	public void receiveMessage(EMMessage message) {
		List<EMEventListener> told = new ArrayList<EMEventListener>();
		synchronized (this) {
			if (currentUser == null) {
				throw new IllegalStateException("not logged in");
			}
			message.setReceipt(currentUser);
			message.status = EMMessage.Status.SUCCESS;
			getConversation(message.getFrom()).addMessage(message);
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
				if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
					told.add(e.getKey());
				}
			}
		}
		log("received " + message.getType() + " from " + message.getFrom());
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (EMEventListener l : told) {
			l.onEvent(event);
		}
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		listeners.put(listener, Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	private void log(String text) {
		if (EMChat.getInstance().isDebugMode()) {
			Log.d(TAG, text);
		}
	}
}
