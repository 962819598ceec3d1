// Stand-in for the Easemob chat SDK: a voice message's content, its local file and length in seconds.
// The chat server here lives in memory with no file server, so there is no remote URL.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {

	private final String localUrl;
	private final int length;

	public VoiceMessageBody(File file, int length) {
		localUrl = file.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return null;
	}

	public int getLength() {
		return length;
	}
}
