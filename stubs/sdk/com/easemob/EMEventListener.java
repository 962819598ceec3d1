// Stand-in for the Easemob chat SDK: told of chat events it registered for with EMChatManager.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
