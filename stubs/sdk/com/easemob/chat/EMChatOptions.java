// Stand-in for the Easemob chat SDK: the chat options, held by EMChatManager.
package com.easemob.chat;

public class EMChatOptions {

	private OnMessageNotifyListener notifyListener;

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}
}
