// Stand-in for the Easemob chat SDK: an image message's content. The chat server here lives in
// memory with no file server, so a picture keeps only its local file and has no remote or thumbnail URL.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private final String localUrl;

	public ImageMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return null;
	}

	public String getThumbnailUrl() {
		return null;
	}
}
