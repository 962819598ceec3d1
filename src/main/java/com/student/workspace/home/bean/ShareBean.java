/*
 * Carries share content fetched from the server: title, description, icon address and link. Title,
 * description and link have setters so callers can adjust them before sharing; the icon has only a
 * getter.
 */
package com.student.workspace.home.bean;

/**
 * 分享内容
 */
public class ShareBean {
	private String shareTitle;			//分享标题
	private String instruct;			//分享说明
	private String kdyIcon;				//分享图标地址
	private String url;					//分享链接

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getInstruct() {
		return instruct;
	}

	public void setInstruct(String instruct) {
		this.instruct = instruct;
	}

	public String getKdyIcon() {
		return kdyIcon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
