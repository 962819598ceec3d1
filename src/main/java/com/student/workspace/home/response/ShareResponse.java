/*
 * Reply wrapping one ShareBean; YqsdlActivity caches it in shareData after a successful request.
 */
package com.student.workspace.home.response;

import com.student.base.json.Response;
import com.student.workspace.home.bean.ShareBean;

/**
 * 分享内容Response对象
 */
public class ShareResponse extends Response {

	private ShareBean data;

	public ShareBean getData() {
		return data;
	}

}
