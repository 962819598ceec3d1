// Stand-in for the Easemob chat SDK: the SDK's entry point (init, settings, login state). The chat
// server it talks to is played in memory by EMChatManager, in the app's own process.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean debugMode;
	private boolean autoLogin = true;

	public static EMChat getInstance() {
		return instance;
	}

	/** Starts the SDK with an empty local store; until then a login fails. */
	public synchronized void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		EMChatManager.getInstance().reset();
	}

	/** The application context given to init, null before init. */
	public Context getAppContext() {
		return appContext;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	boolean isDebugMode() {
		return debugMode;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
