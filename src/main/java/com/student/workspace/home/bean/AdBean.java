/*
 * Holds one home-page ad as read-only fields: image address, link, redirect flag, a caption used
 * as the share title, and content.
 */
package com.student.workspace.home.bean;

/**
 * 首页广告
 */
public class AdBean {
	private String url;					//图片地址
	private String outUrl;				//链接地址
	private String redirect;			//是否跳转，"0" 不跳转
	private String pictureInstruct;		//图片说明，分享时作标题
	private String content;				//内容

	public String getUrl() {
		return url;
	}

	public String getOutUrl() {
		return outUrl;
	}

	public String getRedirect() {
		return redirect;
	}

	public String getPictureInstruct() {
		return pictureInstruct;
	}

	public String getContent() {
		return content;
	}

}
